/*
 * Holds one received-offer message as five Strings plus an int tag, all stored and returned
 * unchanged without validation.
 */
package com.et.wochegang.bean;

/**
 * @功能：收到的报价消息
 */
public class GetMessageBean {

    private String id;
    private String name;
    private String phone;
    private String title;
    /**
     * time is kept as text exactly as supplied; no date parsing is done here.
     */
    private String time;
    /**
     * Because tag is a primitive int, it reads 0 until setTag is called, while the String fields
     * read null.
     */
    private int tag;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
