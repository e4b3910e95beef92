/*
 * Lombok record for a case-discussion member, built from a friend, a user or an expert through
 * overloaded parseBean methods that all route through of.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

/**
 * 病历讨论成员
 */
@Data
public class CustomRecordMemberBean {
    /**
     * None of the parseBean paths set sessionId, so it stays null until set separately.
     */
    private String sessionId;
    private String userId;
    private String name;
    private String headIconUrl;

    /**
     * Copies only id, name and avatar URL; a null source makes the calling parseBean throw before
     * reaching here.
     */
    private static CustomRecordMemberBean of(String userId, String name, String headIconUrl) {
        CustomRecordMemberBean bean = new CustomRecordMemberBean();
        bean.setUserId(userId);
        bean.setName(name);
        bean.setHeadIconUrl(headIconUrl);
        return bean;
    }

    public static CustomRecordMemberBean parseBean(OrgFriendBean friend) {
        return of(friend.getUserId(), friend.getName(), friend.getHeadIconUrl());
    }

    public static CustomRecordMemberBean parseBean(UserBaseInfoBean user) {
        return of(user.getUserId(), user.getName(), user.getHeadIconUrl());
    }

    public static CustomRecordMemberBean parseBean(ExpertBean expert) {
        return of(expert.getUserId(), expert.getName(), expert.getHeadIconUrl());
    }
}
