/*
 * Serializable carrier for a typed custom message with up to two text payloads. The shorter
 * constructors set only the leading fields and leave content2, and then content too, null.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class NetCustomMsg implements Serializable {
    private String type;
    private String content;
    private String content2;

    public String getContent() {
        return content;
    }

    public String getContent2() {
        return content2;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    public void setType(String type) {
        this.type = type;
    }

    public NetCustomMsg(String type, String content, String content2) {
        this.type = type;
        this.content = content;
        this.content2 = content2;
    }

    /**
     * All three fields stay null until their setters are called.
     */
    public NetCustomMsg() {
    }

    public NetCustomMsg(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public NetCustomMsg(String type) {
        this.type = type;
    }
}
