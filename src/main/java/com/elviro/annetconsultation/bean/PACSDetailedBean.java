/*
 * Serializable exam record with read-only report fields and two mutable ones, ORGNAME and
 * selected; compareTo orders exams by comparing FEXAM_TIME as text.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * 一次影像检查：检查号、影像号、设备类型、部位、时间与报告（影像表现、诊断），按检查时间排序
 */
public class PACSDetailedBean implements Serializable, Comparable<PACSDetailedBean> {
    private String FEXAMID;
    private String IDNO;
    private String FEXAM_MODALITY;
    private String FEXAM_PART;
    private String FEXAM_TIME;
    private String FEXAM_SEE;
    private String FEXAM_RESULT;
    private String ORGNAME;
    /**
     * Int flag that callers can set; no values for it are defined here.
     */
    private int selected;

    public String getFEXAMID() {
        return FEXAMID;
    }

    public String getIDNO() {
        return IDNO;
    }

    public String getFEXAM_MODALITY() {
        return FEXAM_MODALITY;
    }

    public String getFEXAM_PART() {
        return FEXAM_PART;
    }

    public String getFEXAM_TIME() {
        return FEXAM_TIME;
    }

    public String getFEXAM_SEE() {
        return FEXAM_SEE;
    }

    public String getFEXAM_RESULT() {
        return FEXAM_RESULT;
    }

    public String getORGNAME() {
        return ORGNAME;
    }

    public void setORGNAME(String ORGNAME) {
        this.ORGNAME = ORGNAME;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * A null time counts as the empty string and so sorts first. The comparison is lexical, so
     * "09" comes before "10", but an unpadded "9" would come after "10". A null argument throws
     * NullPointerException.
     */
    @Override
    public int compareTo(PACSDetailedBean o) {
        String a = FEXAM_TIME == null ? "" : FEXAM_TIME;
        String b = o.FEXAM_TIME == null ? "" : o.FEXAM_TIME;
        return a.compareTo(b);
    }

    /**
     * Leaves out the report text, the organization and the selection flag.
     */
    @Override
    public String toString() {
        return "PACSDetailedBean{FEXAMID=" + FEXAMID + ", FEXAM_MODALITY=" + FEXAM_MODALITY
                + ", FEXAM_PART=" + FEXAM_PART + ", FEXAM_TIME=" + FEXAM_TIME + "}";
    }
}
