/*
 * Read-only title and content of one electronic medical record; nothing in this class sets them.
 */
package com.elviro.annetconsultation.bean;

/**
 * 电子病历（CDS 1.0）
 */
public class EmrBean {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
