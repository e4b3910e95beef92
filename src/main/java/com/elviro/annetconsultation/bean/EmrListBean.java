/*
 * Read-only title and time of one record catalogue entry; only getters are declared.
 */
package com.elviro.annetconsultation.bean;

/**
 * 电子病历目录（CDS 2.0）
 */
public class EmrListBean {
    private String title;
    private String time;

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }
}
