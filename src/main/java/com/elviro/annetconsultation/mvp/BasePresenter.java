/*
 * Presenter base that holds its view. After detachView, mView stays null until the next
 * attachView.
 */
package com.elviro.annetconsultation.mvp;

/**
 * MVP Presenter 基类，持有视图
 */
public class BasePresenter<V> {

    protected V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }
}
