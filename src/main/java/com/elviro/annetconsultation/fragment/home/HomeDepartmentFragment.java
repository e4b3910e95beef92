/*
 * Shows the patients of one department as cards in a three-column grid, together with a department
 * picker, a settings shortcut, a horizontal row of header buttons and pull-to-refresh. Each
 * refresh or load-more gesture runs loadPatients. That method queries the native library on a
 * background executor, decodes and parses the JSON, may switch the session's current patient, and
 * then passes the list to the adapter on the main thread. The department comes from the current
 * patient or the session when the view is built, and it changes through onDepartmentSelected. A
 * 3000 ms handler loop refreshes the bound card holders, but only while the resumed, userVisible
 * and hidden flags all allow it.
 */
package com.elviro.annetconsultation.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elviro.annetconsultation.AppExecutor;
import com.elviro.annetconsultation.AppConfig;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.bean.personalized.PatientRoot;
import com.elviro.annetconsultation.engine.event.PatientChangedEvent;
import com.elviro.annetconsultation.fragment.home.adapter.PatientCardAdapter;
import com.elviro.annetconsultation.fragment.patienthome.HomePatientOverviewSettingActivity;
import com.elviro.annetconsultation.service.SessionClearer;
import com.elviro.annetconsultation.service.SessionManager;
import com.elviro.annetconsultation.service.UserManager;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.utils.JsonUtils;
import com.elviro.annetconsultation.utils.MainHandler;
import com.elviro.annetconsultation.utils.StatusBarUtils;
import com.elviro.annetconsultation.utils.StringUtils;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.tools.TextViewUtils;
import com.elviro.annetconsultation.view.refresh.RefreshHeaderView;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.EmptyViewObserver;
import com.elviro.annetconsultation.view.recycle.ItemClickListener;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.annetconsultation.view.click.ClickThrottle;
import com.elviro.annetconsultation.view.click.SingleClickListener;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the dialog's selection callback, so a department picked in
 * HomeDepartmentDialogFragment comes back through onDepartmentSelected.
 */
public class HomeDepartmentFragment extends Fragment implements HomeDepartmentDialogFragment.OnDepartmentSelectedListener {

    private View rootView;
    private TwinklingRefreshLayout refreshLayout;
    private TextView departmentTitle;
    private ImageButton settingButton;
    private RecyclerView patientRecyclerView;
    private PatientCardAdapter patientAdapter;
    private RecyclerView headerRecyclerView;

    /**
     * Department whose patients are loaded. While it is null, loadPatients sends no request and
     * onCreateView starts no refresh. It is written on the main thread and read on the executor
     * thread inside loadPatients.
     */
    private PatientDepartmentBean department;
    /**
     * Filled once in initHeaderButtons and shared with that row's adapter. Each button's expand
     * value is the Runnable its click runs, or null when the button has no action.
     */
    private final List<CardButtonBean<Runnable>> headerButtons = new ArrayList<>();
    /**
     * handler used for the periodic refresh of the patient cards
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * These three flags gate the periodic card refresh. onResume/onPause, setUserVisibleHint and
     * onHiddenChanged set them, and their starting values allow refreshing.
     */
    boolean resumed = true;
    boolean userVisible = true;
    boolean hidden = false;
    /**
     * The list the adapter currently shows. It is null until the first load finishes, and again
     * after a load whose result string was empty. Item clicks index into it by adapter position.
     */
    private List<PatientRoot> patients;

    public HomeDepartmentFragment() {
    }

    /**
     * set every child view
     *
     * @param rootView root view
     */
    private void initViews(View rootView) {
        StatusBarUtils.fitTopView(getActivity(), rootView.findViewById(R.id.top_view));
        departmentTitle = rootView.findViewById(R.id.tv_department_title);
        departmentTitle.setOnClickListener(new SingleClickListener() {
            // The dialog is created on the first click and reused afterwards. Its data is set
            // again on every click, so it shows the current department and the session's latest
            // department list.
            HomeDepartmentDialogFragment dialog;

            @Override
            public void onSingleClick() {
                if (dialog == null) {
                    dialog = new HomeDepartmentDialogFragment();
                    dialog.setOnDepartmentSelectedListener(HomeDepartmentFragment.this);
                }

                dialog.setData(department, SessionManager.getDepartmentList());
                dialog.show(getFragmentManager(), "HomeDepartmentDialogFragment");
            }
        });
        settingButton = rootView.findViewById(R.id.iv_department_setting);

        // card
        patientRecyclerView = rootView.findViewById(R.id.rv_patient);
        // Three cards per row.
        patientRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        patientAdapter = new PatientCardAdapter();
        patientAdapter.setOnItemClickListener(new ItemClickListener() {
            HomePatientAbnormalDetailFragment detailFragment;
            // Clicks for which isFastClick returns true are dropped, so a quick double tap does
            // not show the detail dialog twice.
            final ClickThrottle throttle = new ClickThrottle();

            @Override
            public void onItemClick(int position) {
                if (throttle.isFastClick()) {
                    return;
                }

                // One detail dialog is kept per listener and given the clicked patient each time.
                if (detailFragment == null) {
                    detailFragment = new HomePatientAbnormalDetailFragment();
                }

                // The position from the click indexes the same list that was passed to
                // patientAdapter.setData, so card and patient match.
                detailFragment.setPatient(patients.get(position));
                detailFragment.show(getFragmentManager(), "HomePatientAbnormalDetailFragment");
            }
        });
        patientRecyclerView.setAdapter(patientAdapter);

        // set setting button's click listener
        settingButton.setOnClickListener(v -> startActivity(new Intent(getContext(), HomePatientOverviewSettingActivity.class)));

        // setup refresh layout
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // Custom header view shown while pulling to refresh.
        refreshLayout.setHeaderView(new RefreshHeaderView(getContext()));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // onRefresh reloads with loadMore false, and onLoadMore reloads with loadMore true. The flag
                // only decides which refreshLayout call runs when loading finishes.
                loadPatients(false);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                loadPatients(true);
            }
        });

        // The observer is registered on the patient adapter with both the grid and the ll_no_data
        // view, so each later setData notifies it.
        patientAdapter.registerAdapterDataObserver(new EmptyViewObserver(patientRecyclerView, rootView.findViewById(R.id.ll_no_data)));
    }

    /**
     * load the patient list of the current department
     *
     * @param loadMore is load more data
     */
    private void loadPatients(final boolean loadMore) {

        // Without a department there is nothing to query.
        if (department == null) {
            return;
        }

        // The native request, decoding and JSON parsing all run on the app executor, off the main
        // thread.
        AppExecutor.getInstance().execute(() -> {
            // The signature is the digest of userId, signKey and two semicolons. For example, user
            // 7 with key k digests the string "7;k;".
            String sign = UserManager.getUserId() + ";" + UserManager.getSignKey() + ";";
            sign = StringUtils.digest(sign);

            String timeStamp = System.currentTimeMillis() + "";
            String token = UserManager.getToken();
            String userId = UserManager.getUserId();
            // One-element array through which the native call can hand back an error code.
            int[] errorCode = new int[1];
            String result = new DcmtkJni().GetPersonalizedPatientListInfo(24567, sign, timeStamp, token, userId,
                    UserManager.getOrgCode(), department.getDepCode(), errorCode);
            final List<PatientRoot> patients;
            // An empty result gives null rather than an empty list, and that null is what the
            // adapter then receives.
            if (!StringUtils.isEmpty(result)) {
                result = StringUtils.decode(result);
                patients = JsonUtils.toList(result, PatientRoot[].class);
            } else {
                patients = null;
            }

            final PatientBean currentPatient = SessionManager.getCurrentPatient();

            // A current patient is switched only when the list is non-empty and a current patient
            // exists.
            if (patients != null && patients.size() > 0 && currentPatient != null) {
                // When the current patient belongs to a department other than the one shown, the
                // first listed patient becomes current. For example, showing department A while
                // the current patient's deptNo is B makes patients.get(0) of A the current
                // patient. If the codes are equal, nothing changes.
                if (department != null && department.getDepCode() != null && !department.getDepCode().equals(currentPatient.getDeptNo())) {
                    final PatientRoot patientRoot = patients.get(0);
                    final PatientBean patient = new PatientBean();
                    patient.setAge(patientRoot.getAGE());
                    patient.setPatientName(patientRoot.getNAME());
                    patient.setGender(patientRoot.getGENDER());
                    patient.setBedNo(patientRoot.getBEDNO());
                    patient.setDeptName(patientRoot.getDEPTNAME());
                    patient.setDeptNo(patientRoot.getDEPTCODE());
                    patient.setTreatmentDoctor(patientRoot.getTREATMENTDOCTOR());
                    patient.setBedDoctor(patientRoot.getTUBEBEDDOCTOR());
                    patient.setPatientSno(patientRoot.getPATIENTSNO());
                    patient.setPatientNo(patientRoot.getPATIENTNO());

                    // The clear comes first so that setting the new patient is not undone by it.
                    SessionClearer.clear();
                    SessionManager.setCurrentPatient(patient);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PATIENT", patient);
                    bundle.putBoolean("isAssociated", true);

                    // keepPage is true here, so HomeFragment's handler leaves the pager where it
                    // is. The event is posted from the executor thread, and subscribers marked
                    // ThreadMode.MAIN receive it on the main thread.
                    EventBus.getDefault().post(new PatientChangedEvent(bundle, true));
                }
            }

            // The loaded list replaces the field here on the main thread, together with the
            // adapter's data, so clicks and ticks always read the list the adapter shows.
            MainHandler.getHandler().post(() -> {
                // The title is shown again because onDepartmentSelected may have changed the
                // department since the last load.
                showDepartmentTitle();

                this.patients = patients;
                patientAdapter.setData(patients);
                if (loadMore) {
                    refreshLayout.finishLoadmore();
                } else {
                    refreshLayout.finishRefreshing();
                }
            });
        });
    }

    /**
     * Prefers the current patient's department, so the grid opens on that patient's department.
     * Otherwise it falls back to the department stored in the session, which may be null.
     */
    private void loadDepartment() {
        PatientBean patient = SessionManager.getCurrentPatient();
        if (patient != null) {
            department = new PatientDepartmentBean(patient.getDeptNo(), patient.getDeptName());
        } else {
            department = SessionManager.getDepartment();
        }
    }

    /**
     * refresh the visible patient cards every 3 seconds
     */
    private void schedulePeriodicRefresh() {
        // The task reschedules itself whether or not it refreshed, so the 3000 ms loop runs until
        // onDestroy removes it. onCreateView starts it only once, because rootView is cached.
        handler.postDelayed(() -> {
            // All three flags must agree: resumed, visible to the user and not hidden.
            if (resumed && userVisible && !hidden) {
                if (patients != null) {
                    // prepareRefresh is a static call made once per tick, before the per-card
                    // refresh calls.
                    PatientCardAdapter.PatientCardHolder.prepareRefresh();

                    for (int i = 0; i < patients.size(); i++) {
                        // Only holders that are currently laid out are found. Positions that are
                        // off screen return null and are skipped by the instanceof check.
                        RecyclerView.ViewHolder holder = patientRecyclerView.findViewHolderForAdapterPosition(i);
                        if (holder instanceof PatientCardAdapter.PatientCardHolder) {
                            ((PatientCardAdapter.PatientCardHolder) holder).refresh();
                        }
                    }
                }
            }
            schedulePeriodicRefresh();
        }, 3000);
    }

    /**
     * initialize the function button list
     */
    private void initHeaderButtons() {
        headerRecyclerView = rootView.findViewById(R.id.rv_header_function);

        // The first four buttons each show a toast with their own label.
        headerButtons.add(new CardButtonBean<>(AppConfig.getCardIcon(), "今日新入院", () -> ToastUtils.show("今日新入院")));
        headerButtons.add(new CardButtonBean<>(AppConfig.getCardIcon(), "今日出院", () -> ToastUtils.show("今日出院")));
        headerButtons.add(new CardButtonBean<>(AppConfig.getCardIcon(), "危急值", () -> ToastUtils.show("危急值")));
        headerButtons.add(new CardButtonBean<>(AppConfig.getCardIcon(), "科研病历", () -> ToastUtils.show("科研病历")));
        // Built without an action, so its expand value is null and clicking it does nothing.
        headerButtons.add(new CardButtonBean<>(AppConfig.getCardIcon(), "添加"));
        // Horizontal row that is not reversed.
        headerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        headerRecyclerView.setAdapter(new BaseRecyclerAdapter<CardButtonBean<Runnable>>(R.layout.item_card_home_horizontal, headerButtons) {
            @Override
            public void convert(RecyclerView.ViewHolder holder, CardButtonBean<Runnable> button, int position) {
                ViewHolderHelper helper = ViewHolderHelper.from(holder);

                // Each item binds the icon and headline of its button.
                helper.setImageResource(R.id.item_card_button_image, button.getIcSrc());
                helper.setText(R.id.item_card_button_headline, button.getHeadline());

                helper.setOnClickListener(v -> {
                    // The action is looked up by the bound position and checked for null, because
                    // at least one button has no action.
                    Runnable action = headerButtons.get(position).getExpand();
                    if (action != null) {
                        action.run();
                    }
                });
            }
        });

        // The header adapter gets its own observer with the same ll_no_data view that the patient
        // grid's observer uses.
        headerRecyclerView.getAdapter().registerAdapterDataObserver(new EmptyViewObserver(headerRecyclerView, rootView.findViewById(R.id.ll_no_data)));
    }

    /**
     * The title is left unchanged while no department is known.
     */
    private void showDepartmentTitle() {
        if (department != null) {
            TextViewUtils.setText(departmentTitle, department.getDepartmentName());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built only once and reused by later calls. The order matters: the department
        // is loaded before the title is shown, and initViews creates departmentTitle and
        // refreshLayout before they are used below.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragmen_home_department, container, false);

            loadDepartment();

            initViews(rootView);

            showDepartmentTitle();

            initHeaderButtons();

            schedulePeriodicRefresh();

            if (department != null) {
                // startRefresh triggers onRefresh, which runs loadPatients(false) for the first
                // load. Without a department the grid stays empty until one is selected.
                refreshLayout.startRefresh();
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is cached for the fragment's life, so the periodic refresh ends with it.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Hidden is reported when the fragment is hidden or shown. It is one of the three flags the
     * refresh loop checks.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * HomeFragment forwards its own visibility hint to its current page through this method.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    @Override
    public void onDepartmentSelected(PatientDepartmentBean department) {
        // Stored in the session so that loadDepartment can fall back to it when no current patient
        // exists.
        SessionManager.setDepartment(department);

        // The field is set before refreshLayout.startRefresh() so that the reload uses the new department.
        this.department = department;

        refreshLayout.startRefresh();
    }
}
