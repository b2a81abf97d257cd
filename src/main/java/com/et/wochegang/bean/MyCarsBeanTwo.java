/*
 * Carries only a car id and a cars_num string, each null until its setter runs.
 */
package com.et.wochegang.bean;

/**
 * @功能：车辆认证信息
 */
public class MyCarsBeanTwo {

    private String cars_id;

    public String getCars_id() {
        return cars_id;
    }

    public void setCars_id(String cars_id) {
        this.cars_id = cars_id;
    }

    public String getCars_num() {
        return cars_num;
    }

    public void setCars_num(String cars_num) {
        this.cars_num = cars_num;
    }

    private String cars_num;

}
