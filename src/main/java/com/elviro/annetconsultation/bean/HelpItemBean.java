/*
 * Read-only URL and title of one help entry; only getters are declared.
 */
package com.elviro.annetconsultation.bean;

/**
 * 帮助条目
 */
public class HelpItemBean {
    private String url;
    private String title;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
