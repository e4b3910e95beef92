/*
 * Opens SearchPatientActivity for hospital H001 and exercises its two search pages. The first page
 * searches in-hospital patients as text is typed. It returns the chosen patient to the caller and
 * keeps a history that a second opening shows and can clear. The second page searches outpatients
 * when Enter is pressed, shows its condition and time span, and turns its button into cancel on
 * blank input. page takes the fragment at the same index as the tab, so the fragment manager must
 * list the pages in tab order.
 */
package com.elviro.annetconsultation.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.searchpatient.SearchPatientActivity;
import com.elviro.annetconsultation.bean.PatientBean;

import org.junit.Test;
import org.robolectric.Robolectric;

/** E9: SearchPatientFragment in SearchPatientActivity: live in-hospital search, history, outpatient conditions, cancel. */
public class SearchPatientTest extends PatientsTestBase {

    private SearchPatientActivity open() {
        // The hospital travels to the activity as the "hospital" extra.
        return start(Robolectric.buildActivity(SearchPatientActivity.class, new Intent().putExtra("hospital", hospital("H001"))));
    }

    private static View page(SearchPatientActivity activity, int index) {
        ((ViewPager) activity.findViewById(R.id.vp_search_patient)).setCurrentItem(index);
        // Idles so the pager can create and attach the selected page.
        idle(10);
        Fragment f = activity.getSupportFragmentManager().getFragments().get(index);
        return f.getView();
    }

    @Test
    public void liveSearchHandsThePatientToTheHostAndKeepsHistory() {
        SearchPatientActivity activity = open();
        View page = page(activity, 0);
        RecyclerView results = page.findViewById(R.id.rv_search_patient);
        EditText input = page.findViewById(R.id.et_search_input);
        input.setText("张");
        // After 300 ms of looper time a one-character query still shows no results.
        idle(300);
        assertEquals(0, results.getAdapter().getItemCount());
        // The second character is expected to start a search with one match.
        input.setText("张三");
        assertTrue(waitFor(() -> results.getAdapter().getItemCount() == 1));
        layout(results);
        results.getChildAt(0).performClick();
        // Tapping the result finishes the activity with RESULT_OK and the patient under "PATIENT".
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ZY1001", ((PatientBean) shadowOf(activity).getResultIntent().getSerializableExtra("PATIENT")).getPatientSno());

        // A fresh opening shows the earlier query as one history row, and tapping the history
        // label clears it.
        View again = page(open(), 0);
        RecyclerView history = again.findViewById(R.id.rv_search_patient);
        assertEquals(1, history.getAdapter().getItemCount());
        again.findViewById(R.id.tv_search_history).performClick();
        assertEquals(0, history.getAdapter().getItemCount());
    }

    @Test
    public void outpatientSearchUsesConditionAndTimeSpanAndEmptyInputCancels() {
        SearchPatientActivity activity = open();
        View page = page(activity, 1);
        RecyclerView results = page.findViewById(R.id.rv_search_patient);
        EditText input = page.findViewById(R.id.et_search_input);
        TextView button = page.findViewById(R.id.tv_search_or_cancel);
        input.setText("赵");
        assertEquals("搜索", button.getText().toString());
        // Enter is sent as a down and an up event, so a listener that acts on either is reached.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // condition 姓名, time span 半年: the 2019 visit is left out
        assertTrue(waitFor(() -> results.getAdapter().getItemCount() == 1));
        assertEquals("姓名", ((TextView) page.findViewById(R.id.tv_extend_text_1)).getText().toString());
        assertEquals("半年", ((TextView) page.findViewById(R.id.tv_extend_text_2)).getText().toString());

        // Input of only a space turns the button into cancel, and clicking it finishes the
        // activity.
        input.setText(" ");
        assertEquals("取消", button.getText().toString());
        button.performClick();
        assertTrue(activity.isFinishing());
    }
}
