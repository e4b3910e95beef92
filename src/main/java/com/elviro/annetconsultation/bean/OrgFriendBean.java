/*
 * Serializable Lombok holder for one organization contact: id, name, icon url, specialty text,
 * organization code and department name.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 机构通讯录联系人
 */
@Data
public class OrgFriendBean implements Serializable {
    private String userId;
    private String name;
    private String headIconUrl;
    private String goodAt;
    private String orgCode;
    private String deptName;
}
