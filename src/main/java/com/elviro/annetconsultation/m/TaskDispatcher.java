/*
 * Thread policy for TaskChain: decides where task work runs and where its follow-up steps run.
 */
package com.elviro.annetconsultation.m;

/**
 * 启动任务的线程调度
 */
public interface TaskDispatcher {
    void runOnBackground(Runnable runnable);

    void runOnMain(Runnable runnable);
}
