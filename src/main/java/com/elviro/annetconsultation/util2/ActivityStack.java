/*
 * Keeps one app-wide registry of activities keyed by their simple class name, so each class has at
 * most one tracked instance and the first one added stays. Activities enter through addActivity,
 * are found with getActivity, and leave through finishActivity, removeActivity, finishAllActivity
 * or removeElseMainActivity. Each of these calls finish() on any activity that is not already
 * finishing before dropping it, except that removeElseMainActivity spares MainActivity. The shared
 * map is reached through getInstance, and getActivities returns that same map object, so changes
 * made through it reach every other method.
 */
package com.elviro.annetconsultation.util2;

import android.app.Activity;

import com.elviro.annetconsultation.activity.main.MainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity 栈
 */
public class ActivityStack {
    /**
     * Created on the first getInstance call and kept in a static field from then on.
     */
    private static ActivityStack instance;

    /**
     * The key is getClass().getSimpleName(), so two classes with the same simple name in different
     * packages share one entry.
     */
    private Map<String, Activity> activities = new HashMap<>();

    public Map<String, Activity> getActivities() {
        return activities;
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * 添加Activity到容器中
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        String name = activity.getClass().getSimpleName();
        LogUtil.log("addActivity ---- " + name);
        putActivityIfAbsent(name, activity);
    }

    /**
     * A key mapped to null counts as free, so a later add fills the null entry that
     * removeElseMainActivity can leave behind; a second live instance of a class already tracked
     * is not recorded.
     */
    private void putActivityIfAbsent(String name, Activity activity) {
        if (activities.get(name) == null) {
            activities.put(name, activity);
        }
    }

    public void finishActivity(String activityName) {
        Activity activity = activities.get(activityName);
        if (activity == null) {
            return;
        }
        LogUtil.log("delActivity ---- " + activityName);
        // Both branches remove the entry; finish() is called only on an activity that is not
        // already finishing.
        if (activity.isFinishing()) {
            activities.remove(activityName);
        } else {
            activity.finish();
            activities.remove(activityName);
        }
    }

    /**
     * 从集合中移除Activity
     */
    public void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        String name = activity.getClass().getSimpleName();
        // Lookup is by class name, so only the stored instance itself is dropped: another,
        // untracked instance of its class leaves the entry alone.
        if (activities.get(name) == activity) {
            finishActivity(name);
        }
    }

    /**
     * 遍历所有Activity并finish
     */
    public void finishAllActivity() {
        LogUtil.log("finishAllActivity");

        for (Map.Entry<String, Activity> entry : activities.entrySet()) {
            Activity activity = entry.getValue();
            if (activity != null) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
        // The map is emptied after the loop rather than entry by entry, because removing during
        // the for-each over entrySet would throw ConcurrentModificationException.
        activities.clear();
    }

    /**
     * 遍历所有Activity并finish 已存在MainAct则不finish
     */
    public void removeElseMainActivity() {
        LogUtil.log("removeElseMainActivity");

        for (Map.Entry<String, Activity> entry : activities.entrySet()) {
            Activity activity = entry.getValue();
            if (activity != null) {
                if (!activity.isFinishing()) {
                    // instanceof also matches subclasses of MainActivity, so those are left
                    // running too.
                    if (activity instanceof MainActivity) {
                        LogUtil.log("finishAllActivity ---- activity instanceof MainActivity");
                    } else {
                        activity.finish();
                    }
                }
            }
        }

        // Rebuilds the map so that only the MainActivity key remains; when no MainActivity was
        // stored, that key now maps to null, which getActivity hands back as null.
        String key = MainActivity.class.getSimpleName();
        Activity activity = activities.get(key);
        activities.clear();
        activities.put(key, activity);
    }

    /**
     * 通过执行名称查找Activity
     */
    public Activity getActivity(String activityName) {
        // Names that StringUtil.isEmpty rejects return null without a map lookup.
        if (StringUtil.isEmpty(activityName)) {
            LogUtil.log("查找的ActivityName不能为空！");
            return null;
        }
        return activities.get(activityName);
    }
}
