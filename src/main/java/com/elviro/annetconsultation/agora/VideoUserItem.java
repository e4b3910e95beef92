/*
 * Pairs a uid with the SurfaceView that renders it; both fields are public and mutable.
 */
package com.elviro.annetconsultation.agora;

import android.view.SurfaceView;

/**
 * 视频格子里的一个用户
 */
public class VideoUserItem {
    public int uid;
    public SurfaceView view;

    public VideoUserItem(int uid, SurfaceView view) {
        this.uid = uid;
        this.view = view;
    }
}
