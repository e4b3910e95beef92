package com.elviro.annetconsultation.mvp;

/**
 * MVP 视图标记接口
 */
public interface BaseView {
}
