/*
 * Immutable snapshot of one video stream's size, delay, frame rate and bitrate; tile labels in
 * this package show only width, height and frameRate.
 */
package com.elviro.annetconsultation.agora;

/**
 * 一路视频的统计信息
 */
public class VideoInfo {
    public final int width;
    public final int height;
    public final int delay;
    public final int frameRate;
    public final int bitrate;

    public VideoInfo(int width, int height, int delay, int frameRate, int bitrate) {
        this.width = width;
        this.height = height;
        this.delay = delay;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
    }
}
