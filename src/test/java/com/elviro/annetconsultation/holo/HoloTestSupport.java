package com.elviro.annetconsultation.holo;

import android.widget.PopupWindow;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.core.CacheManager;
import com.elviro.annetconsultation.service.SessionManager;
import com.elviro.annetconsultation.service.UserManager;
import com.elviro.annetconsultation.util.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/** A hospital in the session and the stand-in server's patient as the app's current patient (the hospital's focus patient, as a pick makes it). */
abstract class HoloTestSupport extends AppTestBase {

    /**
     * Screens that earlier test classes left open stay subscribed to the default EventBus: each test gets a new one,
     * and the app unlocked, as a new process starts.
     */
    @Before
    public void freshEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        CCPApplication.appIsLock = false;
    }

    static PatientBean patient(String sno, String deptNo) {
        PatientBean p = new PatientBean();
        p.setPatientSno(sno);
        p.setPatientName("张三");
        p.setGender("男"); // the data link's form
        p.setAge("56岁");
        p.setBedNo("12");
        p.setDeptNo(deptNo);
        p.setDeptName("呼吸内科\\n一病区");
        p.setPatientNo("Z001");
        p.setNursingGrade("1");
        p.setPatientStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return p;
    }

    static NewHospitalBean useHospital(String orgCode, PatientBean patient) {
        NewHospitalBean h = new NewHospitalBean();
        h.setOrgCode(orgCode);
        NewHospitalBean.OrganizationConfig config = new NewHospitalBean.OrganizationConfig();
        config.setCdsVersion(2.1);
        h.setOrganizationConfig(config);
        NewHospitalBean.UserDataAccountBean account = new NewHospitalBean.UserDataAccountBean();
        account.setDataAccount("doctor1");
        account.setDepCode("HXK");
        h.setUserDataAccount(account);
        CacheManager.clearCache();
        SessionManager.setHospital(h);
        SessionManager.setPatient(patient);
        UserManager.setUserId("doctor1");
        SpUtil.put("patientBean", patient);
        return h;
    }

    static PopupWindow latestPopup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
