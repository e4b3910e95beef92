/*
 * Acts as the pull-to-refresh header: a centered TextView that returns itself as the header view,
 * shows refresh text when startAnim is called and clears it on reset.
 */
package com.elviro.annetconsultation.view.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IHeaderView;

/**
 * 下拉刷新的头部：刷新时显示“正在刷新...”。
 */
public class RefreshHeaderView extends TextView implements IHeaderView {

    public RefreshHeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 12dp of vertical padding converted to pixels with the screen density, for example 36 px
        // at density 3.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        setText("正在刷新...");
    }

    @Override
    public void reset() {
        setText("");
    }
}
