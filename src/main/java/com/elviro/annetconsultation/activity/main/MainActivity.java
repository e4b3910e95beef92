/*
 * Hosts the patient and contacts tabs and relays toolbar actions over EventBus. Tab fragments are
 * created lazily into a two-slot array, and switching shows one while hiding every other created
 * one. Share and refresh taps post events for the patient tab, which posts NotifyEvent strings
 * back to toggle those icons and end the refresh state. AppStateEvent records the leave time on
 * going to the background and sets the app lock on return once the timeout has passed.
 */
package com.elviro.annetconsultation.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.engine.event.AppStateEvent;
import com.elviro.annetconsultation.fragment.TabContactsFragment;
import com.elviro.annetconsultation.fragment.TabHoloMedicalFragment;
import com.elviro.annetconsultation.service.event.NotifyEvent;
import com.elviro.annetconsultation.service.event.RefreshMedicalDataEvent;
import com.elviro.annetconsultation.service.event.ShareEvent;
import com.elviro.annetconsultation.util.GestureLockPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面：底部标签切换患者、通讯录两个页面；顶部的分享、刷新按钮按患者页的通知（NotifyEvent）显示，点击时通知患者页
 */
public class MainActivity extends BaseActivity_ {

    /**
     * The index matches the tab position, 0 for patients and 1 for contacts. A slot stays null
     * until that tab is first shown.
     */
    private final Fragment[] tabFragments = new Fragment[2];
    private ImageView shareView;
    private ImageView refreshView;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        shareView = findViewById(R.id.iv_main_share);
        refreshView = findViewById(R.id.iv_main_refresh);
        shareView.setOnClickListener(v -> EventBus.getDefault().post(new ShareEvent("ShareRecordToAcademic")));
        refreshView.setOnClickListener(v -> {
            // The button is disabled before the request is posted, so repeated taps cannot queue
            // more refreshes until StopRefresh arrives.
            setRefreshing(true);
            EventBus.getDefault().post(new RefreshMedicalDataEvent("RefreshMedicalData"));
        });
        // Registration happens after the icon views are found, because NotifyEvent handling
        // touches them. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        TabLayout tabLayout = findViewById(R.id.tl_main_tabs);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.main_tab_patient));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.main_tab_contacts));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // TabLayout selects the first tab automatically when it is added, and that happens before
        // the listener is attached, so the patient tab has to be shown explicitly here.
        showTab(0);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super keeps events from reaching the views of a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyEvent event) {
        // Show and hide cases share a branch: HideShare makes the share icon GONE, and ShowShare
        // makes it VISIBLE. Unknown strings are ignored.
        switch (event.getData()) {
            case "ShowShare":
            case "HideShare":
                shareView.setVisibility("ShowShare".equals(event.getData()) ? View.VISIBLE : View.GONE);
                break;
            case "ShowRefresh":
            case "HideRefresh":
                refreshView.setVisibility("ShowRefresh".equals(event.getData()) ? View.VISIBLE : View.GONE);
                break;
            case "StopRefresh":
                setRefreshing(false);
                break;
            default:
                break;
        }
    }

    /** 程序进后台时记下离开时间；回到前台时离开已超时（离开过才算）则锁定，患者页要求重新验证医院帐号密码 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppStateEvent event) {
        GestureLockPrefs lockPrefs = GestureLockPrefs.getInstance(this);
        // Any event data other than OnBackground counts as a return to the foreground.
        if ("OnBackground".equals(event.getData())) {
            lockPrefs.saveLeaveTime();
        } else if (lockPrefs.getLeaveTime() > 0 && lockPrefs.isLockTimedOut()) {
            CCPApplication.getInstance().setIsLock(true);
        }
    }

    /** 刷新中按钮变淡且不可再点，直到患者页通知 StopRefresh */
    private void setRefreshing(boolean refreshing) {
        refreshView.setEnabled(!refreshing);
        refreshView.setAlpha(refreshing ? 0.4f : 1f);
    }

    /**
     * Positions other than 0 and 1 yield null, which showTab treats as nothing to show.
     */
    private Fragment createTab(int position) {
        if (position == 0) {
            return new TabHoloMedicalFragment();
        }
        return position == 1 ? new TabContactsFragment() : null;
    }

    /** 显示第 position 个标签页，首次显示时创建 */
    private void showTab(int position) {
        // Example: the first tap on contacts (position 1) creates TabContactsFragment, adds it to
        // fl_main_content and commits it at once, so the hide and show pass below already sees it
        // attached.
        if (tabFragments[position] == null) {
            tabFragments[position] = createTab(position);
            if (tabFragments[position] == null) {
                return;
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fl_main_content, tabFragments[position]).commitNow();
        }
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every created fragment stays attached. Switching only hides and shows them, so each tab
        // keeps its views between visits.
        for (Fragment fragment : tabFragments) {
            if (fragment != null) {
                if (fragment == tabFragments[position]) {
                    transaction.show(fragment);
                } else {
                    transaction.hide(fragment);
                }
            }
        }
        transaction.commitNow();
    }
}
