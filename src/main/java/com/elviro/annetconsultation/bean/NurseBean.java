/*
 * Plain holder of eleven string fields, read and written only through getters and setters, with no
 * checks or derived values. Each field starts as an empty string, and toString renders every field
 * except son.
 */
package com.elviro.annetconsultation.bean;

public class NurseBean {
    /**
     * With empty-string defaults, a fresh bean returns "" from every getter rather than null; a
     * setter passed null stores it as is.
     */
    private String url="";
    private String webTitle="";
    private String title="";
    private String icon="";
    private String orgCode="";
    private String inpatientID="";
    private String recordID="";
    private String out="";
    private String groupId="";
    private String groupName="";
    /**
     * son has a getter and setter like the other fields but is left out of the toString output.
     */
    private String son="";

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getIcon() {
        return icon;
    }

    public String getInpatientID() {
        return inpatientID;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getOut() {
        return out;
    }

    public String getRecordID() {
        return recordID;
    }

    public String getSon() {
        return son;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getWebTitle() {
        return webTitle;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInpatientID(String inpatientID) {
        this.inpatientID = inpatientID;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setOut(String out) {
        this.out = out;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public void setSon(String son) {
        this.son = son;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWebTitle(String webTitle) {
        this.webTitle = webTitle;
    }

    @Override
    public String toString() {
        // Produces one line with each value in single quotes, so a fresh bean gives
        // NurseBean{url='', webTitle='', ..., groupName=''}. Values are not escaped, so a quote
        // inside a value shows unchanged.
        return "NurseBean{" +
                "url='" + url + '\'' +
                ", webTitle='" + webTitle + '\'' +
                ", title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", orgCode='" + orgCode + '\'' +
                ", inpatientID='" + inpatientID + '\'' +
                ", recordID='" + recordID + '\'' +
                ", out='" + out + '\'' +
                ", groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                '}';
    }
}
