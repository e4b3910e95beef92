/*
 * Lists the current user's remote rounds for their hospital and lets them add or delete a round.
 * The list is refetched on every onResume. The reply's data array is parsed into roundList, which
 * the single RemoteRoundAdapter shares, and NotificationHelper.setAdapter binds that adapter to a
 * LinearLayout inside a ScrollView. Deletion runs confirmDeleteRound, then a confirm dialog, then
 * deleteRound; on success deleteRound clears the list, refetches and reports to the caller's
 * ResultCallback. Server calls go straight through VolleyClient rather than through a presenter.
 */
package com.elviro.annetconsultation.activity.remoterounds;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.addremoterounds.AddRemoteRoundsActivity;
import com.elviro.annetconsultation.adapter.RemoteRoundAdapter;
import com.elviro.annetconsultation.bean.RemoteRoundBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.ImageViewNavigator;
import com.elviro.annetconsultation.net.VolleyClient;
import com.elviro.annetconsultation.session.CurrentUser;
import com.elviro.annetconsultation.session.UserSession;
import com.elviro.annetconsultation.util.CommonHelper;
import com.elviro.annetconsultation.util.NotificationHelper;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.util2.JsonUtil;
import com.elviro.annetconsultation.util2.LogUtil;
import com.elviro.annetconsultation.util2.StringUtil;
import com.elviro.annetconsultation.util2.ToastUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.view.CustomDialog;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RemoteRoundsActivity extends MVPBaseActivity<RemoteRoundsView, Object> implements View.OnClickListener, RemoteRoundsView {

    private LinearLayout roundsDraftContainer;
    private ScrollView roundsScrollView;
    private SwipeMenuRecyclerView roundsListView;
    private RemoteRoundAdapter roundsAdapter;
    /**
     * This list is shared with roundsAdapter from the moment the adapter is built. fetchRounds
     * refills it in place with clear and addAll, so the adapter and this activity always refer to
     * the same list object.
     */
    private List<RemoteRoundBean> roundList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_rounds);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here rather than only in onCreate also picks up rounds added in
        // AddRemoteRoundsActivity once the user comes back.
        reloadRounds();
    }

    /**
     * Empties the displayed rows before fetching. roundList itself keeps its items until an
     * accepted reply clears it.
     */
    private void reloadRounds() {
        roundsDraftContainer.removeAllViews();
        roundsDraftContainer.setClickable(false);
        fetchRounds();
    }

    private void initView() {

        initBaseHead();
        baseHeadLayout.setBackgroundResource(R.color.common_bg_gray);
        baseHeadBack.setImageResource(R.drawable.annet_nav_back_black);
        baseHeadRight.setVisibility(View.VISIBLE);
        baseHeadRight.setImageResource(R.drawable.chat_input_add);
        baseHeadRight.setOnClickListener(this);
        baseHeadTitleLayout.setVisibility(View.GONE);
        baseHeadInfoLayout.setVisibility(View.VISIBLE);
        NotificationHelper.setText(baseHeadInfoTitle, StringUtil.getString(R.string.remote_rounds));
        NotificationHelper.setText(baseHeadInfoUser, CurrentUser.getUserName());
        NotificationHelper.setText(baseHeadInfoDepartment, CurrentUser.getDepartmentName());
        NotificationHelper.setText(baseHeadInfoHospital, CurrentUser.getHospitalName());
        baseHeadBack.setOnClickListener(this);
        roundsListView = findViewById(R.id.swipe_rounds_draft);
        roundsListView.setOnClickListener(this);
        roundsDraftContainer = findViewById(R.id.lv_rounds_draft);
        roundsDraftContainer.setOnClickListener(this);
        roundsDraftContainer.removeAllViews();
        roundsDraftContainer.setClickable(false);
        if (roundsAdapter == null) {
            roundsAdapter = new RemoteRoundAdapter(this, roundList, R.layout.item_remote_round);
        }
        // roundList is still empty at this point, so this only binds the adapter to the container.
        // Rows appear after fetchRounds.
        NotificationHelper.setAdapter(roundsDraftContainer, roundsAdapter);
        roundsScrollView = findViewById(R.id.scrollview_round);
    }

    /**
     * Posts with an empty body to a URL that carries the hospital id and user id as path segments.
     * For example, hospital h1 and user u7 give .../remoteRound/getRemoteRoundList/h1/u7. The
     * progress dialog is dismissed in both the success handler and the error handler.
     */
    private void fetchRounds() {
        CommonHelper.showProgressDialog(this, "正在获取查房记录");
        String hospitalId = CurrentUser.getHospitalId();
        String userId = CurrentUser.getUserId();
        String url = ServerConfig.apiBaseUrl + "/remoteRound/getRemoteRoundList/"
                + hospitalId + "/" + userId;

        VolleyClient.getInstance().postEmpty(url
                , response -> {
            CommonHelper.dismissProgressDialog();
            ResponseMessage responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
            }.getType());
            if (responseMessage.getCode().equals("OK") &&
                    "success".equals(responseMessage.getMessage())) {
                // optString returns "" when data is missing, and the emptiness check below treats
                // that the same as having no rounds.
                String roundsJson = response.optString("data");
                // Only an accepted reply with a non-empty data string replaces roundList, through
                // StringUtil.convertList. An empty data string or a rejected reply leaves both the
                // list and the container unchanged.
                if (!StringUtil.isEmpty(roundsJson)) {
                    List<RemoteRoundBean> rounds = JsonUtil.parseList(roundsJson, RemoteRoundBean.class);
                    roundList.clear();
                    if (rounds != null && rounds.size() > 0) {
                        roundList.addAll(StringUtil.convertList(rounds));
                    }
                    roundsAdapter.setData(roundList);
                    // reloadRounds and deleteRound empty the container before fetching, and this
                    // call binds the refreshed adapter to it again.
                    NotificationHelper.setAdapter(roundsDraftContainer, roundsAdapter);
                }
            }

        }, error -> {
            CommonHelper.dismissProgressDialog();
            LogUtil.log(ImageViewNavigator.class, error);
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_basehead_back:
                this.finish();
                break;
            case R.id.iv_basehead_right:
                openAddRounds();
                break;
        }
    }

    private void openAddRounds() {
        Intent intent = new Intent();
        intent.setClass(this, AddRemoteRoundsActivity.class);
        startActivity(intent);
    }

    /**
     * Only the round's creator may delete it. When the round's user id matches the session user
     * id, a confirm dialog is shown, and only its positive button calls deleteRound. Otherwise a
     * toast is shown and the callback is never invoked.
     */
    public void confirmDeleteRound(RemoteRoundBean roundBean, ResultCallback callback) {
        if (roundBean.getUserId().equals(UserSession.getUserId())) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setLayout(R.layout.view_base_dialog);
            builder.setPositiveButton(StringUtil.getString(R.string.annet_ok), (DialogInterface dialog, int which) -> {
                deleteRound(roundBean, callback);
                dialog.dismiss();
            }).setNegativeButton(StringUtil.getString(R.string.annet_cancel), (DialogInterface dialog, int which) -> dialog.dismiss());
            builder.setTitle(StringUtil.getString(R.string.annet_prompt));
            builder.setMessage(StringUtil.getString(R.string.delete_no_recover_remote));
            builder.create().show();
        } else {
            ToastUtil.showToast(StringUtil.getString(R.string.delete_recover_remote_tip));
        }
    }

    /**
     * Posts with an empty body to the delete URL built from the round id. On an accepted reply it
     * clears roundList and the container, calls fetchRounds, and then calls
     * callback.onSuccess(null) without waiting for that reload to finish. On a rejected reply or a
     * network error, the callback receives onFailure with the server message or the Volley error
     * message.
     */
    private void deleteRound(RemoteRoundBean roundBean
            , ResultCallback callback) {
        CommonHelper.showProgressDialog(this, "正在获取查房记录");

        String url = ServerConfig.apiBaseUrl + "/remoteRound/deleteRemoteRound/" + roundBean.getId();
        VolleyClient.getInstance().postEmpty(url, response -> {
            CommonHelper.dismissProgressDialog();
            ResponseMessage responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
            }.getType());
            if (responseMessage.getCode().equals("OK") &&
                    "success".equals(responseMessage.getMessage())) {
                roundList.clear();
                roundsDraftContainer.removeAllViews();
                roundsDraftContainer.setClickable(false);
                fetchRounds();
                callback.onSuccess(null);
            } else {
                CommonHelper.dismissProgressDialog();
                callback.onFailure(responseMessage.getMessage());
            }
        }, error -> {
            CommonHelper.dismissProgressDialog();
            LogUtil.log(ImageViewNavigator.class, error);
            callback.onFailure(error.getMessage());
        });
    }
}
