package com.elviro.annetconsultation.bean;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 群组
 */
@Data
@NoArgsConstructor
public class Group {
    /**
     * Counts and the creation time are kept as strings, so numeric use requires parsing.
     */
    private String groupId;
    private String createTime;
    private String introduction;
    private String maxUserCount;
    private String name;
    private String owner;
    private String type;
    private String userCount;

    /**
     * Takes eight String arguments in field order, so misordered arguments still compile.
     */
    public Group(String groupId, String createTime, String introduction, String maxUserCount, String name, String owner, String type, String userCount) {
        this.groupId = groupId;
        this.createTime = createTime;
        this.introduction = introduction;
        this.maxUserCount = maxUserCount;
        this.name = name;
        this.owner = owner;
        this.type = type;
        this.userCount = userCount;
    }

    /**
     * Leaves every field other than groupId and name null, for a group known only by id and name.
     */
    public Group(String groupId, String name) {
        this.groupId = groupId;
        this.name = name;
    }
}
