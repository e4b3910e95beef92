/*
 * One home entry with a fixed title and drawableRes, plus an alpha value and a text color that
 * setters can change later, so an entry can be restyled in place without being rebuilt.
 */
package com.elviro.annetconsultation.bean;

/**
 * 全景病历首页的一个入口：标题、图标、图标透明度与文字颜色
 */
public class MedicalMainBean {
    private final String title;
    private final int drawableRes;
    private int imageAlpha;
    private int textColor;

    /**
     * Takes all four values; title and drawableRes cannot change after this.
     */
    public MedicalMainBean(String title, int drawableRes, int imageAlpha, int textColor) {
        this.title = title;
        this.drawableRes = drawableRes;
        this.imageAlpha = imageAlpha;
        this.textColor = textColor;
    }

    public String getTitle() {
        return title;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public int getImageAlpha() {
        return imageAlpha;
    }

    public void setImageAlpha(int imageAlpha) {
        this.imageAlpha = imageAlpha;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
