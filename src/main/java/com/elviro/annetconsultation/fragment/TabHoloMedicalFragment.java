/*
 * Shows one patient's medical record home screen as a grid of entries, and loads each data
 * category in the background to decide which entries are lit. initWithBundle reads the patient
 * (from the arguments, a saved copy or a custom record), fills the header and builds the grid;
 * startDataLoading then posts one LoadTask per category to a single worker thread. Each task calls
 * the CDS request layer, sets a has-flag and sends a message to messageHandler. The handler
 * brightens the matching grid item and posts StopRefresh once LoadStatus reports everything
 * loaded. Grid taps, header clicks and EventBus events open detail screens, sharing popups,
 * consultations or a new load round.
 */
package com.elviro.annetconsultation.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.CreateRecordSucessDialog;
import com.elviro.annetconsultation.activity.HoloMedicalSummaryActivity;
import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.activity.PDFActivity;
import com.elviro.annetconsultation.activity.ReservationConsultationActivity;
import com.elviro.annetconsultation.activity.SelectGroupMemberActivity;
import com.elviro.annetconsultation.activity.anesthesiaweb.AnesthesiaWebActivity;
import com.elviro.annetconsultation.activity.baseinfo.BaseInfoActivity;
import com.elviro.annetconsultation.activity.cameramode.CameraModeActivity;
import com.elviro.annetconsultation.activity.customrecordphoto.CustomRecordPhotoActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.newwebview.NewWebViewActivity;
import com.elviro.annetconsultation.activity.nurse.NurseActivity;
import com.elviro.annetconsultation.activity.patientconsultationlist.PatientConsultationListActivity;
import com.elviro.annetconsultation.activity.patientlist.PatientListActivity;
import com.elviro.annetconsultation.activity.remoterounds.RemoteRoundsActivity;
import com.elviro.annetconsultation.adapter.MedicalMainAdapter;
import com.elviro.annetconsultation.bean.AcademicBean;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.EmrBean;
import com.elviro.annetconsultation.bean.EmrFirstCourseBean;
import com.elviro.annetconsultation.bean.EmrListBean;
import com.elviro.annetconsultation.bean.Entrust;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.bean.LongConnBean;
import com.elviro.annetconsultation.bean.MedicalMainBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.core.AppConfig;
import com.elviro.annetconsultation.core.CacheManager;
import com.elviro.annetconsultation.core.CdsDataManager;
import com.elviro.annetconsultation.core.CdsRequestManager;
import com.elviro.annetconsultation.core.LoadStatus;
import com.elviro.annetconsultation.core.PatientPrefs;
import com.elviro.annetconsultation.core.PatientService;
import com.elviro.annetconsultation.manager.HospitalManager;
import com.elviro.annetconsultation.manager.ServiceLocator;
import com.elviro.annetconsultation.manager.UserInfoManager;
import com.elviro.annetconsultation.engine.AcademicService;
import com.elviro.annetconsultation.service.ConsultationCreator;
import com.elviro.annetconsultation.service.MedicalRecordService;
import com.elviro.annetconsultation.service.event.NotifyEvent;
import com.elviro.annetconsultation.engine.event.PatientChangedEvent;
import com.elviro.annetconsultation.service.event.RefreshMedicalDataEvent;
import com.elviro.annetconsultation.service.event.ShareEvent;
import com.elviro.annetconsultation.net.LongConnTask;
import com.elviro.annetconsultation.helper.ConfigManager;
import com.elviro.annetconsultation.helper.ViewTextUtils;
import com.elviro.annetconsultation.util.CommonHelper;
import com.elviro.annetconsultation.util2.DateUtil;
import com.elviro.annetconsultation.util2.LogUtil;
import com.elviro.annetconsultation.util.ResourceUtils;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.util.SpUtil;
import com.elviro.annetconsultation.util2.ToastUtil;
import com.elviro.annetconsultation.view.popup.PopupDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 电子病历首页
 */
public class TabHoloMedicalFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Message what codes that the load tasks send to messageHandler. DIGIST carries no obj; the
     * others carry a Boolean telling whether data was found. PATIENTINFO is sent by
     * requestBaseInfo, not by the PATIENTINFO load task.
     */
    private static final int EMR = 101;
    private static final int ADVICE = 102;
    private static final int DIGIST = 103;
    private static final int EXAMINE = 104;
    private static final int PACS = 105;
    private static final int PATIENTINFO = 106;

    /**
     * Meeting mode is set from the department prefix of the argument patient or the focus patient.
     * It swaps the grid for meeting items, posts only the patient-info and PACS tasks, and lets
     * any handled result end the refresh.
     */
    private boolean isMeeting;
    private boolean isNormalPatient = true;
    /**
     * Each load task writes requestStartTime on the worker thread after its request returns, and
     * the matching handler writes requestEndTime on the handler's thread. A logged span is the gap
     * between the latest start written by any task and the handling of a message.
     */
    private long requestStartTime;
    private long requestEndTime;

    /**
     * Receives every load result. The Handler is built with no looper argument, so it uses the
     * looper of the thread that creates the fragment and handleMessage runs there; worker tasks
     * only send to it. After any message, even one whose what matches no case, the whole map is
     * pushed to the adapter and the all-loaded check runs.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EMR:
                    onEmrLoaded(msg);
                    break;
                case ADVICE:
                    onAdviceLoaded(msg);
                    break;
                case DIGIST:
                    onSummaryLoaded(msg);
                    break;
                case EXAMINE:
                    onExamineLoaded(msg);
                    break;
                case PACS:
                    onPacsLoaded(msg);
                    break;
                case PATIENTINFO:
                    onPatientInfoLoaded(msg);
                    break;
            }
            // Re-pushing the whole map lets the adapter redraw whichever entry the case above has
            // just brightened.
            adapter.setData(mainItems);
            refreshIfAllLoaded();
        }
    };

    /**
     * Triggered by the PATIENTINFO message from requestBaseInfo. On true it lights the base-info
     * item; on false the item stays gray. In both cases the base-info stage counts as loaded, so a
     * round can finish even when no data came back.
     */
    private void onPatientInfoLoaded(Message msg) {
        boolean result = (boolean) msg.obj;
        if (result) {
            MedicalMainBean mainBean = mainItems.get("MEDICAL_BASE_INFO");
            if (mainBean != null) {
                mainBean.setImageAlpha(255);
                mainBean.setTextColor(R.color.common_font_black);
                // Putting an existing key again into a LinkedHashMap keeps its original position,
                // so the grid order and the positions used by onItemClick do not shift.
                mainItems.put("MEDICAL_BASE_INFO", mainBean);
            }
        }
        loadStatus.setBaseInfoLoaded(true);
        requestEndTime = System.currentTimeMillis();
        LogUtil.logWithTag(TabHoloMedicalFragment.class, "显示耗时----病人信息耗时：" + (requestEndTime - requestStartTime));
    }
    /**
     * Meeting rounds light MEETING_PACS, which exists only after buildMeetingItems; normal rounds
     * light MEDICAL_PACS. A key missing from the current grid is skipped, so the item state is
     * left as it is.
     */
    private void onPacsLoaded(Message msg) {
        boolean result = (boolean) msg.obj;
        if (result) {
            if (isMeeting) {
                MedicalMainBean mainBean = mainItems.get("MEETING_PACS");
                if (mainBean != null) {
                    mainBean.setImageAlpha(255);
                    mainBean.setTextColor(R.color.common_font_black);
                    mainItems.put("MEETING_PACS", mainBean);
                }
            } else {
                MedicalMainBean mainBean = mainItems.get("MEDICAL_PACS");
                if (mainBean != null) {
                    mainBean.setImageAlpha(255);
                    mainBean.setTextColor(R.color.common_font_black);
                    mainItems.put("MEDICAL_PACS", mainBean);
                }
            }
        }
        loadStatus.setPacsLoaded(true);
        requestEndTime = System.currentTimeMillis();
        LogUtil.logWithTag(TabHoloMedicalFragment.class, "显示耗时----医学影像耗时：" + (requestEndTime - requestStartTime));
    }
    /**
     * Handles the EXAMINE message from requestLisData, including the early false result sent when
     * no hospital is loaded, and marks the LIS stage loaded.
     */
    private void onExamineLoaded(Message msg) {
        boolean result = (boolean) msg.obj;
        if (result) {
            MedicalMainBean mainBean = mainItems.get("MEDICAL_EXAMINE");
            if (mainBean != null) {
                mainBean.setImageAlpha(255);
                mainBean.setTextColor(R.color.common_font_black);
                mainItems.put("MEDICAL_EXAMINE", mainBean);
            }
        }
        loadStatus.setLisLoaded(true);
        requestEndTime = System.currentTimeMillis();
        LogUtil.logWithTag(TabHoloMedicalFragment.class, "显示耗时----检验耗时："
                + (requestEndTime - requestStartTime));
    }
    /**
     * Same pattern for the ADVICE message from requestAdvice: light on true, and mark the stage
     * loaded either way.
     */
    private void onAdviceLoaded(Message msg) {
        boolean result = (boolean) msg.obj;
        if (result) {
            MedicalMainBean mainBean = mainItems.get("MEDICAL_ADVICE");
            if (mainBean != null) {
                mainBean.setImageAlpha(255);
                mainBean.setTextColor(R.color.common_font_black);
                mainItems.put("MEDICAL_ADVICE", mainBean);
            }
        }
        loadStatus.setAdviceLoaded(true);
        requestEndTime = System.currentTimeMillis();
        LogUtil.logWithTag(TabHoloMedicalFragment.class, "显示耗时----医嘱耗时："
                + (requestEndTime - requestStartTime));
    }
    /**
     * Summary messages are sent with sendEmptyMessage, so msg.obj is null and is never read; the
     * item is lit without any check. No LoadStatus setter is called here.
     */
    private void onSummaryLoaded(Message msg) {
        MedicalMainBean mainBean = mainItems.get("MEDICAL_SUMMARY");
        if (mainBean != null) {
            mainBean.setImageAlpha(255);
            mainBean.setTextColor(R.color.common_font_black);
            mainItems.put("MEDICAL_SUMMARY", mainBean);
        }
        requestEndTime = System.currentTimeMillis();
        LogUtil.logWithTag(TabHoloMedicalFragment.class, "显示耗时----病情摘要耗时："
                + (requestEndTime - requestStartTime));
    }
    /**
     * Handles the EMR message, which requestEmr sends after it has also stored the first course on
     * the hospital's focus patient.
     */
    private void onEmrLoaded(Message msg) {
        boolean result = (boolean) msg.obj;
        if (result) {
            MedicalMainBean mainBean = mainItems.get("MEDICAL_EMR");
            if (mainBean != null) {
                mainBean.setImageAlpha(255);
                mainBean.setTextColor(R.color.common_font_black);
                mainItems.put("MEDICAL_EMR", mainBean);
            }
        }
        loadStatus.setEmrLoaded(true);
        requestEndTime = System.currentTimeMillis();
        LogUtil.logWithTag(TabHoloMedicalFragment.class, "显示耗时----电子病历耗时："
                + (requestEndTime - requestStartTime));
    }
    /**
     * Checked after every result, so StopRefresh can be posted more than once in a round if later
     * messages arrive after everything is loaded. A meeting round sends only its PACS result, which
     * ends it.
     */
    private void refreshIfAllLoaded() {
        if (loadStatus.isAllLoaded() || isMeeting) {
            EventBus.getDefault().post(new NotifyEvent("StopRefresh"));
        }
    }

    // 多线程相关
    private Handler workHandler;
    /**
     * Set in onPause when the current worker handler still had queued load tasks. onResume clears
     * it and starts a complete new round.
     */
    private boolean loadsDropped;

    /**
     * Tasks of the latest round, kept so cancelPendingTasks can remove them by identity from the
     * worker queue. Each round replaces them with new instances; meeting rounds renew only
     * patientInfoTask and pacsTask.
     */
    private LoadTask emrTask;
    private LoadTask digestTask;
    private LoadTask lisTask;
    private LoadTask pacsTask;
    private LoadTask adviceTask;
    private LoadTask baseInfoTask;
    private LoadTask patientInfoTask;

    /**
     * One value per kind of load task. BASEINFO runs requestBaseInfo, whose message is
     * PATIENTINFO; PATIENTINFO runs loadPatientInfo, which sends no message.
     */
    public enum DataSource {
        EMR, DIGIST, ADVICE, LIS, PACS, BASEINFO, PATIENTINFO
    }

    /**
     * Runnable posted to workHandler. run executes on the worker thread and calls the blocking
     * request method for its source. Tasks on one handler run one at a time, in posting order.
     */
    private class LoadTask implements Runnable {

        DataSource source;

        public LoadTask(DataSource source) {
            this.source = source;
        }

        @Override
        public void run() {
            switch (source) {
                case EMR:
                    requestEmr();
                    break;
                case DIGIST:
                    requestSummary();
                    break;
                case ADVICE:
                    requestAdvice();
                    break;
                case LIS:
                    requestLisData();
                    break;
                case PACS:
                    requestPacs();
                    break;
                case BASEINFO:
                    requestBaseInfo();
                    break;
                case PATIENTINFO:
                    loadPatientInfo();
                    break;
            }
        }
    }

    /**
     * The patient on screen. It comes from the arguments or, when none is passed, from the copy
     * saved in SpUtil. medicalRecord is set only for custom records.
     */
    private PatientBean patient;
    private MedicalRecordBean medicalRecord;

    private boolean autoLoad = true;

    /**
     * Read from PatientPrefs before a round. loadPatientInfo passes it to the patient-info
     * request, and an empty value means no patient is selected, so nothing is loaded.
     */
    private String cachedKey;

    // 数据请求状态
    private boolean hasEmr = false;
    /**
     * These has-flags, together with hasEmr above, are written by the load tasks on the worker
     * thread. The open methods read them on the main thread and open a screen only when the flag
     * is true. updateNoPatientView clears all six before it starts a round.
     */
    private boolean hasSummary = false;
    private boolean hasAdvice = false;
    private boolean hasLis = false;
    private boolean hasPacs = false;
    private boolean hasBaseInfo = false;
    /**
     * Tracks which stages have reported. It is reset when the patient changes and queried by
     * refreshIfAllLoaded.
     */
    private LoadStatus loadStatus = new LoadStatus();

    /**
     * Becomes true once loadHospitalInfo finds a hospital with an org code outside custom-record
     * mode; no shown code sets it back to false. Sharing, consultations and refresh check it.
     */
    private Boolean hospitalLoaded = false;
    private ConfigManager configManager;
    private HospitalManager hospitalManager;
    private NewHospitalBean hospital;
    private CdsDataManager cdsDataManager;

    private PopupDialog sharePopup;
    private View rootView;
    private RelativeLayout headLayout;
    private LinearLayout applyRecordsLayout;
    private LinearLayout launchedConsultationLayout;
    private View noPatientLayout;
    private LinearLayout recordTabLayout;
    private TextView nameView, bedNumView, ageView, departmentView, hospitalTimeView,
            hospitalIdView, onHospitalDaysView, newInHospitalView, nursingLevelView,
            refreshTimeView, demoRecordView;
    private ImageView sexView;
    private LinearLayout startConsultationLayout, hospitalTimeLayout;
    private GridView gridView;

    private MedicalMainAdapter adapter;
    /**
     * Grid entries keyed by a string id, in insertion order. That order is the display order the
     * adapter receives and the order onItemClick maps positions back to keys. Alpha 255 with black
     * text marks an available entry; alpha 40 with gray marks a disabled one.
     */
    private LinkedHashMap<String, MedicalMainBean> mainItems = new LinkedHashMap<>();
    private Consultation consultation = new Consultation();

    private boolean isCustomRecord = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view itself is a click target. Its id matches none of the handled cases, so a
        // tap on it only reaches the lock check in onClick.
        rootView = inflater.inflate(R.layout.tab_holomedical_fragment, container, false);
        rootView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments carry a patient under PATIENT or a custom record under medicalRecordBean.
        // The EventBus subscriptions registered next include PatientChangedEvent, which reruns
        // this initialization with a new bundle.
        initWithBundle(getArguments());

        registerEventBus();
    }

    /**
     * Runs both on first creation and on every PatientChangedEvent, so each step must tolerate
     * being repeated on an existing view.
     */
    private void initWithBundle(Bundle bundle) {
        // readArguments must run before loadHospitalInfo, because the hospital's focus patient can
        // then override the meeting flags just chosen from the argument patient.
        readArguments(bundle);

        loadHospitalInfo();

        // bindViews runs before any view is touched below. It keeps the existing adapter on
        // repeats and attaches it to the grid again.
        bindViews();

        // Starts a new long connection on each initialization, using the login account, a hashed
        // credential and the org code from AppConfig.
        initLongConnection();

        // Cleared before the new patient's age, gender, name and bed number are written below.
        PatientPrefs.clear();

        // With a patient, it is saved for later launches, and resetAfterPatientChange may start a
        // load round before the grid is rebuilt below. Results return only as queued messages to
        // messageHandler, not as direct calls, so they are applied after this method returns and
        // find the rebuilt items.
        if (patient != null) {
            savePatientLocally(patient);
            resetAfterPatientChange();
            PatientPrefs.setAge(patient.getAge());
            PatientPrefs.setGender(patient.getGender());
            PatientPrefs.setPatientName(patient.getPatientName());
            PatientPrefs.setBedNo(patient.getBedNo());
        } else {
            // Without an argument patient, the last saved patient is restored. updateNoPatientView
            // then starts loading only if PatientPrefs holds a cached key.
            loadPatientFromLocal();
            updateNoPatientView();
        }

        // The default grid is rebuilt after the load start. The custom-record and meeting setup
        // below replace it entirely when their mode applies.
        buildDefaultItems();

        if (getHostActivity() != null && getHostActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getHostActivity();
        }

        updateHeaderView(patient);

        // loadNurseInfo may append department items to the default grid, so it must run after
        // buildDefaultItems, which clears the map.
        loadNurseInfo(patient);

        updateCustomRecordView(medicalRecord);

        setupMeetingMode();
    }

    /**
     * In meeting mode the grid is replaced by meeting items at once, and a department check runs
     * 100 ms later on a Handler created here, using the activity captured now.
     */
    private void setupMeetingMode() {
        FragmentActivity activity = getActivity();
        if (activity != null && isMeeting) {
            buildMeetingItems();
            new Handler().postDelayed(() -> {
                checkMeetingDept(activity);
            }, 100L);
        }
    }

    /**
     * Returns early unless an activity, a hospital, a user data account with a non-empty data
     * account, a patient and a non-empty department number are all present.
     */
    private void checkMeetingDept(FragmentActivity activity) {
        if (activity == null || hospital == null) return;
        NewHospitalBean.UserDataAccountBean userDataAccount = hospital.getUserDataAccount();
        if (userDataAccount == null) return;
        String dataAccount = userDataAccount.getDataAccount();
        if (ResourceUtils.isEmpty(dataAccount) || patient == null) return;
        String deptNo = patient.getDeptNo();
        if (ResourceUtils.isEmpty(deptNo)) return;
        if (!dataAccount.startsWith("meetingDept") && !deptNo.startsWith("XSHY")
                && deptNo.startsWith("meetingDept")) {
        }
    }

    /**
     * Only queued loads are dropped on pause. A running task still delivers its message to
     * messageHandler. A round whose loads were dropped starts again on resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        // A posted Runnable is a message with what 0 on workHandler, which only load tasks use.
        loadsDropped = workHandler != null && workHandler.hasMessages(0);
        cancelPendingTasks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a round whose queue was cut short on pause is restarted. A round that had already
        // finished leaves the grid as it was.
        if (loadsDropped) {
            loadsDropped = false;
            startDataLoading();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (workHandler != null) {
            // Quitting the looper ends the worker thread, and anything still queued on it is
            // discarded.
            workHandler.getLooper().quit();
        }
    }

    /**
     * Writes the patient under the patientBean key that loadPatientFromLocal reads, and logs the
     * write time in milliseconds.
     */
    private void savePatientLocally(PatientBean patientBean) {
        long startTime = System.currentTimeMillis();
        SpUtil.put("patientBean", patientBean);
        long endTime = System.currentTimeMillis();
        LogUtil.logWithTag(TabHoloMedicalFragment.class, "保存病人本地SP数据耗时：" + (endTime - startTime) + "毫秒");
    }

    /**
     * Stores the patient under the PATIENT key that readArguments reads.
     */
    public static TabHoloMedicalFragment newInstance(PatientBean patientBean) {
        TabHoloMedicalFragment fragment = new TabHoloMedicalFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("PATIENT", patientBean);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The hashed credential is the account, a semicolon, the password and a semicolon: account a
     * with password b gives the md5 of "a;b;". Host and port come from AppConfig and go to
     * LongConnBean.getInstance with the user id and org code.
     */
    private static void initLongConnection() {
        String host = AppConfig.getLongConnHost();
        int port = AppConfig.getLongConnPort();
        String md5Password = ResourceUtils.md5(AppConfig.getLoginAccount() + ";" + AppConfig.getLoginPassword() + ";");
        String orgCode = AppConfig.getOrgCode();
        String userId = AppConfig.getLoginAccount();

        LongConnTask<Object> requester = new LongConnTask<>();
        LongConnBean params = LongConnBean.getInstance(host, port, md5Password, orgCode, userId);
        requester.startConnect(params);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Triggered by a ShareEvent. A custom record shares the freshly fetched record; otherwise the
     * current patient is shared.
     */
    private void shareRecordToAcademic() { // 分享病例
        if (isCustomRecord) {
            showRecordSharePopup();
        } else {
            showPatientSharePopup();
        }
    }

    /**
     * Does nothing without a record or while the popup is showing. The record is fetched again by
     * id, and the popup is built only if the result is a MedicalRecordBean; its detail must be
     * non-null for the department line.
     */
    private void showRecordSharePopup() {
        if (medicalRecord != null) {
            if (sharePopup == null || !sharePopup.isShowing()) {
                MedicalRecordService.getInstance().getMedicalRecord(medicalRecord.getMedicalId(),
                        new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                if (result instanceof MedicalRecordBean) {
                                    MedicalRecordBean recordBean = (MedicalRecordBean) result;
                                    View recordContent = LayoutInflater.from(getHostActivity()).inflate(R.layout.share_popup_window, null);
                                    TextView recordFirstCourseView = recordContent.findViewById(R.id.tv_record_first_course);
                                    TextView recordNameView = recordContent.findViewById(R.id.tv_record_name);
                                    TextView recordBedNumView = recordContent.findViewById(R.id.tv_record_bed_num);
                                    ImageView recordSexView = recordContent.findViewById(R.id.iv_record_gender);
                                    TextView recordAgeView = recordContent.findViewById(R.id.tv_record_age);
                                    TextView recordDepartmentView = recordContent.findViewById(R.id.tv_record_dept);
                                    TextView recordPatientNoView = recordContent.findViewById(R.id.tv_record_in_hospital_no);
                                    final EditText contentView = recordContent.findViewById(R.id.et_leave_message);
                                    TextView recordCancelView = recordContent.findViewById(R.id.tv_record_cancel);
                                    TextView recordSendView = recordContent.findViewById(R.id.tv_record_send);

                                    ViewTextUtils.setText(recordFirstCourseView, "首次病程");
                                    recordFirstCourseView.setVisibility(View.GONE);
                                    ViewTextUtils.setText(recordNameView, recordBean.getPatientName());
                                    // In this popup the bed-number slot shows the disease name,
                                    // and the hospital-number slot shows the creation time.
                                    ViewTextUtils.setText(recordBedNumView, recordBean.getDiseasesName());
                                    // Gender codes: 1 shows the male icon, 2 the female icon, and
                                    // any other value hides the icon.
                                    if ("1".equals(recordBean.getPatientGender())) {
                                        recordSexView.setVisibility(View.VISIBLE);
                                        recordSexView.setImageResource(R.drawable.annet_list_male);
                                    } else if ("2".equals(recordBean.getPatientGender())) {
                                        recordSexView.setVisibility(View.VISIBLE);
                                        recordSexView.setImageResource(R.drawable.annet_list_female);
                                    } else {
                                        recordSexView.setVisibility(View.GONE);
                                    }
                                    ViewTextUtils.setText(recordAgeView, recordBean.getPatientAge());
                                    ViewTextUtils.setText(recordDepartmentView, recordBean.getDetail().getTreatDepart());
                                    ViewTextUtils.setText(recordPatientNoView, recordBean.getCreateTime());

                                    // Send publishes whatever text is typed at tap time and closes
                                    // the popup, whatever the outcome of the publish.
                                    recordSendView.setOnClickListener(v -> {
                                        publishRecordToAcademic(recordBean, contentView.getText().toString());
                                        dismissSharePopup();
                                    });
                                    recordCancelView.setOnClickListener(v -> dismissSharePopup());
                                    sharePopup = new PopupDialog.PopupDialogBuilder(getHostActivity())
                                            .setContentView(recordContent)
                                            .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                                            .setBackgroundAlpha(0.8f)
                                            .setAnimationStyle(R.style.AnimUp)
                                            .build();
                                    sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                ToastUtil.showToast(msg);
                            }
                        });
            }
        }
    }

    /**
     * Requires a loaded hospital and a patient. The popup is shown at once while the first course
     * is requested separately. The callbacks store it on patient and switch to the UI thread to
     * show or hide the first-course line; they skip the view update if the fragment no longer has
     * an activity.
     */
    private void showPatientSharePopup() {
        if (hospitalLoaded) {
            if (patient == null) {
                ToastUtil.showToast(ResourceUtils.getString(R.string.please_select_patient));
                return;
            }

            if (sharePopup == null || !sharePopup.isShowing()) {
                View shareView = LayoutInflater.from(getHostActivity()).inflate(R.layout.share_popup_window, null);
                final TextView firstCourseView = shareView.findViewById(R.id.tv_record_first_course);
                TextView nameView = shareView.findViewById(R.id.tv_record_name);
                TextView bedNumView = shareView.findViewById(R.id.tv_record_bed_num);
                ImageView sexView = shareView.findViewById(R.id.iv_record_gender);
                TextView ageView = shareView.findViewById(R.id.tv_record_age);
                TextView departmentView = shareView.findViewById(R.id.tv_record_dept);
                TextView patientNoView = shareView.findViewById(R.id.tv_record_in_hospital_no);
                final EditText contentView = shareView.findViewById(R.id.et_leave_message);
                TextView cancelView = shareView.findViewById(R.id.tv_record_cancel);
                TextView sendView = shareView.findViewById(R.id.tv_record_send);

                PatientService.requestPatientData(AppConfig.getOrgCode(), patient.getPatientSno(), "2", new ResultCallback() {
                    @Override
                    public void onSuccess(Object firstCourse) {
                        patient.setFirstCourse((String) firstCourse);
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                firstCourseView.setVisibility(View.VISIBLE);
                                ViewTextUtils.setText(firstCourseView, patient.getFirstCourse());
                            });
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        patient.setFirstCourse("");
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                firstCourseView.setVisibility(View.GONE);
                                ViewTextUtils.setText(firstCourseView, patient.getFirstCourse());
                            });
                        }
                    }
                });
                ViewTextUtils.setText(nameView, patient.getPatientName());
                ViewTextUtils.setText(bedNumView, patient.getBedNo());
                // Here 1 or 男 selects the male icon, and every other value, including empty,
                // selects the female icon. The header instead hides the icon for unknown genders.
                sexView.setImageResource("1".equals(patient.getGender()) || "男".equals(patient.getGender()) ? R.drawable.annet_list_male : R.drawable.annet_list_female);
                ViewTextUtils.setText(ageView, patient.getAge());
                ViewTextUtils.setText(departmentView, patient.getDeptName());
                ViewTextUtils.setText(patientNoView, patient.getPatientStartTime());

                sendView.setOnClickListener(v -> {
                    // The patient's first course at tap time becomes the shared patient info, so
                    // sending before the request returns uses whatever value patient already held.
                    publishPatientToAcademic(patient, contentView.getText().toString());
                    dismissSharePopup();
                });
                cancelView.setOnClickListener(v -> dismissSharePopup());
                sharePopup = new PopupDialog.PopupDialogBuilder(getHostActivity())
                        .setContentView(shareView)
                        .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        .setBackgroundAlpha(0.8f)
                        .setAnimationStyle(R.style.AnimUp)
                        .build();
                sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    /**
     * Builds the post from the current user and the patient, then requests a temporary share token
     * for this patient. The post is published as type 1 only after the token arrives. A token
     * failure is logged and shown, and nothing is published.
     */
    private void publishPatientToAcademic(PatientBean patient, String content) {
        final AcademicBean academic = new AcademicBean();
        academic.setCreateTime(System.currentTimeMillis() + "");
        academic.setContent(content);
        academic.setCreator(AppConfig.getUserId());
        academic.setCreatorName(AppConfig.getUserName());
        // The creator logo is set only when the locally stored user info has a non-empty head icon
        // URL.
        UserBaseInfoBean userInfo = UserInfoManager.getInstance().getUserInfoDao().getUserInfo(AppConfig.getUserId());
        if (userInfo != null) {
            String headUrl = userInfo.getHeadIconUrl();
            if (!ResourceUtils.isEmpty(headUrl)) {
                academic.setCreatorLogoUrl(headUrl);
            }
        }
        academic.setPatientOrgCode(AppConfig.getOrgCode());
        academic.setPatientInfo(patient.getFirstCourse());
        academic.setPatientSno(patient.getPatientSno());
        academic.setPatientName(patient.getPatientName());
        academic.setAge(patient.getAge());
        academic.setGender(patient.getGender());
        academic.setBedNo(patient.getBedNo());
        academic.setPatientNo(patient.getPatientNo());
        academic.setPatientStartTime(patient.getPatientStartTime());
        academic.setDeptNo(patient.getDeptNo());
        academic.setDeptName(patient.getDeptName());
        academic.setNursingGrade(patient.getNursingGrade());

        PatientService.createShareToken(AppConfig.getOrgCode(), patient.getPatientSno(), new ResultCallback() {
            @Override
            public void onSuccess(Object token) {
                LogUtil.log("分享全景病历创建临时Token成功：" + token);
                academic.setToken((String) token);
                academic.setType("1");
                AcademicService.getInstance().publish(academic, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        ToastUtil.showToast("发布学术圈成功");
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtil.showToast(msg);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.log(msg);
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * Publishes a custom record as type 2, with no token. The medical id fills both the patient
     * sno and the patient number, and the department number is the literal marker isCustomRecord.
     * A null record does nothing.
     */
    private void publishRecordToAcademic(MedicalRecordBean record, String content) {
        if (record != null) {
            final AcademicBean academic = new AcademicBean();
            academic.setCreateTime(System.currentTimeMillis() + "");
            academic.setContent(content);
            academic.setCreator(AppConfig.getUserId());
            academic.setCreatorName(AppConfig.getUserName());
            UserBaseInfoBean userInfo = UserInfoManager.getInstance().getUserInfoDao().getUserInfo(AppConfig.getUserId());
            if (userInfo != null) {
                String headIconUrl = userInfo.getHeadIconUrl();
                if (!ResourceUtils.isEmpty(headIconUrl)) {
                    academic.setCreatorLogoUrl(headIconUrl);
                }
            }
            academic.setPatientOrgCode(AppConfig.getOrgCode());
            academic.setPatientSno(record.getMedicalId());
            academic.setPatientName(record.getPatientName());
            academic.setAge(record.getPatientAge());
            academic.setGender(record.getPatientGender());
            academic.setPatientNo(record.getMedicalId()); // 就诊ID传递medicalId
            academic.setPatientStartTime(record.getCreateTime());
            academic.setDeptNo("isCustomRecord");
            academic.setDeptName(record.getDetail().getTreatDepart());

            academic.setType("2");
            AcademicService.getInstance().publish(academic, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    ToastUtil.showToast("自定义病历发布学术圈成功");
                }

                @Override
                public void onFailure(String msg) {
                    ToastUtil.showToast(msg);
                }
            });
        }
    }

    /**
     * Does nothing when no popup exists or it is already hidden.
     */
    private void dismissSharePopup() {
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
    }

    /**
     * Only for a custom record with a record object: it rebuilds the grid with the three custom
     * items, tints the header and fills it from the record's detail, which must be non-null.
     * Otherwise it only resets the header background to the default color, which removes an
     * earlier custom tint when the fragment is reused for a patient.
     */
    private void updateCustomRecordView(MedicalRecordBean record) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
        }
        if (isCustomRecord && record != null) {
            buildCustomRecordItems();
            headLayout.setBackgroundColor(ContextCompat.getColor(getHostActivity(), R.color.anesthesia_state));
            noPatientLayout.setVisibility(View.GONE);
            startConsultationLayout.setVisibility(View.VISIBLE);
            recordTabLayout.setVisibility(View.VISIBLE);
            hospitalTimeLayout.setVisibility(View.VISIBLE);
            demoRecordView.setVisibility(View.GONE);

            String hospitalName = record.getDetail().getTreatHospital();
            ViewTextUtils.setText(hospitalIdView, hospitalName);
            // The hospital name line is hidden when the detail has no hospital name.
            hospitalIdView.setVisibility(ResourceUtils.isEmpty(hospitalName) ? View.GONE : View.VISIBLE);
            String department = record.getDetail().getTreatDepart();
            ViewTextUtils.setText(departmentView, department);

            ViewTextUtils.setText(nameView, record.getPatientName());

            if ("1".equals(record.getPatientGender())) {
                sexView.setVisibility(View.VISIBLE);
                sexView.setImageResource(R.drawable.annet_list_male_white);
            } else if ("2".equals(record.getPatientGender())) {
                sexView.setVisibility(View.VISIBLE);
                sexView.setImageResource(R.drawable.annet_list_female_white);
            } else {
                sexView.setVisibility(View.GONE);
            }

            ViewTextUtils.setText(ageView, record.getPatientAge());
            ViewTextUtils.setText(hospitalTimeView, record.getCreateTime());

            // Days in hospital and the nursing level are hidden for custom records. The
            // new-admission view is restyled and given the treat type text, but it stays hidden.
            onHospitalDaysView.setVisibility(View.GONE);

            String treatType = record.getTreatType();

            newInHospitalView.setVisibility(View.GONE);
            newInHospitalView.setBackgroundResource(R.drawable.shape_green_solid_white_stroke);
            nursingLevelView.setBackgroundResource(R.drawable.shape_green_solid_white_stroke);
            nursingLevelView.setVisibility(View.GONE);
            ViewTextUtils.setTextColor(newInHospitalView, R.color.anesthesia_state);
            ViewTextUtils.setTextColor(nursingLevelView, R.color.anesthesia_state);

            ViewTextUtils.setText(newInHospitalView, treatType);
        } else {
            headLayout.setBackgroundColor(ContextCompat.getColor(getHostActivity(), R.color.common_head_bg));
        }
    }

    /**
     * A bundle patient wins over a medical record when both are present, and its department number
     * must be non-null. A department starting with meetingDept turns on meeting mode. With a null
     * bundle, or with neither entry, the mode flags keep their previous values, which matters when
     * a PatientChangedEvent reruns this on an existing fragment.
     */
    private void readArguments(Bundle bundle) {
        if (bundle != null) {
            patient = (PatientBean) bundle.getSerializable("PATIENT");
            medicalRecord = (MedicalRecordBean) bundle.getSerializable("medicalRecordBean");
            if (patient != null) {
                if (patient.getDeptNo().startsWith("meetingDept")) {
                    isMeeting = true;
                    isNormalPatient = false;
                    isCustomRecord = false;
                } else {
                    isNormalPatient = true;
                    isMeeting = false;
                    isCustomRecord = false;
                }
            } else if (medicalRecord != null) {
                isCustomRecord = true;
                isMeeting = false;
                isNormalPatient = false;
            }
        }
    }

    /**
     * Copied from the patient by loadNurseInfo and passed to the nursing and anaesthesia screens.
     * They keep the previous values when loadNurseInfo returns early for a null patient.
     */
    private String patientSno = "";
    private String bqId = "";

    /*
     * 获取护理记录数据
     */
    private void loadNurseInfo(PatientBean patientBean) {
        if (patientBean == null) {
            LogUtil.logWithTag(TabHoloMedicalFragment.class ,"showNurseView ---- patientBean == null");
            return;
        }

        String currentApp = CommonHelper.getAppName(getHostActivity());

        patientSno = patientBean.getPatientSno();
        bqId = patientBean.getBqId();

        String orgCode = AppConfig.getOrgCode();

        if (ResourceUtils.isEmpty(orgCode)) {
            LogUtil.logWithTag(TabHoloMedicalFragment.class, "StringUtil.StringisEmpty(orgCode)");
            return;
        }

        // 仅指定应用显示护理记录和麻醉功能
        if (ResourceUtils.getString(R.string.app_name).equals(currentApp)
            || ResourceUtils.getString(R.string.app_lhyyl_name).equals(currentApp)) {
            addDepartmentItems(orgCode);
        }
    }

    /**
     * A non-empty cached key counts as a selected patient. The record tab is shown, the
     * consultation bar is shown unless in meeting mode, every has-flag is cleared and a new round
     * starts. Otherwise the no-patient layout is shown and nothing is loaded.
     */
    private void updateNoPatientView() {
        cachedKey = PatientPrefs.getCachedKey();
        if (autoLoad && !ResourceUtils.isEmpty(cachedKey)) {
            noPatientLayout.setVisibility(View.GONE);
            recordTabLayout.setVisibility(View.VISIBLE);
            startConsultationLayout.setVisibility(isMeeting ? View.GONE : View.VISIBLE);

            hasEmr = false;
            hasSummary = false;
            hasAdvice = false;
            hasLis = false;
            hasPacs = false;
            hasBaseInfo = false;

            startDataLoading();
        } else {
            // 未选择病人
            noPatientLayout.setVisibility(View.VISIBLE);
            recordTabLayout.setVisibility(View.GONE);
            startConsultationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: cached data is cleared and the data-dependent items are grayed before
     * LoadStatus is reset. That way no earlier result stays lit and no stage counts as loaded when
     * updateNoPatientView starts the next round.
     */
    private void resetAfterPatientChange() {
        // 1、清除缓存
        CacheManager.clearCache();

        // 2、更改项目结果
        grayOutMainItems();

        // 3、重置病人的数据
        loadStatus.reset();
        updateNoPatientView();
    }

    /**
     * Grays only items whose brightness comes from a load. Consultation/transfer, custom-record,
     * meeting, nursing, anaesthesia, disease-round, remote-rounds and camera items keep the
     * brightness they were built with. For example, MEDICAL_EMR drops to alpha 40, while
     * MEETING_PACS is skipped because its key contains MEETING. The refresh time text stays gray
     * until startDataLoading darkens it.
     */
    private void grayOutMainItems() {
        for (Map.Entry<String, MedicalMainBean> entry : mainItems.entrySet()) {
            MedicalMainBean item = entry.getValue();
            String key = entry.getKey();
            if (item != null && !"MEDICAL_CON_TRAN".equals(key) && !key.contains("CUSTOM_RECORD") &&
                    !key.contains("MEETING") && !"MEDICAL_NURSING".equals(key) &&
                    !"MEDICAL_ANAESTHESIA".equals(key) && !"MEDICAL_DISEASE_ROUND".equals(key)
                    && !"REMOTE_ROUNDS".equals(key) && !"CAMERA_MODE".equals(key)) {
                item.setImageAlpha(40);
                item.setTextColor(R.color.common_line_gray);
            }
        }
        ViewTextUtils.setTextColor(refreshTimeView, R.color.common_line_gray);
    }

    /**
     * Fetches the managers and the current hospital. A missing hospital, an empty org code or
     * custom-record mode stops here and leaves hospitalLoaded unchanged. Otherwise the focus
     * patient's department decides meeting mode, with both the meetingDept and the XSHY prefix
     * counting, and overrides the flags from readArguments; that department number must be
     * non-null.
     */
    private void loadHospitalInfo() {
        configManager = ConfigManager.getInstance();
        hospitalManager = ServiceLocator.getInstance().getHospitalManager();
        cdsDataManager = CdsDataManager.getInstance();
        hospital = hospitalManager.getHospital();
        if (hospital == null || ResourceUtils.isEmpty(hospital.getOrgCode()) || isCustomRecord) return;

        hospitalLoaded = true;

        PatientBean focusPatient = hospital.getFocusPatient();
        if (focusPatient != null) {
            if (focusPatient.getDeptNo().startsWith("meetingDept") || focusPatient.getDeptNo().startsWith("XSHY")) {
                isMeeting = true;
                isNormalPatient = false;
            } else {
                isNormalPatient = true;
                isMeeting = false;
            }
        }

        LogUtil.logWithTag(TabHoloMedicalFragment.class, "加载医院信息：" + hospital.toString());
    }

    /**
     * The adapter is created once and wraps mainItems. Later rebuilds change the map and call
     * setData instead of creating a new adapter.
     */
    private void bindViews() {
        startConsultationLayout = rootView.findViewById(R.id.ll_holomedical_start_consultation);

        applyRecordsLayout = rootView.findViewById(R.id.ll_apply_records_discussion);
        launchedConsultationLayout = rootView.findViewById(R.id.ll_launched_consultation);
        applyRecordsLayout.setOnClickListener(this);
        launchedConsultationLayout.setOnClickListener(this);

        refreshTimeView = rootView.findViewById(R.id.tv_refresh_time);

        headLayout = rootView.findViewById(R.id.ll_home_head);
        headLayout.setOnClickListener(this);

        gridView = rootView.findViewById(R.id.grid_main_medical);
        if (adapter == null) {
            adapter = new MedicalMainAdapter(getHostActivity(), mainItems, R.layout.item_medical_main);
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        bindNoPatientViews();
    }

    /**
     * Replaces the grid with a lit summary and a dim PACS item that onPacsLoaded lights. A vote
     * item is added only for one specific department number, so patient must be non-null here. The
     * age view is hidden in meeting mode and shown otherwise.
     */
    private void buildMeetingItems() {
        if (isMeeting) {
            mainItems.clear();
            MedicalMainBean summary = new MedicalMainBean("病情摘要", R.drawable.annet_homepage_summary, 255, R.color.common_font_black);
            mainItems.put("MEETING_SUMMARY", summary);
            MedicalMainBean meetingPacs = new MedicalMainBean("医学影像", R.drawable.annet_homepage_image, 40, R.color.common_font_black);
            mainItems.put("MEETING_PACS", meetingPacs);
            if ("XSHYGDSFSXNH".equals(patient.getDeptNo())) {
                MedicalMainBean vote = new MedicalMainBean("诊断投票", R.drawable.annet_homepage_vote, 255, R.color.common_font_black);
                mainItems.put("MEETING_VOTE", vote);
            }

            adapter.setData(mainItems);
        }
        ageView.setVisibility(isMeeting ? View.GONE : View.VISIBLE);
    }

    /**
     * Custom records get three items that are lit from the start, and grayOutMainItems skips all
     * of them.
     */
    private void buildCustomRecordItems() {
        mainItems.clear();
        MedicalMainBean summary = new MedicalMainBean("病历详情", R.drawable.annet_homepage_summary, 255, R.color.common_font_black);
        mainItems.put("CUSTOM_RECORD_SUMMARY", summary);
        MedicalMainBean recordPhoto = new MedicalMainBean("病历照片", R.drawable.annet_homepage_photos, 255, R.color.common_font_black);
        mainItems.put("CUSTOM_RECORD_IMAGE", recordPhoto);
        MedicalMainBean conTran = new MedicalMainBean("会诊/转诊", R.drawable.annet_homepage_consultation_record, 255, R.color.common_font_black);
        mainItems.put("CUSTOM_RECORD_CON_TRAN", conTran);

        adapter.setData(mainItems);
    }

    /**
     * available selects alpha 255 with black text; otherwise alpha 40 with gray. buildDefaultItems
     * passes whether a patient exists.
     */
    private void addCameraAndRoundsItems(boolean available) {
        MedicalMainBean camera = new MedicalMainBean("病情照片", R.drawable.annet_homepage_photos,
                available ? 255 : 40, available ? R.color.common_font_black
                        : R.color.common_line_gray);
        mainItems.put("CAMERA_MODE", camera);
        MedicalMainBean remote = new MedicalMainBean("远程查房", R.drawable.ic_homepage_door,
                available ? 255 : 40, available ? R.color.common_font_black
                        : R.color.common_line_gray);
        mainItems.put("REMOTE_ROUNDS", remote);
        adapter.setData(mainItems);
    }

    /**
     * Appends entries for specific org codes. The first three codes listed get nursing and
     * anaesthesia, the next one gets disease rounds, and any other code adds nothing. The new
     * entries come after the default ones, so they appear at the end of the grid.
     */
    private void addDepartmentItems(String orgCode) {
        if ("SZLHRM".equals(orgCode) || "LHFYBJ".equals(orgCode)
                || "CSLHYYY".equals(orgCode)) {
            // 护理记录、麻醉管理
            // 护理记录
            MedicalMainBean nursing = new MedicalMainBean("护理记录", R.drawable.annet_homepage_nursing, 255, R.color.common_font_black);
            mainItems.put("MEDICAL_NURSING", nursing);
            // 麻醉管理
            MedicalMainBean anaesthesia = new MedicalMainBean("手术麻醉", R.drawable.annet_homepage_anaesthesia, 255, R.color.common_font_black);
            mainItems.put("MEDICAL_ANAESTHESIA", anaesthesia);
        } // 慢病查房
        else if ("LHSKZX".equals(orgCode)) {
            MedicalMainBean diseaseRound = new MedicalMainBean("慢病查房", R.drawable.annet_homepage_ncds, 255, R.color.common_font_black);
            mainItems.put("MEDICAL_DISEASE_ROUND", diseaseRound);
        }

        adapter.setData(mainItems);
    }

    /**
     * The six data entries start dim and gray, and load messages light them one by one; their
     * order here is the grid order. The consultation/transfer, camera and rounds entries are lit
     * only when a patient is present.
     */
    private void buildDefaultItems() {
        mainItems.clear();

        MedicalMainBean emr = new MedicalMainBean("电子病历", R.drawable.annet_homepage_emr, 40, R.color.common_line_gray);
        mainItems.put("MEDICAL_EMR", emr);
        MedicalMainBean summary = new MedicalMainBean("病情摘要", R.drawable.annet_homepage_summary, 40, R.color.common_line_gray);
        mainItems.put("MEDICAL_SUMMARY", summary);
        MedicalMainBean advice = new MedicalMainBean("医嘱", R.drawable.annet_homepage_medicine, 40, R.color.common_line_gray);
        mainItems.put("MEDICAL_ADVICE", advice);
        MedicalMainBean examine = new MedicalMainBean("检验", R.drawable.annet_homepage_flask, 40, R.color.common_line_gray);
        mainItems.put("MEDICAL_EXAMINE", examine);
        MedicalMainBean pacs = new MedicalMainBean("医学影像", R.drawable.annet_homepage_image, 40, R.color.common_line_gray);
        mainItems.put("MEDICAL_PACS", pacs);
        MedicalMainBean baseInfo = new MedicalMainBean("基本信息", R.drawable.annet_homepage_personal_info, 40, R.color.common_line_gray);
        mainItems.put("MEDICAL_BASE_INFO", baseInfo);
        if (patient != null) {
            MedicalMainBean conTran = new MedicalMainBean("会诊/转诊", R.drawable.annet_homepage_consultation_record, 255, R.color.common_font_black);
            mainItems.put("MEDICAL_CON_TRAN", conTran);
            addCameraAndRoundsItems(true);
        } else {
            MedicalMainBean conTran = new MedicalMainBean("会诊/转诊", R.drawable.annet_homepage_consultation_record, 40, R.color.common_line_gray);
            mainItems.put("MEDICAL_CON_TRAN", conTran);
            addCameraAndRoundsItems(false);
        }

        adapter.setData(mainItems);
    }

    /**
     * Looks up the header and no-patient views again on each initialization, through bindViews.
     */
    private void bindNoPatientViews() {
        noPatientLayout = rootView.findViewById(R.id.ll_homepage_no_patient);
        noPatientLayout.setOnClickListener(this);
        demoRecordView = rootView.findViewById(R.id.tv_homepage_demo_record);
        recordTabLayout = rootView.findViewById(R.id.ll_holomedical_record_tab);
        nameView = rootView.findViewById(R.id.tv_patient_tab_homepage_name);
        bedNumView = rootView.findViewById(R.id.tv_patient_tab_homepage_bed_num);
        sexView = rootView.findViewById(R.id.iv_patient_tab_homepage_sex);
        ageView = rootView.findViewById(R.id.tv_patient_tab_homepage_age);
        departmentView = rootView.findViewById(R.id.tv_patient_tab_homepage_department);
        hospitalIdView = rootView.findViewById(R.id.tv_patient_tab_homepage_hospital_id);
        hospitalTimeLayout = rootView.findViewById(R.id.ll_tab_homepage_hospital_time);
        hospitalTimeView = rootView.findViewById(R.id.tv_patient_tab_homepage_hospital_time);
        onHospitalDaysView = rootView.findViewById(R.id.ttv_patient_tab_homepage_on_hospital_days);
        newInHospitalView = rootView.findViewById(R.id.tv_is_new_on_hospital);
        nursingLevelView = rootView.findViewById(R.id.tv_nursing_level);
    }

    /**
     * Restores the patient last written by savePatientLocally and logs the read time.
     */
    private void loadPatientFromLocal() {
        long startTime = System.currentTimeMillis();
        patient = SpUtil.get("patientBean", PatientBean.class);
        long endTime = System.currentTimeMillis();
        LogUtil.logWithTag(TabHoloMedicalFragment.class, "获取病人本地SP数据耗时：" + (endTime - startTime) + "毫秒");
    }

    /**
     * Passing null shows the no-patient layout and hides refresh. A non-null patient needs a non-null
     * name and dept number.
     */
    private void updateHeaderView(PatientBean patientBean) {
        if (patientBean == null) {
            noPatientLayout.setVisibility(View.VISIBLE);
            recordTabLayout.setVisibility(View.GONE);
            startConsultationLayout.setVisibility(View.GONE);
            EventBus.getDefault().post(new NotifyEvent("HideRefresh"));
        } else {
            noPatientLayout.setVisibility(View.GONE);
            recordTabLayout.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new NotifyEvent(isCustomRecord ? "HideRefresh" : "ShowRefresh"));
        }

        // Share is shown for any custom record and for a normal patient. It is hidden only on a
        // normal screen with no patient.
        EventBus.getDefault().post(new NotifyEvent(!isCustomRecord && patientBean == null ? "HideShare" : "ShowShare"));

        if (patientBean != null) {
            // Names containing "Demo" show the demo marker. Meeting departments hide bed, age,
            // admission time and hospital number, and never offer a consultation; any other
            // patient shows bed and age again.
            bedNumView.setVisibility(View.VISIBLE);
            ageView.setVisibility(View.VISIBLE);
            if (patientBean.getPatientName().contains("Demo") || patientBean.getDeptNo().startsWith("meetingDept")
                    || patientBean.getDeptNo().startsWith("XSHY")) {
                if (patientBean.getDeptNo().startsWith("meetingDept") || patientBean.getDeptNo().startsWith("XSHY")) {
                    startConsultationLayout.setVisibility(View.GONE);
                    bedNumView.setVisibility(View.INVISIBLE);
                    sexView.setVisibility(View.GONE);
                    ageView.setVisibility(View.GONE);
                    demoRecordView.setVisibility(View.GONE);
                } else {
                    demoRecordView.setVisibility(View.VISIBLE);
                    startConsultationLayout.setVisibility(View.VISIBLE);
                }
                hospitalTimeLayout.setVisibility(View.GONE);
                hospitalIdView.setVisibility(View.GONE);
            } else {
                hospitalTimeLayout.setVisibility(View.VISIBLE);
                demoRecordView.setVisibility(View.GONE);
                startConsultationLayout.setVisibility(View.VISIBLE);
                hospitalIdView.setVisibility(View.VISIBLE);
            }

            if ("1".equals(patientBean.getGender()) || "男".equals(patientBean.getGender())) {
                sexView.setVisibility(View.VISIBLE);
                sexView.setImageResource(R.drawable.annet_list_male_white);
            } else if ("2".equals(patientBean.getGender()) || "女".equals(patientBean.getGender())) {
                sexView.setVisibility(View.VISIBLE);
                sexView.setImageResource(R.drawable.annet_list_female_white);
            } else {
                sexView.setVisibility(View.GONE);
            }

            // Appends 床 when the bed number is non-empty and does not contain it: 12 becomes 12床,
            // while 12床 stays as it is.
            String bedNo = patientBean.getBedNo();
            bedNo = !ResourceUtils.isEmpty(bedNo)
                    && !bedNo.trim().contains("床") ? bedNo + "床"
                    : bedNo;
            ViewTextUtils.setText(this.nameView, patientBean.getPatientName());
            ViewTextUtils.setText(this.bedNumView, bedNo);
            ViewTextUtils.setText(this.ageView, patientBean.getAge());

            String deptName = patientBean.getDeptName();
            if (!ResourceUtils.isEmpty(deptName)) {
                // After trimming, literal backslash-n sequences in the data become real line
                // breaks.
                deptName = deptName.trim().replace("\\n", "\n");
                ViewTextUtils.setText(this.departmentView, deptName);
            }

            String patientNo = patientBean.getPatientNo();
            if (!ResourceUtils.isEmpty(patientNo)) {
                ViewTextUtils.setText(this.hospitalIdView, ResourceUtils.getString(R.string.tab_homepage_patientsno) + patientNo.trim());
            }
            String patientStartTime = patientBean.getPatientStartTime();
            if (!ResourceUtils.isEmpty(patientStartTime)) {
                patientStartTime = ResourceUtils.formatDate(patientStartTime);
                ViewTextUtils.setText(this.hospitalTimeView, patientStartTime + ResourceUtils.getString(R.string.patient_in_date));
            }
            // days stays empty when there is no admission time, and then the new-admission tag is
            // hidden.
            String days = "";
            patientStartTime = patientBean.getPatientStartTime();
            if (!ResourceUtils.isEmpty(patientStartTime)) {
                days = ResourceUtils.getDaysSince(patientStartTime);
                ViewTextUtils.setText(this.onHospitalDaysView, String.format(ResourceUtils.getString(R.string.times_day_str), days));
            }

            String nursingLevel = patientBean.getNursingGrade();
            String newHospital = ResourceUtils.getString(R.string.patient_new_in_hospital);
            // Only a day count of exactly 1 shows the new-admission tag.
            if ("1".equals(days)) {
                ViewTextUtils.setText(this.newInHospitalView, newHospital);
                newInHospitalView.setVisibility(View.VISIBLE);
            } else {
                newInHospitalView.setVisibility(View.GONE);
            }

            if (ResourceUtils.isEmpty(nursingLevel)) {
                this.nursingLevelView.setVisibility(View.GONE);
            } else {
                nursingLevelView.setVisibility(View.VISIBLE);
                // Grades 0 to 3 map to their labels. Any other non-empty grade shows the view with
                // whatever text it held before.
                if ("0".equals(nursingLevel)) {
                    ViewTextUtils.setText(this.nursingLevelView, ResourceUtils.getString(R.string.nursing_level_0));
                } else if ("1".equals(nursingLevel)) {
                    ViewTextUtils.setText(this.nursingLevelView, ResourceUtils.getString(R.string.nursing_level_1));
                } else if ("2".equals(nursingLevel)) {
                    ViewTextUtils.setText(this.nursingLevelView, ResourceUtils.getString(R.string.nursing_level_2));
                } else if ("3".equals(nursingLevel)) {
                    ViewTextUtils.setText(this.nursingLevelView, ResourceUtils.getString(R.string.nursing_level_3));
                }
            }
        }
    }

    /**
     * Called from a load task on the worker thread when the server returns code 57. Queued tasks
     * of this round are removed, and the dialog is posted to messageHandler so it is shown on that
     * handler's thread. The calling task still sends its own result message afterwards.
     */
    private void showErrorDialog(String message) {
        cancelPendingTasks();
        messageHandler.post(() -> CommonHelper.showHospitalDialog((BaseActivity_) getHostActivity(),
                ResourceUtils.getString(R.string.annet_dialog_progress), message, hospital, false));
    }

    /**
     * Removes from workHandler the latest round's tasks that have not yet started. A task that is
     * already running is not interrupted.
     */
    private void cancelPendingTasks() {
        if (workHandler != null) {
            workHandler.removeCallbacks(digestTask);
            workHandler.removeCallbacks(baseInfoTask);
            workHandler.removeCallbacks(adviceTask);
            workHandler.removeCallbacks(lisTask);
            workHandler.removeCallbacks(patientInfoTask);
            workHandler.removeCallbacks(pacsTask);
            workHandler.removeCallbacks(emrTask);
        }
    }

    private void startDataLoading() {
        // Every load round creates a new HandlerThread and handler; the previous round's thread
        // ends, dropping its queued loads (a running one still delivers). cancelPendingTasks can
        // only reach runnables still queued on the handler stored here, which is the one from the
        // latest round.
        if (workHandler != null) {
            workHandler.getLooper().quit();
        }
        HandlerThread thread = new HandlerThread("TabHoloMedicalThread");
        thread.start();
        workHandler = new Handler(thread.getLooper());

        // Meeting rounds post only patient info and PACS. Normal rounds post seven tasks in this
        // order on one thread, so the summary task runs after the EMR, PACS, LIS and advice tasks
        // have set the flags that requestSummary reads. Patient info runs last.
        patientInfoTask = new LoadTask(DataSource.PATIENTINFO);
        if (isMeeting) {
            pacsTask = new LoadTask(DataSource.PACS);
            workHandler.post(patientInfoTask);
            workHandler.post(pacsTask);
        } else {
            emrTask = new LoadTask(DataSource.EMR);
            digestTask = new LoadTask(DataSource.DIGIST);
            lisTask = new LoadTask(DataSource.LIS);
            pacsTask = new LoadTask(DataSource.PACS);
            adviceTask = new LoadTask(DataSource.ADVICE);
            baseInfoTask = new LoadTask(DataSource.BASEINFO);
            workHandler.post(emrTask);
            workHandler.post(pacsTask);
            workHandler.post(lisTask);
            workHandler.post(adviceTask);
            workHandler.post(baseInfoTask);
            workHandler.post(digestTask);
            workHandler.post(patientInfoTask);
        }

        // The refresh time is shown in black and saved under updateLastTime in the config store.
        String time = DateUtil.formatDateTime(System.currentTimeMillis());
        ViewTextUtils.setText(refreshTimeView,
                ResourceUtils.getString(R.string.data_refresh_last_time) + " " + time);
        ViewTextUtils.setTextColor(refreshTimeView, R.color.common_font_black);

        configManager.open(getActivity(), "updateLastTime");
        configManager.putString("updateLastTime", time);
    }

    /**
     * Rebuilds the key list from the map on each tap and takes the key at the tapped position, so
     * grid positions must follow the map's insertion order as given to the adapter. In the default
     * grid, position 4 is MEDICAL_PACS. Unknown keys do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, MedicalMainBean> entry : mainItems.entrySet()) {
            keys.add(entry.getKey());
        }
        String key = keys.get(position);
        if ("MEDICAL_EMR".equals(key)) {
            openEmr();
        } else if ("MEDICAL_SUMMARY".equals(key)) {
            openSummary();
        } else if ("MEDICAL_ADVICE".equals(key)) {
            openAdvice();
        } else if ("MEDICAL_EXAMINE".equals(key)) {
            openExamine();
        } else if ("MEDICAL_PACS".equals(key)) {
            openPacs();
        } else if ("MEDICAL_BASE_INFO".equals(key)) {
            openBaseInfo();
        } else if ("MEDICAL_CON_TRAN".equals(key)) {
            openConsultationTran();
        } else if ("MEDICAL_NURSING".equals(key)) {
            openNursing();
        } else if ("MEDICAL_ANAESTHESIA".equals(key)) {
            openAnesthesia();
        } else if ("MEDICAL_DISEASE_ROUND".equals(key)) {
            openDiseaseRound();
        } else if ("CUSTOM_RECORD_SUMMARY".equals(key)) {
            openMedicalRecord();
        } else if ("CUSTOM_RECORD_IMAGE".equals(key)) {
            openCustomRecordPhoto();
        } else if ("CUSTOM_RECORD_CON_TRAN".equals(key)) {
            openRecordConsultationList();
        } else if ("MEETING_SUMMARY".equals(key)) {
            openPdf();
        } else if ("MEETING_PACS".equals(key)) {
            openMeetingPacs();
        } else if ("MEETING_VOTE".equals(key)) {
            openVote();
        } else if ("CAMERA_MODE".equals(key)) {
            openCameraMode();
        } else if ("REMOTE_ROUNDS".equals(key)) {
            openRemoteRounds();
        }
    }

    /**
     * A hospital must be loaded whenever a patient exists, because its org code is written onto
     * the patient before the patient is passed on.
     */
    private void openRemoteRounds() {
        Intent intent = new Intent(getActivity(), RemoteRoundsActivity.class);
        if (patient != null) {
            patient.setHospital(hospital.getOrgCode());
            intent.putExtra("patientBean", patient);
            startActivity(intent);
        } else {
            ToastUtil.showToast(ResourceUtils.getString(R.string.first_follow_one_patient));
        }
    }

    /**
     * Same pattern as openRemoteRounds, for the camera screen.
     */
    private void openCameraMode() {
        Intent intent = new Intent(getActivity(), CameraModeActivity.class);
        if (patient != null) {
            patient.setHospital(hospital.getOrgCode());
            intent.putExtra("patientBean", patient);
            startActivity(intent);
        } else {
            ToastUtil.showToast(ResourceUtils.getString(R.string.first_follow_one_patient));
        }
    }

    /**
     * Runs on the worker thread and only issues the request with cachedKey. It sends no message,
     * so this task neither lights an item nor marks a stage loaded.
     */
    public void loadPatientInfo() {
        CdsRequestManager.requestPatientInfo(cachedKey, 0);
    }

    /**
     * Blocks on the worker thread. Code 0 sets hasBaseInfo from whether stored base info exists;
     * code 57 clears it and shows the error dialog; any other code leaves the flag as it was. The
     * result is always sent as a PATIENTINFO message.
     */
    public void requestBaseInfo() {
        CDSRequestResult result = CdsRequestManager.getInstance().requestBaseInfo(1, "", 0);
        LogUtil.log(result.toString());
        requestStartTime = System.currentTimeMillis();
        Message msg = messageHandler.obtainMessage();
        msg.what = PATIENTINFO;
        if (result.getCode() == 0) {
            hasBaseInfo = cdsDataManager.getBaseInfo(0) != null;
        } else if (result.getCode() == 57) {
            hasBaseInfo = false;
            showErrorDialog(result.getMessage());
        }
        msg.obj = hasBaseInfo;
        messageHandler.sendMessage(msg);
    }

    public void requestLisData() {
        CDSRequestResult result;
        CdsRequestManager cdsManager = CdsRequestManager.getInstance();
        // With no hospital, a false result is sent at once so the LIS stage still counts as
        // loaded.
        if (hospital == null) {
            hasLis = false;
            messageHandler.obtainMessage(EXAMINE, false).sendToTarget();
            return;
        } else if (hospital.getOrganizationConfig().getCdsVersion() >= 2.1) {
            result = cdsManager.requestLisTimeData(0);
        } else {
            result = cdsManager.requestLisData(1, "", 0);
        }
        requestStartTime = System.currentTimeMillis();
        Message msg = messageHandler.obtainMessage();
        msg.what = EXAMINE;
        if (result.getCode() == 0) {
            if (hospital.getOrganizationConfig().getCdsVersion() >= 2.1) {
                LinkedHashMap<String, List<LisTimeBean>> lisByTime = CdsDataManager.getInstance()
                        .getLisTimeData(0);
                if (lisByTime != null && lisByTime.size() > 0) {
                    hasLis = true;
                } else {
                    hasLis = false;
                }
            } else {
                List<LisDataBean> lisData = CdsDataManager.getInstance().getLisData(0);
                if (lisData != null && lisData.size() > 0) {
                    hasLis = true;
                } else {
                    hasLis = false;
                }
            }
        } else if (result.getCode() == 57) {
            hasLis = false;
            showErrorDialog(result.getMessage());
        }
        msg.obj = hasLis;
        messageHandler.sendMessage(msg);
    }

    public void requestAdvice() {
        // Code handling is the same as in requestBaseInfo. Data exists when the advice list read
        // back with the -1 argument is non-empty.
        CDSRequestResult result = CdsRequestManager.getInstance().requestAdvice(1, "", 0);
        requestStartTime = System.currentTimeMillis();
        Message msg = messageHandler.obtainMessage();
        msg.what = ADVICE;
        if (result.getCode() == 0) {
            List<Entrust> adviceList = cdsDataManager.getAdviceList(0, "-1");
            if (adviceList != null && adviceList.size() > 0) {
                hasAdvice = true;
            } else {
                hasAdvice = false;
            }
        } else if (result.getCode() == 57) {
            hasAdvice = false;
            showErrorDialog(result.getMessage());
        }
        msg.obj = hasAdvice;
        messageHandler.sendMessage(msg);
    }

    public void requestPacs() {
        // Data exists when the stored PACS map has at least one entry; code handling matches
        // requestAdvice.
        CDSRequestResult result = CdsRequestManager.getInstance().requestPacs(1, "", 0);
        requestStartTime = System.currentTimeMillis();
        Message msg = messageHandler.obtainMessage();
        msg.what = PACS;
        if (result.getCode() == 0) {
            Map<String, List<PACSDetailedBean>> pacsData = cdsDataManager.getPacsData(0);
            if (pacsData != null && pacsData.size() > 0) {
                hasPacs = true;
            } else {
                hasPacs = false;
            }
        } else if (result.getCode() == 57) {
            hasPacs = false;
            showErrorDialog(result.getMessage());
        }
        msg.obj = hasPacs;
        messageHandler.sendMessage(msg);
    }

    /**
     * With no hospital, a false EMR result is sent at once. Otherwise the request depends on the
     * hospital's CDS version.
     */
    public void requestEmr() {
        CDSRequestResult result = new CDSRequestResult();
        CdsRequestManager cdsManager = CdsRequestManager.getInstance();
        if (hospital == null) {
            hasEmr = false;
            messageHandler.obtainMessage(EMR, false).sendToTarget();
            return;
        }

        // Version 2.0 or later requests the EMR list and takes record content 2 as the first
        // course; exactly 1.0 requests the EMRs and takes the stored first-course content. Any
        // other version skips both branches, and the freshly built result is checked below.
        if (hospital.getOrganizationConfig().getCdsVersion() >= 2.0) {
            result = cdsManager.requestEmrList("", 0);
            String firstCourse = CdsRequestManager.getInstance().requestRecordContent("2").getData();
            if (ResourceUtils.isEmpty(firstCourse)) {
                // An empty first course is stored as 空, so once this has run,
                // onLaunchedConsultationClick sees a non-empty value.
                firstCourse = "空";
            }
            // The first course goes on the hospital's focus patient, which must be non-null.
            // onLaunchedConsultationClick and startConsultationCreation read it from there.
            hospital.getFocusPatient().setFirstCourse(firstCourse);
        } else if (hospital.getOrganizationConfig().getCdsVersion() == 1.0) {
            result = cdsManager.requestEmr(1, "", 0);
            EmrFirstCourseBean firstCourseBean = CdsDataManager.getInstance().getFirstCourse();
            String title = firstCourseBean.getTitle();
            String content = firstCourseBean.getContent();
            if (ResourceUtils.isEmpty(content)) {
                content = "空";
            }
            hospital.getFocusPatient().setFirstCourse(content);
        }
        requestStartTime = System.currentTimeMillis();
        Message msg = messageHandler.obtainMessage();
        msg.what = EMR;
        if (result.getCode() == 0) {
            if (hospital.getOrganizationConfig().getCdsVersion() >= 2.0) {
                List<EmrListBean> emrList = cdsDataManager.getEmrList(0, "-1");
                if (emrList != null && emrList.size() > 0) {
                    hasEmr = true;
                } else {
                    hasEmr = false;
                }
            } else if (hospital.getOrganizationConfig().getCdsVersion() == 1.0) {
                List<EmrBean> emrs = cdsDataManager.getEmrs(0, "-1");
                if (emrs != null && emrs.size() > 0) {
                    hasEmr = true;
                } else {
                    hasEmr = false;
                }
            }
        } else if (result.getCode() == 57) {
            hasEmr = false;
            showErrorDialog(result.getMessage());
        }
        msg.obj = hasEmr;
        messageHandler.sendMessage(msg);
    }

    /**
     * Decides from flags set by the earlier tasks, using AppConfig's CDS version. At 2.0 or later,
     * PACS, LIS or advice data makes the summary available at once, EMR alone triggers an async
     * fetch, and no data sends nothing. Below 2.0, any data lights the summary; otherwise
     * hasSummary is cleared and no message is sent. Example: version 2.0 with only hasEmr true
     * goes to loadSummaryAsync.
     */
    public void requestSummary() {
        requestStartTime = System.currentTimeMillis();
        // 2.0请求摘要信息
        if (AppConfig.getCdsVersion() >= 2.0) {
            if (hasEmr || hasPacs || hasLis || hasAdvice) {
                if (hasPacs || hasLis || hasAdvice) {
                    hasSummary = true;
                    messageHandler.sendEmptyMessage(DIGIST);
                } else {
                    loadSummaryAsync();
                }
            }
        } else {
            if (hasEmr || hasPacs || hasLis || hasAdvice) {
                hasSummary = true;
                messageHandler.sendEmptyMessage(DIGIST);
            } else {
                hasSummary = false;
            }
        }
    }

    /**
     * Fetches record content 1 in an AsyncTask. A code 0 result with non-empty data sets
     * hasSummary and sends DIGIST. Code 0 with empty data clears the flag. Any other code changes
     * nothing, so the summary item stays dim.
     */
    private void loadSummaryAsync() {
        new AsyncTask<Void, Void, CDSRequestResult>() {
            @Override
            protected CDSRequestResult doInBackground(Void... params) {
                return CdsRequestManager.getInstance().requestRecordContent("1");
            }

            @Override
            protected void onPostExecute(CDSRequestResult result) {
                if (isCancelled()) return;
                if (result.getCode() == 0) {
                    if (ResourceUtils.isEmpty(result.getData())) {
                        hasSummary = false;
                    } else {
                        hasSummary = true;
                        messageHandler.sendEmptyMessage(DIGIST);
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // When the app is locked, every click is intercepted with a toast and the unlock dialog
        // before any action runs.
        if(CCPApplication.getInstance().getIsLock()){
            ToastUtil.showToast(ResourceUtils.getString(R.string.app_lock));
            CommonHelper.showUnlockDialog(getActivity());
            return;
        }
        switch (v.getId()) {
            case R.id.ll_home_head:
            case R.id.ll_homepage_no_patient:
                openPatientList();
                break;
            case R.id.iv_patient_tab_homepage_attention:
                toggleAttention();
                break;
            case R.id.ll_apply_records_discussion:
                onApplyRecordsClick();
                break;
            case R.id.ll_launched_consultation:
                onLaunchedConsultationClick();
                break;
        }
    }

    private void openPatientList() {
        // Sets autoLoad so that a later updateNoPatientView loads data when a cached key exists.
        autoLoad = true;
        startActivity(new Intent(getHostActivity(), PatientListActivity.class));
    }

    /**
     * For custom records, this fetches the record and creates a consultation. Otherwise it needs a
     * loaded hospital, a patient and a non-empty first course on the hospital's focus patient.
     * requestEmr writes that value, so a tap before the EMR task finishes shows the please-wait
     * toast.
     */
    private void onLaunchedConsultationClick() {
        if (isCustomRecord) {
            openReservationConsultation();
        } else {
            if (hospitalLoaded) {
                if (patient != null) {
                    if (!ResourceUtils.isEmpty(hospital.getFocusPatient().getFirstCourse())) {
                        CommonHelper.showProgressDialog((BaseActivity_) getActivity(),
                                ResourceUtils.getString(R.string.on_create_consultation_list));
                        startConsultationCreation();
                    } else {
                        ToastUtil.showToast("正在准备病例数据，请稍后再试。");
                    }
                } else {
                    ToastUtil.showToast(ResourceUtils.getString(R.string.please_select_patient));
                }
            } else {
                ToastUtil.showToast(ResourceUtils.getString(R.string.data_load_fail));
            }
        }
    }

    /**
     * Custom records pick chat members through request 123. A normal patient opens member
     * selection in mode 200, with the hospital and patient.
     */
    private void onApplyRecordsClick() {
        if (isCustomRecord) {
            selectGroupMembers();
        } else {
            if (hospitalLoaded) {
                if (patient != null) {
                    openGroupMemberSelection();
                } else {
                    ToastUtil.showToast(ResourceUtils.getString(R.string.please_select_patient));
                }
            } else {
                ToastUtil.showToast(ResourceUtils.getString(R.string.data_load_fail));
            }
        }
    }

    private void toggleAttention() {
        if (patient != null) {
            // A concerned value of 1 counts as followed, so a tap calls onUnfollow; any other
            // value calls onFollow.
            if ("1".equals(patient.getConcerned())) {
                LogUtil.logWithTag(TabHoloMedicalFragment.class, ResourceUtils.getString(R.string.cancel_follow));
                onUnfollow();
            } else {
                LogUtil.logWithTag(TabHoloMedicalFragment.class, ResourceUtils.getString(R.string.follow_str));
                onFollow();
            }
        }
    }

    private void openRecordConsultationList() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("medicalRecordBean", medicalRecord);
        intent.putExtras(bundle);
        intent.putExtra("from", "MedicalRecordConsultation");
        intent.setClass(getHostActivity(), PatientConsultationListActivity.class);
        startActivity(intent);
    }

    private void openCustomRecordPhoto() {
        Intent intent = new Intent(getHostActivity(), CustomRecordPhotoActivity.class);
        intent.putExtra("medicalRecordBean", medicalRecord);
        startActivity(intent);
    }

    /**
     * Fetches the record by id and opens it with record mode 2. The activity is captured first, so
     * the callback starts the screen through it rather than through the fragment.
     */
    private void openMedicalRecord() {
        if (medicalRecord == null) {
            LogUtil.logWithTag(TabHoloMedicalFragment.class, "medicalRecordBean == null");
            return;
        }

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            MedicalRecordService.getInstance().getMedicalRecord(medicalRecord.getMedicalId(), new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    if (result instanceof MedicalRecordBean) {
                        MedicalRecordBean record = (MedicalRecordBean) result;
                        record.setRECORD_MODE(2);
                        Intent intent = new Intent(activity, MedicalRecordActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("medicalRecordBean", record);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    ToastUtil.showToast(msg);
                }
            });
        }
    }

    // 慢病查房
    private void openDiseaseRound() {
        // Needs a loaded hospital with a user data account, whose department code builds the
        // disease-round URL.
        String requestUrl = CdsRequestManager.getInstance().getDiseaseRoundUrl(hospital.getUserDataAccount().getDepCode());
        Intent intent = new Intent(getHostActivity(), NewWebViewActivity.class);
        intent.putExtra("URL", requestUrl);
        intent.putExtra("TITLE", "慢病查房");
        startActivity(intent);
    }

    private void openAnesthesia() {
        Intent intent = new Intent(getHostActivity(), AnesthesiaWebActivity.class);
        // patientSno and bqId come from loadNurseInfo and stay empty if no patient has reached it
        // yet.
        intent.putExtra("patientSno", patientSno);
        intent.putExtra("bqId", bqId);
        startActivity(intent);
    }

    private void openNursing() {
        Intent intent = new Intent(getHostActivity(), NurseActivity.class);
        intent.putExtra("patientSno", patientSno);
        intent.putExtra("bqId", bqId);
        startActivity(intent);
    }

    /**
     * 会诊/转诊记录
     */
    private void openConsultationTran() {
        openPatientConsultationList();
    }

    private void openBaseInfo() {
        // Like the other data entries, base info opens only when its has-flag is true; otherwise a
        // no-data toast is shown.
        if (hasBaseInfo) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), BaseInfoActivity.class);
            startActivity(intent);
        } else {
            ToastUtil.showToast(ResourceUtils.getString(R.string.consultation_main_medical_no_data));
        }
    }

    private void openPacs() {
        if (hasPacs) {
            Intent intent = new Intent();
            // medicalType picks what ConsultationMedicalMainActivity shows. The open methods here
            // pass 1001 for EMR, 1002 for PACS, 1003 for LIS and 1004 for advice.
            intent.putExtra("medicalType", 1002);
            intent.setClass(getActivity(), ConsultationMedicalMainActivity.class);
            startActivity(intent);
        } else {
            ToastUtil.showToast(ResourceUtils.getString(R.string.consultation_main_medical_no_data));
        }
    }

    private void openExamine() {
        if (hasLis) {
            Intent intent = new Intent();
            intent.putExtra("medicalType", 1003);
            intent.setClass(getActivity(), ConsultationMedicalMainActivity.class);
            startActivity(intent);
        } else {
            ToastUtil.showToast(ResourceUtils.getString(R.string.consultation_main_medical_no_data));
        }
    }

    private void openAdvice() {
        if (hasAdvice) {
            Intent intent = new Intent();
            intent.putExtra("medicalType", 1004);
            intent.putExtra("hospital", hospital);
            intent.setClass(getActivity(), ConsultationMedicalMainActivity.class);
            startActivity(intent);
        } else {
            ToastUtil.showToast(ResourceUtils.getString(R.string.consultation_main_medical_no_data));
        }
    }

    private void openSummary() {
        if (hasSummary) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), HoloMedicalSummaryActivity.class);
            startActivity(intent);
        } else {
            ToastUtil.showToast(ResourceUtils.getString(R.string.consultation_main_medical_no_data));
        }
    }

    private void openEmr() {
        if (hasEmr) {
            Intent intent = new Intent();
            intent.putExtra("medicalType", 1001);
            // CDS version 2.0 or later also passes isNewEmr, which matches the list-based request
            // in requestEmr.
            if (hospital.getOrganizationConfig().getCdsVersion() >= 2.0) {
                intent.putExtra("isNewEmr", true);
            }
            intent.setClass(getActivity(), ConsultationMedicalMainActivity.class);
            startActivity(intent);
        } else {
            ToastUtil.showToast(ResourceUtils.getString(R.string.consultation_main_medical_no_data));
        }
    }

    /**
     * Meeting PACS uses the same flag and screen as normal PACS, and onPacsLoaded sets that flag
     * in meeting rounds too.
     */
    private void openMeetingPacs() {
        openPacs();
    }

    /**
     * Fills the USERID and PPTID placeholders in the vote URL. pptId is the patient's position
     * plus one, or 0 with no patient; position 2 gives pptId 3.
     */
    private void openVote() {
        Intent intent = new Intent(getActivity(), NewWebViewActivity.class);
        String url = ServerConfig.mediaUrl + ":8000/vote/ticket?userID=USERID&pptId=PPTID";
        int pptId = 0;
        if (patient != null) {
            pptId = patient.getPosition() + 1;
        }
        url = url.replace("USERID", AppConfig.getUserId())
                .replace("PPTID", pptId + "");
        intent.putExtra("URL", url);
        intent.putExtra("TITLE", ResourceUtils.getString(R.string.vote_str));
        startActivity(intent);
    }

    private void openPdf() {
        Intent intent = new Intent(getActivity(), PDFActivity.class);
        // The hospital extra is added only when a hospital is loaded.
        if (hospital != null) {
            intent.putExtra("hospital", hospital);
        }
        startActivity(intent);
    }

    private void openPatientConsultationList() {
        if (patient != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("hospital", hospital);
            bundle.putSerializable("patient", patient);
            intent.putExtras(bundle);
            intent.putExtra("from", "TabHoloMedicalFragment");
            intent.setClass(getActivity(), PatientConsultationListActivity.class);
            startActivity(intent);
        } else {
            ToastUtil.showToast(ResourceUtils.getString(R.string.first_follow_one_patient));
        }
    }

    /**
     * Two chained calls: the record is fetched and stored in medicalRecord, then a consultation is
     * created from it and opened as consultation type 3. A failure at either step only shows a
     * toast.
     */
    private void openReservationConsultation() {
        if (medicalRecord != null) {
            MedicalRecordService.getInstance().getMedicalRecord(medicalRecord.getMedicalId(), new ResultCallback() {
                @Override
                public void onSuccess(Object record) {
                    medicalRecord = (MedicalRecordBean) record;
                    MedicalRecordService.getInstance().createConsultation(medicalRecord, new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            Consultation consultation = (Consultation) result;
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            consultation.setCONSULTATION_TYPE(3);
                            bundle.putString("consultationId", consultation.getConsultationId());
                            bundle.putSerializable("consultation", consultation);
                            intent.putExtras(bundle);
                            intent.setClass(getHostActivity(), ReservationConsultationActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onFailure(String msg) {
                            ToastUtil.showToast(msg);
                        }
                    });
                }

                @Override
                public void onFailure(String msg) {
                    ToastUtil.showToast(msg);
                }
            });
        }
    }

    private void selectGroupMembers() {
         if (medicalRecord != null) {
             Intent intent = new Intent();
             intent.setClass(getHostActivity(), SelectGroupMemberActivity.class);
             intent.putExtra("mode", 5);
             intent.putExtra("medicalRecordBean", medicalRecord);
             // Request code 123 ties this launch to the branch in onActivityResult.
             startActivityForResult(intent, 123);
         }
    }

    /**
     * Handles only request 123 when data is present. The first key the HashMap yields becomes the
     * chat session id; HashMap defines no order, so with several selected members the choice
     * depends on the map. An empty or missing map is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = null;
        if (null == data) {
            LogUtil.logWithTag(TabHoloMedicalFragment.class, "onActivityResult ---- data == null");
            return;
        }
        if (requestCode == 123) {
            HashMap<String, String> selectMap = (HashMap<String, String>) data.getSerializableExtra("selectMap");
            if (selectMap != null && selectMap.size() > 0) {
                ArrayList<String> userList = new ArrayList<>();
                for (Map.Entry entry : selectMap.entrySet()) {
                    userList.add((String) entry.getKey());
                }
                if (userList.size() > 0) {
                    intent = new Intent(getHostActivity(), ChatActivity.class);
                    String sessionId = userList.get(0);
                    intent.putExtra("medicalRecordBean", medicalRecord);
                    intent.putExtra("sessionId", sessionId);
                    intent.putExtra("sessionType", 0);
                    intent.putExtra("from", "TabHoloMedicalFragment");
                    getHostActivity().startActivity(intent);
                }
            } else {
                LogUtil.logWithTag(CreateRecordSucessDialog.class,
                        "onActivityResult----selectMap  == null");
            }
        }
    }

    private void openGroupMemberSelection() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("hospital", hospital);
        bundle.putSerializable("patient", patient);
        bundle.putInt("mode", 200);
        intent.putExtras(bundle);
        intent.setClass(getActivity(), SelectGroupMemberActivity.class);
        startActivity(intent);
    }

    private void onFollow() { }

    private void onUnfollow() { }

    /**
     * The callback closes the progress dialog shown by onLaunchedConsultationClick, then opens the
     * reservation screen with the hospital's org code and the focus patient. A null consultation
     * is only logged.
     */
    private void startConsultationCreation() {
        ConsultationCreator.getInstance().create(hospital, new ConsultationCreator.CreateCallback() {
            @Override
            public void onCreated(Consultation consultation) {
                CommonHelper.dismissProgressDialog();
                if (consultation == null) {
                    LogUtil.logWithTag(TabHoloMedicalFragment.class, "consultation == null");
                } else {
                    consultation.setOrgCode(hospital.getOrgCode());
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("consultationId", consultation.getConsultationId());
                    bundle.putSerializable("consultation", consultation);
                    bundle.putSerializable("hospital", hospital);
                    bundle.putSerializable("patient", hospital.getFocusPatient());
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), ReservationConsultationActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The event carries a Bundle with the same keys as the fragment arguments, and the whole
     * initialization reruns on the existing view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PatientChangedEvent event) {
        initWithBundle((Bundle) event.getData());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShareEvent event) {
        Object data = event.getData();
        // Only the string ShareRecordToAcademic starts sharing.
        if (data instanceof String && "ShareRecordToAcademic".equals(data)) {
            shareRecordToAcademic();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMedicalDataEvent event) {
        Object data = event.getData();
        // Only the string RefreshMedicalData starts a refresh.
        if (data instanceof String && "RefreshMedicalData".equals(data)) {
            refreshMedicalData();
        }
    }

    /**
     * Refreshes only when a hospital has loaded and a cached key exists; otherwise the refresh
     * state ends at once. Queued tasks are dropped before the new round, and the current patient
     * object is kept rather than re-read.
     */
    private void refreshMedicalData() {
        //1、重新设置医院信息
        //2、清除任务
        //3、重新设置病人，更新ui
        //4、重新开始加载数据并且重新显示加载状态
        if (hospitalLoaded) {
            cachedKey = PatientPrefs.getCachedKey();
            if (!ResourceUtils.isEmpty(cachedKey)) {
                // Queued tasks are dropped first. Then the hospital and focus patient are read
                // again, resetAfterPatientChange grays the items and starts a new round, and the
                // header is redrawn for the same patient object.
                cancelPendingTasks();
                loadHospitalInfo();
                resetAfterPatientChange();
                updateHeaderView(patient);
                return;
            }
        }
        EventBus.getDefault().post(new NotifyEvent("StopRefresh"));
    }
}
