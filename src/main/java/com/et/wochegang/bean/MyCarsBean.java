/*
 * Holds one car record in sixteen String fields, all null until their setters run, because only
 * the default constructor exists. The class does no parsing or checking, so values such as weight,
 * length, width and status are kept exactly as set.
 */
package com.et.wochegang.bean;

/**
 * @功能：车辆认证信息
 */
public class MyCarsBean {

    private String cars_id;
    private String cars_phone;
    private String cars_type_name;
    /**
     * Weight, length and width are stored as text; any numeric use means parsing in the caller,
     * and that parse can fail on empty or non-numeric values.
     */
    private String cars_weight;
    private String cars_number;
    private String cars_driver;
    /**
     * This field is separate from cars_driving, and setting one never changes the other.
     */
    private String cars_driving_img;
    private String cars_shibie;
    private String cars_area;
    private String cars_city;
    /**
     * Stored as given; nothing in this class restricts the values it may hold.
     */
    private String cars_status;
    private String cars_length;
    private String cars_width;
    private String cars_logo;

    /**
     * Like every getter in this class, this returns the field unchanged, which may be null.
     */
    public String getCars_logo() {
        return cars_logo;
    }

    /**
     * Setters accept null and empty strings alike, with no trimming or validation.
     */
    public void setCars_logo(String cars_logo) {
        this.cars_logo = cars_logo;
    }

    /**
     * cars_url and cars_driving are declared beside their accessors rather than with the other
     * fields; they behave the same.
     */
    private String cars_url;

    public String getCars_url() {
        return cars_url;
    }

    public void setCars_url(String cars_url) {
        this.cars_url = cars_url;
    }

    public String getCars_shibie() {
        return cars_shibie;
    }

    public void setCars_shibie(String cars_shibie) {
        this.cars_shibie = cars_shibie;
    }

    public String getCars_city() {
        return cars_city;
    }
    public void setCars_city(String cars_city) {
        this.cars_city = cars_city;
    }

    public String getCars_id() {
        return cars_id;
    }

    public void setCars_id(String cars_id) {
        this.cars_id = cars_id;
    }

    public String getCars_phone() {

        return cars_phone;
    }

    public void setCars_phone(String cars_phone) {
        this.cars_phone = cars_phone;
    }

    public String getCars_weight() {
        return cars_weight;
    }

    public void setCars_weight(String cars_weight) {
        this.cars_weight = cars_weight;
    }

    public String getCars_driver() {
        return cars_driver;
    }

    public void setCars_driver(String cars_driver) {
        this.cars_driver = cars_driver;
    }

    public String getCars_area() {
        return cars_area;
    }

    public void setCars_area(String cars_area) {
        this.cars_area = cars_area;
    }

    public String getCars_length() {
        return cars_length;
    }

    public void setCars_length(String cars_length) {
        this.cars_length = cars_length;
    }

    public String getCars_width() {
        return cars_width;
    }

    public void setCars_width(String cars_width) {
        this.cars_width = cars_width;
    }

    public String getCars_type_name() {
        return cars_type_name;
    }

    public void setCars_type_name(String cars_type_name) {
        this.cars_type_name = cars_type_name;
    }


    public String getCars_number() {
        return cars_number;
    }

    public void setCars_number(String cars_number) {
        this.cars_number = cars_number;
    }

    public String getCars_driving_img() {
        return cars_driving_img;
    }

    public void setCars_driving_img(String cars_driving_img) {
        this.cars_driving_img = cars_driving_img;
    }

    /**
     * Returns null until setCars_driving has been called.
     */
    public String getCars_driving() {
        return cars_driving;
    }

    public void setCars_driving(String cars_driving) {
        this.cars_driving = cars_driving;
    }

    public String getCars_status() {
        return cars_status;
    }

    public void setCars_status(String cars_status) {
        this.cars_status = cars_status;
    }

    private String cars_driving;

}
