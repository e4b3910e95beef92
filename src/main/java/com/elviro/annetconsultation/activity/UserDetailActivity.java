/*
 * Shows one user's profile from the Serializable "user" extra and lets the viewer chat with, add,
 * call or delete that user. onCreate binds the views, then loadUser wraps the extra in a
 * DetailUserBean, loads the shared FriendManager and calls showUser to fill the screen. showUser
 * stores in isNetFriend whether the user is already a friend. That flag decides what the bottom
 * button does: it opens a chat or starts the add flow. It also decides whether the delete
 * confirmation really deletes or only shows a toast.
 */
package com.elviro.annetconsultation.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.DetailUserBean;
import com.elviro.annetconsultation.helper.ViewHelper;
import com.elviro.annetconsultation.manager.ChatManagerHolder;
import com.elviro.annetconsultation.manager.ContactDataHolder;
import com.elviro.annetconsultation.manager.FriendManager;
import com.elviro.annetconsultation.permission.PermissionCallback;
import com.elviro.annetconsultation.permission.PermissionUtil;
import com.elviro.annetconsultation.session.UserSession;
import com.elviro.annetconsultation.util.StringUtil;
import com.elviro.annetconsultation.util2.LogUtil;
import com.elviro.annetconsultation.util2.ToastUtil;
import com.elviro.annetconsultation.view.MoreMenuPopup;
import com.elviro.annetconsultation.view.dialog.AlertDialogBuilder;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMDelFriendType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class UserDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImage;
    private ImageView rightImage;
    private ImageView faceImage;
    private ImageView callPhoneImage;
    private TextView nameText;
    private TextView userIdText;
    private TextView phoneText;
    private RelativeLayout phoneLayout;
    private TextView hospitalText;
    private TextView departmentText;
    private TextView professionalText;
    private TextView goodAtTitleText;
    private TextView goodAtText;
    private Button addToAddressBookButton;
    /**
     * Built once in loadUser and read by the click handlers for the chat, call and delete actions.
     */
    private DetailUserBean userBean;
    /**
     * A new popup is created on each showMorePopup call, and popupClickListener dismisses
     * whichever one was created last.
     */
    private MoreMenuPopup morePopup;
    /**
     * Set by showUser from judgeNetFriend and read later by openChat and the delete dialog, so it
     * reflects friendship only at the time the screen was shown.
     */
    private boolean isNetFriend = false;
    private FriendManager friendManager;
    private View topLine, bottomLine;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_user_result);
        // The views must be bound before loadUser, because showUser writes into every one of them.
        bindViews();
        loadUser();
    }

    private void loadUser() {
        userBean = new DetailUserBean(getIntent().getSerializableExtra("user"));
        // The FriendManager must be loaded before showUser runs, because judgeNetFriend
        // dereferences it for any bean with a non-empty id.
        loadFriendManager();
        showUser(userBean);
    }

    private void loadFriendManager() {
       friendManager = ContactDataHolder.getInstance().getFriendManager();
    }

    private void showUser(DetailUserBean detailBean) {
        String userId = detailBean.getUserId();
        String name = detailBean.getName();
        String hospital = detailBean.getOrgName();
        String deptName = detailBean.getDeptName();
        String introduction = detailBean.getIntroduction();
        String phone = detailBean.getPhone();
        String faceUrl = detailBean.getFaceUrl();
        String profession = detailBean.getProfession();
        String goodAt = detailBean.getGoodAt();

        // With no name, the user id goes into the name slot and userIdText is left untouched. With
        // a name, the id is shown under it unless the two are equal; for example name "abc" with
        // id "abc" hides the id line.
        if (StringUtil.isEmpty(name)){
            ViewHelper.setText(nameText, userId);
        } else {
            ViewHelper.setText(nameText, name);
            ViewHelper.setText(userIdText, userId);
            userIdText.setVisibility(name.equals(userId) ? View.GONE : View.VISIBLE);
        }
        // The label text is written even when the field is empty; only the visibility calls hide
        // empty fields.
        phoneLayout.setVisibility(StringUtil.isEmpty(phone) ? View.GONE : View.VISIBLE);
        ViewHelper.setText(phoneText, "手机号：" + phone);
        // The top divider is hidden only when phone, hospital, department and profession are all
        // empty; any one of them keeps it visible.
        topLine.setVisibility((StringUtil.isEmpty(phone) && StringUtil.isEmpty(hospital)
                && StringUtil.isEmpty(deptName) && StringUtil.isEmpty(profession)) ? View.GONE : View.VISIBLE);
        hospitalText.setVisibility(StringUtil.isEmpty(hospital) ? View.GONE : View.VISIBLE);
        ViewHelper.setText(hospitalText, "医院：" + hospital);
        // A department equal to "♥" is hidden like an empty one. The same marker is the key of the
        // fixed group in the contacts tab.
        departmentText.setVisibility((StringUtil.isEmpty(deptName) || "♥".equals(deptName)) ? View.GONE : View.VISIBLE);
        ViewHelper.setText(departmentText, "科室：" + deptName);
        professionalText.setVisibility(StringUtil.isEmpty(profession) ? View.GONE : View.VISIBLE);
        ViewHelper.setText(professionalText, "职称：" + profession);

        // The bottom divider stays visible if either the good-at text or the introduction is
        // non-empty.
        bottomLine.setVisibility((StringUtil.isEmpty(goodAt) && StringUtil.isEmpty(introduction))
                ? View.GONE : View.VISIBLE);
        goodAtTitleText.setVisibility((StringUtil.isEmpty(introduction) && !StringUtil.isNullText(introduction))
                ? View.GONE : View.VISIBLE);
        ViewHelper.setText(goodAtTitleText, "简介：" + introduction);
        goodAtText.setVisibility(StringUtil.isEmpty(goodAt) ? View.GONE : View.VISIBLE);
        ViewHelper.setText(goodAtText, "擅长：" + goodAt);
        // With no face URL the image view keeps whatever the layout gives it, and no load is
        // started.
        if (!StringUtil.isEmpty(faceUrl)) {
            faceImage.setTag(faceUrl);
            ViewHelper.loadFace(faceUrl, detailBean.getUserId(), faceImage);
        }
        isNetFriend = judgeNetFriend(detailBean);
        addToAddressBookButton.setText(isNetFriend ? "发消息" : "添加到通讯录");
        // The more-menu icon appears only for a friend who is not the signed-in user. It is made
        // INVISIBLE rather than GONE, so the header layout keeps its space.
        rightImage.setVisibility((UserSession.getUserId().equals(userId) || !isNetFriend) ?
                View.INVISIBLE : View.VISIBLE);
        // On the signed-in user's own profile the add/chat button is removed entirely.
        addToAddressBookButton.setVisibility(UserSession.getUserId().equals(userId) ?
                View.GONE : View.VISIBLE);
    }

    /**
     * Returns false, after logging, for a null bean or an empty user id; otherwise it asks the
     * FriendManager.
     */
    private boolean judgeNetFriend(DetailUserBean bean) {
        boolean isFriend = false;
        if (bean == null) {
            LogUtil.log(UserDetailActivity.class, "judgeNetFriend ---- bean == null");
        } else if (StringUtil.isEmpty(bean.getUserId())) {
            LogUtil.log(UserDetailActivity.class, "judgeNetFriend ---- StringUtil.StringisEmpty(userId)");
        } else {
            isFriend = friendManager.isFriend(bean.getUserId());
        }
        return isFriend;
    }

    private void bindViews() {
        backImage = findViewById(R.id.iv_back);
        rightImage = findViewById(R.id.iv_user_detail_right);
        faceImage = findViewById(R.id.iv_user_face_image);
        nameText = findViewById(R.id.tv_user_name);
        userIdText = findViewById(R.id.tv_user_userId);
        phoneLayout = findViewById(R.id.rl_phone);
        phoneText = findViewById(R.id.tv_phone);
        callPhoneImage = findViewById(R.id.iv_call_phone);
        hospitalText = findViewById(R.id.tv_hospital);
        professionalText = findViewById(R.id.tv_professional);
        departmentText = findViewById(R.id.tv_department_name);
        addToAddressBookButton = findViewById(R.id.btn_add_to_address_book);
        goodAtTitleText = findViewById(R.id.tv_good_at_top);
        goodAtText = findViewById(R.id.tv_good_at);
        topLine = findViewById(R.id.v_detail_line_top);
        bottomLine = findViewById(R.id.v_detail_line_bottom);

        backImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        callPhoneImage.setOnClickListener(this);
        addToAddressBookButton.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_user_detail_right:
                showMorePopup();
                break;
            case R.id.iv_call_phone:
                callPhone();
                break;
            case R.id.btn_add_to_address_book:
                openChat();
                break;
        }
    }

    /**
     * For a friend, any existing chat screen is removed first, unread messages for that id are
     * cleared, and ChatActivity opens with sessionType 0. This screen then finishes, so back does
     * not return here. For a non-friend, the whole bean is passed to TestFriendActivity and this
     * screen stays open.
     */
    private void openChat() {
        if (isNetFriend) {
            CCPApplication.getInstance().removeChatActivity();
            Intent intent = new Intent(this, ChatActivity.class);
            String userId = userBean.getUserId();
            intent.putExtra("sessionId", userId);
            intent.putExtra("sessionType", 0);
            ChatManagerHolder.getInstance().getChatManager().clearUnread(userId);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, TestFriendActivity.class);
            intent.putExtra("user", userBean);
            startActivity(intent);
        }
    }

    private void showMorePopup(){
        morePopup = new MoreMenuPopup(this, popupClickListener);
        // The popup is anchored to the root layout and shown at the bottom center.
        morePopup.showAtLocation((View) findViewById(R.id.user_detail_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is dismissed before the action runs, so the delete dialog is not shown
            // over it.
            morePopup.dismiss();
            switch (v.getId()){
                case R.id.btn_modify_friend_remark:
                    // Changing the remark only logs for now; nothing else happens.
                    LogUtil.log(UserDetailActivity.class, "修改备注！！！");
                    break;
                case R.id.btn_delete_friend:
                    showDeleteDialog();
                    break;
            }
        }
    };

    private void callPhone() {
        // The number is read back from the label text that showUser wrote, not from the bean.
        String number = phoneText.getText().toString().trim();
        if (StringUtil.isEmpty(number)) {
            return;
        }
        // strip the "手机号：" label prefix
        number = number.substring(4);
        final String finalNumber = number;

        // The call starts only after CALL_PHONE is granted. Request code 1 identifies this
        // request, and a denial sends the user to the app settings instead.
        PermissionUtil.requestPermissions(this, 1, new String[]{
                Manifest.permission.CALL_PHONE
        }, new PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + finalNumber));
                startActivity(intent);
            }

            @Override
            public void onDenied() {
                PermissionUtil.openAppSettings(UserDetailActivity.this);
            }
        });
    }

    /**
     * Wraps the single id in a one-element request list, as delFriend expects. On error it only
     * logs, and the screen stays open.
     */
    private void deleteFriend(String userId) {
        List<TIMAddFriendRequest> requestList = new ArrayList<>();
        TIMAddFriendRequest addFriendRequest = new TIMAddFriendRequest();
        addFriendRequest.setIdentifier(userId);
        requestList.add(addFriendRequest);
        TIMValueCallBack callBack = new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int code, String desc) {
                LogUtil.log(UserDetailActivity.class, "错误码 = " + code + "描述 = " + desc);
            }

            @Override
            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                // Each returned result is passed to removeLocalFriend. finish() runs for every
                // result where that call removed the friend.
                for (TIMFriendResult result : timFriendResults) {
                    LogUtil.log(UserDetailActivity.class, "UserId = " + result.getIdentifer() + "----状态 = " + result.getStatus());
                    // removeLocalFriend updates the local contact data, and its result decides
                    // whether the screen closes.
                    if (friendManager.removeLocalFriend(result.getIdentifer())) {
                        LogUtil.log(UserDetailActivity.class, "删除好友成功！！！");
                        finish();
                    } else {
                        LogUtil.log(UserDetailActivity.class, "删除好友失败！！！");
                    }
                }
            }
        };
        // The delete type is TIM_FRIEND_DEL_BOTH from TIMDelFriendType.
        TIMFriendshipManager.getInstance().delFriend(TIMDelFriendType.TIM_FRIEND_DEL_BOTH, requestList, callBack);
    }

    private void showDeleteDialog() {
        final AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setContentView(R.layout.view_base_dialog);
        builder.setPositiveButton(StringUtil.getString(R.string.annet_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion needs both the friend flag and a non-empty id. A non-friend gets a
                // toast saying such friends cannot be deleted. The dialog is dismissed in every
                // branch.
                if (isNetFriend) {
                    LogUtil.log(UserDetailActivity.class, "删除好友！！！");
                    if(!StringUtil.isEmpty(userBean.getUserId())) {
                        deleteFriend(userBean.getUserId());
                    } else {
                        LogUtil.log(UserDetailActivity.class, "userId为空！");
                    }
                } else {
                    ToastUtil.showToast(StringUtil.getString(R.string.org_friends_not_delete));
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(StringUtil.getString(R.string.annet_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(StringUtil.getString(R.string.confirm_delete_friend));
        builder.setMessage(StringUtil.getString(R.string.delete_can_not_news_info));
        builder.create().show();
    }
}
