/*
 * Clears the current patient, which also clears the selected hospital's focus patient.
 */
package com.elviro.annetconsultation.service;

/**
 * 切换患者前清理上一位患者的会话数据。
 */
public class SessionClearer {

    public static void clear() {
        SessionManager.setPatient(null);
    }
}
