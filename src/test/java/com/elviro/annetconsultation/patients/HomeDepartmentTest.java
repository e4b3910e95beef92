/*
 * Drives the department home fragment in a bare host activity and checks its behaviour end to end.
 * It checks that patient cards load for the session's department, that a header button and a
 * department pick react, and that tapping a card opens a critical-value sheet whose button selects
 * the patient. It also checks that removing the fragment leaves no scheduled work. Each test first
 * calls showCardsOf, which stores the department in SessionManager and hosts a fresh fragment.
 * Card counts are polled with waitFor because they arrive asynchronously, while dialogs and toasts
 * only need the main looper idled briefly before they are looked up.
 */
package com.elviro.annetconsultation.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.fragment.home.HomeDepartmentFragment;
import com.elviro.annetconsultation.service.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** E2/E3: the department home's patient cards, header buttons, department pick and the critical-value sheet. */
public class HomeDepartmentTest extends PatientsTestBase {
    /**
     * Set by showCardsOf, so each test must call it before reading this or cards.
     */
    private FragmentActivity activity;
    private RecyclerView cards;

    /**
     * The department goes into the session before the fragment is hosted, so it is already there
     * when the fragment first loads its cards.
     */
    private void showCardsOf(String depCode, String name) {
        SessionManager.setDepartment(new PatientDepartmentBean(depCode, name));
        activity = host(new HomeDepartmentFragment());
        cards = activity.findViewById(R.id.rv_patient);
    }

    @Test
    public void cardsOfTheDepartmentHeaderButtonsAndDepartmentPick() {
        showCardsOf("XNK", "心内科");
        assertTrue(waitFor(() -> cards.getAdapter().getItemCount() == 2));
        assertEquals("心内科", ((TextView) activity.findViewById(R.id.tv_department_title)).getText().toString());

        RecyclerView header = activity.findViewById(R.id.rv_header_function);
        // A RecyclerView creates child views only on layout, so without this getChildAt would
        // return null.
        layout(header);
        // Index 2 is the third header button, which the test expects to answer with a toast.
        header.getChildAt(2).performClick();
        idle(10);
        assertEquals("危急值", ShadowToast.getTextOfLatestToast());

        // The department list is stored before the picker opens, so the dialog offers these two
        // entries in this order.
        SessionManager.setDepartmentList(Arrays.asList(new PatientDepartmentBean("XNK", "心内科"), new PatientDepartmentBean("SJWK", "神经外科")));
        activity.findViewById(R.id.tv_department_title).performClick();
        idle(10);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("HomeDepartmentDialogFragment");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        // Position 1 is the second entry; the view argument is null because the list handles the
        // click by position.
        alert.getListView().performItemClick(null, 1, 1);
        assertEquals("SJWK", SessionManager.getDepartment().getDepCode());
        // Picking another department reloads the cards, and the test expects one card for it.
        assertTrue(waitFor(() -> cards.getAdapter().getItemCount() == 1));
        assertEquals("神经外科", ((TextView) activity.findViewById(R.id.tv_department_title)).getText().toString());
    }

    @Test
    public void cardTapShowsCriticalValuesAndViewRecordMakesThePatientCurrent() {
        showCardsOf("XNK", "心内科");
        assertTrue(waitFor(() -> cards.getAdapter().getItemCount() == 2));
        // Lays the card list out so its first child exists to be tapped.
        layout(cards);
        cards.getChildAt(0).performClick();
        idle(10);
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("HomePatientAbnormalDetailFragment");
        RecyclerView labs = sheet.getView().findViewById(R.id.rv_list);
        layout(labs);
        // Four lab rows are expected; the high value at row 0 is drawn in the dark red colour and
        // row 2 carries the low arrow.
        assertEquals(4, labs.getAdapter().getItemCount());
        TextView high = labs.getChildAt(0).findViewById(R.id.tv_value);
        assertEquals("6.8↑", high.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.red_dark), high.getCurrentTextColor());
        assertEquals("98↓", ((TextView) labs.getChildAt(2).findViewById(R.id.tv_value)).getText().toString());
        assertEquals("血钾(K)", ((TextView) labs.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // No idle follows this click, so the session must already hold the patient and its serial
        // when the click returns.
        sheet.getView().findViewById(R.id.btn_view_medical_record).performClick();
        assertEquals("张三", SessionManager.getCurrentPatient().getPatientName());
        assertEquals("ZY1001", SessionManager.getPatientSno());
    }

    @Test
    public void aRemovedPageEndsItsRefreshTick() {
        showCardsOf("XNK", "心内科");
        assertTrue(waitFor(() -> cards.getAdapter().getItemCount() == 2));
        // getFragments().get(0) is the hosted home fragment; commitNow removes it before the clock
        // is advanced.
        activity.getSupportFragmentManager().beginTransaction().remove(activity.getSupportFragmentManager().getFragments().get(0)).commitNow();
        // Advancing six seconds would run any refresh tick still posted; a next scheduled time of
        // zero means the removed page left nothing queued on the main looper.
        idle(6000);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
