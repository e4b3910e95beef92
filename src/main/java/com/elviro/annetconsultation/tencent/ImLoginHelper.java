/*
 * Builds a TIMUser from ImConfig's account type and app id plus the caller's identifier. It then
 * applies friendship settings and starts the IM login, whose outcome reaches the caller through
 * the TIMCallBack.
 */
package com.elviro.annetconsultation.tencent;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

import java.util.ArrayList;
import java.util.List;

public class ImLoginHelper {
    public static void login(String identifier, String userSig, TIMCallBack callBack) {

        // With a null identifier or signature it returns at once, and the callback is never
        // invoked with success or error.
        if (identifier == null || userSig == null) {
            return;
        }

        TIMUser user = new TIMUser();
        // ImConfig must already hold the account type and app id, or the user is built from
        // whatever values are there.
        user.setAccountType(String.valueOf(ImConfig.accountType));
        user.setAppIdAt3rd(String.valueOf(ImConfig.sdkAppId));
        user.setIdentifier(identifier);


        setFriendshipTags();

        TIMManager.getInstance().login(
                ImConfig.sdkAppId,
                user,
                userSig,
                callBack);
    }

    private static void setFriendshipTags(){
        List<String> customTag = new ArrayList<String>();
        customTag.add("Tag_Profile_Custom_1400004073_orgName");
        customTag.add("Tag_Profile_Custom_1400004073_depName");
        // Sends the flags value and both custom profile tags to TIMManager before login is called.
        TIMManager.getInstance().initFriendshipSettings(
                63L,
                customTag
        );
    }


}
