/*
 * Exercises GroupManager's static operations against the IM host and the local stores: the sync on
 * init, group creation and membership, friend requests, user lookups, phone codes and logout
 * cleanup. setUp seeds data and logs in through ImTestSupport, then installs a call handler that
 * copies every message GroupManager posts into handled, so tests can count messages and inspect
 * their `what` and data. ResultCallback answers land in the two-slot result array, and tests await
 * the slot they expect. Several tests switch the logged-in user with ImTestSupport.login partway
 * through, and later calls act as that user.
 */
package com.elviro.annetconsultation.tencent;

import static com.elviro.annetconsultation.im.ImTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.IMBaseActivity;
import com.elviro.annetconsultation.bean.CustomRecordMemberBean;
import com.elviro.annetconsultation.bean.ExpertBean;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.bean.NewFriendBean;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.db.DataManager;
import com.elviro.annetconsultation.db.HospitalSession;
import com.elviro.annetconsultation.im.ImTestSupport;
import com.elviro.annetconsultation.session.OrgCodeStore;
import com.tencent.IMHost;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendAllowType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMManager;
import com.tencent.TIMValueCallBack;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

public class GroupManagerTest extends AppTestBase {
    /**
     * Messages posted by GroupManager through the call handler, in arrival order; tests await its
     * size to know a step has finished.
     */
    private final List<Message> handled = new ArrayList<>();
    /**
     * Slot 0 holds the last success value and slot 1 the last failure message; slot 0 is reset to
     * null before the callback is reused, so await waits for a fresh answer.
     */
    private final Object[] result = new Object[2];

    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onSuccess(Object r) {
            result[0] = r;
        }

        @Override
        public void onFailure(String message) {
            result[1] = message;
        }
    };

    @Before
    public void setUp() throws Exception {
        ImTestSupport.seedAndLogin();
        GroupManager.setCallHandler(new IMBaseActivity.CallHandler() {
            @Override
            public void handleMessage(Message msg) {
                // Each message is copied with Message.obtain because Android may recycle the
                // original once handleMessage returns.
                handled.add(Message.obtain(msg));
            }
        });
    }

    @Test
    public void initSyncsFriendsGroupsOwnProfileAndOrgCodes() throws Exception {
        UserBaseInfoBean self = new UserBaseInfoBean("doc001", "张伟");
        self.setOrgName("示例第一医院");
        self.setDepartmentName("心内科");
        DataManager.getInstance().getUserInfoStore().saveUser(self);
        // Fifty-one groups, G0 through G50, exist before init, so init's group sync has to cover
        // all of them; the await below checks both the first and the last.
        for (int i = 0; i < 51; i++) {
            GroupManager.createGroup("G" + i, "群" + i, Collections.singleton("doc002"), new TIMValueCallBack<String>() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess(String s) {
                }
            });
        }

        // init syncs asynchronously, so the stores are polled in the await below rather than read
        // right away.
        GroupManager.init();

        await(() -> DataManager.getInstance().getFriendsDB().getFriend("doc002") != null
                && HospitalSession.getInstance().getGroupDB().getGroup("G0") != null
                && HospitalSession.getInstance().getGroupDB().getGroup("G50") != null
                && OrgCodeStore.getAll().contains("H002"));
        FriendsBaseInfoBean friend = DataManager.getInstance().getFriendsDB().getFriend("doc002");
        assertEquals("1", friend.getFriendType());
        assertEquals("示例第一医院", friend.getOrgName());
        assertEquals("影像科", friend.getDepartmentName());
        Group group = HospitalSession.getInstance().getGroupDB().getGroup("G50");
        assertEquals("200", group.getMaxUserCount());
        assertEquals("Private", group.getType());
        // init pushes the saved self profile to IM: the name as nickname and the department in a
        // custom field stored as UTF-8 bytes.
        assertEquals("张伟", IMHost.getProfile("doc001").getNickName());
        assertEquals("心内科", new String(IMHost.getProfile("doc001").getCustomInfo()
                .get("Tag_Profile_Custom_1400004073_depName"), StandardCharsets.UTF_8));
        // friend requests to doc001 now wait for confirmation
        ImTestSupport.login("doc003");
        // With doc003 logged in, adding doc001 posts one handler message but leaves the two not
        // friends, which shows init set doc001 to require confirmation.
        GroupManager.addFriend("doc001", "你好");
        await(() -> handled.size() == 1);
        assertFalse(IMHost.areFriends("doc003", "doc001"));
    }

    @Test
    public void groupsAreCreatedStoredNamedAndLeft() throws Exception {
        // The handler reports the new group with what 105 and its id under "groupId"; the group is
        // then in the local group DB under the given name, and doc002 is a member on the IM host.
        GroupManager.createPrivateGroup("病例讨论", new HashSet<>(Collections.singleton("doc002")));
        await(() -> handled.size() == 1);
        assertEquals(105, handled.get(0).what);
        String gid = handled.get(0).getData().getString("groupId");
        assertEquals("病例讨论", HospitalSession.getInstance().getGroupDB().getGroup(gid).getName());
        assertTrue(IMHost.getGroupMemberIds(gid).contains("doc002"));

        String[] created = new String[2];
        GroupManager.Callback cb = new GroupManager.Callback() {
            @Override
            public void onSuccess(String gId) {
                created[0] = gId;
            }

            @Override
            public void onError(int i, String s) {
                created[1] = s;
            }
        };
        // With an explicit id the group keeps that id, the handler gets 109 and the callback gets
        // the id; a second call with the same id fails through onError, filling created[1].
        GroupManager.createPrivateGroupWithCallback("$consultation$7", "会诊", Collections.singleton("doc002"), cb);
        await(() -> handled.size() == 2);
        assertEquals(109, handled.get(1).what);
        assertEquals("$consultation$7", created[0]);
        GroupManager.createPrivateGroupWithCallback("$consultation$7", "会诊", Collections.singleton("doc002"), cb);
        await(() -> created[1] != null);

        // The owner's name card is expected to equal the name of the doc001 friend returned by
        // ImTestSupport.friend, while doc002's card comes from the OrgFriendBean's name in the
        // chosen map.
        FriendsBaseInfoBean self = ImTestSupport.friend("doc001", "张伟", "0");
        OrgFriendBean member = new OrgFriendBean();
        member.setUserId("doc002");
        member.setName("李娜医生");
        HashMap<String, Object> chosen = new LinkedHashMap<>();
        chosen.put("doc002", member);
        GroupManager.updateGroupNameCards(gid, chosen);
        List<TIMGroupMemberInfo> members = new ArrayList<>();
        GroupManager.getGroupMembers(gid, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> list) {
                members.addAll(list);
            }
        });
        // Two members are expected, the owner first and doc002 second, matching the checks on
        // indexes 0 and 1.
        await(() -> members.size() == 2);
        assertEquals(self.getName(), members.get(0).getNameCard());
        assertEquals("李娜医生", members.get(1).getNameCard());

        // Four entries of four value types go in and three records come out, so the plain string
        // value becomes no record; the third record carries the group id as its session id.
        chosen.put("host", new UserBaseInfoBean("doc001", "张伟"));
        chosen.put("expert", new ExpertBean());
        chosen.put("other", "not a member");
        List<CustomRecordMemberBean> records = GroupManager.buildRecordMembers(gid, chosen);
        assertEquals(3, records.size());
        assertEquals(gid, records.get(2).getSessionId());

        // Quitting is checked on the IM host by waiting until doc001, the logged-in user here, is
        // no longer among the group's members.
        GroupManager.quitGroupById(gid);
        await(() -> !IMHost.getGroupMemberIds(gid).contains("doc001"));
    }

    @Test
    public void friendRequestsAndNewFriendList() throws Exception {
        // With no requests yet, the list succeeds and is empty rather than failing.
        GroupManager.getNewFriendList(callback);
        await(() -> result[0] != null);
        assertTrue(((List<?>) result[0]).isEmpty());

        // doc003 wants to confirm requests
        ImTestSupport.login("doc003");
        // doc003 switches to need-confirmation and doc001 then logs back in to send the request,
        // which stays pending instead of making them friends; the handler reports it with what
        // 107.
        TIMFriendshipManager.getInstance().setAllowType(TIMFriendAllowType.TIM_FRIEND_NEED_CONFIRM, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        });
        ImTestSupport.login("doc001");
        GroupManager.addFriend("doc003", "我是张伟");
        await(() -> handled.size() == 1);
        assertEquals(107, handled.get(0).what);
        result[0] = null;
        GroupManager.getNewFriendList(callback);
        await(() -> result[0] != null);
        // The pending request appears with doc003 as identify, the greeting as content and state
        // 1.
        NewFriendBean request = (NewFriendBean) ((List<?>) result[0]).get(0);
        assertEquals("doc003", request.getIdentify());
        assertEquals("我是张伟", request.getContent());
        assertEquals(1, request.getState());

        // After logout the list answers through onFailure, and slot 0 stays null.
        TIMManager.getInstance().logout();
        result[0] = null;
        GroupManager.getNewFriendList(callback);
        await(() -> result[1] != null);
        assertNull(result[0]);
    }

    @Test
    public void senderInfoIsFetchedFromServerAndIm() throws Exception {
        // saveUserInfo stores doc003 twice: under org code H002 from the server, with type "2" and
        // a department, and with no org code from the IM profile, which carries the name; the
        // await waits for both.
        GroupManager.saveUserInfo("doc003");
        await(() -> DataManager.getInstance().getFriendsDB().findFriend("H002", "doc003") != null
                && DataManager.getInstance().getFriendsDB().findFriend(null, "doc003") != null);
        FriendsBaseInfoBean fromServer = DataManager.getInstance().getFriendsDB().findFriend("H002", "doc003");
        assertEquals("2", fromServer.getFriendType());
        assertEquals("神经外科", fromServer.getDepartmentName());
        assertEquals("王强", DataManager.getInstance().getFriendsDB().findFriend(null, "doc003").getName());

        // A "$consultation$" id is passed too; the last check shows it leaves no friend record.
        GroupManager.saveUserInfo("$consultation$9");
        // An unknown name and number fail through onFailure, while a known org and user return an
        // OrgFriendBean with its department.
        GroupManager.searchUser("nobody", "10000000000", callback);
        await(() -> result[1] != null);
        GroupManager.getOrgContactDetail("H001", "doc002", callback);
        await(() -> result[0] != null);
        assertEquals("影像科", ((OrgFriendBean) result[0]).getDeptName());
        assertNull(DataManager.getInstance().getFriendsDB().getFriend("$consultation$9"));
    }

    @Test
    public void phoneCodeAnswersSentOrTheServersMessage() throws Exception {
        // A well-formed number gets the app's success string in slot 0, while "123" gets the
        // server's format message in slot 1.
        GroupManager.getPhoneCode("13800000009", callback);
        await(() -> result[0] != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.success_send_identify), result[0]);
        GroupManager.getPhoneCode("123", callback);
        await(() -> result[1] != null);
        assertEquals("手机号格式不正确", result[1]);
    }

    @Test
    public void logoutClearClearsLocalData() throws Exception {
        ImTestSupport.friend("doc002", "李娜", "1");
        DataManager.getInstance().getUserInfoStore().saveUser(new UserBaseInfoBean("doc002", "李娜"));
        // logoutClear is checked right after it returns, with no await, so the local friend and
        // user stores are expected to be cleared synchronously.
        GroupManager.logoutClear();
        assertNull(DataManager.getInstance().getFriendsDB().getFriend("doc002"));
        assertFalse(DataManager.getInstance().getUserInfoStore().exists("doc002"));
    }
}
