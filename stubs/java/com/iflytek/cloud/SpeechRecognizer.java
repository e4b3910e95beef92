/*
 * Stand-in for the iFlytek MSC SDK's SpeechRecognizer (cloud dictation: a host service, no microphone or cloud on
 * this machine). The text handed to hear() is what the user says: the listening recognizer's listener gets the
 * volume, the end of speech and the text as one final dictation result in iFlytek's JSON form.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class SpeechRecognizer {
    private static SpeechRecognizer listening;
    private final HashMap<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private int sn;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> initListener.onInit(0));
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener recognizerListener) {
        listener = recognizerListener;
        listening = this;
        sn = 0;
        listener.onBeginOfSpeech();
        return 0;
    }

    /** Stops before anything was said: the listener gets iFlytek's "no speech" error. */
    public void stopListening() {
        if (listening == this && listener != null) {
            listening = null;
            listener.onEndOfSpeech();
            listener.onError(new SpeechError(10118, "您好像没有说话哦."));
        }
    }

    /** The stand-in's microphone: what the user says to the recognizer that is listening. */
    public static void hear(String text) throws JSONException {
        SpeechRecognizer r = listening;
        if (r == null) {
            return;
        }
        listening = null;
        r.listener.onVolumeChanged(Math.min(30, text.length()), new byte[0]);
        r.listener.onEndOfSpeech();
        JSONObject word = new JSONObject().put("sc", 0).put("w", text);
        JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
        JSONObject result = new JSONObject().put("sn", ++r.sn).put("ls", true).put("bg", 0).put("ed", 0)
                .put("ws", new JSONArray().put(ws));
        r.listener.onResult(new RecognizerResult(result.toString()), true);
    }
}
