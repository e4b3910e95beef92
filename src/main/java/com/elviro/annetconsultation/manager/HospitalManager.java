/*
 * Returns the hospital currently held by the session. It reads SessionManager on every call and
 * keeps no copy of its own.
 */
package com.elviro.annetconsultation.manager;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.service.SessionManager;

/**
 * 当前医院（含关注的病人），即会话中的医院
 */
public class HospitalManager {
    public NewHospitalBean getHospital() {
        return SessionManager.getHospitalBean();
    }
}
