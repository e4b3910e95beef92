/*
 * Lombok data holder for one friend request; state is a plain int, so codes outside 1 to 3 are not
 * rejected here.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

/**
 * 新朋友（好友申请）；state：1 我发出的，2 对方发来的，3 已处理
 */
@Data
public class NewFriendBean {
    private String identify;
    private String content;
    private String name;
    private String faceUrl;
    private int state;
}
