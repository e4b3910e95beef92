/*
 * Connects the Tencent IM SDK, the app's REST server and the local stores for the signed-in user.
 * It creates and quits groups, pulls group and friend data from IM, and writes the results into
 * the group, friend and user databases. init starts the start-up work in a fixed order, but each
 * step finishes on its own SDK or network callback and none waits for another. Group details flow
 * from the IM group list, through batches of at most 50 ids on a background pool, into GroupDB.
 * The static callHandler, set through setCallHandler, is the shared channel by which group
 * creation and friend requests signal the screen. logoutClear wipes the files, tables and session
 * that these methods fill.
 */
package com.elviro.annetconsultation.tencent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.IMBaseActivity;
import com.elviro.annetconsultation.bean.CustomRecordMemberBean;
import com.elviro.annetconsultation.bean.ExpertBean;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.bean.NewFriendBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.db.GroupDB;
import com.elviro.annetconsultation.db.HospitalSession;
import com.elviro.annetconsultation.data.DataCache;
import com.elviro.annetconsultation.db.DataManager;
import com.elviro.annetconsultation.db.FriendsBaseInfoDB;
import com.elviro.annetconsultation.db.UserInfoStore;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.session.UserSession;
import com.elviro.annetconsultation.session.OrgCodeStore;
import com.elviro.annetconsultation.net.VolleyClient;
import com.elviro.annetconsultation.engine.HospitalManager;
import com.elviro.annetconsultation.event.model.GenericEvent;
import com.elviro.annetconsultation.util.FileUtils;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.util2.AppDirs;
import com.elviro.annetconsultation.util2.BeanCopier;
import com.elviro.annetconsultation.util2.JsonUtil;
import com.elviro.annetconsultation.util2.LogUtil;
import com.elviro.annetconsultation.util2.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendAllowType;
import com.tencent.TIMFriendFutureItem;
import com.tencent.TIMFriendFutureMeta;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMFutureFriendType;
import com.tencent.TIMGetFriendFutureListSucc;
import com.tencent.TIMGroupBaseInfo;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMPageDirectionType;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 腾讯聊天工具类
 */

public class GroupManager {
    /**
     * Written only by setCallHandler, which ignores null. saveGroupAndNotify skips signalling
     * while it is unset, and addFriend sends to it directly.
     */
    private static Handler callHandler;
    // 线程池
    private static ScheduledExecutorService groupListExecutor = new ScheduledThreadPoolExecutor(2, new BasicThreadFactory.Builder().namingPattern("getSelfGroupList-%d").daemon(true).build());
    /**
     * Both pools have two daemon threads. The list pool above splits group ids into batches, and
     * this pool writes the fetched details into the database, so neither job runs on the SDK
     * callback thread.
     */
    private static ScheduledExecutorService groupDetailExecutor = new ScheduledThreadPoolExecutor(2, new BasicThreadFactory.Builder().namingPattern("saveGroupDetailInfo-%d").daemon(true).build());
    // 线程池END

    /**
     * 保存群组详细资料
     */
    static void saveGroupDetails(final List<TIMGroupDetailInfo> groupInfos) {
        // Both the single-group and the batched detail queries reach this through
        // groupDetailExecutor, so the database write always runs on that pool.
        saveGroupInfos(groupInfos);
    }

    /**
     * A null handler is logged and rejected, so an earlier handler stays in place instead of being
     * cleared.
     */
    public static void setCallHandler(IMBaseActivity.CallHandler handler) {
        if (handler == null) {
            LogUtil.log(GroupManager.class, "callHandle为空，设置失败！！！");
        } else {
            callHandler = handler;
        }
    }

    /**
     * 获取登录用户的群组列表
     */
    private static void fetchSelfGroupList() {
        // Only this success path starts the detail loads. On error the code and text are logged
        // and no group detail is refreshed.
        TIMValueCallBack<List<TIMGroupBaseInfo>> callBack = new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
            @Override
            public void onSuccess(List<TIMGroupBaseInfo> timGroupBaseInfos) {
                handleGroupList(timGroupBaseInfos);
            }

            @Override
            public void onError(int code, String desc) {
                LogUtil.log(GroupManager.class, "getSelfGroupList ---- 错误码 = " + code + "描述 = " + desc);
            }

            public void handleGroupList(final List<TIMGroupBaseInfo> timGroupInfos) {
                // A missing or empty list stops here, before any task is queued on the pool.
                if (timGroupInfos == null || timGroupInfos.size() < 1) {
                    LogUtil.log(GroupManager.class, "getSelfGroupList ---- timGroupInfos == null || timGroupInfos.size() < 1");
                    return;
                }
                // Splitting the ids and starting the queries runs on groupListExecutor. Each query
                // then answers on its own SDK callback.
                groupListExecutor.execute(() -> {
                    if (timGroupInfos.isEmpty()) return;
                    List<String> groupIds = new LinkedList<>();
                    for (TIMGroupBaseInfo baseInfo : timGroupInfos) {
                        groupIds.add(baseInfo.getGroupId());
                    }
                    // 每次最多查询 50 个群的详细资料
                    List<String> batch = new LinkedList<>();
                    Iterator<String> iter = groupIds.iterator();
                    // size holds how many ids were still waiting when the current batch began.
                    // With 120 ids: the first 50 are sent and size becomes 70, the next 50 are
                    // sent and size becomes 20, and the last batch is sent once it holds 20. With
                    // 30 ids, the single batch is sent when it reaches 30.
                    int size = groupIds.size();
                    while (iter.hasNext()) {
                        batch.add(iter.next());
                        // Removing each id as it is taken makes groupIds.size() the count still
                        // waiting. That count is what size is reset to after a full batch.
                        iter.remove();
                        if (size > 50 && batch.size() == 50) {
                            loadGroupDetailsBatch(batch);
                            batch.clear();
                            size = groupIds.size();
                        } else if (size <= 50 && batch.size() == size) {
                            // The final batch is not cleared. By then the iterator is exhausted,
                            // so the loop ends right after this call.
                            loadGroupDetailsBatch(batch);
                        }
                    }
                });
            }
        };
        // Asks IM for every group the signed-in user belongs to. The result arrives in the
        // callback above.
        TIMGroupManager.getInstance().getGroupList(callBack);
    }

    /**
     * 查询群组详细资料
     */
    public static void loadGroupDetail(String groupId) {
        // A null or empty id is logged, and no query is made.
        if (StringUtil.isEmpty(groupId)) {
            LogUtil.log(GroupManager.class, "群组ID为空！");
            return;
        }
        // The id is added after the callback is built, just before the query is sent.
        final ArrayList<String> groupIds = new ArrayList<>();
        TIMValueCallBack<List<TIMGroupDetailInfo>> callBack = new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
            @Override
            public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {
                handleDetailList(timGroupDetailInfos);
            }

            @Override
            public void onError(int code, String desc) {
                LogUtil.log(GroupManager.class, "saveGroupDetailInfo ---- 错误码 = " + code + "描述 = " + desc);
            }

            public void handleDetailList(final List<TIMGroupDetailInfo> timGroupDetailInfos) {
                // Saving is moved onto groupDetailExecutor, so the SDK callback returns at once.
                groupDetailExecutor.execute(() -> saveGroupDetails(timGroupDetailInfos));
            }
        };
        groupIds.add(groupId);
        TIMGroupManager.getInstance().getGroupDetailInfo(groupIds, callBack);
    }

    /**
     * 查询群组详细资料
     */
    static void queryGroupDetail(String groupId, TIMValueCallBack<List<TIMGroupDetailInfo>> callBack) {
        // Unlike loadGroupDetail, the result goes to the caller's callback and nothing is saved
        // here. An empty id returns without ever calling that callback.
        if (StringUtil.isEmpty(groupId)) {
            LogUtil.log(GroupManager.class, "群组ID为空！");
            return;
        }
        final ArrayList<String> groupIds = new ArrayList<>();
        groupIds.add(groupId);
        TIMGroupManager.getInstance().getGroupDetailInfo(groupIds, callBack);
    }

    /**
     * 批量查询群组详细资料
     */
    private static void loadGroupDetailsBatch(final List<String> groupIds) {
        // A null or empty batch is logged and skipped without calling the SDK.
        if (groupIds == null || groupIds.size() < 1) {
            LogUtil.log(GroupManager.class, "saveGroupDetailInfo ---- mGroupList == null || mGroupList.size() < 1");
            return;
        }

        // Follows the same success path as loadGroupDetail: each answered batch is saved on
        // groupDetailExecutor. A failed batch is only logged and does not affect other batches.
        TIMValueCallBack<List<TIMGroupDetailInfo>> callBack = new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
            @Override
            public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {
                handleDetailList(timGroupDetailInfos);
            }

            @Override
            public void onError(int code, String desc) {
                LogUtil.log(GroupManager.class, " saveGroupDetailInfo ---- 错误码 = " + code + "描述 = " + desc);
            }

            public void handleDetailList(final List<TIMGroupDetailInfo> timGroupDetailInfos) {
                groupDetailExecutor.execute(() -> saveGroupDetails(timGroupDetailInfos));
            }
        };

        TIMGroupManager.getInstance().getGroupDetailInfo(groupIds, callBack);
    }

    /**
     * 把群组信息保存到本地
     */
    private static void saveGroupInfos(List<TIMGroupDetailInfo> groupInfos) {
        // Numeric SDK values (creation time, member limit and member count) become strings by
        // concatenation. For example, a member count of 8 is stored as "8".
        List<Group> groups = new ArrayList<>();
        for (TIMGroupDetailInfo detailInfo : groupInfos) {
            String groupId = detailInfo.getGroupId();
            String createTimeNum = detailInfo.getCreateTime() + "";
            String groupIntro = detailInfo.getGroupIntroduction();
            String groupMaxUserCount = detailInfo.getMaxMemberNum() + "";
            String groupName = detailInfo.getGroupName();
            String groupOwner = detailInfo.getGroupOwner();
            String groupType = detailInfo.getGroupType();
            String userCount = detailInfo.getMemberNum() + "";

            Group group = new Group(groupId, createTimeNum, groupIntro, groupMaxUserCount, groupName, groupOwner, groupType, userCount);
            groups.add(group);
        }

        // All Group objects are built first. If the hospital session or its GroupDB is missing,
        // the whole list is dropped after a log line.
        HospitalSession hospitalSession = HospitalSession.getInstance();
        if (hospitalSession == null) {
            LogUtil.log(GroupManager.class, "saveGroupInfos ---- manager == null");
            return;
        }

        GroupDB groupDB = hospitalSession.getGroupDB();
        if (groupDB == null) {
            LogUtil.log(GroupManager.class, "saveGroupInfos ---- groupDB == null");
            return;
        }

        groupDB.saveGroups(groups);
    }

    /**
     * 生成群ID，并保存群聊信息
     */
    public static void createPrivateGroup(final String groupName, Set<String> userIds) {
        // The IM server chooses the group id here. The id arrives in onSuccess and is saved
        // together with the name the caller supplied.
        String groupType = "Private";//创建私有群
        ArrayList<String> userIdArrayList = new ArrayList<>(userIds);
        TIMGroupManager.getInstance().createGroup(groupType, userIdArrayList, groupName, new TIMValueCallBack<String>() {

            @Override
            public void onSuccess(String gId) {
                handleGroupId(gId);
            }

            @Override
            public void onError(int code, String desc) {
                // On failure nothing is saved and the caller is not told; only the log records it.
                LogUtil.log(GroupManager.class, "createGroup错误码 = " + code + "描述 = " + desc);
            }

            public void handleGroupId(String gId) {
                // 保存群信息到数据库，通知更新界面
                saveGroupAndNotify(gId, groupName);
            }
        });
    }

    /**
     * Asks IM to create a Private group under the caller's chosen groupId. The outcome is reported
     * to callback once: onSuccess with the id, or onError with the SDK code and description.
     */
    public static void createPrivateGroupWithCallback(String groupId, final String groupName, Set<String> userIds, final Callback callback) {
        String groupType = "Private";//创建私有群
        ArrayList<String> userIdArrayList = new ArrayList<>(userIds);
        TIMGroupManager.getInstance().createGroup(groupType, userIdArrayList, groupName, groupId, new TIMValueCallBack<String>() {

            @Override
            public void onSuccess(String gId) {
                handleGroupId(gId);
            }

            @Override
            public void onError(int code, String desc) {
                LogUtil.log(GroupManager.class, "createGroup错误码 = " + code + "描述 = " + desc);
                callback.onError(code, desc);
            }

            public void handleGroupId(String gId) {
                LogUtil.log(GroupManager.class, "群组Id = " + gId);
                // The caller hears of success before the group is saved locally and before the
                // handler message is sent.
                callback.onSuccess(gId);

                // 保存群信息到数据库，通知更新界面
                saveGroupAndNotify(gId, groupName);
            }
        });
    }

    // 获取本人头像
    static String getSelfFaceUrl() {
        // Reads the signed-in user from the user store by session id. An empty head-icon URL is
        // returned as an empty string.
        String faceUrl = DataManager.getInstance().getUserInfoStore().getUser(UserSession.getUserId()).getHeadIconUrl();
        if (StringUtil.isEmpty(faceUrl)) {
            LogUtil.log(GroupManager.class, "getSelfFaceUrl ---- StringUtil.StringisEmpty(headIconUrl)");
            faceUrl = "";
        }
        return faceUrl;
    }

    /**
     * The five steps are started in this order, but each completes on its own SDK or server
     * callback. Nothing here waits for one step before starting the next.
     */
    static void init() {
        // 同步通讯录
        syncContacts();
        // 群组信息
        fetchSelfGroupList();
        // 更新本人的昵称等IM个人信息
        updateSelfIMInfo();
        // 添加好友的时候需要确认
        setFriendAllowType(TIMFriendAllowType.TIM_FRIEND_NEED_CONFIRM);
        // 获取机构列表
        loadOrgList();
    }

    private static void loadOrgList() {
        // Runs when the server answers with the user's organisation accounts. It registers every
        // org code and keeps or replaces the selected hospital.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                List<NewHospitalBean> hospitalList = (List<NewHospitalBean>) result;
                if (hospitalList == null || hospitalList.size() < 1) {
                    LogUtil.log(GroupManager.class, "getOrgList ---- getAllDataAccountSuccess ---- hospitalList == null || hospitalList.size() < 1");
                } else {
                    // 没有选中的医院，或选中的医院已不在用户名下时，自动选择医院
                    NewHospitalBean selected = DataCache.getInstance().getHospitalCache().getSelectedHospital();
                    // held turns true once any org code in the list matches the selected hospital.
                    // Example: with list [A, B] and B selected, B stays selected; with C or
                    // nothing selected, A (the first entry) becomes the selection.
                    boolean held = false;
                    for (NewHospitalBean hospital : hospitalList) {
                        String orgCode = hospital.getOrgCode();
                        // Every org code in the list is recorded in OrgCodeStore, whether or not
                        // it matches the selection.
                        OrgCodeStore.add(orgCode);
                        // selected is checked for null before its code is read, so having no
                        // selection simply leaves held false.
                        held |= selected != null && orgCode.equals(selected.getOrgCode());
                    }
                    if (!held) {
                        DataCache.getInstance().getHospitalCache().setSelectedHospital(hospitalList.get(0));
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure the current hospital selection and OrgCodeStore stay unchanged.
                LogUtil.log(GroupManager.class, "getOrgList ---- getAllDataAccountFail ---- " + msg);
            }
        };
        HospitalManager.getInstance().fetchAllDataAccount(UserSession.getUserId(), callback);
    }

    // 退出群聊
    public static void quitGroupById(final String groupId) {
        // The outcome of leaving the group is only logged. No local group record is removed here.
        TIMCallBack callBack = new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogUtil.log(GroupManager.class, "deleteGroupById----错误码：" + code + "错误描述：" + desc);
            }

            @Override
            public void onSuccess() {
                LogUtil.log(GroupManager.class, groupId + "----退出群组成功!");
            }
        };
        TIMGroupManager.getInstance().quitGroup(groupId, callBack);
    }

    // 保存发送信息的用户的信息
    static void saveSenderInfo(TIMMessage msg) {
        // A missing message, conversation or peer id ends the call with a log line. Otherwise the
        // peer id is passed on as the user id to look up.
        if (msg == null) {
            LogUtil.log(GroupManager.class, "saveUserInfo ---- msg == null");
            return;
        }

        TIMConversation conversation = msg.getConversation();
        if (conversation == null) {
            LogUtil.log(GroupManager.class, "saveUserInfo ---- conversation == null");
            return;
        }

        String peer = conversation.getPeer();
        if (StringUtil.isEmpty(peer)) {
            LogUtil.log(GroupManager.class, "saveUserInfo ---- StringUtil.StringisEmpty(peer)");
            return;
        }
        // 保存用户信息
        saveUserInfo(peer);
    }

    // 保存用户信息
    static void saveUserInfo(final String userId) {
        // Returns early for: empty ids, the signed-in user, the fixed system and push sender ids,
        // anyone already in the user store, and ids with the group or discussion prefixes below.
        // Only other single users reach the lookups.
        if (StringUtil.isEmpty(userId)) return;
        if (UserSession.getUserId().equals(userId)) return;//自己就不用保存
        if ("@TIM#SYSTEM".equals(userId)) return;//是系统消息就不用保存
        if ("ANNETPUSH".equals(userId)) return;//是ANNETPUSH消息就不用保存
        if ("ANNETSYSTEM".equals(userId)) return;//是ANNETSYSTEM消息就不用保存
        // This check looks in the user store. The check after it looks in the friends table, and
        // an id found in neither goes on to be fetched.
        if (DataManager.getInstance().getUserInfoStore().exists(userId)) return;//本地存在就不用保存
        if (userId.startsWith("$consultation$")) return;//是多人会诊消息
        if (userId.startsWith("@TGS#")) return;//是多人消息
        if (userId.startsWith("$RecordDiscussion$")) return;//是多人病历讨论消息
        if (userId.startsWith("$transconsultation$")) return;//是多人转诊消息
        if (userId.startsWith("TransConsultation")) return;//是多人消息
        if (userId.startsWith("ANNETMONITOR")) return;

        // 保存发送人的信息到本地
        FriendsBaseInfoBean localInfo = DataManager.getInstance().getFriendsDB().getFriend(userId);
        // A friend row with no user id counts as missing.
        if (localInfo == null || StringUtil.isEmpty(localInfo.getUserId())) {
            // The same id fills both the userId and phone search fields. The server lookup and the
            // IM profile lookup start together, and each saves its own result into the friends
            // table with friend type "2", in whichever order they answer.
            searchUser(userId, userId, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    UserBaseInfoBean user = (UserBaseInfoBean) result;
                    if (user == null) {
                        LogUtil.log(GroupManager.class, "searchUserById ---- user == null");
                        return;
                    }

                    DataManager dataManager = DataManager.getInstance();
                    if (dataManager == null) {
                        LogUtil.log(GroupManager.class, "searchUserById ---- managerAccount == null");
                        return;
                    }

                    FriendsBaseInfoDB friendsBaseInfoDB = dataManager.getFriendsDB();
                    if (friendsBaseInfoDB == null) {
                        LogUtil.log(GroupManager.class, "searchUserById ---- friendsBaseInfoDB == null");
                        return;
                    }

                    friendsBaseInfoDB.saveFriend(toFriendBean(user));
                }

                @Override
                public void onFailure(String msg) {
                    // On failure the localized not-exists text is logged with the id, and nothing
                    // is saved.
                    LogUtil.log(GroupManager.class, StringUtil.getString(R.string.account_not_exist) + "----" + userId);
                }
            });

            getUserProfile(userId, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                    handleProfiles(timUserProfiles);
                }

                @Override
                public void onError(int code, String desc) {
                    LogUtil.log(TencentHelper.class, "judgeUserIsFriend----Sender：" + userId + "----错误码 = " + code + "描述 = " + desc);
                }

                public void handleProfiles(List<TIMUserProfile> timUserProfiles) {
                    // A null or empty mapped list is logged and nothing is written.
                    List<FriendsBaseInfoBean> friends = toFriendBeans(timUserProfiles);
                    if (friends == null || friends.size() < 1) {
                        LogUtil.log(GroupManager.class, "getUserById ---- friends == null || friends.size() < 1");
                        return;
                    }

                    DataManager dataManager = DataManager.getInstance();
                    if (dataManager == null) {
                        LogUtil.log(GroupManager.class, "getUserById ---- managerAccount == null");
                        return;
                    }

                    FriendsBaseInfoDB friendsBaseInfoDB = dataManager.getFriendsDB();
                    if (friendsBaseInfoDB == null) {
                        LogUtil.log(GroupManager.class, "getUserById ---- friendsBaseInfoDB == null");
                        return;
                    }
                    friendsBaseInfoDB.saveFriends(friends);
                }
            });
        }
    }

    /**
     * Fills the friend bean from the user bean's properties through BeanCopier. It then marks the
     * row with friend type "2", the same type toFriendBeans uses.
     */
    private static FriendsBaseInfoBean toFriendBean(UserBaseInfoBean user) {
        FriendsBaseInfoBean friend = new FriendsBaseInfoBean();
        BeanCopier.copy(friend, user);
        friend.setFriendType("2");
        return friend;
    }

    /**
     * Maps IM profiles to friend rows. The nickname fills both name and nickname, the profile
     * remark becomes the signature, and every row gets friend type "2". An empty list gives an
     * empty result.
     */
    private static List<FriendsBaseInfoBean> toFriendBeans(List<TIMUserProfile> profiles) {
        List<FriendsBaseInfoBean> friends = new ArrayList<>();
        for (TIMUserProfile profile : profiles) {
            FriendsBaseInfoBean friend = new FriendsBaseInfoBean();
            friend.setNickName(profile.getNickName());
            friend.setName(profile.getNickName());
            friend.setHeadIconUrl(profile.getFaceUrl());
            friend.setUserId(profile.getIdentifier());
            friend.setSignature(profile.getRemark());
            friend.setFriendType("2");
            friends.add(friend);
        }
        return friends;
    }

    /**
     * An id that contains (not only starts with) the group or consultation markers opens a Group
     * conversation. Any other non-empty id opens a one-to-one C2C conversation, and an empty id
     * returns null.
     */
    static TIMConversation getConversationById(String id) {
        if (StringUtil.isEmpty(id)) {
            LogUtil.log(GroupManager.class, "getConversationById----sessionId 为空");
            return null;
        }
        TIMConversation conversation;
        if (id.contains("@TGS#") || id.contains("$consultation$") || id.contains("$transconsultation$") || id.contains("$RecordDiscussion$")) {
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, id);
        } else {
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, id);
        }
        return conversation;
    }

    /**
     * Sets the signed-in user's own name card first, using their friends-table row found by
     * session org code and user id. It then sets one card for each OrgFriendBean member; members
     * of other types get no card.
     */
    public static void updateGroupNameCards(String groupId, HashMap<String, Object> members) {
        DataManager dataManager = DataManager.getInstance();
        FriendsBaseInfoBean user = dataManager.getFriendsDB().findFriend(UserSession.getOrgCode(), UserSession.getUserId());
        updateGroupNameCard(groupId, UserSession.getUserId(), user.getName());
        for (Map.Entry<String, Object> entry : members.entrySet()) {
            Object member = entry.getValue();
            if (member instanceof OrgFriendBean) {
                OrgFriendBean orgFriend = (OrgFriendBean) member;
                updateGroupNameCard(groupId, orgFriend.getUserId(), orgFriend.getName());
            }
        }
    }

    /**
     * Each name-card change is a separate SDK call whose result is only logged.
     */
    private static void updateGroupNameCard(final String groupId, final String userId, final String nameCard) {
        TIMGroupManager.getInstance().modifyGroupMemberInfoSetNameCard(groupId, userId, nameCard, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogUtil.log(GroupManager.class, "updateGroupNameCard ---- 错误码 = " + code + "描述 = " + desc);
            }

            @Override
            public void onSuccess() {
                LogUtil.log(GroupManager.class, "设置群名片成功：" + "----群Id：" + groupId + "----userId：" + userId + "----nameCard：" + nameCard);
            }
        });
    }

    /**
     * Always creates a Private group with the requested id and hands the SDK result straight to
     * callBack. Nothing is saved locally and no handler message is sent.
     */
    public static void createGroup(String groupId, String groupName, Set<String> userIds, TIMValueCallBack<String> callBack) {
        ArrayList<String> userIdArrayList = new ArrayList<>(userIds);
        TIMGroupManager.getInstance().createGroup("Private", userIdArrayList, groupName, groupId, callBack);
    }

    /**
     * Builds one record member for each value of a supported type (OrgFriendBean, UserBaseInfoBean
     * or ExpertBean), stamping each with gId as its session id. Keys are ignored, other value
     * types are skipped, and the output follows HashMap iteration order.
     */
    public static List<CustomRecordMemberBean> buildRecordMembers(String gId, HashMap<String, Object> members) {
        List<CustomRecordMemberBean> result = new ArrayList<>();
        for (Map.Entry<String, Object> entry : members.entrySet()) {
            Object member = entry.getValue();
            CustomRecordMemberBean recordMemberBean = null;
            if (member instanceof OrgFriendBean) {
                OrgFriendBean friend = (OrgFriendBean) member;
                recordMemberBean = CustomRecordMemberBean.parseBean(friend);
            } else if (member instanceof UserBaseInfoBean) {
                UserBaseInfoBean host = (UserBaseInfoBean) member;
                recordMemberBean = CustomRecordMemberBean.parseBean(host);
            } else if (member instanceof ExpertBean) {
                ExpertBean expert = (ExpertBean) member;
                recordMemberBean = CustomRecordMemberBean.parseBean(expert);
            }
            if (recordMemberBean != null) {
                recordMemberBean.setSessionId(gId);
                result.add(recordMemberBean);
            }
        }
        return result;
    }

    /**
     * 搜索用户
     */
    public static void searchUser(String userId, String phone, final ResultCallback callback) {
        // Posts userId and phone to the server's searchUser endpoint. Success needs both code "OK"
        // and message "success"; any other reply calls onFailure with the server's message. A
        // transport error is only logged, and the callback is not invoked.
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("phone", phone);
        VolleyClient.getInstance().postMap(ServerConfig.apiBaseUrl + "/users/searchUser",
                response -> {
                    LogUtil.log(response.toString());
                    Type type = new TypeToken<ResponseMessage<UserBaseInfoBean>>() {
                    }.getType();
                    ResponseMessage<UserBaseInfoBean> responseMessage = JsonUtil.fromJson(response, type);
                    if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                        callback.onSuccess(responseMessage.getData());
                    } else {
                        callback.onFailure(responseMessage.getMessage());
                    }
                },
                error -> LogUtil.log(GroupManager.class, error),
                params);
    }

    /**
     * 获取聊天对象信息
     */
    public static void getOrgContactDetail(final String orgCode, String userId, final ResultCallback callback) {
        // Uses the same reply rules as searchUser but asks for one contact within the given
        // organisation. Its data is parsed as an OrgFriendBean.
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("orgCode", orgCode);
        VolleyClient.getInstance().postMap(ServerConfig.apiBaseUrl + "/users/getOrgCodeContactDetail",
                response -> {
                    LogUtil.log(response.toString());
                    Type type = new TypeToken<ResponseMessage<OrgFriendBean>>() {
                    }.getType();
                    ResponseMessage<OrgFriendBean> responseMessage = JsonUtil.fromJson(response, type);
                    if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                        callback.onSuccess(responseMessage.getData());
                    } else {
                        callback.onFailure(responseMessage.getMessage());
                    }
                },
                error -> LogUtil.log(GroupManager.class, error),
                params);
    }

    public static void getGroupMembers(final String groupId, final TIMValueCallBack<List<TIMGroupMemberInfo>> callBack) {
        // If the group id is missing or the callback is null, the call returns after logging, so
        // callBack is never answered.
        if (StringUtil.isEmpty(groupId) || callBack == null) {
            LogUtil.log(GroupManager.class, "StringUtil.StringisEmpty(groupId) || callBack == null");
            return;
        }
        TIMGroupManager.getInstance().getGroupMembers(groupId, callBack);
    }

    /**
     * 根据手机号获取验证码
     *
     * @param phone 手机号
     */
    public static void getPhoneCode(final String phone, final ResultCallback callback) {
        // An empty phone number returns without calling the callback.
        if (StringUtil.isEmpty(phone)) {
            LogUtil.log(GroupManager.class, "getPhoneCode ---- 手机号为空！");
            return;
        }
        // The phone number travels in the URL path, and the POST body is empty.
        final String url = ServerConfig.apiBaseUrl + "/users/getPhoneCode/" + phone;
        VolleyClient.getInstance().postEmpty(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.log(GroupManager.class, response.toString());
                        Type type = new TypeToken<ResponseMessage<Object>>() {
                        }.getType();
                        ResponseMessage<Object> responseMessage = JsonUtil.fromJson(response, type);
                        // Success passes a localized confirmation text rather than server data.
                        // Unlike searchUser, a network error below also reaches onFailure, with a
                        // fixed message.
                        if (responseMessage.getCode().equals("OK") && responseMessage.getMessage().equals("success")) {
                            callback.onSuccess(StringUtil.getString(R.string.success_send_identify));
                        } else {
                            callback.onFailure(responseMessage.getMessage());
                            LogUtil.log(GroupManager.class, responseMessage.getMessage() + " ---- " + phone);
                        }
                    }
                },
                error -> {
                    LogUtil.log(GroupManager.class, error + " ---- " + phone);
                    callback.onFailure("获取验证码失败");
                });
    }

    protected static void saveGroupAndNotify(String gId, String groupName) {
        // The saved group row holds only the id and name. With no hospital session nothing is
        // saved or sent. With a session, the handler message is sent only if callHandler is set.
        final Group group = new Group(gId, groupName);
        HospitalSession hospitalSession = HospitalSession.getInstance();
        if (hospitalSession != null) {
            hospitalSession.getGroupDB().saveGroup(group);
            // 通知界面刷新
            if (callHandler != null) {
                Message message = callHandler.obtainMessage();
                message.what = 105;
                // what stays 105 unless the id starts with the transfer-consultation or
                // consultation prefix, or the name starts with the consultation prefix; any of
                // these switches it to 109. Example: gId "$consultation$x" gives 109, while
                // "@TGS#x" named "Ward" keeps 105.
                if (gId.startsWith("$transconsultation$") || groupName.startsWith("$consultation$") || gId.startsWith("$consultation$")) {
                    message.what = 109;
                }
                // The receiver gets both the group id and the name in the message data.
                Bundle bundle = new Bundle();
                bundle.putString("groupId", gId);
                bundle.putString("groupName", groupName);
                message.setData(bundle);
                callHandler.sendMessage(message);
            }
        }
    }

    /**
     * Result channel for createPrivateGroupWithCallback. Each creation attempt calls exactly one
     * of its methods.
     */
    public interface Callback {
        void onSuccess(String gId);

        void onError(int code, String desc);
    }

    public static void getNewFriendList(final ResultCallback callback) {
        // Requests one page of up to 20 future-friend entries, starting at sequence 0 and paging
        // downward.
        TIMFriendFutureMeta meta = new TIMFriendFutureMeta();
        meta.setReqNum(20);
        meta.setPendencySeq(0);
        meta.setDirectionType(TIMPageDirectionType.TIM_PAGE_DIRECTION_DOWN_TYPE);
        // Both flag arguments OR together the same four bits (1, 2, 4 and 8), so each equals 15.
        // The null argument is passed through to the SDK as is.
        TIMFriendshipManager.getInstance().getFutureFriends(2L | (0L | 1L | 4L | 8L),
                4L | (8L | 0L | 1L | 2L),
                null,
                meta,
                new TIMValueCallBack<TIMGetFriendFutureListSucc>() {
                    @Override
                    public void onError(int code, String desc) {
                        LogUtil.log("错误码 = " + code + "描述 = " + desc);
                        // The caller receives the code and description joined with no separator.
                        // For example, code 1 with "fail" gives "1fail".
                        callback.onFailure(code + desc);
                    }

                    @Override
                    public void onSuccess(TIMGetFriendFutureListSucc timGetFriendFutureListSucc) {
                        handleFutureFriends(timGetFriendFutureListSucc);
                    }

                    public void handleFutureFriends(TIMGetFriendFutureListSucc succ) {
                        List<TIMFriendFutureItem> items = succ.getItems();

                        List<NewFriendBean> result = new ArrayList<>();
                        for (TIMFriendFutureItem item : items) {
                            NewFriendBean friend = new NewFriendBean();

                            friend.setIdentify(item.getIdentifier());
                            friend.setContent(item.getAddWording());
                            friend.setName(item.getProfile().getNickName());
                            friend.setFaceUrl(item.getProfile().getFaceUrl());

                            // State 1 marks requests this user sent, 2 marks requests received,
                            // and 3 marks decided entries. Any other type keeps the bean's default
                            // state.
                            if (item.getType() == TIMFutureFriendType.TIM_FUTURE_FRIEND_PENDENCY_OUT_TYPE) {
                                friend.setState(1);
                            } else if (item.getType() == TIMFutureFriendType.TIM_FUTURE_FRIEND_PENDENCY_IN_TYPE) {
                                friend.setState(2);
                            } else if (item.getType() == TIMFutureFriendType.TIM_FUTURE_FRIEND_DECIDE_TYPE) {
                                friend.setState(3);
                            }

                            result.add(friend);
                        }

                        // The whole page is handed over as one list, which may be empty.
                        callback.onSuccess(result);
                    }
                });
    }

    /**
     * The remark also serves as the add-request wording. Any successful SDK completion sends
     * message 107 to callHandler without inspecting the per-friend results, while an error is only
     * logged.
     */
    public static void addFriend(String identifier, String friendRemark) {
        List<TIMAddFriendRequest> friendshipItems = new ArrayList<TIMAddFriendRequest>();
        TIMAddFriendRequest req = new TIMAddFriendRequest();
        req.setIdentifier(identifier);
        req.setRemark(friendRemark);
        req.setAddWording(friendRemark);
        friendshipItems.add(req);
        TIMFriendshipManager.getInstance().addFriend(friendshipItems, new TIMValueCallBack<List<TIMFriendResult>>() {

            @Override
            public void onSuccess(List<TIMFriendResult> result) {
                handleAddResult(result);
            }

            @Override
            public void onError(int code, String desc) {
                LogUtil.log(GroupManager.class, "addFriend ---- 错误码 = " + code + "描述 = " + desc);
            }

            public void handleAddResult(List<TIMFriendResult> result) {
                callHandler.sendEmptyMessage(107);
            }
        });
    }

    /**
     * 同步通讯录（获取好友的用户资料，更新到本地数据库）
     */
    public static void syncContacts() {
        // users is created per call and filled inside the callback, so each sync saves only the
        // profiles it received.
        final List<UserBaseInfoBean> users = new ArrayList<>();
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                handleFriendProfiles(timUserProfiles);
            }

            @Override
            public void onError(int code, String desc) {
                LogUtil.log(GroupManager.class, "getContacts ---- 错误码：" + code + "错误描述：" + desc);
            }

            public void handleFriendProfiles(List<TIMUserProfile> timUserProfiles) {
                for (TIMUserProfile timUserProfile : timUserProfiles) {
                    UserBaseInfoBean user = new UserBaseInfoBean();
                    user.setName(timUserProfile.getNickName());
                    user.setNickName(timUserProfile.getNickName());
                    user.setHeadIconUrl(timUserProfile.getFaceUrl());
                    user.setUserId(timUserProfile.getIdentifier());
                    user.setSignature(timUserProfile.getRemark());

                    // When present, the two custom profile fields are decoded as UTF-8. A missing
                    // key leaves the org or department name unset.
                    Map<String, byte[]> customInfo = timUserProfile.getCustomInfo();
                    if (customInfo.size() >= 1) {
                        byte[] orgNameBytes = customInfo.get("Tag_Profile_Custom_1400004073_orgName");
                        byte[] depNameBytes = customInfo.get("Tag_Profile_Custom_1400004073_depName");
                        try {
                            if (orgNameBytes != null) {
                                user.setOrgName(new String(orgNameBytes, "UTF-8"));
                            }
                            if (depNameBytes != null) {
                                user.setDepartmentName(new String(depNameBytes, "UTF-8"));
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // The signed-in user's own profile, if it appears in the friend list, is left
                    // out of the saved rows.
                    if (!UserSession.getUserId().equals(timUserProfile.getIdentifier())) {
                        users.add(user);
                    }
                }

                DataManager dataManager = DataManager.getInstance();

                FriendsBaseInfoDB friendsBaseInfoDB = dataManager.getFriendsDB();
                UserInfoStore userInfoStore = dataManager.getUserInfoStore();

                // Every kept profile is written twice: as a friend row of type "1" and as a user
                // row. A GenericEvent with code 2 is posted after both writes.
                friendsBaseInfoDB.saveFriends(toFriendBeansFromUsers(users));
                userInfoStore.saveUsers(users);
                EventBus.getDefault().post(new GenericEvent(2));
            }
        });
    }

    /**
     * Copies each user field by field into a friend row of type "1". Fields the IM profile never
     * sets, such as phone or city, carry over whatever the user bean holds.
     */
    private static List<FriendsBaseInfoBean> toFriendBeansFromUsers(List<UserBaseInfoBean> users) {
        List<FriendsBaseInfoBean> friendList = new ArrayList<>();
        for (UserBaseInfoBean user : users) {
            FriendsBaseInfoBean friend = new FriendsBaseInfoBean();
            friend.setFriendType("1");
            friend.setBirthday(user.getBirthday());
            friend.setCity(user.getCity());
            friend.setDepartmentName(user.getDepartmentName());
            friend.setEmail(user.getEmail());
            friend.setExpert(user.getExpert());
            friend.setGender(user.getGender());
            friend.setGoodAt(user.getGoodAt());
            friend.setHeadIconUrl(user.getHeadIconUrl());
            friend.setName(user.getName());
            friend.setNickName(user.getNickName());
            friend.setOpenId(user.getOpenId());
            friend.setOrgCode(user.getOrgCode());
            friend.setOrgName(user.getOrgName());
            friend.setPhone(user.getPhone());
            friend.setRole(user.getRole());
            friend.setSignature(user.getSignature());
            friend.setUserId(user.getUserId());
            friendList.add(friend);
        }
        return friendList;
    }

    /**
     * 更新自己的个人信息
     */
    public static void updateSelfIMInfo() {
        final UserInfoStore userInfoStore = DataManager.getInstance().getUserInfoStore();

        String userId = UserSession.getUserId();
        UserBaseInfoBean myInfo = userInfoStore.getUser(userId);
        // With no stored profile for the session user, nothing changes locally or on IM.
        if (myInfo == null) return;

        // The display name is replaced by the computed sort name and saved locally before any IM
        // call. The local change therefore stays even if the IM updates fail.
        GroupManager.fillSortName(myInfo);
        String sortName = myInfo.getSortName();
        myInfo.setName(sortName);
        userInfoStore.saveUser(myInfo);

        TIMCallBack callBack = new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogUtil.log(GroupManager.class, "updateSelfIMInfo ---- 错误码 = " + code + "描述 = " + desc);
            }

            @Override
            public void onSuccess() {
            }
        };

        // 设置用户昵称
        TIMFriendshipManager.getInstance().setNickName(sortName, callBack);

        // Org and department names are written to the same custom keys that syncContacts reads.
        // getBytes() uses the platform default charset, which is UTF-8 on Android and matches that
        // decoding. Empty values are not sent, so any earlier IM value remains.
        String orgName = myInfo.getOrgName();
        if (!StringUtil.isEmpty(orgName)) {
            TIMFriendshipManager.getInstance().setCustomInfo("Tag_Profile_Custom_1400004073_orgName", orgName.getBytes(), callBack);
        }
        String departmentName = myInfo.getDepartmentName();
        if (!StringUtil.isEmpty(departmentName)) {
            TIMFriendshipManager.getInstance().setCustomInfo("Tag_Profile_Custom_1400004073_depName", departmentName.getBytes(), callBack);
        }
    }

    /**
     * Chooses a sort name from trimmed fields: a real name wins, but an empty name, or one equal
     * to the user id, falls back to the phone and then to the user id. Examples: name "Ward 3"
     * gives "Ward 3"; name "u7" with user id "u7" and phone "555" gives "555"; empty name and
     * phone with id "u7" gives "u7".
     */
    public static void fillSortName(UserBaseInfoBean user) {
        final String name = StringUtils.trimToEmpty(user.getName());
        final String phone = StringUtils.trimToEmpty(user.getPhone());
        final String userId = StringUtils.trimToEmpty(user.getUserId());
        if (StringUtil.isEmpty(name)) {
            if (StringUtil.isEmpty(phone)) {
                user.setSortName(userId);
            } else {
                user.setSortName(phone);
            }
        } else if (name.equals(userId)) {
            if (StringUtil.isEmpty(phone)) {
                user.setSortName(userId);
            } else {
                user.setSortName(phone);
            }
        } else {
            user.setSortName(name);
        }
    }

    /**
     * Wraps a single id in a list for the batch profile call. The result goes straight to
     * callBack.
     */
    public static void getUserProfile(String userId, TIMValueCallBack<List<TIMUserProfile>> callBack) {
        List<String> userIds = new ArrayList<>();
        userIds.add(userId);
        TIMFriendshipManager.getInstance().getUsersProfile(userIds, callBack);//获取用户详细资料
    }

    // 设置好友验证方式
    private static void setFriendAllowType(TIMFriendAllowType allowType) {
        // The result is only logged. The local code does not track which allow type is in effect.
        TIMFriendshipManager.getInstance().setAllowType(allowType, new TIMCallBack() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
                LogUtil.log(GroupManager.class, "setAllowType错误码 = " + code + "描述 = " + desc);
            }
        });
    }

    /**
     * File deletion errors are caught, so the database, group-chat and session clearing still run.
     * The stored patient entry in the "patientBean" preferences is removed last.
     */
    public static void logoutClear() {
        try {
            FileUtils.deleteRecursively(AppDirs.getPatientHomeDir().toString());
            FileUtils.deleteRecursively(AppDirs.getPatientDataDir().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        DataManager.getInstance().getUserInfoStore().clear();//清空用户列表
        DataManager.getInstance().getFriendsDB().clear();//清空朋友列表
        DataManager.getInstance().getMessageDB().clear();//清空消息表
        HospitalSession.getInstance().getGroupChatDB().clear();//清空群聊
        UserSession.clear();
        //删除当前病人数据
        CCPApplication.getInstance().getSharedPreferences("patientBean", Context.MODE_PRIVATE).edit().remove("patientBean").apply();
    }

    /**
     * Each organisation member becomes a friend row of type "0". The name fills both name and
     * nickname, goodAt becomes the signature, and the orgName argument is set on every row.
     */
    public static List<FriendsBaseInfoBean> convertOrgFriends(List<OrgFriendBean> orgFriends, String orgName) {
        List<FriendsBaseInfoBean> friends = new ArrayList<>();
        for (OrgFriendBean orgFriend : orgFriends) {
            FriendsBaseInfoBean friend = new FriendsBaseInfoBean();
            friend.setUserId(orgFriend.getUserId());
            friend.setHeadIconUrl(orgFriend.getHeadIconUrl());
            friend.setName(orgFriend.getName());
            friend.setNickName(orgFriend.getName());
            friend.setSignature(orgFriend.getGoodAt());
            friend.setOrgCode(orgFriend.getOrgCode());
            friend.setDepartmentName(orgFriend.getDeptName());
            friend.setOrgName(orgName);
            friend.setFriendType("0");
            friends.add(friend);
        }
        return friends;
    }
}
