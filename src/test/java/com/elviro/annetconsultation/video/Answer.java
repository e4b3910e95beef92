package com.elviro.annetconsultation.video;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.callback.ResultCallback;

import static org.junit.Assert.assertTrue;

/** Records what a ResultCallback was handed; waitDone() runs the main looper until it was called. */
class Answer implements ResultCallback {
    volatile boolean done;
    volatile boolean ok;
    volatile Object value;

    @Override
    public void onSuccess(Object result) {
        value = result;
        ok = true;
        done = true;
    }

    @Override
    public void onFailure(String message) {
        value = message;
        done = true;
    }

    Answer waitDone() {
        assertTrue("no answer", AppTestBase.waitFor(() -> done));
        return this;
    }
}
