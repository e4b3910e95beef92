/*
 * Four mutable corner texts for an image overlay, each starting empty rather than null.
 */
package com.elviro.annetconsultation.bean;

/**
 * 影像四角的信息文字
 */
public class DicomViewAroundParam {
    public String leftTop = "";
    public String rightTop = "";
    public String leftBottom = "";
    public String rightBottom = "";
}
