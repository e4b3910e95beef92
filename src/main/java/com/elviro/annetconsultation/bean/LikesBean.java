/*
 * Lombok data holder tying an academic item and a user to an integer like count.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

/**
 * 学术圈点赞结果
 */
@Data
public class LikesBean {
    private String academicId;
    private String userId;
    private int likes;
}
