/*
 * Keeps groups in the groups JSON table keyed by group id, with the user id and tag columns left
 * null, so groups can be found only by id.
 */
package com.elviro.annetconsultation.db;

import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.Group;

import java.util.List;

/**
 * 本地群组
 */
public class GroupDB extends JsonTable<Group> {

    GroupDB(SQLiteDatabase db) {
        super(db, "groups", Group.class);
    }

    public void saveGroup(Group group) {
        // Saving a group whose id already exists replaces the stored group.
        put(group.getGroupId(), null, null, group);
    }

    public void saveGroups(List<Group> groups) {
        for (Group group : groups) {
            saveGroup(group);
        }
    }

    public Group getGroup(String groupId) {
        return get(groupId);
    }
}
