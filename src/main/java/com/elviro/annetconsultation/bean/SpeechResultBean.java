/*
 * Holds one text piece and an isLast flag; only the constructor sets them, and this class has no
 * getters.
 */
package com.elviro.annetconsultation.bean;

/**
 * 听写结果
 */
public class SpeechResultBean {
    private String text;
    private boolean isLast;

    public SpeechResultBean(String text, boolean isLast) {
        this.text = text;
        this.isLast = isLast;
    }
}
