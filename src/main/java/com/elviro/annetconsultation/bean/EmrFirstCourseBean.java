/*
 * Read-only title and content of a first course record; the class exposes only getters.
 */
package com.elviro.annetconsultation.bean;

/**
 * 首次病程
 */
public class EmrFirstCourseBean {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
