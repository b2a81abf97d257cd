/*
 * Plain holder for one vehicle-user record. Its six String fields are set and read through
 * accessors with no checks or conversion, so any field is null until its setter is called.
 */
package com.et.wochegang.bean;

/**
 * @功能：车辆用户（司机）信息
 */
public class CyyhBean {

    private String id;
    private String name;
    private String carsnum;
    private String cpcity;
    /**
     * Kept as a String, so leading zeros and any separators stay as given.
     */
    private String phone;
    private String address;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCarsnum() {
        return carsnum;
    }

    public void setCarsnum(String carsnum) {
        this.carsnum = carsnum;
    }

    public String getCpcity() {
        return cpcity;
    }

    public void setCpcity(String cpcity) {
        this.cpcity = cpcity;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
