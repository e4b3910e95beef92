/*
 * Wraps the TIMFriendshipManager singleton in a lazily created shared instance and keeps a
 * BaseFragment.Callback set through setCallback.
 */
package com.elviro.annetconsultation.tencent;

import com.elviro.annetconsultation.fragment.BaseFragment;
import com.tencent.TIMFriendshipManager;

/**
 * 好友关系链
 */
public class FriendshipHelper {
    private TIMFriendshipManager friendshipManager;
    private static FriendshipHelper instance;
    private BaseFragment.Callback callback;

    public FriendshipHelper() {
        friendshipManager = TIMFriendshipManager.getInstance();
    }

    /**
     * The first call creates the instance and later calls return the same object; the public
     * constructor can still make other instances.
     */
    public static FriendshipHelper getInstance() {
        if (instance == null) {
            instance = new FriendshipHelper();
        }
        return instance;
    }

    public void setCallback(BaseFragment.Callback callback) {
        this.callback = callback;
    }
}
