/*
 * Tests the department picker dialog that PatientListActivity shows, found by its fragment tag.
 * Waiting and layout use PatientsTestBase's idle, waitFor and layout. The first test opens the
 * list with no extras and checks the header counts, search filtering and clearing. Tapping a row
 * then selects the department and loads its patients. The second test binds hospital H999, whose
 * load fails. The error dialog replaces the picker, and its positive button ends with the activity
 * finishing.
 */
package com.elviro.annetconsultation.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.patientlist.PatientListActivity;
import com.elviro.annetconsultation.service.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** E1: the department picker that PatientListActivity shows for the hospital without a department or a newly bound one. */
public class DepartmentPickerTest extends PatientsTestBase {

    private PatientListActivity open(Intent intent) {
        return start(Robolectric.buildActivity(PatientListActivity.class, intent));
    }

    @Test
    public void headerCountsSearchAndTapSelectTheDepartment() {
        PatientListActivity activity = open(new Intent()); // as the patient tab opens it: the login's hospital, no department yet
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DepartmentListFragment");
        View view = picker.getView();
        TextView title = view.findViewById(R.id.tv_hospital_title);
        // Idles once, then polls until the header shows its counts, since the departments load
        // after the dialog appears.
        idle(100);
        assertTrue(waitFor(() -> title.getText().toString().contains("科室")));
        // GZBR (followed patients) and the empty code are skipped; the 小组 counts as a department, not its people
        assertEquals("示例第一医院    3科室  3人", title.getText().toString());

        RecyclerView list = view.findViewById(R.id.rv_department_list);
        // Without a search, the list holds five rows.
        assertEquals(5, list.getAdapter().getItemCount());
        ((EditText) view.findViewById(R.id.et_search)).setText("神经");
        // Typing "神经" leaves one matching row.
        assertEquals(1, list.getAdapter().getItemCount());
        // The clear button empties the search and brings back all five rows.
        view.findViewById(R.id.iv_clear).performClick();
        assertEquals(5, list.getAdapter().getItemCount());
        ((EditText) view.findViewById(R.id.et_search)).setText("神经外科");
        // Lays out the RecyclerView so its row views exist before getChildAt(0) is used.
        layout(list);
        list.getChildAt(0).performClick();

        // The tapped row becomes the session's department, with code SJWK.
        assertEquals("SJWK", SessionManager.getDepartment().getDepCode());
        RecyclerView patients = activity.findViewById(R.id.recycler_view);
        // The patient list for the chosen department arrives after the selection, so the count is
        // polled.
        assertTrue(waitFor(() -> patients.getAdapter().getItemCount() == 1));
        layout(patients);
        assertEquals("王五", ((TextView) patients.getChildAt(0).findViewById(R.id.tv_patient_name)).getText().toString());
    }

    @Test
    public void loadErrorLeavesTheErrorDialogWhoseReselectReachesTheListener() {
        PatientListActivity activity = open(new Intent().putExtra("hospital", hospital("H999")).putExtra("isBindHospital", true));
        idle(100);
        // Waits until the error dialog is present and the picker is gone, since the failure
        // replaces the picker rather than showing inside it.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("SelectedHospitalErrorDialogFragment") != null
                && activity.getSupportFragmentManager().findFragmentByTag("DepartmentListFragment") == null));
        DialogFragment error = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SelectedHospitalErrorDialogFragment");
        assertNotNull(error.getDialog());
        assertTrue(error.getDialog().isShowing());
        ((AlertDialog) error.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(activity.isFinishing());
    }
}
