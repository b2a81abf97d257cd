/*
 * Holds one result row made of an int image and ten String fields. The only constructor takes all
 * eleven values, so there is no empty instance, and the setters can replace any value afterwards.
 */
package com.et.wochegang.bean;

/**
 * 找货源 -> ListView
 */
public class ZhaoHyResultBean {

    /**
     * An int, unlike the other fields; getImage returns it unchanged.
     */
    private int image;
    private String leixing;
    private String changdu;
    private String tiji;
    private String dibang;
    private String mi;
    private String lifangmi;
    /**
     * time and date are separate strings, and neither is parsed or checked here.
     */
    private String time;
    private String zaizhong;
    private String date;
    private String dun;

    /**
     * Arguments are taken in the same order as the fields are declared. Because the ten String
     * parameters share a type, swapping two of them compiles and silently stores values in the
     * wrong fields.
     */
    public ZhaoHyResultBean(int image, String leixing, String changdu, String tiji, String dibang, String mi, String lifangmi, String time, String zaizhong, String date, String dun) {
        this.image  = image;
        this.leixing  = leixing;
        this.changdu  = changdu;
        this.tiji  = tiji;
        this.dibang  = dibang;
        this.mi  = mi;
        this.lifangmi  = lifangmi;
        this.time  = time;
        this.zaizhong  = zaizhong;
        this.date  = date;
        this.dun  = dun;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }


    /**
     * Every getter returns the stored value unchanged, which is null only if null was passed in.
     */
    public String getLeixing() {
        return leixing;
    }

    public void setLeixing(String leixing) {
        this.leixing = leixing;
    }

    public String getChangdu() {
        return changdu;
    }

    public void setChangdu(String changdu) {
        this.changdu = changdu;
    }

    public String getTiji() {
        return tiji;
    }

    public void setTiji(String tiji) {
        this.tiji = tiji;
    }

    public String getDibang() {
        return dibang;
    }

    public void setDibang(String dibang) {
        this.dibang = dibang;
    }

    public String getMi() {
        return mi;
    }

    public void setMi(String mi) {
        this.mi = mi;
    }

    public String getLifangmi() {
        return lifangmi;
    }

    public void setLifangmi(String lifangmi) {
        this.lifangmi = lifangmi;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getZaizhong() {
        return zaizhong;
    }

    public void setZaizhong(String zaizhong) {
        this.zaizhong = zaizhong;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDun() {
        return dun;
    }

    public void setDun(String dun) {
        this.dun = dun;
    }
}
