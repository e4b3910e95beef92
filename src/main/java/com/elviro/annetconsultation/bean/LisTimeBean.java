/*
 * Same read-only name and result shape as LisDataBean; both strings start null and have no setters
 * here.
 */
package com.elviro.annetconsultation.bean;

/**
 * 按时间分组的检验结果（CDS 2.1）
 */
public class LisTimeBean {
    private String name;
    private String result;

    public String getName() {
        return name;
    }

    public String getResult() {
        return result;
    }
}
