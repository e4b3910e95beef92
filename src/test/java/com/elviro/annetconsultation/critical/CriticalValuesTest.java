/*
 * Drives the critical-value screens against the StubServer and edits its JSON data between steps,
 * so that each refresh, search or submit sees the changed records. It then checks what lists,
 * tabs, toasts and fragments show. Records are found by id through record(), and the tests rely on
 * the fixture's records 101 to 104 and on patients P1001 and P1002. The IM tests log in through
 * ImTestSupport and inject messages through IMHost.
 */
package com.elviro.annetconsultation.critical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.PushDetailActivity;
import com.elviro.annetconsultation.activity.abnormalvalue.AbnormalValueDetailsActivity;
import com.elviro.annetconsultation.activity.abnormalvalue.AbnormalValueListActivity;
import com.elviro.annetconsultation.activity.abnormalvalue.PushCirticalValuesActivity;
import com.elviro.annetconsultation.activity.abnormalvalue.SearchAbnormalValueActivity;
import com.elviro.annetconsultation.bean.critical.Bact;
import com.elviro.annetconsultation.db.DataManager;
import com.elviro.annetconsultation.im.ImManager;
import com.elviro.annetconsultation.im.ImTestSupport;
import com.elviro.annetconsultation.service.SessionManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.IMHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CriticalValuesTest extends AppTestBase {

    /**
     * Returns the live pushRecord object inside server.data, so an addProperty on it changes what
     * the server answers next. An unknown id fails the test with that id as the message.
     */
    private JsonObject record(String id) {
        for (JsonElement e : server.data.getAsJsonObject("critical").getAsJsonArray("records")) {
            JsonObject record = e.getAsJsonObject().getAsJsonObject("pushRecord");
            if (id.equals(record.get("id").getAsString())) {
                return record;
            }
        }
        throw new AssertionError(id);
    }

    private static RecyclerView list(Fragment fragment) {
        // Both tab fragments use the same layout, so the search runs under each fragment's own
        // view to get that tab's list.
        return fragment.getView().findViewById(R.id.rv_abnormal_value);
    }

    @Test
    public void listTabsSplitHandledPullDownRebuildsAndPullUpAppends() {
        // Fragments are taken by index below: 0 is the unhandled tab and 1 the handled tab,
        // matching the tab texts asserted first.
        ActivityController<AbnormalValueListActivity> controller = Robolectric.buildActivity(AbnormalValueListActivity.class).setup();
        AbnormalValueListActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("未处理", tabs.getTabAt(0).getText());
        assertEquals("已处理", tabs.getTabAt(1).getText());
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        RecyclerView unhandled = list(pages.get(0));
        RecyclerView handled = list(pages.get(1));
        // 101 and 103 ("" counts as unhandled) are open, 102 handled; 104 is older than the service's date
        assertTrue(waitFor(() -> unhandled.getAdapter().getItemCount() == 2 && handled.getAdapter().getItemCount() == 1));

        // Marking 101 handled and pulling down must rebuild the unhandled list, leaving only 103.
        // The childCount check makes sure the row is laid out before it is clicked.
        record("101").addProperty("hmTypeId", "1");
        ((TwinklingRefreshLayout) pages.get(0).getView().findViewById(R.id.swipe_refresh_layout)).startRefresh();
        assertTrue(waitFor(() -> unhandled.getAdapter().getItemCount() == 1 && unhandled.getChildCount() == 1));

        // The only row left is 103, so the click must start the details screen for its patient,
        // P1002.
        unhandled.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AbnormalValueDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P1002", next.getStringExtra("patientLid"));

        // Only the started intent is checked; the search screen is not built here.
        activity.findViewById(R.id.tv_message_history).performClick();
        assertEquals(SearchAbnormalValueActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // pulling up keeps the rows shown (103, handled meanwhile) and appends new open ones (104, "" is open)
        record("103").addProperty("hmTypeId", "1");
        // The newer modifyDate lets the service return 104 at all; before this it was left out as
        // too old.
        record("104").addProperty("modifyDate", "2026-12-16 09:00:00");
        record("104").addProperty("hmTypeId", "");
        View layout = pages.get(0).getView().findViewById(R.id.swipe_refresh_layout);
        // Down at y=500, move to y=100, then up: an upward drag of 400 px on the refresh layout,
        // which triggers loading more rows.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 500}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 100, touch[1], 0));
        }
        // The count of 2 means 103 stayed shown though now handled and 104 was appended; a rebuild
        // would have left only 104.
        assertTrue(waitFor(() -> unhandled.getAdapter().getItemCount() == 2));

        // a re-created screen keeps each tab's filter: 101, 102 and 103 are handled now
        controller.recreate();
        // Fragments are fetched again from the recreated controller, because the earlier list
        // views belong to the destroyed activity.
        RecyclerView handledAgain = list(controller.get().getSupportFragmentManager().getFragments().get(1));
        assertTrue(waitFor(() -> handledAgain.getAdapter().getItemCount() == 3));
    }

    @Test
    public void searchGroupsByPatientAndFiltersByHandledState() {
        // Stamps 101, 102 and 103 with the current time in the data's date format, so that only
        // their handled state and patient tell them apart.
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (String id : new String[]{"101", "102", "103"}) {
            record(id).addProperty("modifyDate", today);
        }
        record("101").addProperty("hmTypeId", "1");
        SearchAbnormalValueActivity activity = Robolectric.buildActivity(SearchAbnormalValueActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.rv_abnormal_value);
        // Rows group records by patient, so three records give two rows; the row at index 1 counts
        // one open record.
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2));
        assertEquals("1条未处理", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_un_read)).getText().toString());

        ((Spinner) activity.findViewById(R.id.spinner_type)).setSelection(1);
        // With spinner entry 1 selected, only one patient group remains.
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 1));

        ((Spinner) activity.findViewById(R.id.spinner_type)).setSelection(0);
        ((EditText) activity.findViewById(R.id.et_search)).setText("李");
        // The name filter applies when the search text is tapped; exactly one patient row must
        // show, and it carries the typed surname.
        activity.findViewById(R.id.tv_search).performClick();
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1
                && ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString().equals("李秀英")));
    }

    @Test
    public void patientValuesAreHandledThroughTheServer() {
        Context context = RuntimeEnvironment.getApplication();
        ImTestSupport.logInByAccount(); // the handler is the doctor of the login's data account (D001 张医生 at H001)
        // Login completes in the background, and AppTestBase cleared the hospital before the test,
        // so a non-null hospital means the login has finished.
        assertTrue(waitFor(() -> SessionManager.getHospital() != null));
        // Adds one bacterium with one drug result to the first lab result of the first record, for
        // the detail fragment checked below.
        server.data.getAsJsonObject("critical").getAsJsonArray("records").get(0).getAsJsonObject().getAsJsonArray("labResults").get(0)
                .getAsJsonObject().add("bacts", JsonParser.parseString("[{\"bactName\":\"大肠埃希菌\",\"drugResults\":[\"头孢他啶：敏感\"]}]"));
        // Without a patientLid extra, the details screen finishes itself during setup.
        assertTrue(Robolectric.buildActivity(AbnormalValueDetailsActivity.class,
                new Intent(context, AbnormalValueDetailsActivity.class)).setup().get().isFinishing());

        AbnormalValueDetailsActivity activity = Robolectric.buildActivity(AbnormalValueDetailsActivity.class,
                new Intent(context, AbnormalValueDetailsActivity.class).putExtra("patientLid", "P1001")).setup().get();
        RecyclerView rows = activity.findViewById(R.id.rv_abnormal_value_details);
        // Patient P1001 has two value rows, and the first one starts open.
        assertTrue(waitFor(() -> rows.getChildCount() == 2));
        assertEquals("未处理", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_state)).getText().toString());

        // a lab result opens its detail with the culture's bacteria
        ((LinearLayout) rows.getChildAt(0).findViewById(R.id.ll_results)).getChildAt(0).performClick();
        // The result of this wait is not asserted, so a missing fragment fails at the next line
        // instead.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AbnormalValueItemDetailsFragment") != null);
        View detail = activity.getSupportFragmentManager().findFragmentByTag("AbnormalValueItemDetailsFragment").getView();
        assertEquals("血钾", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // The result line joins the value and the unit after a "结果: " prefix.
        assertEquals("结果: 6.8 mmol/L", ((TextView) detail.findViewById(R.id.tv_result)).getText().toString());
        // The bacterium is group 0, and its drug result is child 0 of that group.
        ExpandableListAdapter bacts = ((ExpandableListView) detail.findViewById(R.id.expandable_list_view)).getExpandableListAdapter();
        assertEquals("大肠埃希菌", ((Bact) bacts.getGroup(0)).getBactName());
        assertEquals("头孢他啶：敏感", bacts.getChild(0, 0));

        // Clicking the row itself, rather than a result inside it, opens the handling fragment,
        // whose title is the logged-in doctor's name.
        rows.getChildAt(0).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("DealAbnormalValueFragment") != null);
        View deal = activity.getSupportFragmentManager().findFragmentByTag("DealAbnormalValueFragment").getView();
        assertEquals("张医生", ((TextView) deal.findViewById(R.id.tv_title)).getText().toString());
        ((Spinner) deal.findViewById(R.id.spinner_type)).setSelection(1);
        // Spinner entry 1 with an empty memo is refused by a toast asking for the memo.
        deal.findViewById(R.id.btn_deal).performClick();
        assertTrue(waitFor(() -> "备注不能为空".equals(ShadowToast.getTextOfLatestToast())));

        ((EditText) deal.findViewById(R.id.et_memo)).setText("复查后正常");
        record("101").addProperty("orgCode", "0"); // the service refuses: the row stays open
        // The memo is now filled, but the server refuses because of the orgCode set above.
        deal.findViewById(R.id.btn_deal).performClick();
        assertTrue(waitFor(() -> "处理失败".equals(ShadowToast.getTextOfLatestToast())));
        // Reloading from the server shows the failed submit left the record open, beyond what the
        // toast says.
        activity.refreshList();
        assertTrue(waitFor(() -> "未处理".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_state)).getText().toString())));

        // With this orgCode the same submit succeeds, and the asserts below read the record as the
        // server stored it.
        record("101").addProperty("orgCode", "103117");
        deal.findViewById(R.id.btn_deal).performClick();
        assertTrue(waitFor(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast())));
        // The server stored hmTypeId "2", the typed memo, operation type PVH_D, and the code and
        // name of the login account's doctor.
        assertEquals("2", record("101").get("hmTypeId").getAsString());
        assertEquals("复查后正常", record("101").get("hmMemo").getAsString());
        assertEquals("PVH_D", record("101").get("oprnType").getAsString());
        assertEquals("D001", record("101").get("oprnStfCode").getAsString());
        assertEquals("张医生", record("101").get("oprnStfName").getAsString());
        // The row's state text then changes to the "无需处理" label, meaning no handling is needed.
        assertTrue(waitFor(() -> "无需处理".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_state)).getText().toString())));
    }

    @Test
    public void pushesArriveAsImMessagesAndGroupByPatient() {
        Context context = RuntimeEnvironment.getApplication();
        ImTestSupport.logInByAccount();
        // Four pushes from ANNETPUSH to u1001: two for S1 (the first read, the second unread), one
        // without a patientSno, and one for S2 with pushFlag "1".
        for (String push : new String[] {
                "{\"patientSno\":\"S1\",\"name\":\"王建国\",\"pushFlag\":\"0\",\"isRead\":\"1\",\"criticalValues\":[{\"itemName\":\"血钾\",\"itemValue\":\"6.8\"}]}",
                "{\"patientSno\":\"S1\",\"name\":\"王建国\",\"pushFlag\":\"0\",\"isRead\":\"0\"}",
                "{\"name\":\"无编号\",\"pushFlag\":\"0\",\"isRead\":\"0\"}",
                "{\"patientSno\":\"S2\",\"name\":\"李秀英\",\"pushFlag\":\"1\",\"isRead\":\"0\"}"}) {
            IMHost.sendCustom("ANNETPUSH", "u1001", push);
        }
        // Before the colleague's message, the friend table has no doc002 entry.
        assertNull(DataManager.getInstance().getFriendsDB().getFriend("doc002"));
        // The sender is not ANNETPUSH, so this message adds no push, even though its body looks
        // like one.
        IMHost.sendCustom("doc002", "u1001", "{\"patientSno\":\"S3\",\"pushFlag\":\"0\"}"); // a colleague's message is no push; its sender is saved
        // getPushList(1) holds only the S2 push, and the wait also covers saving doc002 as a
        // friend.
        assertTrue(waitFor(() -> ImManager.getInstance().getPushManager().getPushList(1).size() == 1
                && DataManager.getInstance().getFriendsDB().getFriend("doc002") != null));

        ActivityController<PushCirticalValuesActivity> controller = Robolectric.buildActivity(PushCirticalValuesActivity.class,
                new Intent(context, PushCirticalValuesActivity.class).putExtra("pushType", "AnnetPushCirticalValues")).setup();
        PushCirticalValuesActivity activity = controller.get();
        assertEquals("检验检查", ((TextView) activity.findViewById(R.id.tv_basehead_title)).getText().toString());
        ListView listView = activity.findViewById(R.id.lv_push_msg_list);
        // The three pushFlag "0" pushes give two rows: S1's two pushes share one row, and the push
        // without a patientSno has the other.
        assertEquals(2, listView.getAdapter().getCount());

        // Opening the S1 row starts its detail screen with the patient's name, and every S1 push
        // is marked read, including the one that arrived unread.
        shadowOf(listView).performItemClick(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PushDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("王建国", next.getStringExtra("patientName"));
        assertTrue(ImManager.getInstance().getPushManager().getPushList(0).stream()
                .allMatch(p -> !"S1".equals(p.getPatientSno()) || "1".equals(p.getIsRead())));

        // A second screen with the insurance push type lists the single pushFlag "1" push under
        // its own title.
        PushCirticalValuesActivity insurance = Robolectric.buildActivity(PushCirticalValuesActivity.class,
                new Intent(context, PushCirticalValuesActivity.class).putExtra("pushType", "AnnetPushMedicalInsurance")).setup().get();
        assertEquals("医保更新", ((TextView) insurance.findViewById(R.id.tv_basehead_title)).getText().toString());
        assertEquals(1, ((ListView) insurance.findViewById(R.id.lv_push_msg_list)).getAdapter().getCount());
    }
}
