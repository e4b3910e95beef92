/*
 * Singleton giving access to a PushManager, which keeps received push messages as one JSON array
 * in app-wide SharedPreferences. Each operation loads the whole array and works on it in memory.
 * Writes serialise the whole list back, so addPush and markAsRead are read-modify-write with no
 * locking between them. Messages are told apart by their push flag, which is compared as a string.
 */
package com.elviro.annetconsultation.im;

import android.content.Context;
import android.content.SharedPreferences;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * IM 相关管理；推送消息（检验检查危急值、医保）保存在本地
 */
public class ImManager {

    private static final ImManager INSTANCE = new ImManager();
    private final PushManager pushManager = new PushManager();

    public static ImManager getInstance() {
        return INSTANCE;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    /**
     * 本地推送消息：SharedPreferences "annet_push" 中 "push_list" 的 JSON 数组
     */
    public static class PushManager {

        private SharedPreferences preferences() {
            return CCPApplication.getInstance().getSharedPreferences("annet_push", Context.MODE_PRIVATE);
        }

        private List<PushBaseBean> loadAll() {
            // A missing key defaults to "[]", which parses to an empty list. A null result from
            // Gson is also replaced by an empty list, so callers can add to it.
            List<PushBaseBean> list = new Gson().fromJson(preferences().getString("push_list", "[]"),
                    new TypeToken<List<PushBaseBean>>() {
                    }.getType());
            return list == null ? new ArrayList<>() : list;
        }

        /**
         * @param type 0 检验检查，1 医保
         */
        public List<PushBaseBean> getPushList(int type) {
            List<PushBaseBean> result = new ArrayList<>();
            for (PushBaseBean bean : loadAll()) {
                // Type 0 matches push flag "0" and type 1 matches "1". Beans with a null flag
                // never match.
                if (String.valueOf(type).equals(bean.getPushFlag())) {
                    result.add(bean);
                }
            }
            return result;
        }

        /** 收到的推送加入列表 */
        public void addPush(PushBaseBean push) {
            List<PushBaseBean> list = loadAll();
            list.add(push);
            preferences().edit().putString("push_list", new Gson().toJson(list)).apply();
        }

        public void markAsRead(String patientSno, String type) {
            List<PushBaseBean> list = loadAll();
            for (PushBaseBean bean : list) {
                // Every matching message is marked read, not just the first. A null patientSno
                // matches nothing, but the unchanged list is still written back.
                if (type.equals(bean.getPushFlag()) && patientSno != null && patientSno.equals(bean.getPatientSno())) {
                    bean.setIsRead("1");
                }
            }
            preferences().edit().putString("push_list", new Gson().toJson(list)).apply();
        }
    }
}
