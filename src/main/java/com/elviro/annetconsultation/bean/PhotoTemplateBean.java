/*
 * Holds a template id and a name; this class declares no accessors for them.
 */
package com.elviro.annetconsultation.bean;

/**
 * 拍照模板
 */
public class PhotoTemplateBean {
    private String id;
    private String name;
}
