package com.elviro.annetconsultation.critical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CriticalValuesTest extends AppTestBase {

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
        return fragment.getView().findViewById(R.id.rv_abnormal_value);
    }

    @Test
    public void listTabsSplitHandledAndPullDownRebuilds() {
        AbnormalValueListActivity activity = Robolectric.buildActivity(AbnormalValueListActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("未处理", tabs.getTabAt(0).getText());
        assertEquals("已处理", tabs.getTabAt(1).getText());
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        RecyclerView unhandled = list(pages.get(0));
        RecyclerView handled = list(pages.get(1));
        // 101 and 103 ("" counts as unhandled) are open, 102 handled; 104 is older than the service's date
        assertTrue(waitFor(() -> unhandled.getAdapter().getItemCount() == 2 && handled.getAdapter().getItemCount() == 1));

        record("101").addProperty("hmTypeId", "1");
        ((TwinklingRefreshLayout) pages.get(0).getView().findViewById(R.id.swipe_refresh_layout)).startRefresh();
        assertTrue(waitFor(() -> unhandled.getAdapter().getItemCount() == 1 && unhandled.getChildCount() == 1));

        unhandled.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AbnormalValueDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P1002", next.getStringExtra("patientLid"));

        activity.findViewById(R.id.tv_message_history).performClick();
        assertEquals(SearchAbnormalValueActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchGroupsByPatientAndFiltersByHandledState() {
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (String id : new String[]{"101", "102", "103"}) {
            record(id).addProperty("modifyDate", today);
        }
        record("101").addProperty("hmTypeId", "1");
        SearchAbnormalValueActivity activity = Robolectric.buildActivity(SearchAbnormalValueActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.rv_abnormal_value);
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2));
        assertEquals("1条未处理", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_un_read)).getText().toString());

        ((Spinner) activity.findViewById(R.id.spinner_type)).setSelection(1);
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 1));

        ((Spinner) activity.findViewById(R.id.spinner_type)).setSelection(0);
        ((EditText) activity.findViewById(R.id.et_search)).setText("李");
        activity.findViewById(R.id.tv_search).performClick();
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1
                && ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString().equals("李秀英")));
    }

    @Test
    public void patientValuesAreHandledThroughTheServer() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(Robolectric.buildActivity(AbnormalValueDetailsActivity.class,
                new Intent(context, AbnormalValueDetailsActivity.class)).setup().get().isFinishing());

        AbnormalValueDetailsActivity activity = Robolectric.buildActivity(AbnormalValueDetailsActivity.class,
                new Intent(context, AbnormalValueDetailsActivity.class).putExtra("patientLid", "P1001")).setup().get();
        RecyclerView rows = activity.findViewById(R.id.rv_abnormal_value_details);
        assertTrue(waitFor(() -> rows.getChildCount() == 2));
        assertEquals("未处理", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_state)).getText().toString());

        // a lab result opens its detail with the culture's bacteria
        ((LinearLayout) rows.getChildAt(0).findViewById(R.id.ll_results)).getChildAt(0).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AbnormalValueItemDetailsFragment") != null);
        View detail = activity.getSupportFragmentManager().findFragmentByTag("AbnormalValueItemDetailsFragment").getView();
        assertEquals("血钾", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("结果: 6.8 mmol/L", ((TextView) detail.findViewById(R.id.tv_result)).getText().toString());
        assertNotNull(((ExpandableListView) detail.findViewById(R.id.expandable_list_view)).getExpandableListAdapter());

        rows.getChildAt(0).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("DealAbnormalValueFragment") != null);
        View deal = activity.getSupportFragmentManager().findFragmentByTag("DealAbnormalValueFragment").getView();
        ((Spinner) deal.findViewById(R.id.spinner_type)).setSelection(1);
        deal.findViewById(R.id.btn_deal).performClick();
        assertTrue(waitFor(() -> "备注不能为空".equals(ShadowToast.getTextOfLatestToast())));

        ((EditText) deal.findViewById(R.id.et_memo)).setText("复查后正常");
        deal.findViewById(R.id.btn_deal).performClick();
        assertTrue(waitFor(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("2", record("101").get("hmTypeId").getAsString());
        assertEquals("复查后正常", record("101").get("hmMemo").getAsString());
        assertEquals("PVH_D", record("101").get("oprnType").getAsString());
        assertTrue(waitFor(() -> "无需处理".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_state)).getText().toString())));
    }

    @Test
    public void pushedMessagesGroupByPatientAndClearWhenGone() {
        Context context = RuntimeEnvironment.getApplication();
        String pushes = "[{\"patientSno\":\"S1\",\"name\":\"王建国\",\"pushFlag\":\"0\",\"isRead\":\"1\",\"criticalValues\":[{\"itemName\":\"血钾\",\"itemValue\":\"6.8\"}]},"
                + "{\"patientSno\":\"S1\",\"name\":\"王建国\",\"pushFlag\":\"0\",\"isRead\":\"0\"},"
                + "{\"name\":\"无编号\",\"pushFlag\":\"0\",\"isRead\":\"0\"},"
                + "{\"patientSno\":\"S2\",\"name\":\"李秀英\",\"pushFlag\":\"1\",\"isRead\":\"0\"}]";
        context.getSharedPreferences("annet_push", Context.MODE_PRIVATE).edit().putString("push_list", pushes).commit();

        ActivityController<PushCirticalValuesActivity> controller = Robolectric.buildActivity(PushCirticalValuesActivity.class,
                new Intent(context, PushCirticalValuesActivity.class).putExtra("pushType", "AnnetPushCirticalValues")).setup();
        PushCirticalValuesActivity activity = controller.get();
        assertEquals("检验检查", ((TextView) activity.findViewById(R.id.tv_basehead_title)).getText().toString());
        ListView listView = activity.findViewById(R.id.lv_push_msg_list);
        assertEquals(2, listView.getAdapter().getCount());

        shadowOf(listView).performItemClick(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PushDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("王建国", next.getStringExtra("patientName"));

        context.getSharedPreferences("annet_push", Context.MODE_PRIVATE).edit().putString("push_list", "[]").commit();
        controller.pause().resume();
        assertEquals(0, listView.getAdapter().getCount());
    }
}
