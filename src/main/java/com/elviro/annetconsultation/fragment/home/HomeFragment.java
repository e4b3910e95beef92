/*
 * Hosts a two-page pager, with the department page first and the patient page second, and keeps a
 * three-dot circle indicator in step with it. Page 0 selects dot 0. Page 1 selects the patient
 * fragment's own current page plus one, so that fragment's pages continue the dots after dot 0.
 * Between onCreate and onDestroy it listens on EventBus: a PatientChangedEvent without keepPage
 * jumps to the patient page, and a PageIndicatorEvent moves the dots.
 */
package com.elviro.annetconsultation.fragment.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.adapter.HomePagerAdapter;
import com.elviro.annetconsultation.engine.event.PatientChangedEvent;
import com.elviro.annetconsultation.fragment.patienthome.HomePatientFragment;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * Home pager that hosts HomeDepartmentFragment and HomePatientFragment and keeps the circle indicator in step with the pages.
 */
public class HomeFragment extends Fragment {

    private View rootView;
    private CircleIndicator indicator;
    private ViewPager viewPager;

    /**
     * Filled once when the view is built. Index 0 is the department page and index 1 the patient
     * page, and onPageSelected relies on that order.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    public void setIndicatorPosition(int position) {
        if (indicator != null) {
            indicator.animatePageSelected(position);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and unregistered in onDestroy, so events arrive for the whole
        // life of the fragment, not only while its view is shown.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and its child pages are built only once. Later calls return the cached view, so
        // the page list is never filled twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragmen_home, container, false);

            fragments.add(new HomeDepartmentFragment());
            fragments.add(new HomePatientFragment());

            // view pager
            viewPager = rootView.findViewById(R.id.vp_home);
            viewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager(), fragments));
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The department page always maps to the first dot.
                    if (position == 0) {
                        setIndicatorPosition(0);
                    } else {
                        if (fragments.size() > 1) {
                            Fragment fragment = fragments.get(1);

                            if (fragment instanceof HomePatientFragment) {
                                HomePatientFragment patientFragment = (HomePatientFragment) fragment;
                                // The dot is offset by one past the department page's dot. For
                                // example, the patient fragment at its page 1 selects dot 2.
                                setIndicatorPosition(patientFragment.getCurrentPage() + 1);
                                patientFragment.expandAppBar();
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // circle indicator
            indicator = rootView.findViewById(R.id.indicator);
            // Three dots with dot 0 selected, one more than the pager's two pages.
            indicator.createIndicators(3, 0);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PatientChangedEvent event) {
        if (viewPager != null) {
            if (!event.keepPage) {
                // Page 1 is the patient page. Events posted with keepPage, such as the automatic
                // switch in HomeDepartmentFragment, leave the page unchanged.
                viewPager.setCurrentItem(1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pagerIndicatorChange(PageIndicatorEvent event) {
        if (viewPager != null) {
            // The viewPager check skips events that arrive before the view is built, when the
            // indicator does not exist yet.
            setIndicatorPosition(event.page);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists there is no pager to forward the hint to.
        if (rootView == null) {
            return;
        }

        // Only the page currently shown receives the hint, which HomeDepartmentFragment uses to
        // pause its card refresh.
        if (viewPager.getCurrentItem() >= 0 && viewPager.getCurrentItem() < fragments.size()) {
            fragments.get(viewPager.getCurrentItem()).setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * page change event
     */
    public static class PageIndicatorEvent {
        /**
         * Dot index to select, passed straight to setIndicatorPosition.
         */
        int page;

        public PageIndicatorEvent(int page) {
            this.page = page;
        }
    }
}
