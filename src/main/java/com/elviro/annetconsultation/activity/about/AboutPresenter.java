package com.elviro.annetconsultation.activity.about;

/**
 * 关于页面（版本信息）的 Presenter；版本检查的日志以它为标签
 */
public class AboutPresenter {
}
