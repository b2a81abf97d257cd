/*
 * Holds one record made of an int image and thirteen string fields, with no logic beyond storing
 * and returning them. An instance is filled either all at once by the fourteen-argument
 * constructor, or by the no-argument constructor followed by the setters.
 */
package com.et.wochegang.bean;

public class Bean {

    private int image;
    private String mi;
    private String chufa;
    private String mudi;
    private String changpao;
    private String changzhu;
    private String chexing;
    private String daka;
    private String shijiazhuang;
    private String chengshi;
    private String mianji;
    private String zaizhong;
    private String lifangmi;
    private String dun;

    /**
     * The parameter order differs from the field declaration order: chexing, changzhu and changpao
     * follow mudi in that order. Callers must follow the parameter list, because swapping two
     * String arguments still compiles.
     */
    public Bean(int image, String mi, String chufa, String mudi, String chexing, String changzhu, String changpao,  String daka,
                String shijiazhuang, String chengshi, String mianji, String zaizhong, String lifangmi,  String dun) {
        // Each assignment is matched by name, so the order of these lines has no effect on the
        // result.
        this.image = image;
        this.changpao =changpao;
        this.changzhu =changzhu;
        this.chexing =chexing;
        this.daka =daka;
        this.shijiazhuang = shijiazhuang;
        this.chengshi = chengshi;
        this.mianji = mianji;
        this.zaizhong = zaizhong;
        this.lifangmi = lifangmi;
        this.dun = dun;
        this.mi = mi;
        this.chufa = chufa;
        this.mudi = mudi;

    }

    public String getChufa() {
        return chufa;
    }

    public void setChufa(String chufa) {
        this.chufa = chufa;
    }

    public String getMudi() {
        return mudi;
    }

    public void setMudi(String mudi) {
        this.mudi = mudi;
    }

    /**
     * Leaves image at 0 and every String field null until its setter is called.
     */
    public Bean(){

    }

    public String getMi() {
        return mi;
    }

    public void setMi(String mi) {
        this.mi = mi;
    }

    /**
     * Returns 0 when neither the full constructor nor setImage has set a value.
     */
    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    /**
     * Like every String getter here, this returns null on an instance built with the no-argument
     * constructor until its setter runs.
     */
    public String getDaka() {
        return daka;

    }
    
    public void setDaka(String daka) {
        this.daka = daka;
    }
    
    public String getShijiazhuang() {
        return shijiazhuang;
    }
    
    public void setShijiazhuang(String shijiazhuang) {
        this.shijiazhuang = shijiazhuang;
    }
    
    public String getChengshi() {
        return chengshi;
    }
    
    public void setChengshi(String chengshi) {
        this.chengshi = chengshi;
    }
    
    public String getLifangmi() {
        return lifangmi;
    }
    
    public void setLifangmi(String lifangmi) {
        this.lifangmi = lifangmi;
    }
    
    public String getDun() {
        return dun;
    }
    
    public void setDun(String dun) {
        this.dun = dun;
    }

    public String getChexing() {
        return chexing;
    }
    
    public void setChexing(String chexing) {
        this.chexing = chexing;
    }
    
    public String getChangzhu() {
        return changzhu;
    }
    
    public void setChangzhu(String changzhu) {
        this.changzhu = changzhu;
    }
    
    public String getChangpao() {
        return changpao;
    }
    
    public void setChangpao(String changpao) {
        this.changpao = changpao;
    }

    public String getMianji() {
        return mianji;
    }
    
    public void setMianji(String mianji) {
        this.mianji = mianji;
    }
    
    public String getZaizhong() {
        return zaizhong;
    }
    
    public void setZaizhong(String zaizhong) {
        this.zaizhong = zaizhong;
    }

}
