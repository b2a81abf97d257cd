/*
 * Pairs a car type id with its name, both strings that stay null until set, with nothing beyond
 * plain accessors.
 */
package com.et.wochegang.bean;

/**
 * @功能：获得车辆类型
 */
public class GetCarsTypeBean {

    private String cars_type_id;
    private String cars_type_name;


    public String getCars_type_id() {
        return cars_type_id;
    }

    public void setCars_type_id(String cars_type_id) {
        this.cars_type_id = cars_type_id;
    }

    public String getCars_type_name() {
        return cars_type_name;
    }

    public void setCars_type_name(String cars_type_name) {
        this.cars_type_name = cars_type_name;
    }



}
