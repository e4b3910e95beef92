/*
 * Holds every user-facing SDK message as one static Strings object, which callers read field by
 * field through Values.strings. initStringsLanguage swaps the whole object for a newly built
 * Chinese or English set. Text already built from the old set keeps its language, while later
 * reads get the new one. Each of the 20 fields is filled by both factories, so switching never
 * leaves a field null.
 */
package com.garsadex.ssl.common;

/**
 * SDK提示文字，中英文两套，由{@link #initStringsLanguage(String)}切换，默认中文。
 */
public class Values {
    /**
     * Starts as the Chinese set when the class loads, so reads made before any initStringsLanguage
     * call already return Chinese text.
     */
    public static Strings strings = Strings.chinese();

    public static void initStringsLanguage(String language) {
        // The match is exact and case-sensitive: "en_US" selects English, while null, "en" or
        // "en_us" all select Chinese, and each call builds a fresh object.
        strings = "en_US".equals(language) ? Strings.english() : Strings.chinese();
    }

    /**
     * Fields are public and non-final, so a caller can overwrite one text in the current set; that
     * change is lost on the next language switch, because a new object replaces this one.
     */
    public static class Strings {
        public String CHANGE_PASSWORD_ILLEGAL;
        public String CHANGE_PASSWORD_VALUE_EMPTY;
        public String CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD;
        public String CHANGE_PASSWORD_SUCCESS;
        public String VPN_INFOS_HAVE_ERROR;
        public String AUTH_PASSWORD_VALUE_EMPTY;
        public String VPN_INIT_FAIL;
        public String AUTH_CERTIFICATE_VALUE_EMPTY;
        public String AUTH_SESSION_VALUE_EMPTY;
        public String RAND_CODE_IS_NOT_SET;
        public String AUTH_SMS_CODE_VALUE_EMPTY;
        public String AUTH_RADIUS_CODE_VALUE_EMPTY;
        public String AUTH_TOKEN_VALUE_EMPTY;
        public String VPN_HOST_SHOULD_NOT_BE_EMPTY;
        public String VPN_DNS_PARSE_FAIL;
        public String AUTH_TICKET_FAILED;
        public String FORCE_CHANGE_PASSWORD_ERROR;
        public String VPN_AUTH_CANCEL;
        public String AUTH_NO_SUPPORT_AUTH_TYPE;
        public String AUTH_NETWORK_ERROR;

        /**
         * Each call returns a new instance with all 20 fields set; a field added to the class must
         * also be set here and in english(), or it stays null in that language.
         */
        static Strings chinese() {
            Strings s = new Strings();
            s.CHANGE_PASSWORD_ILLEGAL = "VPN不在线，不能修改密码";
            s.CHANGE_PASSWORD_VALUE_EMPTY = "密码不能为空";
            s.CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD = "新密码不能与原密码相同";
            s.CHANGE_PASSWORD_SUCCESS = "修改密码成功";
            s.VPN_INFOS_HAVE_ERROR = "VPN信息有误";
            s.AUTH_PASSWORD_VALUE_EMPTY = "用户名或密码为空";
            s.VPN_INIT_FAIL = "VPN初始化失败";
            s.AUTH_CERTIFICATE_VALUE_EMPTY = "证书路径或证书密码为空";
            s.AUTH_SESSION_VALUE_EMPTY = "认证信息为空";
            s.RAND_CODE_IS_NOT_SET = "未输入图形校验码";
            s.AUTH_SMS_CODE_VALUE_EMPTY = "短信验证码为空";
            s.AUTH_RADIUS_CODE_VALUE_EMPTY = "挑战应答为空";
            s.AUTH_TOKEN_VALUE_EMPTY = "令牌码为空";
            s.VPN_HOST_SHOULD_NOT_BE_EMPTY = "VPN地址不能为空";
            s.VPN_DNS_PARSE_FAIL = "VPN域名解析失败";
            s.AUTH_TICKET_FAILED = "ticket认证失败";
            s.FORCE_CHANGE_PASSWORD_ERROR = "密码需要修改";
            s.VPN_AUTH_CANCEL = "认证已取消";
            s.AUTH_NO_SUPPORT_AUTH_TYPE = "不支持的认证类型";
            s.AUTH_NETWORK_ERROR = "网络错误";
            return s;
        }

        /**
         * Sets the same fields in the same order as chinese(), so the two lists can be compared
         * line by line.
         */
        static Strings english() {
            Strings s = new Strings();
            s.CHANGE_PASSWORD_ILLEGAL = "The password can only be changed while the VPN is online";
            s.CHANGE_PASSWORD_VALUE_EMPTY = "The password should not be empty";
            s.CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD = "The new password is the same as the old one";
            s.CHANGE_PASSWORD_SUCCESS = "Password changed";
            s.VPN_INFOS_HAVE_ERROR = "Invalid VPN information";
            s.AUTH_PASSWORD_VALUE_EMPTY = "User name or password is empty";
            s.VPN_INIT_FAIL = "VPN initialization failed";
            s.AUTH_CERTIFICATE_VALUE_EMPTY = "Certificate path or password is empty";
            s.AUTH_SESSION_VALUE_EMPTY = "Authentication data is empty";
            s.RAND_CODE_IS_NOT_SET = "The graphic code is not set";
            s.AUTH_SMS_CODE_VALUE_EMPTY = "The SMS code is empty";
            s.AUTH_RADIUS_CODE_VALUE_EMPTY = "The challenge reply is empty";
            s.AUTH_TOKEN_VALUE_EMPTY = "The token code is empty";
            s.VPN_HOST_SHOULD_NOT_BE_EMPTY = "The VPN host should not be empty";
            s.VPN_DNS_PARSE_FAIL = "Failed to resolve the VPN host";
            s.AUTH_TICKET_FAILED = "Ticket authentication failed";
            s.FORCE_CHANGE_PASSWORD_ERROR = "The password must be changed";
            s.VPN_AUTH_CANCEL = "Authentication canceled";
            s.AUTH_NO_SUPPORT_AUTH_TYPE = "Unsupported authentication type";
            s.AUTH_NETWORK_ERROR = "Network error";
            return s;
        }
    }
}
