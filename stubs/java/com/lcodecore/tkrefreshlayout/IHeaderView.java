/*
 * Stand-in for TwinklingRefreshLayout's IHeaderView (com.lcodecorex:tkrefreshlayout, not served):
 * the refresh header the layout shows above its content while refreshing.
 */
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    View getView();

    /** The layout started refreshing. */
    void startAnim(float maxHeadHeight, float headHeight);

    /** Refreshing finished. */
    void reset();
}
