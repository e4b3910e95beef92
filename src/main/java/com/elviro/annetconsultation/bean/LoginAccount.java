/*
 * Read-only account pair with no setters in this class.
 */
package com.elviro.annetconsultation.bean;

/**
 * 其他App启动时传入的登录账号（密码为32位MD5密文）
 */
public class LoginAccount {

    private String userName;
    private String password;

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Prints only userName, so the password never appears in the string form.
     */
    @Override
    public String toString() {
        return "LoginAccount{userName='" + userName + "'}";
    }
}
