/*
 * Shows a patient list in a recycler view that switches between one-column rows and a three-column
 * card grid, with pull-to-refresh. The host pushes data through setPatients, which refills the
 * fragment's own list that the adapter was built on. Refresh gestures and row clicks are forwarded
 * to listeners the host sets through setters. Views and the presenter are created once, on the
 * first onCreateView, and the presenter is detached in onDestroy. When a patient is marked as
 * concerned, only that row is refreshed and a toast is shown.
 */
package com.elviro.annetconsultation.fragment.patientlist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.adapter.PatientAdapter;
import com.elviro.annetconsultation.adapter.PatientItemClickListener;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.fragment.searchpatient.PatientConcernListener;
import com.elviro.annetconsultation.utils.StringUtils;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.tools.TextViewUtils;
import com.elviro.annetconsultation.view.RecycleEmptyView;

import java.util.ArrayList;
import java.util.List;

public class PatientListNewFragment extends Fragment implements PatientListView {
    protected Context context;
    /**
     * The adapter is constructed over this same list, so it must be changed in place with clear
     * and addAll and never reassigned, or the adapter would keep showing the old list.
     */
    private final List<PatientBean> patients = new ArrayList<>();

    //LinearLayoutManager和GridLayoutManager只能使用一个
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private PatientAdapter adapter;
    private LinearLayout noContentLayout;
    private RecycleEmptyView recyclerView;
    private View rootView;
    /**
     * Kept here rather than set on the refresh layout, so the host can assign it before or after
     * the view exists.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener;// 下拉刷新回调
    private PatientItemClickListener itemClickListener;
    private PatientListPresenter presenter;
    private SwipeRefreshLayout refreshLayout;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // On later calls the cached view is returned without inflating again, so initViews and the
        // presenter setup run only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_patient_list_new, container, false);
            initViews(rootView);
            presenter = new PatientListPresenter();
            presenter.attachView(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches when the fragment itself is destroyed rather than its view, matching the root
        // view being kept across view recreation.
        presenter.detachView();
    }

    private void initViews(View rootView) {
        noContentLayout = rootView.findViewById(R.id.ll_no_context); // 没有患者时显示
        recyclerView = rootView.findViewById(R.id.recycler_view);
        //swipeRefreshLayout
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.common_bg_blue);
        // The lambda reads refreshListener only when the gesture fires, so a listener set later
        // through setOnRefreshListener is still called.
        refreshLayout.setOnRefreshListener(() -> {
            // 调用传入的监听
            if (refreshListener != null) refreshListener.onRefresh();
        });
        recyclerView.setEmptyView(noContentLayout);
        //linear layout mode
        linearLayoutManager = new LinearLayoutManager(getContext());

        //adapter
        adapter = new PatientAdapter(patients);
        recyclerView.setAdapter(adapter);
        // The adapter position is passed on unchanged; the host maps it back into the list it gave
        // to setPatients.
        adapter.setItemClickListener(position -> {//点击监听
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        });
        // Only a concern being added (concerned true) is handled; the first row with the same patient
        // number takes the new concerned state.
        adapter.setConcernListener(new PatientConcernListener((patient, concerned) -> {
            if (concerned) {
                if (patients.size() == 0) return;
                int i;
                for (i = 0; i < patients.size(); i++) {
                    PatientBean listed = patients.get(i);
                    // Rows are matched by patient number, so the update reaches the listed object
                    // even when the callback carries a different instance.
                    if (listed.getPatientNo().equals(patient.getPatientNo())) {
                        listed.setConcerned(patient.getConcerned());
                        break;
                    }
                }
                // A patient no longer listed, like an empty list, refreshes no row and shows no toast.
                if (i == patients.size()) return;
                // Only the matched row is rebound: a match at index 3 of 10 rebinds row 3 alone.
                adapter.notifyItemChanged(i);
                showToast(context, "已添加到本院我关注的病人");
            }
        }));
        // Runs last because switchListMode needs both recyclerView and adapter already assigned.
        switchListMode(StringUtils.isListMode());// 切换列表或卡片显示
    }

    private static void showToast(Context context, String msg) {
        ToastUtils.show(msg);
    }

    public static PatientListNewFragment newInstance() {
        return new PatientListNewFragment();
    }

    /**
     * 刷新患者列表（列表、卡片通用）
     *
     * @param patientList 病人列表
     */
    public void setPatients(List<PatientBean> patientList) {
        // A null or empty argument leaves the list empty, so the no-content layout set as the
        // empty view applies.
        patients.clear();
        if (patientList != null && patientList.size() > 0) {
            patients.addAll(patientList);
        }
        // Before onCreateView the adapter is null, but the data is still kept in patients and
        // appears once the adapter is created over this list.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * 切换列表、卡片
     *
     * @param listMode 切换后列表模式吗？
     */
    public void switchListMode(boolean listMode) {
        if (listMode) {
            // Each manager is created lazily and then reused, so switching modes back and forth
            // keeps one instance of each; the recycler view holds only one at a time.
            if (linearLayoutManager == null) {
                linearLayoutManager = new LinearLayoutManager(getContext());
            }
            recyclerView.setLayoutManager(linearLayoutManager);
            adapter.setViewType(PatientAdapter.ViewType.TYPE_LIST);
        } else {// 切换为卡片
            if (gridLayoutManager == null) gridLayoutManager = new GridLayoutManager(getContext(), 3);
            recyclerView.setLayoutManager(gridLayoutManager);
            adapter.setViewType(PatientAdapter.ViewType.TYPE_CARD);
        }
        // A full rebind is needed because every row changes its view type.
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置患者条目点击监听
     *
     * @param itemClickListener 监听器
     */
    public void setItemClickListener(PatientItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置下拉刷新回调监听
     *
     * @param listener 下拉刷新监听
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * 滚动到指定位置
     *
     * @param position position
     */
    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            // Posted so the scroll runs after pending layout, for example right after setPatients
            // has notified the adapter.
            recyclerView.post(() -> TextViewUtils.scrollTo(recyclerView, position));
        }
    }

    /**
     * 开始刷新
     */
    public void startRefreshing() {
        // The null check makes this a no-op before the view exists, and the state check avoids
        // setting a state that is already current.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
    }

    /**
     * 停止刷新
     */
    public void stopRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }
}
