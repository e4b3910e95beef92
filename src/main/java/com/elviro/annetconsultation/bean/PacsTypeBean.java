/*
 * Mutable dialog entry that pairs a category name with its exam list and a selection flag;
 * setPacsTypeData stores the given list itself, so later changes to that list show here, and the
 * list is null until it is set.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

/**
 * 影像分类弹框中的一个分类及其检查列表
 */
public class PacsTypeBean {
    private String pacsType;
    private List<PACSDetailedBean> pacsTypeData;
    private boolean select;

    public String getPacsType() {
        return pacsType;
    }

    public void setPacsType(String pacsType) {
        this.pacsType = pacsType;
    }

    public List<PACSDetailedBean> getPacsTypeData() {
        return pacsTypeData;
    }

    public void setPacsTypeData(List<PACSDetailedBean> pacsTypeData) {
        this.pacsTypeData = pacsTypeData;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
