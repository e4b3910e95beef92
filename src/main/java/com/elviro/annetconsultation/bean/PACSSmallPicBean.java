/*
 * One series thumbnail: the server fields are read-only, while callers can change localPATH,
 * isNewAI and the marks list after loading.
 */
package com.elviro.annetconsultation.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 影像检查中的一个序列（缩略图）：序列号、实例号、序列目录、图像号，以及本地缩略图路径与标记
 */
public class PACSSmallPicBean {
    private String SGUIDName;
    private int InstanceNo;
    private String SerieFile;
    private String ImageNo;
    private String StudyID;
    /**
     * An int count, while ImageNo above is kept as a string.
     */
    private int ImageCount;
    private boolean isPdf;
    private boolean isNewAI;
    private String localPATH;
    /**
     * Final and created empty, so it is never null; getMarkList hands out this same list, and
     * clearMarkList empties it in place, which every holder of the list sees.
     */
    private final List<String> markList = new ArrayList<>();

    public String getSGUIDName() {
        return SGUIDName;
    }

    public int getInstanceNo() {
        return InstanceNo;
    }

    public String getSerieFile() {
        return SerieFile;
    }

    public String getImageNo() {
        return ImageNo;
    }

    public String getStudyID() {
        return StudyID;
    }

    public int getImageCount() {
        return ImageCount;
    }

    public boolean isPdf() {
        return isPdf;
    }

    public boolean isNewAI() {
        return isNewAI;
    }

    public void setNewAI(boolean newAI) {
        isNewAI = newAI;
    }

    public String getLocalPATH() {
        return localPATH;
    }

    public void setLocalPATH(String localPATH) {
        this.localPATH = localPATH;
    }

    public List<String> getMarkList() {
        return markList;
    }

    public void clearMarkList() {
        markList.clear();
    }

    /**
     * Leaves out the local path, the flags and the marks.
     */
    @Override
    public String toString() {
        return "PACSSmallPicBean{SGUIDName=" + SGUIDName + ", InstanceNo=" + InstanceNo
                + ", SerieFile=" + SerieFile + ", ImageNo=" + ImageNo + "}";
    }
}
