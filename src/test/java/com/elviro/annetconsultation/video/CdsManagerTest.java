/*
 * Exercises CdsManager's hospital binding, password strength rating, password change and
 * data-account registration against the shared test server from AppTestBase. Each call is handed a
 * fresh Answer as its ResultCallback. The bind and registration calls block on waitDone() before
 * their results are read. The checkPasswordSafety and modifyPassword results are read without
 * waiting, so the test relies on those callbacks firing before the call returns. The bind helper
 * and the hospital() builder use the same account name, host and port, so a password changed
 * through one is seen by the other.
 */
package com.elviro.annetconsultation.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.engine.CdsManager;
import com.elviro.annetconsultation.session.UserSession;
import com.elviro.annetconsultation.util2.StringUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

public class CdsManagerTest extends AppTestBase {
    private final CdsManager cds = CdsManager.getInstance();

    @Before
    public void signIn() {
        // Set before every test; the registration test later clears it to show that an otherwise
        // identical call is then refused.
        UserSession.setUserId("doc001");
    }

    /**
     * Blocks until the callback fires, so callers can read ok and value directly; the host and
     * port match what hospital() puts in the config.
     */
    private Answer bind(String password) {
        Answer a = new Answer();
        cds.bindHospital("zhangwei", password, "127.0.0.1", 8001, false, true, a);
        return a.waitDone();
    }

    @Test
    public void bindsWithTheRightPasswordOnly() {
        Answer ok = bind("Cds@2024");
        assertTrue(ok.ok);
        // On success the value is the bound DoctorBean, carrying the office name held on the
        // server.
        assertEquals("心内科", ((DoctorBean) ok.value).getOfficeName());
        Answer wrong = bind("wrong");
        // A wrong password fails with the message StringUtil gives for code 1002, whereas
        // modifyPassword below reports the bare code as a string.
        assertEquals(StringUtil.getErrorMessage(1002), wrong.value);
    }

    @Test
    public void ratesPasswordStrength() {
        Answer weak = new Answer();
        cds.checkPasswordSafety("abc", weak);
        assertEquals("密码过于简单，不可用，请修改密码", weak.value);
        Answer usable = new Answer();
        cds.checkPasswordSafety("abc123", usable);
        assertEquals("密码弱，但可用", usable.value);
        Answer good = new Answer();
        cds.checkPasswordSafety("Abc@12345", good);
        assertEquals("密码强度适中，可用", good.value);
    }

    @Test
    public void changesPasswordThenBindsWithTheNewOne() {
        // Version 2 lets the change go through; hospital(0) further down shows that a zero version
        // fails with -1.
        NewHospitalBean hospital = hospital(2);
        Answer wrongOld = new Answer();
        cds.modifyPassword(hospital, "bad", "New@2025x", false, wrongOld);
        assertEquals("1002", wrongOld.value);
        Answer changed = new Answer();
        // With the flag true and no old password given, the change succeeds.
        cds.modifyPassword(hospital, null, "New@2025x", true, changed);
        assertTrue(changed.ok);
        // Binding with the new password proves the server now holds it.
        assertTrue(bind("New@2025x").ok);
        Answer noVersion = new Answer();
        cds.modifyPassword(hospital(0), null, "x", true, noVersion);
        assertEquals("-1", noVersion.value);
    }

    @Test
    public void registersTheDataAccountOnTheBackend() {
        // The doctor from a successful bind supplies the department that is stored with the
        // account.
        DoctorBean doctor = (DoctorBean) bind("Cds@2024").value;
        Answer added = new Answer();
        cds.addDataAccount(hospital(2), doctor, "zhangwei", "Cds@2024", added);
        assertTrue(added.waitDone().ok);
        // Reads the stored account straight from the server data; the test expects the new entry
        // at index 2 of doc001's list.
        JsonObject account = server.data.getAsJsonObject("im").getAsJsonObject("dataAccounts")
                .getAsJsonArray("doc001").get(2).getAsJsonObject();
        assertEquals("zhangwei", account.get("dataAccount").getAsString());
        assertEquals("心内科", account.get("deptName").getAsString());
        UserSession.setUserId(null);
        Answer refused = new Answer();
        cds.addDataAccount(hospital(2), doctor, "zhangwei", "Cds@2024", refused);
        assertFalse(refused.waitDone().ok);
    }

    /**
     * Builds hospital H003, whose data account holds the encoded password Cds@2024 and whose
     * config points at the host and port that bind() uses; only the CDS version varies between
     * calls.
     */
    private static NewHospitalBean hospital(double cdsVersion) {
        NewHospitalBean hospital = new NewHospitalBean();
        hospital.setOrgCode("H003");
        NewHospitalBean.UserDataAccountBean account = new NewHospitalBean.UserDataAccountBean();
        account.setDataAccount("zhangwei");
        account.setDataToken(StringUtil.encode("Cds@2024"));
        hospital.setUserDataAccount(account);
        NewHospitalBean.OrganizationConfig config = new NewHospitalBean.OrganizationConfig();
        config.setCdsVersion(cdsVersion);
        config.setCdsIp("127.0.0.1");
        config.setCdsPort(8001);
        hospital.setOrganizationConfig(config);
        return hospital;
    }
}
