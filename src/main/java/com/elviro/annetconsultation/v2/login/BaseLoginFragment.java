/*
 * Gives login fragments helpers that reach the hosting V2LoginActivity to block or unblock touch
 * and to report a successful login. Each call is posted to the UI thread so it can be made from
 * network callbacks. When the fragment is detached, or hosted by another activity, the calls do
 * nothing.
 */
package com.elviro.annetconsultation.v2.login;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elviro.annetconsultation.bean.UserBaseInfoBean;

public class BaseLoginFragment extends Fragment {
    public void hideLoading(){
        Activity activity = getActivity();
        if (activity instanceof V2LoginActivity){
            activity.runOnUiThread(((V2LoginActivity) activity)::enableTouch);
        }
    }

    public void showLoading(){
        Activity activity = getActivity();
        if (activity instanceof V2LoginActivity){
            activity.runOnUiThread(((V2LoginActivity) activity)::disableTouch);
        }
    }

    public void onLoginSuccess(UserBaseInfoBean userBaseInfo){
        FragmentActivity activity = getActivity();
        if (activity instanceof V2LoginActivity){
            activity.runOnUiThread(()->((V2LoginActivity)activity).onLoginSuccess(userBaseInfo));
        }
    }
}
