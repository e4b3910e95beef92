/*
 * Lombok wrapper holding one UserBaseInfoBean, which may be null.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

/**
 * 登录应答的 data
 */
@Data
public class UserInfoBean {
    private UserBaseInfoBean userBaseInfoBean;
}
