/*
 * Holds the bound view between attachView and detachView; detaching clears the reference so the
 * view can be freed.
 */
package com.elviro.annetconsultation.fragment.patientlist;

/**
 * 患者列表的 Presenter：持有所绑定的视图。
 */
public class PatientListPresenter {
    private PatientListView view;

    public void attachView(PatientListView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }
}
