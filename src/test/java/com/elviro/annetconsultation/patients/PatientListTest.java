/*
 * Starts PatientListActivity for a department set in the session and walks one list through its
 * interactions in order. It waits for two patients, switches to a three-column grid and back, and
 * pulls to refresh after the server data loses a patient. It then follows the remaining patient
 * and taps its row. Each step builds on the last: the refresh leaves one row, which the follow and
 * the tap then use, and the tap hands that patient to the session and finishes the activity.
 */
package com.elviro.annetconsultation.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.patientlist.PatientListActivity;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.fragment.patientlist.PatientListNewFragment;
import com.elviro.annetconsultation.service.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** E8: PatientListNewFragment in PatientListActivity: list and cards, refresh, row click, follow. */
public class PatientListTest extends PatientsTestBase {

    @Test
    public void listsCardsRefreshesSelectsAndFollows() {
        SessionManager.setDepartment(new PatientDepartmentBean("XNK", "心内科"));
        PatientListActivity activity = start(Robolectric.buildActivity(PatientListActivity.class));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        PatientListNewFragment fragment = (PatientListNewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_patient_list);

        // Grid mode is expected to use three spans; list mode is restored so later getChildAt
        // reads rows in list layout.
        fragment.switchListMode(false);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        fragment.switchListMode(true);

        // pull to refresh reaches the host, which reloads from the data link
        server.data.getAsJsonObject("patients").getAsJsonArray("patients").remove(1);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout);
        // The private mListener field is read by reflection and invoked directly, which is the
        // listener a pull gesture would call.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));
        // The refresh indicator must also be cleared once the reload has finished.
        assertTrue(waitFor(() -> !refresh.isRefreshing()));

        layout(list);
        TextView concern = list.getChildAt(0).findViewById(R.id.tv_patient_concern);
        assertEquals("关注", concern.getText().toString());
        concern.performClick();
        // The toast confirms the follow, and the server data then lists P0001 under u1001's
        // concerns.
        assertTrue(waitFor(() -> "已添加到本院我关注的病人".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(server.data.getAsJsonObject("patients").getAsJsonObject("concerns").getAsJsonArray("u1001").toString().contains("P0001"));
        // Lays the list out again so the rebound row shows the followed label.
        layout(list);
        assertEquals("已关注", ((TextView) list.getChildAt(0).findViewById(R.id.tv_patient_concern)).getText().toString());

        // Tapping the row stores the patient in the session and finishes the activity.
        list.getChildAt(0).performClick();
        assertEquals("张三", SessionManager.getPatient().getPatientName());
        assertTrue(activity.isFinishing());
    }
}
