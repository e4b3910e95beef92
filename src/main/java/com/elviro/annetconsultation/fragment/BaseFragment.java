/*
 * Base fragment that exposes the host activity through getHostActivity and declares an empty
 * Callback marker interface.
 */
package com.elviro.annetconsultation.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * 页面（Tab）的基类
 */
public class BaseFragment extends Fragment {

    /** 页面向宿主回报的回调 */
    public interface Callback {
    }

    /**
     * Returns null before the fragment is attached and after it is detached, as getActivity does.
     */
    public FragmentActivity getHostActivity() {
        return getActivity();
    }
}
