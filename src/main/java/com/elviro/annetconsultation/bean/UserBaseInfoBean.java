/*
 * Serializable Lombok user profile in which every stored value is a string.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户基本信息
 */
@Data
@NoArgsConstructor
public class UserBaseInfoBean implements Serializable {
    private String userId;
    private String name;
    private String nickName;
    private String headIconUrl;
    private String signature;
    private String orgName;
    private String departmentName;
    private String sortName;
    private String birthday;
    private String city;
    private String email;
    private String expert;
    private String gender;
    private String goodAt;
    private String openId;
    private String orgCode;
    private String phone;
    private String role;
    /** 通讯录里显示未读标记 */
    private transient boolean notice;

    public UserBaseInfoBean(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }
}
