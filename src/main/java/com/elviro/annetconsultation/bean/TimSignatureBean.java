/*
 * Lombok holder for four string login values: account type, app id, power key and user signature.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

/**
 * 腾讯云登录票据
 */
@Data
public class TimSignatureBean {
    private String accountType;
    private String sdkAppId;
    private String powerKey;
    private String userSig;
}
