/*
 * Holds one bill record. Its name, company, time and image URL are Strings with getters and
 * setters, and it also has an id that can only be set.
 */
package com.et.wochegang.bean;

/**
 * @功能：票据信息
 */
public class PiaojuBean {

    private String id;
    private String piaojuName;
    private String company;
    private String time;
    /**
     * Stored as the text given; nothing here loads or checks the image it points to.
     */
    private String imgUrl;

    public void setId(String id) {
        this.id = id;
    }

    public String getPiaojuName() {
        return piaojuName;
    }

    public void setPiaojuName(String piaojuName) {
        this.piaojuName = piaojuName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
