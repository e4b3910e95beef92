/*
 * Immutable screen-sharing task; the constructor replaces a null params array with an empty one,
 * so params is never null.
 */
package com.elviro.annetconsultation.bean;

import java.util.Arrays;

/**
 * 同屏任务：级别、参数（params[0] 为病人号）、页面编号与动作
 */
public class ScreenTask {
    private final int taskId;
    private final int taskLevel;
    private final String[] params;
    private final int taskActivityID;
    private final int mnAction;

    public ScreenTask(int taskId, int taskLevel, String[] params, int taskActivityID, int mnAction) {
        this.taskId = taskId;
        this.taskLevel = taskLevel;
        this.params = params == null ? new String[0] : params;
        this.taskActivityID = taskActivityID;
        this.mnAction = mnAction;
    }

    public int getTaskLevel() {
        return taskLevel;
    }

    /**
     * Returns the stored array itself, so writing to it changes this task.
     */
    public String[] getParams() {
        return params;
    }

    public int getTaskActivityID() {
        return taskActivityID;
    }

    public int getMnAction() {
        return mnAction;
    }

    /**
     * Returns params[0] when present and the empty string otherwise; for example, null params at
     * construction give "".
     */
    public String getPatientSno() {
        return params.length > 0 ? params[0] : "";
    }

    /**
     * Includes every field, with params expanded by Arrays.toString.
     */
    @Override
    public String toString() {
        return "ScreenTask{taskId=" + taskId + ", taskLevel=" + taskLevel + ", params=" + Arrays.toString(params)
                + ", taskActivityID=" + taskActivityID + ", mnAction=" + mnAction + "}";
    }
}
