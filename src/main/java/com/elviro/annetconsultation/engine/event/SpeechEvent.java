/*
 * Speech dictation event in which each constructor fills exactly one of volume, partial result,
 * final text or error and leaves the rest at their defaults, 0 or null. Receivers tell the kinds
 * apart by which getter returns non-null. Volume is 0 both for a real zero reading and for every
 * non-volume event, so it cannot identify the kind.
 */
package com.elviro.annetconsultation.engine.event;

import com.elviro.annetconsultation.bean.SpeechResultBean;
import com.iflytek.cloud.SpeechError;

/**
 * 语音听写事件：音量、中间结果、最终文字或错误
 */
public class SpeechEvent {
    private int volume;
    private SpeechResultBean result;
    private String text;
    private SpeechError error;

    public SpeechEvent(int volume) {
        this.volume = volume;
    }

    public SpeechEvent(SpeechResultBean result) {
        this.result = result;
    }

    public SpeechEvent(String text) {
        this.text = text;
    }

    public SpeechEvent(SpeechError error) {
        this.error = error;
    }

    public int getVolume() {
        return volume;
    }

    public SpeechResultBean getResult() {
        return result;
    }

    public String getText() {
        return text;
    }

    public SpeechError getError() {
        return error;
    }
}
