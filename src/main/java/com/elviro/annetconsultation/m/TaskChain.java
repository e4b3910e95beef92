/*
 * Singleton that runs queued StartupTasks one after another through a TaskDispatcher. Each task
 * runs on the background side, while its validation and the move to the next task happen on the
 * main side. start takes a snapshot of the queue and empties it, so tasks added afterwards wait
 * for the next start. A dispatcher must be set before start is called.
 */
package com.elviro.annetconsultation.m;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动任务链：按加入顺序逐个执行；必需任务失败则中止，依赖的任务失败则跳过，全部结束后执行 whenDone
 */
public class TaskChain {

    private static final TaskChain INSTANCE = new TaskChain();
    private final List<StartupTask<?>> tasks = new ArrayList<>();
    private TaskDispatcher dispatcher;
    private Runnable whenDone;

    public static TaskChain getInstance() {
        return INSTANCE;
    }

    public void setDispatcher(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void add(StartupTask<?> task) {
        tasks.add(task);
    }

    public void whenDone(Runnable whenDone) {
        this.whenDone = whenDone;
    }

    public void start() {
        List<StartupTask<?>> run = new ArrayList<>(tasks);
        tasks.clear();
        next(run, 0, whenDone);
    }

    private void next(List<StartupTask<?>> run, int index, Runnable done) {
        if (index == run.size()) {
            dispatcher.runOnMain(done);
            return;
        }
        StartupTask<?> task = run.get(index);
        StartupTask<?> dependency = task.getDependency();
        // A task whose dependency has not succeeded is skipped without running. A dependency
        // placed later in the list still reads as not succeeded at this point, so its dependents
        // are skipped too.
        if (dependency != null && !dependency.isSucceeded()) {
            next(run, index + 1, done);
            return;
        }
        // When a required task fails validation, next is not called again, so the remaining tasks
        // and done never run.
        dispatcher.runOnBackground(() -> task.execute(() -> dispatcher.runOnMain(() -> {
            if (task.validate() || !task.isRequired()) {
                next(run, index + 1, done);
            }
        })));
    }
}
