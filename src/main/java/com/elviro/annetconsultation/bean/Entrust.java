/*
 * Read-only content and start time of one medical order; no setter or constructor assigns them.
 */
package com.elviro.annetconsultation.bean;

/**
 * 医嘱
 */
public class Entrust {
    private String content;
    private String startTime;

    public String getContent() {
        return content;
    }

    public String getStartTime() {
        return startTime;
    }
}
