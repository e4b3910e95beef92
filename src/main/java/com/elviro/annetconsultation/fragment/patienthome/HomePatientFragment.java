/*
 * Patient home screen: a header fragment, plus a two-page pager (function selection, then patient
 * overview) inside a collapsible app bar. The fragment listens on the EventBus from onCreate to
 * onDestroy. A hospital-bind event opens the patient list for that hospital. A patient-change
 * event calls SessionClearer.clear, stores the new patient and record, and then tells the header
 * and each page to reload. The selected page is saved to SharedPreferences on every change and
 * restored when the view is first built. refreshAll refreshes the header and every page at once.
 */
package com.elviro.annetconsultation.fragment.patienthome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.patientlist.PatientListActivity;
import com.elviro.annetconsultation.adapter.HomePagerAdapter;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.engine.event.PatientChangedEvent;
import com.elviro.annetconsultation.engine.event.HospitalBindEvent;
import com.elviro.annetconsultation.fragment.home.HomeFragment;
import com.elviro.annetconsultation.service.SessionManager;
import com.elviro.annetconsultation.service.SessionClearer;
import com.elviro.annetconsultation.utils.Logger;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePatientFragment extends Fragment {
    private View rootView;
    /**
     * Pages in pager order, so an index here is also the pager position and the saved page number.
     */
    private ArrayList<HomeBaseFragment> fragments;
    private MedicalRecordBean medicalRecord;


    private AppBarLayout appBarLayout;
    private ViewPager viewPager;

    /**
     * Looked up in the child fragment manager on each call rather than kept in a field.
     */
    private HomeHeardFragment getHeaderFragment() {
        return (HomeHeardFragment) getChildFragmentManager().findFragmentById(R.id.fragment_home_head);
    }


    private void initViews() {
        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        viewPager = rootView.findViewById(R.id.vp_home);
        // 设置 pager  page
        fragments = new ArrayList<>();
        fragments.add(new HomeFunctionSelectionFragment());
        fragments.add(new HomePatientOverviewFragment());

        // Pages are managed by the child fragment manager, so they are nested inside this
        // fragment.
        viewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The editor is obtained once when the listener is built and reused on every page
            // change.
            final SharedPreferences.Editor editor = CCPApplication.getInstance().getSharedPreferences("selectPatientPager", Context.MODE_PRIVATE).edit();

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stored under the same name that is read back when the pager is built.
                editor.putInt("selectPatientPager", position).apply();
                // The event carries a 1-based page number: position 0 posts 1, and position 1
                // posts 2.
                EventBus.getDefault().post(new HomeFragment.PageIndicatorEvent(position + 1));
                // Each newly selected page starts with the app bar fully expanded.
                expandAppBar();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps every other page alive.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        // Restores the last selected page. A value outside 0 to size-1 is ignored, and the pager
        // stays on its default first page.
        int position = CCPApplication.getInstance().getSharedPreferences("selectPatientPager", Context.MODE_PRIVATE).getInt("selectPatientPager", 0);
        if (position < fragments.size() && position >= 0) {
            viewPager.setCurrentItem(position);
        }
    }

    public void refreshAll() {
        getHeaderFragment().refreshData(true);
        for (HomeBaseFragment baseFragment : fragments) {
            baseFragment.refresh();
        }
    }

    /**
     * 让appbar展开，并且回到顶部
     */
    public void expandAppBar() {
        if (appBarLayout != null) {
            // Posted to run on the UI thread after the work already queued for the app bar.
            appBarLayout.post(() -> appBarLayout.setExpanded(true));
        }
    }

    public void setMedicalRecord(MedicalRecordBean medicalRecord) {
        // Set here or by the patient-change event; this fragment only stores it and hands it out.
        this.medicalRecord = medicalRecord;
    }

    public NewHospitalBean getHospital() {
        // The hospital and patient are read from SessionManager and are not held by this fragment.
        return SessionManager.getHospital();
    }

    public MedicalRecordBean getMedicalRecord() {
        return medicalRecord;
    }

    public PatientBean getPatient() {
        return SessionManager.getPatient();
    }

    public int getCurrentPage() {
        // Returns 0 before the pager exists.
        if (viewPager == null) {
            return 0;
        }
        return viewPager.getCurrentItem();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy rather than the view's lifetime. Because
        // rootView and fragments are kept, handlers can still reach them after the view is
        // recreated.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and the pager are built only on the first call; later calls return the same
        // view.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_patient_home, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HospitalBindEvent event) {
        Object data = event.getData();
        // Null data, or data that is not a hospital, is ignored.
        if (data == null) {
            return;
        }
        if (data instanceof NewHospitalBean) {
            Logger.info("关联医院成功，自动选择医院：" + data);
            NewHospitalBean hospital = (NewHospitalBean) data;
            //进入到患者列表界面
            Intent intent = new Intent(getContext(), PatientListActivity.class);
            // Passes the hospital, a bind flag set to true, and the hospital's org code to the
            // patient list.
            intent.putExtra("hospital", hospital);
            intent.putExtra("isBindHospital", true);
            intent.putExtra("orgCode", hospital.getOrgCode());
            startActivity(intent);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PatientChangedEvent event) {
        // Expects the data to be a Bundle holding the patient under "PATIENT" and the record under
        // "medicalRecordBean".
        Bundle bundle = (Bundle) event.getData();
        // The session is cleared before the new patient is stored. Both steps happen before the
        // header and pages reload, so those reloads read the new patient from SessionManager.
        SessionClearer.clear();
        PatientBean patient = (PatientBean) bundle.getSerializable("PATIENT");
        SessionManager.setPatient(patient);
        this.medicalRecord = (MedicalRecordBean) bundle.getSerializable("medicalRecordBean");
        getHeaderFragment().onPatientChanged();
        for (HomeBaseFragment baseFragment : fragments) {
            baseFragment.reloadPatient();
        }

    }

}
