/*
 * Lists patients with critical-value records, showing only handled or only unhandled ones,
 * depending on whether a record's hmTypeId is empty. Pull to refresh fetches the patient list and
 * replaces the shown records with the matching ones. Load more fetches the same URL and appends
 * only matching records whose id is not already shown. The handled flag comes from the fragment
 * arguments when the view is first created, and tapping a row opens the details screen for that
 * patient id.
 */
package com.elviro.annetconsultation.activity.abnormalvalue;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.critical.HistoryPushRecord;
import com.elviro.annetconsultation.net.VolleyClient;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.utils.JsonUtils;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.view.SpaceItemDecoration;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.annetconsultation.view.refresh.RefreshHeaderView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 危急值列表
 */
public class AbnormalValueListFragment extends Fragment {

    private View rootView;
    private BaseRecyclerAdapter<HistoryPushRecord> recordAdapter;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * The adapter reads this list directly, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private final List<HistoryPushRecord> recordList = new ArrayList<>();
    /**
     * True selects records with a non-empty hmTypeId; false selects those with an empty one.
     */
    private boolean handled = false;

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setHeaderView(new RefreshHeaderView(getContext()));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh replaces the list, while load more appends to it. Both branches share
                // loadRecords.
                loadRecords(false);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                loadRecords(true);
            }
        });

        RecyclerView recyclerView = rootView.findViewById(R.id.rv_abnormal_value);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpaceItemDecoration());
        (recordAdapter = new BaseRecyclerAdapter<HistoryPushRecord>(R.layout.item_abnormal_value_patient, recordList) {
            @Override
            public void convert(RecyclerView.ViewHolder holder, HistoryPushRecord item, int position) {
                ViewHolderHelper helper = ViewHolderHelper.get(holder);
                // The tip icon marks records with no hmTypeId, which are the ones the handling
                // dialog has not yet given a type.
                helper.setVisible(R.id.iv_tip, TextUtils.isEmpty(item.getHmTypeId()));
                // The bed number follows a full-width space, and only when it is not null, so a
                // missing bed shows the name alone.
                helper.setText(R.id.tv_title, item.getPatientName() + (item.getBedNo() == null ? "" : "　" + item.getBedNo()));
                helper.setText(R.id.tv_subtitle, item.getVisitDeptName());
                helper.setText(R.id.tv_time, item.getModifyDate());
                helper.setBadgeText(R.id.tv_un_read, "");
            }
        }).setOnItemClickListener(position -> {
            // The position indexes recordList because the adapter was built on that same list.
            String patientId = recordList.get(position).getPatientLid();
            if (TextUtils.isEmpty(patientId)) {
                ToastUtils.showToast("患者ID异常");
                return;
            }
            AbnormalValueDetailsActivity.launch(requireContext(), patientId);
        });

        recyclerView.setAdapter(recordAdapter);
        // Starting the refresh fires onRefresh, so the first load runs as soon as the view is
        // built.
        refreshLayout.startRefresh();
    }

    private void loadRecords(boolean isLoadMore) {
        // Refresh and load more request the same URL with no paging value, so load more fetches
        // the full list again and relies on the id check below to avoid duplicates.
        String url = ServerConfig.criticalUrl + "/critical/getPatientList/103117/2020-12-23";
        VolleyClient.getInstance().getJson(url, response -> {
            // The matching indicator is stopped before the code is checked, so it also stops on
            // error codes and missing data.
            if (isLoadMore) {
                refreshLayout.finishLoadmore();
            } else {
                refreshLayout.finishRefreshing();
            }

            if (response.optInt("code", -1) == 0) {
                JSONArray dataArray = response.optJSONArray("data");
                if (dataArray == null) {
                    return;
                }
                List<HistoryPushRecord> fetchedRecords = JsonUtils.parseArray(dataArray.toString(), HistoryPushRecord.class);
                if (!isLoadMore) {
                    recordList.clear();
                    for (HistoryPushRecord record : fetchedRecords) {
                        // Handled tab keeps records with a non-empty hmTypeId, the unhandled tab
                        // keeps empty ones. For example, a record with hmTypeId "1" appears only
                        // under handled.
                        if ((handled ? !TextUtils.isEmpty(record.getHmTypeId()) : TextUtils.isEmpty(record.getHmTypeId()))) {
                            recordList.add(record);
                        }
                    }
                } else {
                    List<HistoryPushRecord> appendList = new ArrayList<>();
                    for (HistoryPushRecord record : fetchedRecords) {
                        if ((handled ? !TextUtils.isEmpty(record.getHmTypeId()) : TextUtils.isEmpty(record.getHmTypeId()))) {
                            boolean notExist = true;
                            // Linear scan by id against the records already shown. For example,
                            // with A and B shown and A and C fetched, only C is appended.
                            for (HistoryPushRecord item : recordList) {
                                if (item.getId().equals(record.getId())) {
                                    notExist = false;
                                    break;
                                }
                            }
                            if (notExist) {
                                appendList.add(record);
                            }
                        }
                    }
                    // New records are collected first and added after the loop, so the duplicate
                    // scan only compares against records that were shown before this load.
                    recordList.addAll(appendList);
                }
                recordAdapter.notifyDataSetChanged();
            } else {
                ToastUtils.showToast(response.optString("error"));
                Logger.logResponse(response);
            }
        }, throwable -> {
            // On failure the indicator is stopped and the error logged, with no toast to the user.
            if (isLoadMore) {
                refreshLayout.finishLoadmore();
            } else {
                refreshLayout.finishRefreshing();
            }
            Logger.logError(throwable);
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // Reading from the arguments rather than trusting the field covers a fragment the
            // system recreated with its no-argument constructor.
            handled = getArguments() != null && getArguments().getBoolean("handled");
            rootView = inflater.inflate(R.layout.fragment_abnormal_valuelist, container, false);
            initViews();
        }
        return rootView;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
        // The flag goes into the arguments as well as the field. setArguments must be called
        // before the fragment is added to a manager.
        Bundle arguments = new Bundle();
        arguments.putBoolean("handled", handled);
        setArguments(arguments);
    }
}
