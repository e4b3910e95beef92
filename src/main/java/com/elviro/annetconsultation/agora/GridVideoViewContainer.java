/*
 * Shows every video surface as an equal tile in a RecyclerView grid, using a SmallVideoViewAdapter
 * whose item list it fills directly. initViewContainer must run before the status, video-info and
 * quality updates, because those forward to the adapter it creates. Column count and tile height
 * are recomputed from the number of surfaces and the view's current height on each call.
 */
package com.elviro.annetconsultation.agora;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 宫格视频视图：每个画面一格，第一格是 initViewContainer 给出的用户
 */
public class GridVideoViewContainer extends RecyclerView {
    private SmallVideoViewAdapter adapter;

    public GridVideoViewContainer(Context context) {
        super(context);
    }

    public GridVideoViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemEventHandler(RecyclerItemClickListener.OnItemClickListener listener) {
        addOnItemTouchListener(new RecyclerItemClickListener(getContext(), listener));
    }

    public void initViewContainer(Context context, int uid, HashMap<Integer, SurfaceView> surfaces, boolean small) {
        LinkedHashMap<Integer, SurfaceView> ordered = new LinkedHashMap<>();
        // Putting the given uid first pins it to the first slot; putAll keeps that slot because
        // re-putting an existing key does not change LinkedHashMap order.
        ordered.put(uid, surfaces.get(uid));
        ordered.putAll(surfaces);
        if (adapter == null) {
            // Created once with an empty surface map, so its constructor adds no items; the list
            // is filled below instead.
            adapter = new SmallVideoViewAdapter(context, uid, Integer.MIN_VALUE, new HashMap<>());
            setAdapter(adapter);
        }
        adapter.items.clear();
        for (Integer key : ordered.keySet()) {
            adapter.items.add(new VideoUserItem(key, ordered.get(key)));
        }
        int count = ordered.size();
        // One surface uses one column, 2 to 4 use two and more use three; for example 5 surfaces
        // give 3 columns and (5+2)/3 = 2 rows.
        int columns = count <= 1 ? 1 : (count <= 4 ? 2 : 3);
        int rows = (count + columns - 1) / columns;
        // Splits the container height across rows, floored at 1 so an unmeasured view (height 0)
        // still yields a positive value, which the adapter reads as grid mode rather than the
        // fixed small size.
        adapter.tileHeight = Math.max(getHeight() / rows, 1);
        setLayoutManager(new GridLayoutManager(context, columns));
        adapter.notifyDataSetChanged();
    }

    public VideoUserItem getItem(int position) {
        return adapter.items.get(position);
    }

    /**
     * Only status and volume are forwarded; the surface map and uid are ignored here.
     */
    public void notifyUiChanged(HashMap<Integer, SurfaceView> surfaces, int uid, HashMap<Integer, Integer> status, HashMap<Integer, Integer> volume) {
        adapter.updateStatus(status, volume);
    }

    public void addVideoInfo(int uid, VideoInfo info) {
        adapter.addVideoInfo(uid, info);
    }

    /**
     * Only uid and quality reach the adapter, which then redraws all tiles.
     */
    public void updateNetworkQuality(HashMap<Integer, SurfaceView> surfaces, int localUid, int uid, int quality) {
        adapter.updateQuality(uid, quality);
    }
}
