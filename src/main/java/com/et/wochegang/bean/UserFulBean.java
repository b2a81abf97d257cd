/*
 * Holds one common-phone entry. name, phone, cars_number, cars_city and firm have getters and
 * setters, while m_id and phone_id can only be set. The accessor names keep the underscores, as in
 * getCars_number.
 */
package com.et.wochegang.bean;

/**
 * @功能：常用电话
 */
public class UserFulBean {

    private String m_id;
    private String phone_id;
    private String name;
    /**
     * Kept as text, so leading zeros survive.
     */
    private String phone;
    private String cars_number;
    private String cars_city;
    private String firm;

    public void setM_id(String m_id) {
        this.m_id = m_id;
    }

    public void setPhone_id(String phone_id) {
        this.phone_id = phone_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCars_number() {
        return cars_number;
    }

    public void setCars_number(String cars_number) {
        this.cars_number = cars_number;
    }

    public String getCars_city() {
        return cars_city;
    }

    public void setCars_city(String cars_city) {
        this.cars_city = cars_city;
    }

    public String getFirm() {
        return firm;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }
}
