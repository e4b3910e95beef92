/*
 * Eagerly created singleton that exposes the one shared FriendManager used to read and remove
 * locally stored friends.
 */
package com.elviro.annetconsultation.manager;

/**
 * 通讯录数据
 */
public class ContactDataHolder {
    private static final ContactDataHolder instance = new ContactDataHolder();
    private final FriendManager friendManager = new FriendManager();

    public static ContactDataHolder getInstance() {
        return instance;
    }

    public FriendManager getFriendManager() {
        return friendManager;
    }
}
