/*
 * Runs the main screen's medical tab under Robolectric against the test server's data. It checks
 * the patient header, which tiles each organisation and patient get, and which screen each tap
 * starts with which extras. Each test builds MainActivity, either through open or through its own
 * login steps, and waits with waitFor while background loads light the tiles: alpha 255 means lit,
 * 40 means dimmed. The After hook then takes that controller down. Helpers read the grid adapter
 * and header texts, and walk the patient list's department picker, the share popup, the unlock
 * dialog and EventBus notices.
 */
package com.elviro.annetconsultation.holo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.HoloMedicalSummaryActivity;
import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.activity.PDFActivity;
import com.elviro.annetconsultation.activity.customrecordphoto.CustomRecordPhotoActivity;
import com.elviro.annetconsultation.activity.newwebview.NewWebViewActivity;
import com.elviro.annetconsultation.activity.anesthesiaweb.AnesthesiaWebActivity;
import com.elviro.annetconsultation.activity.baseinfo.BaseInfoActivity;
import com.elviro.annetconsultation.activity.cameramode.CameraModeActivity;
import com.elviro.annetconsultation.activity.nurse.NurseActivity;
import com.elviro.annetconsultation.activity.patientconsultationlist.PatientConsultationListActivity;
import com.elviro.annetconsultation.activity.ReservationConsultationActivity;
import com.elviro.annetconsultation.activity.SelectGroupMemberActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.patientlist.PatientListActivity;
import com.elviro.annetconsultation.activity.remoterounds.RemoteRoundsActivity;
import com.elviro.annetconsultation.adapter.MedicalMainAdapter;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.MedicalMainBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.core.CdsDataManager;
import com.elviro.annetconsultation.engine.event.PatientChangedEvent;
import com.elviro.annetconsultation.im.ImTestSupport;
import com.elviro.annetconsultation.service.SessionManager;
import com.elviro.annetconsultation.service.event.NotifyEvent;
import com.elviro.annetconsultation.tencent.ForegroundTracker;
import com.elviro.annetconsultation.util.GestureLockPrefs;
import com.elviro.annetconsultation.util.ServerConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TabHoloMedicalFragmentTest extends HoloTestSupport {
    /**
     * Set by open or directly by a test. close dereferences it, so every test must build the
     * activity before it ends.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * The hospital and patient go into the session before the activity is built, so the tab's
     * first load reads them. The org code and department code decide which tiles appear.
     */
    private void open(String sno, String orgCode, String deptNo) {
        useHospital(orgCode, patient(sno, deptNo));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        // Runs the rest of the lifecycle on the activity each test built, so none stays resumed
        // into the next test.
        controller.pause().stop().destroy();
    }

    private GridView grid() {
        return activity.findViewById(R.id.grid_main_medical);
    }

    /**
     * Titles come in adapter order, which is also the position order that grid().performItemClick
     * uses.
     */
    private List<String> tiles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid().getAdapter().getCount(); i++) {
            titles.add(((MedicalMainBean) grid().getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * The cast gives typed access to the bean, whose image alpha tells a lit tile (255) from a
     * dimmed one.
     */
    private MedicalMainBean tile(int position) {
        return ((MedicalMainAdapter) grid().getAdapter()).getItem(position);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void headerAndTilesFollowThePatientAndTheOrganisation() {
        // Org SZLHRM with department HXK yields the full set of eleven tiles checked at the end.
        open("P1001", "SZLHRM", "HXK");
        assertEquals("张三", text(R.id.tv_patient_tab_homepage_name));
        // The helper patient's bed "12" is shown with the bed suffix appended.
        assertEquals("12床", text(R.id.tv_patient_tab_homepage_bed_num));
        assertEquals("56岁", text(R.id.tv_patient_tab_homepage_age));
        assertEquals(R.drawable.annet_list_male_white, shadowOf(((ImageView) activity.findViewById(
                R.id.iv_patient_tab_homepage_sex)).getDrawable()).getCreatedFromResId());
        // The helper stores the department with a literal backslash followed by n, and the header
        // must show it as a real line break.
        assertEquals("呼吸内科\n一病区", text(R.id.tv_patient_tab_homepage_department));
        // Admission time is set to now, so the header shows today's date, day 1 of the stay, and
        // the new-admission marker.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "入院",
                text(R.id.tv_patient_tab_homepage_hospital_time));
        assertEquals("住院号：Z001", text(R.id.tv_patient_tab_homepage_hospital_id));
        assertEquals("第1天", text(R.id.ttv_patient_tab_homepage_on_hospital_days));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_is_new_on_hospital).getVisibility());
        // Nursing grade "1" from the helper patient is shown as the first-level nursing text.
        assertEquals("一级护理", text(R.id.tv_nursing_level));
        assertEquals(List.of("电子病历", "病情摘要", "医嘱", "检验", "医学影像", "基本信息", "会诊/转诊", "病情照片",
                "远程查房", "护理记录", "手术麻醉"), tiles());
    }

    @Test
    public void meetingPatientGetsTheMeetingTilesAndTheirScreens() {
        // ANNET with department code XSHYGDSFSXNH is the meeting case, which gets only three
        // tiles.
        open("P1001", "ANNET", "XSHYGDSFSXNH");
        assertEquals(List.of("病情摘要", "医学影像", "诊断投票"), tiles());
        grid().performItemClick(null, 0, 0);
        // getNextStartedActivity pops the oldest started intent, so each check reads the intent of
        // the tap just made.
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("ANNET", ((NewHospitalBean) pdf.getSerializableExtra("hospital")).getOrgCode());
        // Tile 1 is tapped only once its load lights it. The tap then starts a screen with
        // medicalType 1002, the same type the imaging tile carries in the full set.
        waitFor(() -> tile(1).getImageAlpha() == 255);
        grid().performItemClick(null, 1, 1);
        assertEquals(1002, shadowOf(activity).getNextStartedActivity().getIntExtra("medicalType", 0));
        // a meeting round ends its refresh with the images
        View refresh = activity.findViewById(R.id.iv_main_refresh);
        refresh.performClick();
        // The button stays disabled while the round runs and is re-enabled when it ends, here once
        // the images are in.
        assertFalse(refresh.isEnabled());
        assertTrue(waitFor(refresh::isEnabled));
        grid().performItemClick(null, 2, 2);
        Intent vote = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewWebViewActivity.class.getName(), vote.getComponent().getClassName());
        // The URL is built from the media host, port 8000, the session user set by useHospital,
        // and pptId=1.
        assertEquals(ServerConfig.mediaUrl + ":8000/vote/ticket?userID=doctor1&pptId=1", vote.getStringExtra("URL"));
        assertEquals("诊断投票", vote.getStringExtra("TITLE"));
        // the vote page is the app's web page: a titled head, and with no network a warning that retries on a tap
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The page is built from the vote intent itself, so it receives the same URL and TITLE
        // extras.
        Activity page = Robolectric.buildActivity(NewWebViewActivity.class, vote).setup().get();
        assertEquals("诊断投票", ((TextView) page.findViewById(R.id.tv_basehead_title)).getText().toString());
        assertTrue(waitFor(() -> page.findViewById(R.id.iv_annet_tool_warning).getVisibility() == View.VISIBLE));
    }

    @Test
    public void loadedDataLightsTilesAndTheirTapsOpenTheirScreens() {
        open("P1001", "SZLHRM", "HXK");
        // The wait's result is not checked here; the assert below fails if the six tiles never
        // lit.
        waitFor(this::allLit);
        assertTrue(allLit());
        assertTrue(text(R.id.tv_refresh_time).startsWith("最后更新时间"));

        View refresh = activity.findViewById(R.id.iv_main_refresh);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refresh.performClick();
        assertFalse(refresh.isEnabled());
        // Right after the tap the imaging tile is back at alpha 40, so a refresh dims tiles before
        // reloading them.
        assertEquals(40, tile(4).getImageAlpha());
        waitFor(() -> allLit() && refresh.isEnabled());
        assertTrue(refresh.isEnabled());

        String cmma = ConsultationMedicalMainActivity.class.getName();
        // Expected screen for each grid position, in tile order. Positions 0, 2, 3 and 4 share
        // ConsultationMedicalMainActivity and differ only by medicalType.
        List<String> screens = List.of(cmma, HoloMedicalSummaryActivity.class.getName(), cmma, cmma, cmma,
                BaseInfoActivity.class.getName(), PatientConsultationListActivity.class.getName(),
                CameraModeActivity.class.getName(), RemoteRoundsActivity.class.getName(),
                NurseActivity.class.getName(), AnesthesiaWebActivity.class.getName());
        // medicalType for the first five positions. Position 1 sends none, so getIntExtra returns
        // the default 0.
        int[] types = {1001, 0, 1004, 1003, 1002};
        for (int i = 0; i < screens.size(); i++) {
            grid().performItemClick(null, i, i);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens.get(i), intent.getComponent().getClassName());
            // Positions 5 to 10 are past the types array and are checked by screen only.
            if (i < types.length) {
                assertEquals(types[i], intent.getIntExtra("medicalType", 0));
            }
        }
    }

    @Test
    public void loadsAPauseDroppedRunOnResumeAndEachRoundLeavesNoThreadBehind() {
        open("P1001", "SZLHRM", "HXK");
        waitFor(this::allLit);
        // The count is taken while the tab is idle, so the final check compares against a settled
        // baseline.
        long threads = loadThreads();
        View refresh = activity.findViewById(R.id.iv_main_refresh);
        refresh.performClick(); // the user leaves at once: the round's loads are still queued
        // The pause drops the queued run. Resume must start it again, or the tiles stay dimmed and
        // the button disabled.
        controller.pause().resume();
        assertTrue(waitFor(() -> allLit() && refresh.isEnabled()));
        // Every thread the round started must end, leaving no more TabHoloMedicalThread threads
        // than before it.
        assertTrue(waitFor(() -> loadThreads() <= threads));
    }

    private static long loadThreads() {
        // Matches live threads only by the exact name TabHoloMedicalThread.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> "TabHoloMedicalThread".equals(t.getName())).count();
    }

    /**
     * Checks only positions 0 to 5, so the grid must hold at least six tiles. Any alpha other than
     * 255, such as the dimmed 40, counts as not loaded.
     */
    private boolean allLit() {
        for (int i = 0; i < 6; i++) {
            if (tile(i).getImageAlpha() != 255) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void patientWithoutDataShowsNoDataToastsAndChronicRoundOrgGetsItsTile() {
        // a hospital without a CDS version never gets the first course: the consultation waits for it
        useHospital("LHSKZX", patient("P3003", "HXK")).getOrganizationConfig().setCdsVersion(0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Waits until PACS data slot 0 is set, so the imaging tile at position 4 is tapped after
        // its load has ended with no data.
        waitFor(() -> CdsDataManager.getInstance().getPacsData(0) != null);
        grid().performItemClick(null, 4, 4);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        // With the first course missing, launching a consultation answers with a please-wait toast
        // instead of starting a screen.
        activity.findViewById(R.id.ll_launched_consultation).performClick();
        waitFor(() -> "正在准备病例数据，请稍后再试。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("正在准备病例数据，请稍后再试。", ShadowToast.getTextOfLatestToast());

        // Org LHSKZX adds the chronic-round tile at position 9.
        assertEquals("慢病查房", tiles().get(9));
        grid().performItemClick(null, 9, 9);
        Intent round = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewWebViewActivity.class.getName(), round.getComponent().getClassName());
        // The round URL is the server URL plus the disease-round path, with depCode HXK as set in
        // useHospital.
        assertEquals(ServerConfig.serverUrl + "/cds/diseaseRound?depCode=HXK", round.getStringExtra("URL"));
    }

    @Test
    public void withoutAHospitalTheLoadAndTheRefreshButtonStillStopTheRefresh() {
        // The listener is registered before the activity is built, so the first StopRefresh notice
        // from the initial load is caught.
        Notices notices = new Notices();
        EventBus.getDefault().register(notices);
        useHospital("ANNET", patient("P1001", "HXK"));
        // useHospital still fills the patient and user. Clearing the hospital afterwards makes the
        // tab's load start without one.
        SessionManager.setHospital(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> notices.contains("StopRefresh"));
        assertTrue(notices.contains("StopRefresh"));
        View refresh = activity.findViewById(R.id.iv_main_refresh);
        refresh.performClick();
        // Even with no hospital, a tapped refresh must end by re-enabling the button.
        assertTrue(waitFor(refresh::isEnabled));
    }

    /** What the tab tells its host about the refresh and share buttons. */
    public static class Notices extends ArrayList<String> {
        /**
         * EventBus finds only public methods marked with Subscribe.
         */
        @Subscribe
        public void on(NotifyEvent event) {
            add(event.getData());
        }
    }

    @Test
    public void dataServiceErrorShowsTheErrorDialog() {
        // Patient P2002 under ANNET is the case whose data load meets a service error.
        open("P2002", "ANNET", "HXK");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // shown on the UI thread, not on the loading thread that met the error
        assertEquals(Looper.getMainLooper(), ShadowDialog.getLatestDialog().getWindow().getDecorView().getHandler().getLooper());
    }

    @Test
    public void patientPickedInTheListIsShownLoadedAndGetsItsConsultation() {
        // u1001 logs in: the login selects the hospital of its data account (H001), whose 王五 the data link lists as P1001
        server.data.getAsJsonObject("patients").getAsJsonArray("patients").get(2).getAsJsonObject().addProperty("PATIENTSNO", "P1001");
        // Points the app's IP config at the local server on port 9900 before the login reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("IPConfig", 0).edit().putString("ip", "127.0.0.1").putString("port", "9900").commit();
        ImTestSupport.logInByAccount();
        assertTrue(waitFor(() -> SessionManager.getHospital() != null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // With no patient picked, the share button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_main_share).getVisibility());
        activity.findViewById(R.id.ll_homepage_no_patient).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(PatientListActivity.class.getName(), pick.getComponent().getClassName());
        PatientListActivity list = Robolectric.buildActivity(PatientListActivity.class, pick).setup().get();
        // The list opens its department picker as a DialogFragment tagged DepartmentListFragment.
        View picker = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("DepartmentListFragment")).getView();
        RecyclerView departments = picker.findViewById(R.id.rv_department_list);
        // Advances the main looper by 100 ms so work the picker has posted runs before its rows
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(waitFor(() -> departments.getAdapter().getItemCount() == 5)); // the hospital's departments
        ((EditText) picker.findViewById(R.id.et_search)).setText("神经外科");
        // The RecyclerView creates row views only during layout, so it is laid out before
        // getChildAt(0) is read.
        layout(departments).getChildAt(0).performClick();
        RecyclerView patients = list.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> patients.getAdapter().getItemCount() == 1));
        layout(patients).getChildAt(0).performClick();
        // Picking a patient finishes the list. The tab then shows that patient, reveals the share
        // button, and loads the tiles.
        assertTrue(list.isFinishing());
        assertEquals("王五", text(R.id.tv_patient_tab_homepage_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_main_share).getVisibility());
        waitFor(this::allLit);
        assertTrue(allLit());
        // the data link's 男 shows as the male icon in the header and in the share popup
        assertEquals(R.drawable.annet_list_male_white, shadowOf(((ImageView) activity.findViewById(
                R.id.iv_patient_tab_homepage_sex)).getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.iv_main_share).performClick();
        // The share popup uses the dark male icon, while the header uses the white one.
        assertEquals(R.drawable.annet_list_male, shadowOf(((ImageView) latestPopup().getContentView().findViewById(
                R.id.iv_record_gender)).getDrawable()).getCreatedFromResId());
        latestPopup().getContentView().findViewById(R.id.tv_record_cancel).performClick();

        activity.findViewById(R.id.ll_apply_records_discussion).performClick();
        Intent discussion = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectGroupMemberActivity.class.getName(), discussion.getComponent().getClassName());
        // A listed patient starts member selection in mode 200, while a custom record uses mode 5
        // further below.
        assertEquals(200, discussion.getIntExtra("mode", 0));
        activity.findViewById(R.id.ll_launched_consultation).performClick();
        // The one-slot array lets the lambda keep the intent it found.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ReservationConsultationActivity.class.getName(), started[0].getComponent().getClassName());
        Consultation consultation = (Consultation) started[0].getSerializableExtra("consultation");
        // The consultation carries the login's hospital H001 and the picked patient's number.
        assertEquals("H001", consultation.getOrgCode());
        assertEquals("P1001", consultation.getPatientSno());
    }

    @Test
    public void aPatientPickedAfterAMeetingPatientShowsBedAndAgeAgain() {
        // the login's hospital H001 holds a meeting department, in which the data link lists 王五
        JsonObject patients = server.data.getAsJsonObject("patients"), meeting = new JsonObject();
        meeting.addProperty("depCode", "XSHY01");
        meeting.addProperty("departmentName", "线上会议");
        patients.getAsJsonObject("hospitals").getAsJsonObject("H001").getAsJsonArray("departments").add(meeting);
        // The third listed patient is moved into the added department XSHY01, so that department
        // lists exactly one patient.
        patients.getAsJsonArray("patients").get(2).getAsJsonObject().addProperty("DEPTCODE", "XSHY01");
        RuntimeEnvironment.getApplication().getSharedPreferences("IPConfig", 0).edit().putString("ip", "127.0.0.1").putString("port", "9900").commit();
        ImTestSupport.logInByAccount();
        assertTrue(waitFor(() -> SessionManager.getHospital() != null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // A meeting-department patient hides the bed number in the header.
        pick(R.id.ll_homepage_no_patient, "线上会议", 1);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_patient_tab_homepage_bed_num).getVisibility());
        // ll_home_head reopens the list while a department is already chosen, so pick opens the
        // picker through the list's title.
        pick(R.id.ll_home_head, "心内科", 2);
        assertEquals("张三", text(R.id.tv_patient_tab_homepage_name));
        // Bed and age must be visible again for an ordinary patient.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_patient_tab_homepage_bed_num).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_patient_tab_homepage_age).getVisibility());
    }

    /** Opens the patient list from the tab, picks the department (through its title when one is chosen) and its first patient. */
    private void pick(int from, String department, int patients) {
        activity.findViewById(from).performClick();
        PatientListActivity list = Robolectric.buildActivity(PatientListActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // With no department in the session, the picker is expected to open by itself when the
        // list starts.
        if (SessionManager.getDepartment() != null) {
            list.findViewById(R.id.tv_patient_list_title).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View picker = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("DepartmentListFragment")).getView();
        RecyclerView departments = picker.findViewById(R.id.rv_department_list);
        // Only a non-empty list is required here, since the department count depends on each
        // test's data.
        assertTrue(waitFor(() -> departments.getAdapter().getItemCount() > 0));
        ((EditText) picker.findViewById(R.id.et_search)).setText(department);
        layout(departments).getChildAt(0).performClick();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The row count after the department pick must equal the caller's expected number of
        // patients.
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == patients));
        layout(rows).getChildAt(0).performClick();
    }

    /**
     * Measures and lays out at exactly 1080 by 1920 so a RecyclerView binds its visible rows
     * before getChildAt(0) is read.
     */
    private static <T extends View> T layout(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    @Test
    public void customRecordTilesConsultationShareAndDiscussionWithTheChosenMember() {
        open("P1001", "ANNET", "HXK");
        MedicalRecordBean record = new MedicalRecordBean();
        record.setMedicalId("M1");
        record.setPatientName("李四");
        record.setDetail(new MedicalRecordBean.Detail());
        Bundle bundle = new Bundle();
        bundle.putSerializable("medicalRecordBean", record);
        // A PatientChangedEvent carrying a record bundle switches the tab to a custom record, with
        // its own three tiles.
        EventBus.getDefault().post(new PatientChangedEvent(bundle));
        assertEquals(List.of("病历详情", "病历照片", "会诊/转诊"), tiles());
        grid().performItemClick(null, 0, 0);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MedicalRecordActivity.class.getName(), next[0].getComponent().getClassName());
        // The record set no disease name, but the intent's copy has one, so the tap loads the full
        // record before the screen starts.
        assertEquals("社区获得性肺炎", ((MedicalRecordBean) next[0].getSerializableExtra("medicalRecordBean")).getDiseasesName());
        grid().performItemClick(null, 1, 1);
        assertEquals(CustomRecordPhotoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        grid().performItemClick(null, 2, 2);
        assertEquals("MedicalRecordConsultation", shadowOf(activity).getNextStartedActivity().getStringExtra("from"));
        activity.findViewById(R.id.ll_launched_consultation).performClick();
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ReservationConsultationActivity.class.getName(), next[0].getComponent().getClassName());
        // A custom record yields consultation type 3.
        assertEquals(3, ((Consultation) next[0].getSerializableExtra("consultation")).getCONSULTATION_TYPE());
        activity.findViewById(R.id.iv_main_share).performClick();
        waitFor(() -> latestPopup() != null);
        latestPopup().getContentView().findViewById(R.id.tv_record_send).performClick();
        // Sharing a custom record gives its own success toast, different from the patient share in
        // the next test.
        waitFor(() -> "自定义病历发布学术圈成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("自定义病历发布学术圈成功", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ll_apply_records_discussion).performClick();
        Intent select = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectGroupMemberActivity.class.getName(), select.getComponent().getClassName());
        // Member selection for a custom record uses mode 5.
        assertEquals(5, select.getIntExtra("mode", 0));
        HashMap<String, String> chosen = new HashMap<>();
        chosen.put("u2", "王医生");
        // Returning u2 as the only chosen member makes the tab open a chat whose session id is
        // that user id.
        shadowOf(activity).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("selectMap", chosen));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("sessionId"));
    }

    @Test
    public void shareToAcademicCirclePublishes() {
        JsonObject me = new JsonObject();
        me.addProperty("userId", "doctor1");
        me.addProperty("phone", "13900000001");
        me.addProperty("passwordHash", "1a81b6235e4b07fa2b851210dd1cf7f3");
        me.addProperty("headIconUrl", "http://img.example/doctor1.png");
        // Adds a login user whose id matches the session user doctor1, carrying the head icon URL
        // the post must repeat.
        server.data.getAsJsonObject("login").getAsJsonArray("users").add(me);
        ImTestSupport.logInOnV2Host("13900000001");
        open("P1001", "ANNET", "HXK");
        activity.findViewById(R.id.iv_main_share).performClick();
        View popup = latestPopup().getContentView();
        ((EditText) popup.findViewById(R.id.et_leave_message)).setText("请大家讨论");
        popup.findViewById(R.id.tv_record_send).performClick();
        waitFor(() -> "发布学术圈成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("发布学术圈成功", ShadowToast.getTextOfLatestToast());
        // The last entry in the server's academic list is the post just made.
        JsonArray posts = server.data.getAsJsonObject("holo").getAsJsonArray("academic");
        assertEquals("请大家讨论", posts.get(posts.size() - 1).getAsJsonObject().get("content").getAsString());
        assertEquals("http://img.example/doctor1.png", posts.get(posts.size() - 1).getAsJsonObject().get("creatorLogoUrl").getAsString());
    }

    @Test
    public void appLeftInTheBackgroundPastTheTimeoutComesBackLockedUntilTheHospitalPassword() throws Exception {
        ImTestSupport.logInByAccount(); // u1001: its hospital's data account D001 has the password Pass1234
        assertTrue(waitFor(() -> SessionManager.getHospital() != null));
        // the tracker is one per process: the login screen and activities of earlier tests in this JVM were never stopped
        Field started = ForegroundTracker.class.getDeclaredField("startedCount");
        started.setAccessible(true);
        // Resets the process-wide started-activity count to 0, so stopping this test's activity
        // counts as the app leaving the foreground.
        started.setInt(ForegroundTracker.getInstance(), 0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        controller.pause().stop();
        // the clock moves past the timeout: the leave time the app saved (in its one prefs) lies 181 s back
        SharedPreferences lock = ReflectionHelpers.getStaticField(GestureLockPrefs.class, "prefs");
        long left = lock.getLong("GestureLockLeaveTime", 0);
        // The saved leave time must be recent, showing that the stop above wrote it.
        assertTrue(System.currentTimeMillis() - left < 60000);
        // Moves the saved time back by 181000 ms, which is 181 s.
        lock.edit().putLong("GestureLockLeaveTime", left - 181000).commit();
        // Coming back after that gap is what must lock the app.
        controller.restart().resume();
        // Clears intents left from the restart, so the null check below sees only the tap's
        // outcome.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        activity.findViewById(R.id.ll_homepage_no_patient).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("应用已锁定，请先解锁", ShadowToast.getTextOfLatestToast());
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertTrue(unlock.isShowing());
        // While locked, the tap starts no screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        ((EditText) unlock.findViewById(R.id.et_password)).setText("Pass1234");
        unlock.findViewById(R.id.btn_dialog_positive).performClick();
        // The data account's password closes the dialog, and the next tap opens the patient list.
        assertFalse(unlock.isShowing());
        activity.findViewById(R.id.ll_homepage_no_patient).performClick();
        assertEquals(PatientListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
