/*
 * Keeps one ticket and VPN address pair for ticket authentication in a process-wide singleton,
 * mirrored in a private SharedPreferences file. init opens the file and loads the stored pair.
 * saveTicketInfo copies the pair from GarsadexAuth after a VPN login and writes it together with
 * the VPN mode. clearTicketInfo empties both memory and file, and any save or clear made before
 * init changes memory only.
 */
package com.garsadex.ssl;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 保存、读取与清除ticket认证所需的ticket和VPN地址（保存在APP的SharedPreferences中）。
 */
public class TicketAuthManager {
    private static final String PREFS = "garsadex_ticket";
    private static final String KEY_TICKET = "ticket";
    private static final String KEY_ADDRESS = "vpn_address";
    private static final String KEY_MODE = "vpn_mode";

    private static final TicketAuthManager INSTANCE = new TicketAuthManager();

    private SharedPreferences mPrefs;
    private String mTicketCode = "";
    private String mVpnAddress = "";

    public static TicketAuthManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        mPrefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Stored values load only while no ticket is held in memory, so calling init after
        // saveTicketInfo keeps the newer in-memory pair.
        if (TextUtils.isEmpty(mTicketCode)) {
            mTicketCode = mPrefs.getString(KEY_TICKET, "");
            mVpnAddress = mPrefs.getString(KEY_ADDRESS, "");
        }
    }

    public boolean ticketAuthAvailable(Context context) {
        // Both values must be non-empty; an address without a ticket counts as unavailable.
        return !TextUtils.isEmpty(mTicketCode) && !TextUtils.isEmpty(mVpnAddress);
    }

    public String getmTicketCode() {
        return mTicketCode;
    }

    public String getmVpnAddress() {
        return mVpnAddress;
    }

    /** 登录成功后保存网关发放的ticket与当前VPN地址 */
    public void saveTicketInfo(int vpnMode, boolean isVpnLogin) {
        if (!isVpnLogin) {
            return;
        }
        GarsadexAuth auth = GarsadexAuth.getInstance();
        mTicketCode = auth.getTicket();
        mVpnAddress = auth.getVpnAddress();
        // Before init mPrefs is null, and the pair then lives only until the process ends.
        if (mPrefs != null) {
            mPrefs.edit().putString(KEY_TICKET, mTicketCode).putString(KEY_ADDRESS, mVpnAddress)
                    .putInt(KEY_MODE, vpnMode).apply();
        }
    }

    public void clearTicketInfo() {
        mTicketCode = "";
        mVpnAddress = "";
        if (mPrefs != null) {
            // clear() removes every key in this file, including the stored VPN mode.
            mPrefs.edit().clear().apply();
        }
    }
}
