/*
 * Hosts HomeFragment and checks its two-page pager and how it answers events on the default
 * EventBus. A PatientChangedEvent moves it to the patient page and fills the header. The nested
 * patient home restores and stores its page index in the "selectPatientPager" preferences. A
 * HospitalBindEvent starts the patient list for the bound hospital. patient and changePatient are
 * static because PatientOverviewTest reuses them. The second test checks that a HomeFragment
 * replacing another still receives the event and updates its own header.
 */
package com.elviro.annetconsultation.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.patientlist.PatientListActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.engine.event.HospitalBindEvent;
import com.elviro.annetconsultation.engine.event.PatientChangedEvent;
import com.elviro.annetconsultation.fragment.home.HomeFragment;
import com.elviro.annetconsultation.fragment.patienthome.HomePatientFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** E4/E5: the home pager (department page, patient page) and the patient home's pages and events. */
public class HomePagerTest extends PatientsTestBase {

    /**
     * Builds a patient with only a name, a serial and a fixed bed number, which is all the pages
     * under test read here.
     */
    static PatientBean patient(String name, String sno) {
        PatientBean p = new PatientBean();
        p.setPatientName(name);
        p.setPatientSno(sno);
        p.setBedNo("01");
        return p;
    }

    /**
     * The event carries the patient in a Bundle under the key "PATIENT"; the short idle runs any
     * main-looper work the subscribers post before the caller asserts.
     */
    static void changePatient(PatientBean patient) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("PATIENT", patient);
        EventBus.getDefault().post(new PatientChangedEvent(bundle));
        idle(10);
    }

    @Test
    public void patientChangeMovesToThePatientPageWhichRemembersItsPageAndOpensBoundHospitals() {
        // Written with commit before HomeFragment is built, so the nested patient pager can start
        // on page 1 as asserted below.
        RuntimeEnvironment.getApplication().getSharedPreferences("selectPatientPager", Context.MODE_PRIVATE).edit()
                .putInt("selectPatientPager", 1).commit();
        HomeFragment homeFragment = new HomeFragment();
        FragmentActivity activity = host(homeFragment);
        ViewPager home = activity.findViewById(R.id.vp_home);
        assertEquals(2, home.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.indicator)).getChildCount());
        assertEquals(0, home.getCurrentItem());

        changePatient(patient("张三", "ZY1001"));
        assertEquals(1, home.getCurrentItem());
        assertEquals("张三", ((TextView) activity.findViewById(R.id.tv_head_patient_name)).getText().toString());
        HomePatientFragment patientHome = null;
        // Keeps the last HomePatientFragment among the child fragments; if none is found it stays
        // null and getView below fails.
        for (Fragment f : homeFragment.getChildFragmentManager().getFragments()) {
            patientHome = f instanceof HomePatientFragment ? (HomePatientFragment) f : patientHome;
        }
        ViewPager pages = patientHome.getView().findViewById(R.id.vp_home);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        // Moving to page 0 is expected to store 0 at once; the default of -1 tells a missing key
        // apart from page 0.
        pages.setCurrentItem(0);
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("selectPatientPager", Context.MODE_PRIVATE)
                .getInt("selectPatientPager", -1));

        NewHospitalBean bound = hospital("H001");
        EventBus.getDefault().post(new HospitalBindEvent(bound));
        // Robolectric records started intents; this takes the one the bind event caused, carrying
        // the bind flag and the hospital's orgCode.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PatientListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isBindHospital", false));
        assertEquals("H001", next.getStringExtra("orgCode"));
    }

    @Test
    public void aHomeShownAgainGetsItsOwnPages() {
        FragmentActivity activity = host(new HomeFragment());
        // A second HomeFragment replaces the first synchronously, and the new views are laid out
        // before the event is posted.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new HomeFragment()).commitNow();
        layout(activity.getWindow().getDecorView());
        changePatient(patient("张三", "ZY1001"));
        assertEquals("张三", ((TextView) activity.findViewById(R.id.tv_head_patient_name)).getText().toString());
    }
}
