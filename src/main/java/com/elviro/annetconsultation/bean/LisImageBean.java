/*
 * Holds one set of lab images: a base directory in lisImagePath and a "|"-separated list of file
 * names in imageInfo, plus an id, a patient serial and a count. getAllImageUrl joins the two
 * strings into one full path per file name.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.utils.StringUtils;

import java.util.ArrayList;

public class LisImageBean {
    private String imageInfo="";
    private int id= -1;
    private String patientSno="";
    private String lisImagePath="";
    private int num=-1;

    /**
     * 获取所有图片路径
     * @return 所有图片路径
     */
    public ArrayList<String> getAllImageUrl(){
        ArrayList<String> allUrl=new ArrayList<>();
        if (StringUtils.isEmpty(imageInfo)||StringUtils.isEmpty(lisImagePath)){
            return allUrl;
        }
        // split takes a regex, so the pipe is escaped. With path "lis/img" and info "a.jpg|b.jpg"
        // the result is "lis/img/a.jpg" and "lis/img/b.jpg"; trailing empty pieces, as in
        // "a.jpg|", are dropped.
        String [] images=imageInfo.split("\\|");
        for (String image:images) {
            // A separator is added only when the path lacks one, so "lis/img/" also gives
            // "lis/img/a.jpg".
            if (lisImagePath.endsWith("/")){
                allUrl.add(lisImagePath+image);
            }else {
                allUrl.add(lisImagePath+"/"+image);
            }
        }
        return allUrl;
    }

    public int getId() {
        return id;
    }

    public String getImageInfo() {
        return imageInfo;
    }

    public String getLisImagePath() {
        return lisImagePath;
    }

    public int getNum() {
        return num;
    }

    public String getPatientSno() {
        return patientSno;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageInfo(String imageInfo) {
        this.imageInfo = imageInfo;
    }

    public void setLisImagePath(String lisImagePath) {
        this.lisImagePath = lisImagePath;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPatientSno(String patientSno) {
        this.patientSno = patientSno;
    }

    public LisImageBean(String imageInfo, int id, String patientSno, String lisImagePath, int num) {
        this.imageInfo = imageInfo;
        this.id = id;
        this.patientSno = patientSno;
        this.lisImagePath = lisImagePath;
        this.num = num;
    }

    public LisImageBean() {
    }
}
