/*
 * Opens UserDetailActivity with a UserBaseInfoBean passed as the "user" extra and checks its texts
 * and actions. setUp seeds IMHost with doc001 logged in and doc001–doc002 as friends, and stores
 * doc002 in the local friends table; doc003 is seeded on IMHost but is neither a friend there nor
 * stored locally. The main button depends on that: a friend gets a send-message button that opens
 * a chat, a stranger gets an add button. Deletion goes through a popup and a confirmation dialog,
 * and for a real friend it is asynchronous, so the test waits for the screen to finish.
 */
package com.elviro.annetconsultation.im;

import static com.elviro.annetconsultation.im.ImTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.TestFriendActivity;
import com.elviro.annetconsultation.activity.UserDetailActivity;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.db.DataManager;
import com.tencent.IMHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserDetailActivityTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        ImTestSupport.seedAndLogin();
        // A local friend record of type "1" for doc002, alongside the IMHost friendship seeded
        // above.
        ImTestSupport.friend("doc002", "李娜", "1");
    }

    private UserDetailActivity open(String userId, String name) {
        // Every opened user gets the same phone and profile fields; setup() runs the whole
        // lifecycle, so the views are filled when this returns.
        UserBaseInfoBean user = new UserBaseInfoBean(userId, name);
        user.setPhone("13800000002");
        user.setOrgName("示例第一医院");
        user.setDepartmentName("影像科");
        user.setRole("副主任医师");
        user.setGoodAt("CT、MRI 诊断");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("user", user);
        return Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
    }

    private String text(UserDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void friendProfileShowsDetailsAndOpensChat() {
        UserDetailActivity a = open("doc002", "李娜");
        assertEquals("李娜", text(a, R.id.tv_user_name));
        assertEquals("doc002", text(a, R.id.tv_user_userId));
        // Each detail view shows a Chinese label prefix followed by the bean's value.
        assertEquals("手机号：13800000002", text(a, R.id.tv_phone));
        assertEquals("医院：示例第一医院", text(a, R.id.tv_hospital));
        assertEquals("科室：影像科", text(a, R.id.tv_department_name));
        assertEquals("职称：副主任医师", text(a, R.id.tv_professional));
        assertEquals("擅长：CT、MRI 诊断", text(a, R.id.tv_good_at));
        Button button = a.findViewById(R.id.btn_add_to_address_book);
        // For a friend the button reads as send message.
        assertEquals("发消息", button.getText().toString());

        button.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("doc002", next.getStringExtra("sessionId"));
        // The -1 default makes a missing extra fail rather than read as 0.
        assertEquals(0, next.getIntExtra("sessionType", -1));
        // The screen finishes itself after opening the chat.
        assertTrue(a.isFinishing());
    }

    @Test
    public void strangerIsAddedNotDeletedAndCanBeCalled() {
        UserDetailActivity a = open("doc003", "王强");
        Button button = a.findViewById(R.id.btn_add_to_address_book);
        // doc003 has no local friend record, so the button offers to add it.
        assertEquals("添加到通讯录", button.getText().toString());
        button.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // The add screen receives the same user through its "user" extra.
        assertEquals(TestFriendActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("user"));

        // The right-hand icon opens the popup that holds the delete button.
        a.findViewById(R.id.iv_user_detail_right).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_delete_friend).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        // Runs pending main-looper work so the toast shown after confirming exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming deletion of doc003, which is not a friend, shows the org_friends_not_delete
        // string as a toast.
        assertEquals(a.getString(R.string.org_friends_not_delete), ShadowToast.getTextOfLatestToast());

        // ACTION_CALL needs CALL_PHONE; with it granted, the click is expected to start the call
        // intent straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        a.findViewById(R.id.iv_call_phone).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, next.getAction());
        // The tel: URI is built from the phone set on the bean in open().
        assertEquals("tel:13800000002", next.getDataString());
    }

    @Test
    public void deletingAFriendRemovesItOnBothSidesAndLocally() throws Exception {
        UserDetailActivity a = open("doc002", "李娜");
        a.findViewById(R.id.iv_user_detail_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_delete_friend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        // Deletion goes through IMHost callbacks, so the test waits until the screen finishes
        // itself.
        await(a::isFinishing);
        assertFalse(IMHost.areFriends("doc001", "doc002"));
        assertFalse(IMHost.areFriends("doc002", "doc001"));
        // The local friends table loses doc002 too, not only the two IMHost friendships.
        assertNull(DataManager.getInstance().getFriendsDB().getFriend("doc002"));
    }
}
