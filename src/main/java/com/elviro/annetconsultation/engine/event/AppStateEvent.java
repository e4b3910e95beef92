/*
 * Immutable event carrying the app's foreground or background transition as a string fixed at
 * construction.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 程序前后台切换事件："OnForeground" / "OnBackground"
 */
public class AppStateEvent {
    private final String data;

    public AppStateEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
