/*
 * Hosts two tabs of the same list fragment, one set up for unhandled records and one for handled
 * records, inside a ViewPager. The tabs take their titles from a title list that runs parallel to
 * the fragment list. The history text opens the search screen.
 */
package com.elviro.annetconsultation.activity.abnormalvalue;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.adapter.HomePagerAdapter;

import java.util.ArrayList;

/**
 * 危急值列表
 */
public class AbnormalValueListActivity extends AppCompatActivity {

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());

        findViewById(R.id.tv_message_history).setOnClickListener(view -> SearchAbnormalValueActivity.start(this));

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.view_pager);
        // The two lists are parallel: the title at each index labels the fragment at the same
        // index, so additions must stay paired and in order.
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        ArrayList<String> fragmentTitleList = new ArrayList<>();

        AbnormalValueListFragment unhandledFragment = new AbnormalValueListFragment();
        // setHandled also stores the flag in the fragment's arguments, so the choice survives when
        // the system recreates the fragment.
        unhandledFragment.setHandled(false);
        fragmentList.add(unhandledFragment);
        fragmentTitleList.add("未处理");

        AbnormalValueListFragment handledFragment = new AbnormalValueListFragment();
        handledFragment.setHandled(true);
        fragmentList.add(handledFragment);
        fragmentTitleList.add("已处理");

        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), fragmentList, fragmentTitleList));
        // The tabs are built from the adapter's titles, so this must come after the adapter is set
        // on the pager.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abnormal_value_list);
        initViews();
    }
}
