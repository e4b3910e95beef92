package com.elviro.annetconsultation.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.fragment.TabContactsFragment;
import com.elviro.annetconsultation.fragment.TabHoloMedicalFragment;

/**
 * 主页面：底部标签切换患者、通讯录两个页面
 */
public class MainActivity extends BaseActivity_ {

    private final Fragment[] tabFragments = new Fragment[2];

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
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
        showTab(0);
    }

    private Fragment createTab(int position) {
        if (position == 0) {
            return new TabHoloMedicalFragment();
        }
        return position == 1 ? new TabContactsFragment() : null;
    }

    /** 显示第 position 个标签页，首次显示时创建 */
    private void showTab(int position) {
        if (tabFragments[position] == null) {
            tabFragments[position] = createTab(position);
            if (tabFragments[position] == null) {
                return;
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fl_main_content, tabFragments[position]).commitNow();
        }
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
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
