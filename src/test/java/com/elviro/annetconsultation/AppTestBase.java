package com.elviro.annetconsultation;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elviro.annetconsultation.service.SessionManager;
import com.elviro.annetconsultation.util.ServerConfig;
import com.tencent.IMHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts a fresh stand-in server (its data as data.json holds it) and an empty IM host for each test and points
 * ServerConfig at it; the app runs as the manifest names it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;

    @Before
    public void pointAtStandInServer() throws Exception {
        server = new StubServer(0);
        server.start();
        IMHost.reset();
        // a new process holds no session: no hospital, department or patient
        SessionManager.setHospital(null);
        SessionManager.setDepartment(null);
        SessionManager.setDepartmentList(null);
        SessionManager.setPatient(null);
        String url = server.url();
        ServerConfig.apiBaseUrl = url + "/v1";
        ServerConfig.serverUrl = url;
        ServerConfig.servicesUrl = url + "/MedicalServer/services/";
        ServerConfig.criticalUrl = url;
        ServerConfig.authUrl = url;
        ServerConfig.wechatApiUrl = url;
        ServerConfig.mediaUrl = url;
    }

    @After
    public void stopStandInServer() {
        server.stop();
    }

    /** Runs the main looper until condition holds (background calls post their answers to it); false after 30 s (a loaded machine is slow). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
