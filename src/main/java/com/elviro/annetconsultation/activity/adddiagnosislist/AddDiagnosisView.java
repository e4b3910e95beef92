/*
 * Callbacks through which the presenter reports the submit outcome.
 */
package com.elviro.annetconsultation.activity.adddiagnosislist;

/**
 * 添加诊断页面
 */
public interface AddDiagnosisView {

    void showSubmitSuccess();

    void showSubmitFailed();
}
