/*
 * Mutable pair of an imaging category name and its exam count, with a getter and setter for each;
 * the count starts at 0 and the type starts null.
 */
package com.elviro.annetconsultation.bean;

/**
 * 影像顶级分类（CT、MR、US、DR…）及其检查数
 */
public class PACSTopMoreBean {
    private String pacsType;
    private int pacsCount;

    public String getPacsType() {
        return pacsType;
    }

    public void setPacsType(String pacsType) {
        this.pacsType = pacsType;
    }

    public int getPacsCount() {
        return pacsCount;
    }

    public void setPacsCount(int pacsCount) {
        this.pacsCount = pacsCount;
    }
}
