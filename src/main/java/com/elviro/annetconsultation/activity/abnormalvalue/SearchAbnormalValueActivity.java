/*
 * Shows a searchable, filterable list of patients with critical-value push records, and opens the
 * detail screen for a tapped patient. loadData builds a request URL from the search text and a
 * start date derived from the time spinner, stores the parsed reply in patientList, then calls
 * applyFilter. applyFilter copies the matching entries into displayedPatients, the list the
 * adapter renders, so the status spinner re-filters the last reply without a new request. The time
 * spinner, search button and pull-to-refresh each trigger a reload.
 */
package com.elviro.annetconsultation.activity.abnormalvalue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.critical.CriticalPatientListResult;
import com.elviro.annetconsultation.bean.critical.HistoryPushRecord;
import com.elviro.annetconsultation.http.HttpClient;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.utils.JsonUtils;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.view.SpaceItemDecoration;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class SearchAbnormalValueActivity extends AppCompatActivity {

    /**
     * Free-text term sent as the last URL path segment of the patient-list request.
     */
    private EditText searchEditText;
    /**
     * Status filter: position 0 shows all, 1 shows handled, 2 shows unhandled, matching the order
     * of its labels.
     */
    private Spinner typeSpinner;
    private Spinner timeSpinner;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Renders displayedPatients, never patientList, so every adapter position indexes the filtered
     * list.
     */
    private BaseRecyclerAdapter<CriticalPatientListResult> adapter;
    /**
     * Filtered view of patientList, rebuilt in place by applyFilter because the adapter holds this
     * same list instance.
     */
    private final List<CriticalPatientListResult> displayedPatients = new ArrayList<>();
    /**
     * Last successful server reply; stays null until the first load succeeds, and applyFilter then
     * shows nothing.
     */
    private List<CriticalPatientListResult> patientList;

    private void initViews() {
        findViewById(R.id.tv_search).setOnClickListener(view -> loadData());

        findViewById(R.id.iv_back).setOnClickListener(view -> finish());

        searchEditText = findViewById(R.id.et_search);
        findViewById(R.id.iv_search_clear).setOnClickListener(view -> {
            searchEditText.setText("");
        });

        timeSpinner = findViewById(R.id.spinner_time);
        timeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{"一周", "一个月", "三个月", "半年"}));
        // Any time-range change needs new server data, since the range becomes the start date in
        // the request URL.
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        typeSpinner = findViewById(R.id.spinner_type);
        typeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{"全部", "已处理", "未处理"}));
        // A status change only re-filters the data already loaded, with no network call.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                applyFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // 下拉刷新控件
        refreshLayout = findViewById(R.id.srl_refresh);
        refreshLayout.setOnRefreshListener(this::loadData);

        // 列表
        RecyclerView recyclerView = findViewById(R.id.rv_abnormal_value);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration());
        // Each row shows the name with an optional bed number, the department, the modify date,
        // and a badge counting unhandled records.
        adapter = new BaseRecyclerAdapter<CriticalPatientListResult>(R.layout.item_abnormal_value_patient, displayedPatients) {
            @Override
            public void convert(RecyclerView.ViewHolder holder, CriticalPatientListResult patient, int position) {

                final HistoryPushRecord record = patient.getPushRecord();
                String unhandledText = "";
                // A null or zero count leaves the text empty, which hides the badge and selects
                // the non-red tint; for example, a count of 3 gives "3条未处理" and a red icon.
                if (patient.getNoHandel() != null && patient.getNoHandel() > 0) {
                    unhandledText = patient.getNoHandel() + "条未处理";
                }

                // The lambda below needs an effectively final copy of the text.
                final String finalUnhandledText = unhandledText;
                ViewHolderHelper helper = ViewHolderHelper.from(holder);
                helper.withView(R.id.iv_tip, (ImageView imageView) -> {
                    if (TextUtils.isEmpty(finalUnhandledText)) {
                        imageView.setColorFilter(0xFF0099EE);
                    } else {
                        imageView.setColorFilter(Color.RED);
                    }
                });
                helper.setText(R.id.tv_title, record.getPatientName() + (record.getBedNo() != null ? "　" + record.getBedNo() : ""));
                helper.setText(R.id.tv_subtitle, record.getVisitDeptName());
                helper.setText(R.id.tv_time, record.getModifyDate());
                helper.setBadgeText(R.id.tv_un_read, unhandledText); // 未处理条数
            }
        };
        adapter.setOnItemClickListener(position -> {

            // The item is read from displayedPatients, so the position is correct even when a
            // filter hides some entries.
            final String patientLid = displayedPatients.get(position).getPushRecord().getPatientLid();
            if (TextUtils.isEmpty(patientLid)) {
                ToastUtils.show("患者ID异常");
                return;
            }

            AbnormalValueDetailsActivity.launch(this, patientLid);
        });
        recyclerView.setAdapter(adapter);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchAbnormalValueActivity.class));
    }

    /**
     * 加载数据
     */
    private void loadData() {

        refreshLayout.setRefreshing(true);

        // The term is taken as typed; an empty term still produces a path segment.
        String search = searchEditText.getText().toString();
        if (search == null) {
            search = "";
        }

        // Position 0 subtracts 7 days; positions 1, 2 and any other value subtract 1, 3 and 6
        // months from the current time.
        int timeRange = timeSpinner.getSelectedItemPosition();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // 0 一周 1 一个月 2 三个月 3 半年
        if (timeRange == 0) {
            calendar.add(Calendar.DATE, -7);
        } else if (timeRange == 1) {
            calendar.add(Calendar.MONTH, -1);
        } else if (timeRange == 2) {
            calendar.add(Calendar.MONTH, -3);
        } else {
            calendar.add(Calendar.MONTH, -6);
        }

        // Only the date part is sent, formatted as year-month-day.
        String startDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

        refreshLayout.setRefreshing(true);

        // Uri.encode keeps characters such as slashes or spaces in the search term from splitting
        // or breaking the path segment.
        final String url = MessageFormat.format(ServerConfig.criticalUrl + "/critical/getPatientList/{0}/{1}/{2}", "103117", startDate, Uri.encode(search));
        HttpClient.getInstance().request(url, response -> {

            // The spinner is stopped before the result is checked, so every reply ends the refresh
            // state.
            refreshLayout.setRefreshing(false);

            // A missing code counts as a failure because -1 is the default.
            if (response.optInt("code", -1) == 0) {

                JSONArray dataArray = response.optJSONArray("data");
                if (dataArray == null) {
                    // A success reply without a data array leaves the previous list displayed.
                    return;
                }

                patientList = JsonUtils.parseList(dataArray.toString(), CriticalPatientListResult.class);
                applyFilter();
            } else {
                ToastUtils.show(response.optString("error"));
                Logger.log(response);
            }
        }, error -> {
            refreshLayout.setRefreshing(false);
            Logger.error(error);
            ToastUtils.show("请求异常");
        });

    }

    /**
     * 根据下拉框的选择，对数据进行过滤
     */
    private void applyFilter() {

        // Clearing first means an unloaded list or a failed parse leaves the screen empty rather
        // than stale.
        displayedPatients.clear();

        int typeFilter = typeSpinner.getSelectedItemPosition();

        if (patientList != null) {
            for (CriticalPatientListResult patient : patientList) {
                if (typeFilter == 0) {
                    displayedPatients.add(patient);
                } else if (typeFilter == 1 && patient.getNoHandel() != null && patient.getNoHandel() <= 0) {
                    displayedPatients.add(patient);
                } else if (typeFilter == 2 && patient.getNoHandel() != null && patient.getNoHandel() > 0) {
                    displayedPatients.add(patient);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The initial time-spinner selection callback starts the first load, so onCreate does not
        // call loadData itself.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_abnormal_value);
        initViews();
    }
}
