/*
 * Normalizes several user-like types into the nine fields a user detail page shows. The
 * constructor checks the source's runtime type and hands the matching getters to set in a fixed
 * order. A null or unmatched source leaves every field null.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户详情页显示的信息，由用户、好友、机构联系人或另一个详情对象构造
 */
@Data
public class DetailUserBean implements Serializable {
    private String userId;
    private String name;
    private String orgName;
    private String deptName;
    private String introduction;
    private String phone;
    private String faceUrl;
    private String profession;
    private String goodAt;

    public DetailUserBean(Serializable source) {
        if (source instanceof UserBaseInfoBean) {
            // For users and friends alike, signature fills introduction and role fills profession.
            UserBaseInfoBean u = (UserBaseInfoBean) source;
            set(u.getUserId(), u.getName(), u.getOrgName(), u.getDepartmentName(), u.getSignature(), u.getPhone(),
                    u.getHeadIconUrl(), u.getRole(), u.getGoodAt());
        } else if (source instanceof FriendsBaseInfoBean) {
            FriendsBaseInfoBean f = (FriendsBaseInfoBean) source;
            set(f.getUserId(), f.getName(), f.getOrgName(), f.getDepartmentName(), f.getSignature(), f.getPhone(),
                    f.getHeadIconUrl(), f.getRole(), f.getGoodAt());
        } else if (source instanceof OrgFriendBean) {
            // Organization contacts supply no org name, signature, phone or role, so those fields
            // stay null.
            OrgFriendBean o = (OrgFriendBean) source;
            set(o.getUserId(), o.getName(), null, o.getDeptName(), null, null, o.getHeadIconUrl(), null, o.getGoodAt());
        } else if (source instanceof DetailUserBean) {
            // Copies field by field into a separate object whose fields point to the same strings.
            DetailUserBean d = (DetailUserBean) source;
            set(d.userId, d.name, d.orgName, d.deptName, d.introduction, d.phone, d.faceUrl, d.profession, d.goodAt);
        }
    }

    /**
     * Nine positional String parameters: swapping two in a call still compiles, so keep the order
     * userId, name, orgName, deptName, introduction, phone, faceUrl, profession, goodAt.
     */
    private void set(String userId, String name, String orgName, String deptName, String introduction, String phone,
                     String faceUrl, String profession, String goodAt) {
        this.userId = userId;
        this.name = name;
        this.orgName = orgName;
        this.deptName = deptName;
        this.introduction = introduction;
        this.phone = phone;
        this.faceUrl = faceUrl;
        this.profession = profession;
        this.goodAt = goodAt;
    }
}
