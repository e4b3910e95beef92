/*
 * Turns raw touches on a RecyclerView into single-tap, double-tap and long-press callbacks for the
 * item under the finger. onInterceptTouchEvent stores the touched child and its adapter position
 * on each down event, then feeds every event to a GestureDetector whose callbacks report that
 * stored child. Touches are only observed, never consumed, so normal scrolling keeps working.
 */
package com.elviro.annetconsultation.agora;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表项的单击、双击、长按
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);

        void onDoubleClick(View view, int position);
    }

    private final GestureDetector gestureDetector;
    private View childView;
    /**
     * Starts as NO_POSITION and stays so when a down event lands outside any child.
     */
    private int position = RecyclerView.NO_POSITION;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onSingleTapConfirmed waits until a double tap is ruled out, so a double tap
                // fires only onDoubleClick rather than two clicks.
                if (childView != null) {
                    listener.onClick(childView, position);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (childView != null) {
                    listener.onDoubleClick(childView, position);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (childView != null) {
                    listener.onLongClick(childView, position);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // The child is captured only on the down event, so later moves and the tap callbacks all
        // refer to the item where the gesture began.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            childView = view.findChildViewUnder(e.getX(), e.getY());
            position = childView == null ? RecyclerView.NO_POSITION : view.getChildAdapterPosition(childView);
        }
        gestureDetector.onTouchEvent(e);
        // Returning false never intercepts, which is why onTouchEvent below can stay empty and
        // children still get the events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
