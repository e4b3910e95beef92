/*
 * Mutable photo label with a getter and setter for each field; every field carries Gson's @Expose,
 * so all four are kept even by a Gson built to exclude fields without that annotation. isPublic is
 * a string, not a boolean.
 */
package com.elviro.annetconsultation.bean;

import com.google.gson.annotations.Expose;

/**
 * 拍照标签
 */
public class PhotoLabel {
    @Expose
    private String id;
    @Expose
    private String userId;
    @Expose
    private String name;
    @Expose
    private String isPublic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }
}
