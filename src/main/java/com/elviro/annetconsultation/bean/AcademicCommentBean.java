/*
 * Lombok data record for one academic-circle comment, holding the commenter plus parent name and
 * user id fields.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

/**
 * 学术圈评论
 */
@Data
public class AcademicCommentBean {
    private String academicId;
    private String name;
    private String userId;
    private String content;
    private String parentName;
    private String parentUserId;
}
