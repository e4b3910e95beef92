/*
 * Serializable Lombok record of a contact's profile, mixing personal, organization and relation
 * fields. friendType and every other field are plain strings, so callers compare text, for example
 * "1" for a friend, rather than numbers.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 通讯录好友信息；friendType："0" 机构好友，"1" 好友，"2" 陌生人
 */
@Data
public class FriendsBaseInfoBean implements Serializable {
    private String userId;
    private String name;
    private String nickName;
    private String headIconUrl;
    private String signature;
    private String friendType;
    private String birthday;
    private String city;
    private String departmentName;
    private String email;
    private String expert;
    private String gender;
    private String goodAt;
    private String openId;
    private String orgCode;
    private String orgName;
    private String phone;
    private String role;
}
