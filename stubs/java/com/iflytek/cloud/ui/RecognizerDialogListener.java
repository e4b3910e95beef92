/*
 * Stand-in for the iFlytek MSC SDK's RecognizerDialogListener (speech is a host service; see SpeechRecognizer).
 */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);
}
