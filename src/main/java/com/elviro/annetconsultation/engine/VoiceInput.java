/*
 * Wraps the iFlytek SpeechRecognizer for voice input and publishes what it hears through the
 * default EventBus as SpeechEvent objects. initRecognizer or prepare must run first, because
 * startListening, showDialog and stopListening use the recognizer and dialog it creates.
 * Recognition runs either headless through startListening, whose listener also posts volume and
 * error events, or through the SDK's RecognizerDialog via showDialog; both feed handleResult,
 * which joins the segments collected in resultMap, posts the running text, and posts the final
 * text once the last segment arrives.
 */
package com.elviro.annetconsultation.engine;

import android.content.Context;
import android.os.Bundle;

import com.elviro.annetconsultation.bean.SpeechResultBean;
import com.elviro.annetconsultation.engine.event.SpeechEvent;
import com.elviro.annetconsultation.util2.ToastUtil;
import com.elviro.annetconsultation.util2.JsonUtil;
import com.elviro.annetconsultation.util2.LogUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载讯飞sdk，并实现语音输入
 */

public class VoiceInput {
    private Context context;
    private SpeechRecognizer recognizer; // 语音识别器
    private RecognizerDialog recognizerDialog; // 语音识别框
    /**
     * A LinkedHashMap keeps segments in first-arrival order, so joining its values rebuilds the
     * sentence in order even when a segment number is sent again.
     */
    private HashMap<String, String> resultMap = new LinkedHashMap(); // 语音识别结果

    public VoiceInput(Context context) {
        this.context = context;
    }

    /**
     * Shared by the recognizer and the dialog; any nonzero initialisation code is shown to the
     * user in a toast.
     */
    private InitListener initListener = code -> {
        LogUtil.log(VoiceInput.class, "SpeechRecognizer init() code = " + code);
        if (code != 0) {
            ToastUtil.showToast("初始化失败，错误码：" + code);
        }
    };

    /**
     * The flag only changes the two silence timeouts, true giving 4000 and false 15000; the
     * language stays Mandarin Chinese either way.
     */
    public void initRecognizer(boolean chinese) {
        recognizer = SpeechRecognizer.createRecognizer(context, initListener);
        recognizer.setParameter("params", null);
        recognizer.setParameter("engine_type", "cloud");
        recognizer.setParameter("result_type", "json"); // 设置返回结果格式
        recognizer.setParameter("language", "zh_cn");
        recognizer.setParameter("accent", "mandarin");
        recognizer.setParameter("vad_bos", chinese ? "4000" : "15000"); // 静默时间
        recognizer.setParameter("vad_eos", chinese ? "4000" : "15000"); // 设置语音后端点静音检测时间
        recognizer.setParameter("asr_ptt", "1"); // 设置带标点符号
        recognizerDialog = new RecognizerDialog(context, initListener);
    }

    public void prepare() {
        // Uses the longer 15000 silence timeouts.
        initRecognizer(false);
    }

    public void startListening() {
        // Clearing first keeps text from a previous session from being prefixed to the new one.
        resultMap.clear();
        recognizer.startListening(recognizerListener);
    }

    public void showDialog() {
        resultMap.clear();
        recognizerDialog.setListener(dialogListener);
        recognizerDialog.show();
    }

    private RecognizerDialogListener dialogListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            handleResult(recognizerResult, isLast);
        }

        @Override
        public void onError(SpeechError speechError) {
            LogUtil.log(VoiceInput.class, speechError.toString());
        }
    };

    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            handleResult(results, isLast);
        }

        @Override
        public void onError(SpeechError error) {
            LogUtil.log(VoiceInput.class, "error:" + error.getPlainDescription(true));
            // Errors from headless listening reach subscribers as an event, while the dialog
            // listener above only logs them.
            EventBus.getDefault().post(new SpeechEvent(error));
        }

        @Override
        public void onBeginOfSpeech() {
            LogUtil.log(VoiceInput.class, "开始录音");
        }

        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            EventBus.getDefault().post(new SpeechEvent(volume));
        }

        @Override
        public void onEndOfSpeech() {
            LogUtil.log(VoiceInput.class, "结束录音");
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    private void handleResult(RecognizerResult results, boolean isLast) {
        String text = results.getResultString();
        String word = JsonUtil.parseSpeechResult(text);
        String sn = null;

        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // sn is the segment number in the result JSON; if parsing fails it stays null, and
            // null then becomes a single key in the map.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 按sn存于有序map
        resultMap.put(sn, word);

        StringBuilder sb = new StringBuilder();
        // With segment 1 "hello " and segment 2 "world" the loop yields "hello world"; if segment
        // 2 arrives again with new text, it replaces the old text in the same position.
        for (String key : resultMap.keySet()) {
            sb.append(resultMap.get(key));
        }
        String result = sb.toString();
        EventBus.getDefault().post(new SpeechEvent(new SpeechResultBean(result, isLast)));
        LogUtil.log("isLast：" + isLast + " ---- 识别结果：" + result);
        // Every result posts the running text with its isLast flag, and only the last one also
        // posts the plain final string, so subscribers can tell a finished phrase apart.
        if (isLast) {
            EventBus.getDefault().post(new SpeechEvent(result));
        }
    }

    public void stopListening() {
        recognizer.stopListening();
    }
}
