package com.elviro.annetconsultation.shared;

import static org.junit.Assert.assertTrue;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.callback.ResultCallback;

import java.util.function.Consumer;

/** One ResultCallback answer: what onSuccess or onFailure was given. */
class Calls implements ResultCallback {
    Object value;
    String failure;
    boolean done;

    @Override
    public void onSuccess(Object result) {
        value = result;
        done = true;
    }

    @Override
    public void onFailure(String message) {
        failure = message;
        done = true;
    }

    /** Starts a call with a fresh callback and waits for its answer. */
    static Calls await(Consumer<ResultCallback> call) {
        Calls c = new Calls();
        call.accept(c);
        assertTrue("no answer", AppTestBase.waitFor(() -> c.done));
        return c;
    }
}
