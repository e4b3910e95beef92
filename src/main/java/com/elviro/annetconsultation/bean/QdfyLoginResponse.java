/*
 * Maps a login response of code, message, count and a nested LoginInfo user record; Lombok @Data
 * generates accessors, equals, hashCode and toString for both classes.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class QdfyLoginResponse {

    private String code;
    private String message;
    private LoginInfo data;
    private int count;

    @Data
    public static class LoginInfo {
        private String id;
        private String userId;
        private String userName;
        private String tel;
        private String isEnable;
        private String positionType;
        private String positionTypeName;
    }
}
