/*
 * Holds one cargo-source listing as six String fields with plain accessors. No value is parsed or
 * checked, so a length, bulk or weight is kept exactly as the text supplied.
 */
package com.et.wochegang.bean;

/**
 * @功能：货源信息
 */
public class HuoyuanBean {

    private String id;
    private String name;
    private String length;
    private String bulk;
    private String weight;
    /**
     * time is text too; any ordering or formatting of it is left to the code that reads it.
     */
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getBulk() {
        return bulk;
    }

    public void setBulk(String bulk) {
        this.bulk = bulk;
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
}
