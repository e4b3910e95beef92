/*
 * Patient overview page with three lists: medical record entries, lab results grouped by item, and
 * imaging exams. Each list has its own progress bar, and the page supports pull-to-refresh and a
 * settings screen that triggers a reload when it reports a change. startLoading shows every
 * indicator and queues four jobs on OverviewLoader's single background thread. Three jobs each
 * fetch one data type through the native GetPersonalizedData call, parse the JSON and post the
 * results to the main thread. The last job posts the end of the refresh spinner. Tapping a record
 * or exam opens a bottom-sheet detail view that is reused across taps.
 */
package com.elviro.annetconsultation.fragment.patienthome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.personalized.OverviewEMR;
import com.elviro.annetconsultation.bean.personalized.OverviewEXAM;
import com.elviro.annetconsultation.bean.personalized.OverviewLAB;
import com.elviro.annetconsultation.bean.personalized.OverviewRoot;
import com.elviro.annetconsultation.fragment.patienthome.adapter.ExamineOverviewAdapter;
import com.elviro.annetconsultation.service.SessionManager;
import com.elviro.annetconsultation.service.UserManager;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.utils.JsonUtils;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.utils.StringUtils;
import com.elviro.annetconsultation.tools.result.ActivityResultHelper;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.EmptyStateObserver;
import com.elviro.annetconsultation.view.recycle.ItemClickListener;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.annetconsultation.view.click.ClickThrottle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 患者概览
 * <p>
 * 电子病历、影像、检查
 */
public class HomePatientOverviewFragment extends HomeBaseFragment {


    /**
     * Kept across view recreation. A non-null value also tells startLoading that the views below
     * exist.
     */
    private View rootView;

    private SwipeRefreshLayout refreshLayout;

    private ProgressBar emrProgress;
    private ProgressBar examineProgress;
    private ProgressBar pacsProgress;

    private BaseRecyclerAdapter<OverviewEMR> emrAdapter;
    /**
     * Each element is one group of lab results built in loadLab.
     */
    private BaseRecyclerAdapter<List<OverviewLAB>> examineAdapter;
    private BaseRecyclerAdapter<OverviewEXAM> pacsAdapter;

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.srl_refresh);
        // Pull-to-refresh reruns all three loads.
        refreshLayout.setOnRefreshListener(this::startLoading);
        // Opens settings with request code 96. A null result intent is ignored, and a reload
        // happens only when the extra haveChangeSetting is true.
        view.findViewById(R.id.tv_setting).setOnClickListener(v -> ActivityResultHelper.startForResult(this, new Intent(getContext(), HomePatientOverviewSettingActivity.class), 96, (requestCode, resultCode, data) -> {
            if (data == null) {
                return;
            }
            if (data.getBooleanExtra("haveChangeSetting", false)) {
                //如果设置有变的话，
                startLoading();
            }
        }));
        emrProgress = view.findViewById(R.id.progress_emr);
        examineProgress = view.findViewById(R.id.progress_examine);
        pacsProgress = view.findViewById(R.id.progress_pacs);

        RecyclerView emrList = view.findViewById(R.id.rv_emr_overview);
        // Nested scrolling is turned off on all three lists, so the lists do not scroll on their
        // own.
        emrList.setNestedScrollingEnabled(false);
        emrAdapter = new BaseRecyclerAdapter<OverviewEMR>(R.layout.item_overview_emr) {
            @Override
            public void convert(RecyclerView.ViewHolder holder, OverviewEMR emr, int position) {
                ViewHolderHelper helper = ViewHolderHelper.from(holder);
                helper.setText(R.id.tv_emr_title, "电子病历 " + emr.getTITLE());
                helper.setText(R.id.tv_emr_content, emr.getCONTENT());
            }
        };
        emrAdapter.setOnItemClickListener(new ItemClickListener() {

            // Created on the first tap and reused for every later tap; setOverview swaps in the
            // tapped entry before showing it.
            HomeOverviewDetailsEmrFragment detailsEmrFragment;
            final ClickThrottle clickThrottle = new ClickThrottle(300);

            @Override
            public void onItemClick(int position) {
                // Taps the throttle reports as too frequent are dropped, so rapid taps do not call
                // show again on the same sheet instance.
                if (clickThrottle.isTooFrequent()) {
                    return;
                }
                if (detailsEmrFragment == null) {
                    detailsEmrFragment = new HomeOverviewDetailsEmrFragment();
                }
                detailsEmrFragment.setOverview(emrAdapter.getData().get(position));
                // Uses this fragment's own manager; requireNonNull throws if the fragment is not
                // attached.
                detailsEmrFragment.show(Objects.requireNonNull(getFragmentManager()), "HomeOverviewDetailsEmrFragment");
            }
        });
        emrList.setAdapter(emrAdapter);


        RecyclerView examineList = view.findViewById(R.id.rv_examine_overview);
        examineList.setNestedScrollingEnabled(false);
        examineAdapter = new ExamineOverviewAdapter(R.layout.item_overview_examine);
        examineList.setAdapter(examineAdapter);

        RecyclerView pacsList = view.findViewById(R.id.rv_pacs_overview);
        pacsList.setNestedScrollingEnabled(false);
        pacsAdapter = new BaseRecyclerAdapter<OverviewEXAM>(R.layout.item_overview_pacs) {
            @Override
            public void convert(RecyclerView.ViewHolder holder, OverviewEXAM exam, int position) {
                ViewHolderHelper helper = ViewHolderHelper.from(holder);
                helper.setText(R.id.tv_pacs_title, "医学影像 " + exam.getMODALITY());
                helper.setText(R.id.tv_pacs_subtitle, "检查结论:\n" + exam.getEXAMDESC());
                helper.setText(R.id.tv_pacs_content, "影像所见:\n" + exam.getIMAGEDESC());
            }
        };
        pacsAdapter.setOnItemClickListener(new ItemClickListener() {

            // Lazily created and reused across taps, the same way as the record detail sheet.
            HomeOverviewDetailsPacsFragment detailsPacsFragment;
            final ClickThrottle clickThrottle = new ClickThrottle(300);

            @Override
            public void onItemClick(int position) {
                if (clickThrottle.isTooFrequent()) {
                    return;
                }
                if (detailsPacsFragment == null) {
                    detailsPacsFragment = new HomeOverviewDetailsPacsFragment();
                }
                detailsPacsFragment.setOverview(pacsAdapter.getData().get(position));
                detailsPacsFragment.show(Objects.requireNonNull(getFragmentManager()), "HomeOverviewDetailsEmrFragment");
            }
        });
        pacsList.setAdapter(pacsAdapter);


        // One observer is given the no-data view and all three lists, and it is notified when any
        // of the three adapters changes its data.
        EmptyStateObserver emptyStateObserver = new EmptyStateObserver(view.findViewById(R.id.ll_no_data), emrList, examineList, pacsList);
        emrAdapter.registerAdapterDataObserver(emptyStateObserver);
        examineAdapter.registerAdapterDataObserver(emptyStateObserver);
        pacsAdapter.registerAdapterDataObserver(emptyStateObserver);
    }

    private void startLoading() {
        // Does nothing before the view is built or when the session has no patient.
        if (rootView != null && SessionManager.getPatient() != null) {
            emrProgress.setVisibility(View.VISIBLE);
            examineProgress.setVisibility(View.VISIBLE);
            pacsProgress.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(true);
            // The jobs run one at a time on the worker thread in this order, so ACTION_REFRESH
            // always runs after the three loads.
            loader.dispatch(OverviewLoader.ACTION_EMR);
            loader.dispatch(OverviewLoader.ACTION_LAB);
            loader.dispatch(OverviewLoader.ACTION_EXAM);
            loader.dispatch(OverviewLoader.ACTION_REFRESH);
        }
    }

    /**
     * Assigned in onCreateView right after rootView and before the first startLoading call, so it
     * is set whenever startLoading gets past its rootView check.
     */
    private OverviewLoader loader;

    @Override
    void reloadPatient() {
        startLoading();
    }

    @Override
    void refresh() {
        startLoading();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_list, container, false);
            initViews(rootView);
            // 请求数据获取所有相关信息
            loader = new OverviewLoader(this);
            startLoading();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loader != null) {
            // Stops the worker thread's looper. Jobs still queued are dropped, and a job already
            // running finishes and still posts its results.
            loader.workerHandler.getLooper().quit();
        }
    }

    /**
     * Runs the data loads on a dedicated HandlerThread and posts every UI change to the main
     * looper. It holds the fragment only weakly, and every UI post checks whether the fragment is
     * still reachable.
     */
    private static class OverviewLoader {

        private static final int ACTION_EMR = 0;
        private static final int ACTION_LAB = 1;
        private static final int ACTION_EXAM = 2;
        /**
         * Any action value that is not one of the three loads, including this one, ends the
         * refresh.
         */
        private static final int ACTION_REFRESH = -1;

        private final Handler workerHandler;
        private final Handler mainHandler;
        private final WeakReference<HomePatientOverviewFragment> fragmentRef;

        public OverviewLoader(HomePatientOverviewFragment fragment) {
            HandlerThread handlerThread = new HandlerThread("LoadingPatientOverviewDataManager");
            // The thread must be started before getLooper can return its looper.
            handlerThread.start();
            workerHandler = new Handler(handlerThread.getLooper());
            mainHandler = new Handler(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Only queues the job; it runs later on the worker thread in posting order.
         */
        private void dispatch(int action) {
            switch (action) {
                case ACTION_EMR:
                    workerHandler.post(this::loadEmr);
                    break;
                case ACTION_LAB:
                    workerHandler.post(this::loadLab);
                    break;
                case ACTION_EXAM:
                    workerHandler.post(this::loadExam);
                    break;
                default:
                    workerHandler.post(this::finishRefresh);
            }
        }

        private void loadEmr() {
            // Without a password or a patient, no request is made and nothing is posted.
            if (TextUtils.isEmpty(UserManager.getPassword()) || SessionManager.getPatient() == null) {
                return;
            }
            String userId = UserManager.getUserId();
            String password = UserManager.getPassword();
            // Encodes "userId;password;". For example, user u1 with password p gives u1;p; before
            // encoding.
            String pwd = StringUtils.encode(userId + ";" + password + ";");
            String time = System.currentTimeMillis() + "";
            String token = UserManager.getToken();
            String userNo = UserManager.getUserId();
            // Joins the org code and the patient serial with a comma. For example, org A01 and
            // serial 123 give "A01,123".
            String patientNo = UserManager.getOrgCode() + "," + SessionManager.getPatient().getPatientSno();
            // A one-element array that the native call fills with its error code; the code is only
            // logged.
            int[] errorCode = new int[1];

            // A synchronous native call, run here off the main thread, that returns the JSON for
            // the "EMR" type.
            String data = new DcmtkJni().GetPersonalizedData(24567, pwd, time, token, userNo, patientNo, "EMR", errorCode);
            Logger.debug("患者概览EMR:errCode:" + Arrays.toString(errorCode));
            // The progress bar is hidden in its own post. The main handler runs posts in order, so
            // this post runs before the data post below.
            mainHandler.post(() -> {
                HomePatientOverviewFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.emrProgress.setVisibility(View.GONE);
                }
            });
            // 解析数据
            OverviewRoot overviewRoot = JsonUtils.fromJson(data, OverviewRoot.class);
            mainHandler.post(() -> {
                HomePatientOverviewFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.emrAdapter.setData(overviewRoot == null ? null : overviewRoot.getEMR());
                }
            });
        }

        /**
         * Same request as loadEmr for the "LAB" type. The results are then grouped and sorted on
         * the main thread before display.
         */
        private void loadLab() {
            if (TextUtils.isEmpty(UserManager.getPassword()) || SessionManager.getPatient() == null) {
                return;
            }
            String userId = UserManager.getUserId();
            String password = UserManager.getPassword();
            String pwd = StringUtils.encode(userId + ";" + password + ";");
            String time = System.currentTimeMillis() + "";
            String token = UserManager.getToken();
            String userNo = UserManager.getUserId();
            String patientNo = UserManager.getOrgCode() + "," + SessionManager.getPatient().getPatientSno();
            int[] errorCode = new int[1];

            String data = new DcmtkJni().GetPersonalizedData(24567, pwd, time, token, userNo, patientNo, "LAB", errorCode);
            Logger.debug("患者概览LAB:errCode:" + Arrays.toString(errorCode));
            mainHandler.post(() -> {
                HomePatientOverviewFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.examineProgress.setVisibility(View.GONE);
                }
            });
            // 解析数据
            OverviewRoot overviewRoot = JsonUtils.fromJson(data, OverviewRoot.class);
            mainHandler.post(() -> {
                HomePatientOverviewFragment fragment = fragmentRef.get();
                if (fragment == null) {
                    return;
                }
                // With no root or no LAB list, null goes to the adapter and grouping is skipped.
                if (overviewRoot == null || overviewRoot.getLAB() == null) {
                    fragment.examineAdapter.setData(null);
                    return;
                }
                // Keeps the groups in the order each key is first seen. The HashMap is only used
                // to find an existing group.
                List<List<OverviewLAB>> labGroups = new ArrayList<>();

                // 按项目名称、参考值以及是否为数值分组
                Map<String, List<OverviewLAB>> groupMap = new HashMap<>();
                for (OverviewLAB lab : overviewRoot.getLAB()) {
                    boolean isNumber = false;
                    try {
                        // Marks whether VALUE parses as a float. "5.6" gives true, while
                        // non-numeric text or a null VALUE throws, is caught, and gives false.
                        Float.valueOf(lab.getVALUE());
                        isNumber = true;
                    } catch (Exception e) {
                    }
                    // Joins the item's English name, ITEMCNNAME, reference and the numeric flag.
                    // For example, GLU, Glucose, 3.9-6.1 and true give "GLUGlucose3.9-6.1true", so
                    // numeric and non-numeric results of the same item fall into separate groups.
                    String key = lab.getITEMENNAME() + lab.getITEMCNNAME() + lab.getREFERENCE() + isNumber;
                    List<OverviewLAB> group = groupMap.get(key);
                    if (group == null) {
                        group = new ArrayList<>();
                        labGroups.add(group);
                        groupMap.put(key, group);
                    }
                    group.add(lab);
                }
                // 排序
                for (List<OverviewLAB> group : labGroups) {
                    // Report times are compared as strings, ascending, so the order is
                    // chronological only when all times share one fixed-width format. A missing
                    // time sorts first.
                    Collections.sort(group, (left, right) -> (left.getREPORTTIME() == null ? "" : left.getREPORTTIME())
                            .compareTo(right.getREPORTTIME() == null ? "" : right.getREPORTTIME()));
                }
                fragment.examineAdapter.setData(labGroups);
            });
        }

        private void finishRefresh() {
            // Runs as the last queued job. Its post reaches the main thread after the loads'
            // posts, so the spinner stops after the lists are updated.
            mainHandler.post(() -> {
                HomePatientOverviewFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.refreshLayout.setRefreshing(false);
                }
            });
        }

        /**
         * Same request as loadEmr for the "EXAM" type; the exam list is handed to the pacs adapter
         * unchanged.
         */
        private void loadExam() {
            if (TextUtils.isEmpty(UserManager.getPassword()) || SessionManager.getPatient() == null) {
                return;
            }
            String userId = UserManager.getUserId();
            String password = UserManager.getPassword();
            String pwd = StringUtils.encode(userId + ";" + password + ";");
            String time = System.currentTimeMillis() + "";
            String token = UserManager.getToken();
            String userNo = UserManager.getUserId();
            String patientNo = UserManager.getOrgCode() + "," + SessionManager.getPatient().getPatientSno();
            int[] errorCode = new int[1];

            String data = new DcmtkJni().GetPersonalizedData(24567, pwd, time, token, userNo, patientNo, "EXAM", errorCode);
            Logger.debug("患者概览EXAM:errCode:" + Arrays.toString(errorCode));
            mainHandler.post(() -> {
                HomePatientOverviewFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.pacsProgress.setVisibility(View.GONE);
                }
            });
            // 解析数据
            OverviewRoot overviewRoot = JsonUtils.fromJson(data, OverviewRoot.class);
            // 设置到UI
            mainHandler.post(() -> {
                HomePatientOverviewFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    // Passes null when parsing produced no root.
                    fragment.pacsAdapter.setData(overviewRoot == null ? null : overviewRoot.getEXAM());
                }
            });
        }
    }
}
