/*
 * Unit of startup work run by TaskChain. execute calls run and hands the value to onResult, which
 * fires the completion callback once. A run that returns null can report later through onResult,
 * for example from an asynchronous callback. validate then decides success on the main thread and
 * may notify a failure handler. create adapts a Callable: it reports the value from inside run and
 * again through the return value, and the one-shot callback absorbs the repeat.
 */
package com.elviro.annetconsultation.m;

import java.util.concurrent.Callable;

/**
 * 启动任务：run() 在后台执行，返回结果；返回 null 的任务稍后用 onResult 报告结果
 */
public abstract class StartupTask<T> {

    /** 校验结果：返回 true 表示结果不可接受 */
    public interface Validator<T> {
        boolean reject(StartupTask<T> task, T result);
    }

    public interface FailureHandler<T> {
        void onFailure(StartupTask<?> task, T result);
    }

    private boolean required = true;
    private boolean retryable = true;
    private Validator<T> validator;
    private FailureHandler<T> failureHandler;
    private StartupTask<?> dependency;
    private T result;
    private boolean succeeded;
    private Runnable onDone;

    public static <T> StartupTask<T> create(Callable<T> callable) {
        return new StartupTask<T>() {
            @Override
            protected T run() throws Exception {
                T value = callable.call();
                onResult(value);
                return value;
            }
        };
    }

    protected abstract T run() throws Exception;

    /** 报告结果（可在任意线程） */
    protected void onResult(T result) {
        this.result = result;
        // onDone is cleared before it runs, so completion fires only once. A second onResult, like
        // the one execute makes after create's run has already reported, only updates the result.
        Runnable done = onDone;
        onDone = null;
        if (done != null) {
            done.run();
        }
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    public void setValidator(Validator<T> validator) {
        this.validator = validator;
    }

    public void setFailureHandler(FailureHandler<T> failureHandler) {
        this.failureHandler = failureHandler;
    }

    public void dependsOn(StartupTask<?> task) {
        dependency = task;
    }

    public T getResult() {
        return result;
    }

    boolean isRequired() {
        return required;
    }

    boolean isSucceeded() {
        return succeeded;
    }

    StartupTask<?> getDependency() {
        return dependency;
    }

    /** 执行任务，结果到达后调用 onDone；异常时可重试的任务再试一次 */
    void execute(Runnable onDone) {
        this.onDone = onDone;
        // At most two attempts are made. The first exception retries if the task is retryable. A
        // second exception, or the first one when not retryable, reports a null result so the
        // chain still gets its callback.
        for (int attempt = 0; ; attempt++) {
            try {
                T value = run();
                if (value != null) {
                    onResult(value);
                }
                return;
            } catch (Throwable e) {
                if (!retryable || attempt > 0) {
                    onResult(null);
                    return;
                }
            }
        }
    }

    /** 主线程上校验结果，返回任务是否成功 */
    boolean validate() {
        // Without a validator, a task succeeds if it produced a non-null result or is not
        // required: a required task with a null result fails, and an optional one succeeds. With a
        // validator, only the validator's verdict counts.
        succeeded = validator == null ? result != null || !required : !validator.reject(this, result);
        if (!succeeded && failureHandler != null) {
            failureHandler.onFailure(this, result);
        }
        return succeeded;
    }
}
