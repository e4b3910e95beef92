/*
 * Lists four encoder dimensions from 160x120 up to 1280x720 in ascending order; an index into this
 * array picks the resolution, so reordering it changes what each index means.
 */
package com.elviro.annetconsultation.agora;

import io.agora.rtc.video.VideoEncoderConfiguration.VideoDimensions;

/**
 * 可选的视频档位，与 string_array_resolutions、string_array_frame_rate 一一对应；默认第 2 档
 */
public class VideoProfiles {
    public static final VideoDimensions[] PROFILES = {
            new VideoDimensions(160, 120), new VideoDimensions(320, 180),
            new VideoDimensions(640, 360), new VideoDimensions(1280, 720)};
}
