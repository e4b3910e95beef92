/*
 * Exercises the app's network layers against the server the base class provides. The SOAP task
 * returns an operation's JSON, or an empty string on a fault. The Volley client rejects a request
 * at once while offline and retries a 403 POST before failing with AuthFailureError.
 * ScreenInfoService gives a bean or the server's failure message, and LongConnTask opens a long
 * connection once and caches it. soap and Calls.await turn each asynchronous answer into a return
 * value by polling waitFor.
 */
package com.elviro.annetconsultation.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.LongConnBean;
import com.elviro.annetconsultation.bean.ScreenServiceInfoBean;
import com.elviro.annetconsultation.engine.ScreenInfoService;
import com.elviro.annetconsultation.net.LongConnTask;
import com.elviro.annetconsultation.net.VolleyClient;
import com.elviro.annetconsultation.net.WebServiceTask;
import com.elviro.annetconsultation.util.CommonHelper;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.util2.CacheUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** SOAP and REST clients, screen info and the long connection against the stand-in server. */
public class NetLayersTest extends AppTestBase {

    /**
     * An anonymous task captures the string passed to onPostExecute into a one-element array; a
     * null result would make the wait assertion fail.
     */
    private static String soap(String code, String[] names, String[] values) {
        String[] out = new String[1];
        new WebServiceTask<Object>() {
            @Override
            protected void onPostExecute(String s) {
                out[0] = s;
            }
        }.executeProxy(code, names, values);
        assertTrue(waitFor(() -> out[0] != null));
        return out[0];
    }

    @Test
    public void soapCallGivesTheOperationsJsonAndEmptyOnAFault() {
        // Operation 10202 filtered by orgName is expected to return H003 and not H001.
        String orgs = soap("10202", new String[] {"orgName"}, new String[] {"滨海"});
        assertTrue(orgs, orgs.contains("H003"));
        assertFalse(orgs.contains("H001"));
        // Operation 10901 is expected to fault, and a fault yields an empty string.
        assertEquals("", soap("10901", new String[0], new String[0]));
    }

    @Test
    public void restClientAnswersRetriesPostsAndRejectsAtOnceWhenOffline() {
        CCPApplication app = CCPApplication.getInstance();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An online mobile network is made active, then cleared, to check isNetworkAvailable both
        // ways.
        NetworkInfo online = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true);
        ReflectionHelpers.setField(online, "mTypeName", "MOBILE");
        shadowOf(cm).setActiveNetworkInfo(online);
        assertTrue(CommonHelper.isNetworkAvailable(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(CommonHelper.isNetworkAvailable(app));
        boolean[] answered = new boolean[1];
        VolleyError[] error = new VolleyError[1];
        // error is asserted right after getJson with no wait, so while offline the error listener
        // runs before getJson returns.
        VolleyClient.getInstance().getJson(ServerConfig.apiBaseUrl + "/photo/getPhotoTemplate", r -> answered[0] = true, e -> error[0] = e);
        assertNotNull(error[0]);
        assertEquals(app.getString(R.string.notify_no_network), error[0].getMessage());
        // The network is restored so the later requests can reach the server.
        shadowOf(cm).setActiveNetworkInfo(online);

        Calls screen = Calls.await(cb -> ScreenInfoService.getInstance().loadScreenInfo("SCR-01", cb));
        assertTrue(screen.value instanceof ScreenServiceInfoBean);
        // An unknown screen id ends in onFailure with the server's message.
        assertEquals("大屏不存在", Calls.await(cb -> ScreenInfoService.getInstance().loadScreenInfo("X", cb)).failure);

        AtomicInteger posts = new AtomicInteger();
        // Counts every request to this route and always answers 403.
        server.route("/v1/forbidden", r -> {
            posts.incrementAndGet();
            return StubServer.Reply.status(403, "无权访问");
        });
        VolleyClient.getInstance().postEmpty(ServerConfig.apiBaseUrl + "/forbidden", r -> answered[0] = true, e -> error[0] = e);
        assertTrue(waitFor(() -> error[0] instanceof AuthFailureError));
        // Three requests reached the server before the error came back, and the success listener
        // was never called.
        assertEquals(3, posts.get());
        assertFalse(answered[0]);
    }

    /**
     * Each connection uses a fresh task with its callback set before startConnect.
     */
    private static Calls connect(LongConnBean bean) {
        return Calls.await(cb -> {
            LongConnTask<Object> task = new LongConnTask<>();
            task.setCallback(cb);
            task.startConnect(bean);
        });
    }

    @Test
    public void longConnectionOpensOnceAndReportsFailures() {
        LongConnBean bean = LongConnBean.getInstance("127.0.0.1", 9900, "token-1", "H001", "doc001");
        // The first connect succeeds and caches the link under lastSuccessLongLink.
        assertEquals("创建长连接成功！", connect(bean).value);
        assertNotNull(CacheUtil.loadObject("lastSuccessLongLink"));
        // Connecting again with the same bean reports the existing connection instead of opening a
        // new one.
        assertEquals("和上次创建的是同一个长连接，不需要再次创建！", connect(bean).value);
        // Port 1 fails with code -2, and the failure clears the cached link.
        assertEquals("创建长连接失败！-2", connect(LongConnBean.getInstance("127.0.0.1", 1, "token-1", "H001", "doc001")).failure);
        assertNull(CacheUtil.loadObject("lastSuccessLongLink"));
    }
}
