/*
 * Builds the contacts tab as an always-expanded grouped list. A fixed "♥" group comes first,
 * followed by the FriendManager's friends grouped by sort letter. refreshContacts rebuilds the
 * shared groupMap and pushes it into the adapter. It runs on resume, on IM status changes while
 * resumed, on a GenericEvent whose data is 2, and when the tab is shown again with no groups.
 * refreshNoticeBadge marks the new-friends entry when there are unread notices. A side letter
 * index jumps to the matching group and shows a small centered popup with the touched letter while
 * the finger is down.
 */
package com.elviro.annetconsultation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.SearchActivity;
import com.elviro.annetconsultation.adapter.ContactsAdapter;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.event.model.GenericEvent;
import com.elviro.annetconsultation.manager.ChatManagerHolder;
import com.elviro.annetconsultation.manager.ContactDataHolder;
import com.elviro.annetconsultation.manager.FriendManager;
import com.elviro.annetconsultation.manager.NoticeManager;
import com.elviro.annetconsultation.tencent.ContactInfoCache;
import com.elviro.annetconsultation.tencent.IMListenerRegistry;
import com.elviro.annetconsultation.util.StringUtil;
import com.elviro.annetconsultation.view.AssortView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Contact tab — layout file: tab_contacts_fragment.xml.
 */
public class TabContactsFragment extends BaseFragment implements View.OnClickListener, IMListenerRegistry.ImListener {

    private NoticeManager noticeManager;
    private View contactsSearchView;
    private ExpandableListView contactsListView;
    private AssortView assortView;
    private View rootView;
    private ContactsAdapter contactsAdapter;
    private FriendManager friendManager;
    /**
     * This same map instance is handed to the adapter and rebuilt in place. Being a LinkedHashMap,
     * it keeps the fixed group first and the letter groups in insertion order.
     */
    private LinkedHashMap<String, List<UserBaseInfoBean>> groupMap = new LinkedHashMap<>();
    private List<UserBaseInfoBean> allContacts = new ArrayList<>();
    private PopupWindow popupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens here, not in onResume. The guard inside registerEventBus matters
        // because this method can run again while the fragment is still registered.
        registerEventBus();
        // The inflated view is kept, so the views are bound once and later calls return the same
        // hierarchy.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.tab_contacts_fragment, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        contactsListView = rootView.findViewById(R.id.edlv);
        assortView = rootView.findViewById(R.id.assort_net_friends_list);
        contactsSearchView = rootView.findViewById(R.id.ll_contacts_search);
        contactsSearchView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        IMListenerRegistry.listeners.add(this);
        loadManagers();
        // Contacts must be rebuilt before the badge update, because refreshNoticeBadge uses
        // contactsAdapter, which refreshContacts creates on first use.
        refreshContacts();
        refreshNoticeBadge();
    }

    private void refreshNoticeBadge() {
        noticeManager = ChatManagerHolder.getInstance().getNoticeManager();
        int count = noticeManager.getUnreadCount();
        for (Map.Entry<String, List<UserBaseInfoBean>> entry : groupMap.entrySet()) {
            if ("♥".equals(entry.getKey())) {
                List<UserBaseInfoBean> fixedEntries = entry.getValue();
                if (fixedEntries != null && fixedEntries.size() > 1) {
                    // Index 1 of the "♥" group is the new-friends entry added second in
                    // addFixedGroups. It is flagged whenever the unread notice count is above
                    // zero.
                    entry.getValue().get(1).setNotice(count > 0);
                }
            }
        }
        contactsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The reload runs only when the tab becomes visible, an adapter already exists and it has
        // no groups. It is delayed by 500 ms on a new Handler.
        if (!hidden && null != contactsAdapter && contactsAdapter.getGroupCount() < 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadManagers();
                    refreshContacts();
                }
            }, 500);
        }
    }

    private void refreshContacts() {
        groupMap.clear();
        List<UserBaseInfoBean> contacts = friendManager.getFriends();

        // Each friend is put into ContactInfoCache before grouping.
        prefetchContactInfo(contacts);
        List<String> letterList = new ArrayList<>();
        for (UserBaseInfoBean user : contacts) {
            letterList.add(user.getSortName());
        }
        // Letters are derived from each friend's sort name and then passed to groupByLetter. The
        // fixed group is added before the letter groups, so "♥" stays at group position 0.
        List<String> letters = StringUtil.getSortedLetters(letterList);
        addFixedGroups(groupMap);

        groupMap.putAll(StringUtil.groupByLetter(contacts, letters));

        // Group names come from the map's keys in the same order, so group position i in the list
        // is key i of groupMap.
        List<String> groupList = new ArrayList<>();
        groupList.clear();
        for (Map.Entry<String, List<UserBaseInfoBean>> entry : groupMap.entrySet()) {
            groupList.add(entry.getKey());
        }
        if (contactsAdapter == null) {
            contactsAdapter = new ContactsAdapter(getHostActivity(), groupMap, groupList, false);
            contactsListView.setAdapter(contactsAdapter);
        } else {
            contactsAdapter.setGroupNames(groupList);
            contactsAdapter.setData(groupMap);
        }
        contactsAdapter.notifyDataSetChanged();
        setupListeners();
    }

    /**
     * The five entries must keep their order, because refreshNoticeBadge finds new friends by
     * position 1. The first entry is a blank spacer with empty text.
     */
    private void addFixedGroups(LinkedHashMap<String, List<UserBaseInfoBean>> groupMap) {
        List<UserBaseInfoBean> fixedEntries = new ArrayList<>();
        fixedEntries.add(new UserBaseInfoBean("BlankSpace", ""));
        fixedEntries.add(new UserBaseInfoBean("NewFriends", StringUtil.getString(R.string.new_friends_str)));
        fixedEntries.add(new UserBaseInfoBean("GroupChat", StringUtil.getString(R.string.group_chat)));
        fixedEntries.add(new UserBaseInfoBean("OrgFriends", StringUtil.getString(R.string.org_friends)));
        fixedEntries.add(new UserBaseInfoBean("AnnetCustomService", StringUtil.getString(R.string.online_custom_anan)));
        groupMap.put("♥", fixedEntries);

    }

    private void prefetchContactInfo(List<UserBaseInfoBean> contacts) {
        for (UserBaseInfoBean contact : contacts) {
            ContactInfoCache.cacheContact(contact);
        }
    }

    @Override
    public void onPause() {
        // Clears both the single listener slot and this fragment's entry in the list, so IM status
        // callbacks stop until the next onResume. Any letter popup is closed and dropped so it
        // cannot outlive the visible tab.
        IMListenerRegistry.setListener(null);
        IMListenerRegistry.listeners.remove(this);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        super.onPause();
    }

    private void loadManagers() {
        friendManager = ContactDataHolder.getInstance().getFriendManager();
        ContactInfoCache.loadAll();
    }

    private void setupListeners() {
        // Runs after every refresh. It expands all groups again, and the group click handler
        // returns true so taps cannot collapse them.
        int count = contactsAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            contactsListView.expandGroup(i);
        }
        contactsListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        contactsListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });
        assortView.setOnTouchAssortListener(new AssortView.TouchAssortListener() {
            // The letter view is inflated once for each listener instance. setupListeners installs
            // a fresh listener on every refresh.
            View letterView = LayoutInflater.from(getActivity()).inflate(R.layout.adress_book_atctivity_dialog_menu, null);
            TextView letterText = letterView.findViewById(R.id.content);

            @Override
            public void onLetterTouched(String letter) {
                int positionForSection = contactsAdapter.getGroupNames().indexOf(letter);
                int selPosition;
                // "↑" falls back to group 0 when no group has that name. Any other letter with no
                // matching group leaves the list where it is.
                if (letter.equals("↑")) {
                    selPosition = contactsAdapter.getGroupNames().indexOf(letter);
                    if (selPosition != -1) {
                        contactsListView.setSelectedGroup(selPosition);
                    } else {
                        contactsListView.setSelectedGroup(0);
                    }
                } else {
                    if (positionForSection != -1) {
                        contactsListView.setSelectedGroup(positionForSection);
                    }
                }
                if (popupWindow != null) {
                    letterText.setText(letter);
                } else {
                    // The popup is 150 by 150 pixels and not focusable, so the index keeps
                    // receiving touches. Only the first touch creates it; later touches just
                    // change its text.
                    int wmMaxWidth = 150;
                    int wmMaxHeight = 150;
                    popupWindow = new PopupWindow(letterView, wmMaxWidth, wmMaxHeight, false);
                    popupWindow.showAtLocation(contactsListView, Gravity.CENTER, 0, 0);
                }
                letterText.setText(letter);
            }

            @Override
            public void onTouchReleased() {
                if (popupWindow != null)
                    popupWindow.dismiss();
                // Setting the field to null makes the next touch create and show a new popup.
                popupWindow = null;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_contacts_search:
                Intent intent = new Intent(this.getHostActivity(), SearchActivity.class);
                intent.putExtra("fromActivity", "TabContactsFragment");
                startActivity(intent);
                getHostActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onImStatusChanged(int status) {
        // Status 0 also refreshes the notice badge; statuses 1 and 2 rebuild only the contact
        // list. Any other status is ignored.
        if (status == 0) {
            refreshContacts();
            refreshNoticeBadge();
        } else if (1 == status) {
            refreshContacts();
        } else if (2 == status) {
            refreshContacts();
        }
    }

    private void registerEventBus(){
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GenericEvent event) {
        // The event data is unboxed as an Integer. Only 2 triggers a full reload of the managers,
        // the contacts and the badge.
        if (((Integer) event.getData()) == 2) {
            loadManagers();
            refreshContacts();
            refreshNoticeBadge();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the registration done in onCreateView, so events stop once the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
