package com.elviro.annetconsultation;

import com.elviro.annetconsultation.util.ServerConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Starts the stand-in server once and points ServerConfig at it; the app runs as the manifest names it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @Before
    public void pointAtStandInServer() throws Exception {
        if (server == null) {
            server = new StubServer(0);
            server.start();
        }
        String url = server.url();
        ServerConfig.apiBaseUrl = url + "/v1";
        ServerConfig.serverUrl = url;
        ServerConfig.servicesUrl = url + "/MedicalServer/services/";
        ServerConfig.criticalUrl = url;
        ServerConfig.authUrl = url;
        ServerConfig.wechatApiUrl = url;
        ServerConfig.mediaUrl = url;
    }
}
