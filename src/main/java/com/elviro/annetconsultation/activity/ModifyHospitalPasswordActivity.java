package com.elviro.annetconsultation.activity;

/**
 * 修改医院密码页面：需要医院 VPN 的页面，VPN 登录成功后由 VpnLoginManager 回调 onVpnLoginSuccess()
 */
public class ModifyHospitalPasswordActivity extends BaseActivity_ {

    /**
     * VPN 登录成功：本页面在首个版本中没有更多内容，无需再做什么
     */
    public void onVpnLoginSuccess() {
    }
}
