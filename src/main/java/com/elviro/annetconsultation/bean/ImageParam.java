/*
 * Mutable display state for one image; InitParam restores the field defaults, where a scale of 1
 * means no zoom.
 */
package com.elviro.annetconsultation.bean;

/**
 * 当前图像的显示参数：窗宽、窗位、缩放与平移
 */
public class ImageParam {
    public float fWinWidth;
    public float fWinCenter;
    public float fScale = 1f;
    public float fOffsetX;
    public float fOffsetY;

    public void InitParam() {
        fWinWidth = 0;
        fWinCenter = 0;
        fScale = 1f;
        fOffsetX = 0;
        fOffsetY = 0;
    }
}
