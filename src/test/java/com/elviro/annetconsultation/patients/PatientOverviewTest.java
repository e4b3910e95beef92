/*
 * Hosts HomePatientFragment, moves its pager to page 1 and posts a patient change, then checks the
 * overview page. It checks the three overview lists, the no-data view and a reload on another
 * patient change. It also checks a reload after the settings screen returns a change, the EMR
 * sheet's double-tap text size, and lab order when a report time is missing. showOverviewOf leaves
 * the activity, the home fragment and the overview view in fields, and list reads from that view,
 * so each test calls showOverviewOf first.
 */
package com.elviro.annetconsultation.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.fragment.patienthome.HomePatientFragment;
import com.elviro.annetconsultation.fragment.patienthome.HomePatientOverviewFragment;

import org.junit.Test;

/** E6/E7: the patient overview page of the patient home (EMR, grouped LAB, EXAM) and its detail sheets. */
public class PatientOverviewTest extends PatientsTestBase {
    private FragmentActivity activity;
    private HomePatientFragment home;
    private View overview;

    /**
     * Searches only the overview page's view, not the whole activity.
     */
    private RecyclerView list(int id) {
        return overview.findViewById(id);
    }

    /**
     * Page 1 is selected before the patient change is posted; the overview fragment is then found
     * by its type among the child fragments, not by index.
     */
    private void showOverviewOf(String name, String sno) {
        home = new HomePatientFragment();
        activity = host(home);
        ((ViewPager) activity.findViewById(R.id.vp_home)).setCurrentItem(1);
        HomePagerTest.changePatient(HomePagerTest.patient(name, sno));
        // Keeps the last overview view found; it stays null if no HomePatientOverviewFragment
        // exists.
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            overview = page instanceof HomePatientOverviewFragment ? page.getView() : overview;
        }
    }

    @Test
    public void showsGroupedOverviewReloadsOnPatientChangeAndSettings() {
        showOverviewOf("张三", "ZY1001");
        // The test waits on the PACS list only, then reads the EMR and lab counts without waiting.
        assertTrue(waitFor(() -> list(R.id.rv_pacs_overview).getAdapter().getItemCount() == 1));
        assertEquals(2, list(R.id.rv_emr_overview).getAdapter().getItemCount());
        RecyclerView labs = list(R.id.rv_examine_overview);
        assertEquals(3, labs.getAdapter().getItemCount());
        layout(labs);
        // The first lab group shows the earlier value, an arrow and the latest value with its
        // unit.
        assertEquals("5.9 → 6.8 mmol/L", ((TextView) labs.getChildAt(0).findViewById(R.id.tv_examine_value)).getText().toString());
        assertEquals(View.GONE, overview.findViewById(R.id.ll_no_data).getVisibility());

        // This second patient has no overview data, so every list empties and the no-data view
        // shows.
        HomePagerTest.changePatient(HomePagerTest.patient("王五", "ZY2001"));
        assertTrue(waitFor(() -> list(R.id.rv_emr_overview).getAdapter().getItemCount() == 0
                && overview.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE));

        HomePagerTest.changePatient(HomePagerTest.patient("李四", "ZY1002"));
        assertTrue(waitFor(() -> list(R.id.rv_examine_overview).getAdapter().getItemCount() == 1));
        overview.findViewById(R.id.tv_setting).performClick();
        // getNextStartedActivityForResult gives the intent that receiveResult needs to route the
        // result back to the same request.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        // LAB is removed from the second patient before the result arrives, so an empty lab list
        // proves the result caused a fresh fetch.
        server.data.getAsJsonObject("patients").getAsJsonArray("patients").get(1).getAsJsonObject().remove("LAB");
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("haveChangeSetting", true));
        assertTrue(waitFor(() -> list(R.id.rv_examine_overview).getAdapter().getItemCount() == 0));
    }

    @Test
    public void emrSheetShowsTheRecordAndDoubleTapTogglesTheTextSize() throws Exception {
        showOverviewOf("张三", "ZY1001");
        RecyclerView emr = list(R.id.rv_emr_overview);
        assertTrue(waitFor(() -> emr.getAdapter().getItemCount() == 2));
        layout(emr);
        emr.getChildAt(0).performClick();
        idle(10);
        View sheet = ((DialogFragment) home.getChildFragmentManager().findFragmentByTag("HomeOverviewDetailsEmrFragment")).getView();
        assertEquals("入院记录", ((TextView) sheet.findViewById(R.id.tv_emr_title)).getText().toString());
        TextView content = sheet.findViewById(R.id.tv_emr_content);
        // scaledDensity turns sp into pixels, so the expected sizes are 16 sp and 24 sp.
        float density = activity.getResources().getDisplayMetrics().scaledDensity;
        // Two clicks in a row count as a double tap and set the text to 16 sp.
        content.performClick();
        content.performClick();
        assertEquals(16 * density, content.getTextSize(), 0.1);
        // Both the real clock and the looper clock move past 1.1 s, so the next pair of clicks is
        // not joined to the first pair, whichever clock the sheet times taps with.
        Thread.sleep(1100);
        idle(1100);
        content.performClick();
        content.performClick();
        assertEquals(24 * density, content.getTextSize(), 0.1);
    }

    @Test
    public void aLabWithoutReportTimeSortsFirstInItsGroup() {
        // The report time is removed from the second lab of the first patient before the page
        // loads.
        server.data.getAsJsonObject("patients").getAsJsonArray("patients").get(0).getAsJsonObject()
                .getAsJsonArray("LAB").get(1).getAsJsonObject().remove("REPORTTIME");
        showOverviewOf("张三", "ZY1001");
        RecyclerView labs = list(R.id.rv_examine_overview);
        assertTrue(waitFor(() -> labs.getAdapter().getItemCount() == 3));
        layout(labs);
        // The first row is still the same group, so the lab without a report time is expected to
        // sort to the top.
        assertEquals("5.9 → 6.8 mmol/L", ((TextView) labs.getChildAt(0).findViewById(R.id.tv_examine_value)).getText().toString());
    }
}
