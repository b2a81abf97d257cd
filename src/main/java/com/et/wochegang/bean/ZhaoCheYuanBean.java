/*
 * Holds one row of a vehicle-source list: the vehicle id, type, length, weight and time, plus the
 * start and end city, as seven Strings with plain getters and setters. Nothing is parsed, so the
 * numeric fields keep whatever text they were given.
 */
package com.et.wochegang.bean;

/**
 * @功能：找车源列表信息
 */
public class ZhaoCheYuanBean {

    private String carsId;
    private String type;
    private String length;
    private String weight;
    private String time;
    /**
     * start_city and end_city are separate fields, so a route is the pair of them; neither
     * accessor checks for null.
     */
    private String start_city;
    private String end_city;

    public String getCarsId() {
        return carsId;
    }

    public void setCarsId(String carsId) {
        this.carsId = carsId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStart_city() {
        return start_city;
    }

    public void setStart_city(String start_city) {
        this.start_city = start_city;
    }

    public String getEnd_city() {
        return end_city;
    }

    public void setEnd_city(String end_city) {
        this.end_city = end_city;
    }
}
