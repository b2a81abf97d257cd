/*
 * Pairs a vehicle id with its number text. Both are Strings stored and returned unchanged, and
 * both are null until set.
 */
package com.et.wochegang.bean;

/**
 * @功能：车辆编号（车牌号）
 */
public class GetCarsNumBean {

    private String id;
    private String num;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
