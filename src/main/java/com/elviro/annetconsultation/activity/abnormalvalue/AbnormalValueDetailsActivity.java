/*
 * Shows one patient's critical-value push history as a list and lets the user handle any entry in
 * a dialog. onCreate inflates the layout and builds the list and adapter, then reads the patient
 * id from the launching intent and starts loadAbnormalValues, whose response fills the adapter.
 * pushHistoryList is shared between that response callback and the item click handler, which looks
 * up the tapped position in it. After a successful submit, DealAbnormalValueFragment calls
 * refreshList so the list redraws the changed entry.
 */
package com.elviro.annetconsultation.activity.abnormalvalue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.critical.PushHistoryDto;
import com.elviro.annetconsultation.net.VolleyClient;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.utils.JsonUtils;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.tools.DialogUtils;
import com.elviro.annetconsultation.view.SpaceItemDecoration;
import com.elviro.annetconsultation.view.recycle.ItemClickListener;
import com.elviro.annetconsultation.view.click.ClickThrottle;

import java.util.List;

import org.json.JSONArray;

public class AbnormalValueDetailsActivity extends AppCompatActivity {

    /**
     * Last parsed server list. It stays null until the first successful response and is indexed by
     * adapter position in the click handler.
     */
    private List<PushHistoryDto> pushHistoryList;
    private PushHistoryAdapter detailAdapter;

    private void loadAbnormalValues(String patientLid) {
        DialogUtils.showLoading(this);
        // The patient id becomes the last path segment of an otherwise fixed request path.
        String url = ServerConfig.criticalUrl + "/critical/getPatientCritical/103117/2020-12-23/" + patientLid;
        VolleyClient.getInstance().getJson(url, response -> {
            DialogUtils.dismissLoading();
            // A missing code defaults to -1, so only an explicit 0 counts as success. Any other
            // value toasts the server's error text and logs the response.
            if (response.optInt("code", -1) == 0) {
                JSONArray dataArray = response.optJSONArray("data");
                // Without a data array the earlier list and adapter contents stay as they were.
                if (dataArray == null) {
                    return;
                }
                // Each successful response replaces the whole list reference, and the same list
                // object is then handed to the adapter.
                pushHistoryList = JsonUtils.parseArray(dataArray.toString(), PushHistoryDto.class);
                detailAdapter.setData(pushHistoryList);
            } else {
                ToastUtils.showToast(response.optString("error"));
                Logger.logResponse(response);
            }
        }, throwable -> {
            DialogUtils.dismissLoading();
            ToastUtils.showToast("请求异常");
            Logger.logError(throwable);
        });
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());

        RecyclerView recyclerView = findViewById(R.id.rv_abnormal_value_details);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration());
        detailAdapter = new PushHistoryAdapter(getSupportFragmentManager());
        detailAdapter.setItemClickListener(new ItemClickListener() {
            // The throttle is a field of the listener, so it spans every tap on this list, and a
            // tap it reports as too fast is ignored.
            final ClickThrottle clickThrottle = new ClickThrottle();

            @Override
            public void onItemClick(int position) {
                if (clickThrottle.isFastClick()) {
                    return;
                }
                final String tag = "DealAbnormalValueFragment";
                // An instance already registered under the tag is reused, so repeated taps do not
                // stack several dialogs of the same kind.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                DealAbnormalValueFragment dealAbnormalValueFragment;
                if (fragment instanceof DealAbnormalValueFragment) {
                    dealAbnormalValueFragment = (DealAbnormalValueFragment) fragment;
                } else {
                    dealAbnormalValueFragment = new DealAbnormalValueFragment();
                }
                // The dialog gets the list's own DTO object, and on success it stores the new
                // record in it, which is why refreshList only has to notify the adapter.
                dealAbnormalValueFragment.setPushHistory(pushHistoryList.get(position));
                dealAbnormalValueFragment.show(getSupportFragmentManager(), tag);
            }
        });
        recyclerView.setAdapter(detailAdapter);
    }

    /**
     * The extra key must match the one onCreate reads, or the screen closes at once.
     */
    public static void launch(Context context, String patientLid) {
        Intent intent = new Intent(context, AbnormalValueDetailsActivity.class);
        intent.putExtra("patientLid", patientLid);
        context.startActivity(intent);
    }

    public void refreshList() {
        // Guards against a call made before initViews has created the adapter.
        if (detailAdapter != null) {
            detailAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abnormal_value_details);
        // Views and adapter are built before the intent check, so the adapter exists before any
        // response can arrive.
        initViews();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String patientLid = intent.getStringExtra("patientLid");
        // A missing or empty patient id closes the screen without any request.
        if (TextUtils.isEmpty(patientLid)) {
            finish();
            return;
        }
        loadAbnormalValues(patientLid);
    }
}
