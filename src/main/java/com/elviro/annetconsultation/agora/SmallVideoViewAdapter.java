/*
 * Builds one black tile per video user, each holding that user's SurfaceView and a bottom label
 * produced by describe. notifyUiChanged rebuilds the item list from a uid-to-surface map, skipping
 * the focused uid and putting the local user first, while GridVideoViewContainer fills items
 * itself. Status, volume, network quality and video statistics accumulate in per-uid maps that
 * survive item rebuilds, and each update redraws every tile. tileHeight switches between fixed
 * small tiles and full-width grid tiles.
 */
package com.elviro.annetconsultation.agora;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频画面列表：每个用户一个格子，格子上写着用户和他的状态（0 正常，1 关闭视频，2 静音）、音量和视频统计。
 * 小窗（大画面模式下）列出除焦点用户外的所有画面；宫格视图 GridVideoViewContainer 也用它列出全部画面。
 */
public class SmallVideoViewAdapter extends RecyclerView.Adapter<SmallVideoViewAdapter.TileHolder> {
    /**
     * Package-visible so GridVideoViewContainer can clear and refill it directly.
     */
    final List<VideoUserItem> items = new ArrayList<>();
    /**
     * Entries in these per-uid maps are only added or overwritten, so values persist across
     * notifyUiChanged rebuilds until replaced for the same uid.
     */
    private final Map<Integer, Integer> statuses = new HashMap<>();
    private final Map<Integer, VideoInfo> infos = new HashMap<>();
    private final Map<Integer, Integer> qualities = new HashMap<>();
    private final Map<Integer, Integer> volumes = new HashMap<>();
    private final Context context;
    private int localUid;
    private int focusedUid;
    /** 格子高度，0 表示小窗的固定大小 */
    int tileHeight;

    public SmallVideoViewAdapter(Context context, int localUid, int focusedUid, HashMap<Integer, SurfaceView> surfaces) {
        this.context = context;
        this.localUid = localUid;
        // localUid is assigned first so notifyUiChanged can move the local user to the front while
        // building the initial items.
        notifyUiChanged(surfaces, focusedUid, null, null);
    }

    public void setLocalUid(int localUid) {
        this.localUid = localUid;
    }

    public int getFocusedUid() {
        return focusedUid;
    }

    public void notifyUiChanged(HashMap<Integer, SurfaceView> surfaces, int focusedUid, HashMap<Integer, Integer> status, HashMap<Integer, Integer> volume) {
        this.focusedUid = focusedUid;
        items.clear();
        for (Map.Entry<Integer, SurfaceView> entry : surfaces.entrySet()) {
            // The local tile goes to index 0 unless it is focused; every other non-focused uid is
            // appended in the map's iteration order, which a HashMap does not define.
            if (entry.getKey() == localUid && entry.getKey() != focusedUid) {
                items.add(0, new VideoUserItem(entry.getKey(), entry.getValue()));
            } else if (entry.getKey() != focusedUid) {
                items.add(new VideoUserItem(entry.getKey(), entry.getValue()));
            }
        }
        updateStatus(status, volume);
    }

    /**
     * Merges instead of replacing, so a uid missing from a later map keeps its earlier status or
     * volume; null maps change nothing but still trigger a redraw.
     */
    void updateStatus(Map<Integer, Integer> status, Map<Integer, Integer> volume) {
        if (status != null) {
            statuses.putAll(status);
        }
        if (volume != null) {
            volumes.putAll(volume);
        }
        notifyDataSetChanged();
    }

    void addVideoInfo(int uid, VideoInfo info) {
        infos.put(uid, info);
        notifyDataSetChanged();
    }

    void updateQuality(int uid, int quality) {
        qualities.put(uid, quality);
        notifyDataSetChanged();
    }

    String describe(int uid) {
        // Remote uids print as unsigned 32-bit values, for example -1 becomes 4294967295.
        StringBuilder text = new StringBuilder(uid == localUid ? "我" : String.valueOf(uid & 0xFFFFFFFFL));
        Integer status = statuses.get(uid);
        // Status 1 or 2 adds a note; 0 or any other value adds nothing, and volume below adds text
        // only when above 0.
        if (status != null && status == 1) {
            text.append(" 已关闭视频");
        } else if (status != null && status == 2) {
            text.append(" 已静音");
        }
        Integer volume = volumes.get(uid);
        if (volume != null && volume > 0) {
            text.append(" 音量").append(volume);
        }
        Integer quality = qualities.get(uid);
        // Quality 3 or above adds a poor-network note; for example 2 adds nothing while 4 does.
        if (quality != null && quality >= 3) {
            text.append(" 网络差");
        }
        VideoInfo info = infos.get(uid);
        if (info != null) {
            // Statistics go on a second line, for example 640x360 15fps.
            text.append('\n').append(info.width).append('x').append(info.height).append(' ').append(info.frameRate).append("fps");
        }
        return text.toString();
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout tile = new FrameLayout(context);
        tile.setBackgroundColor(Color.BLACK);
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        tile.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return new TileHolder(tile, label);
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        VideoUserItem item = items.get(position);
        FrameLayout tile = (FrameLayout) holder.itemView;
        float density = context.getResources().getDisplayMetrics().density;
        // tileHeight 0 gives fixed 90 by 120 dp tiles for the small-window strip, 180 by 240 px at
        // density 2; a positive value gives full-width tiles of that pixel height for the grid.
        tile.setLayoutParams(new RecyclerView.LayoutParams(tileHeight > 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (90 * density),
                tileHeight > 0 ? tileHeight : (int) (120 * density)));
        // A SurfaceView can have only one parent, so it is detached from any earlier tile before
        // being added; when this tile already hosts it, nothing moves.
        if (item.view.getParent() != tile) {
            if (item.view.getParent() != null) {
                ((ViewGroup) item.view.getParent()).removeView(item.view);
            }
            // A recycled tile holding an old surface has two children; removing index 0 drops that
            // surface and keeps the label, and the new surface is inserted beneath the label at
            // index 0.
            if (tile.getChildCount() > 1) {
                tile.removeViewAt(0);
            }
            tile.addView(item.view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        holder.label.setText(describe(item.uid));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the uid, widened to long, as the item id.
        return items.get(position).uid;
    }

    /**
     * Keeps the label so binding can set text without searching the tile's children.
     */
    static class TileHolder extends RecyclerView.ViewHolder {
        final TextView label;

        TileHolder(FrameLayout tile, TextView label) {
            super(tile);
            this.label = label;
        }
    }
}
