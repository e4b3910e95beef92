/*
 * Read-only name and result strings; the class has no setters or constructor arguments, and both
 * fields start null.
 */
package com.elviro.annetconsultation.bean;

/**
 * 检验结果
 */
public class LisDataBean {
    private String name;
    private String result;

    public String getName() {
        return name;
    }

    public String getResult() {
        return result;
    }
}
