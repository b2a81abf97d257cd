/*
 * Holds one logistics-park entry: its name, phone and park_assis, plus the province, city and area
 * names where it sits, all as Strings. park_id has only a setter. The other six fields have both
 * accessors, named with the field's underscore, as in getPark_name.
 */
package com.et.wochegang.bean;

/**
 * @功能：物流园区信息
 */
public class WlyqBean {

    private String park_id;
    private String park_name;
    private String park_phone;
    private String park_assis;
    /**
     * The location is stored as three names, so displaying it needs no lookup into PublicData.
     */
    private String pro_name;
    private String city_name;
    private String area_name;

    public void setPark_id(String park_id) {
        this.park_id = park_id;
    }

    public String getPark_name() {
        return park_name;
    }

    public void setPark_name(String park_name) {
        this.park_name = park_name;
    }

    public String getPark_phone() {
        return park_phone;
    }

    public void setPark_phone(String park_phone) {
        this.park_phone = park_phone;
    }

    public String getPark_assis() {
        return park_assis;
    }

    public void setPark_assis(String park_assis) {
        this.park_assis = park_assis;
    }

    public String getPro_name() {
        return pro_name;
    }

    public void setPro_name(String pro_name) {
        this.pro_name = pro_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }
}
