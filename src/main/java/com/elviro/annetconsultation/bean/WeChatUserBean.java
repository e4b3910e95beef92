/*
 * Lombok holder for a single openid string.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

/**
 * 微信用户信息
 */
@Data
public class WeChatUserBean {
    private String openid;
}
