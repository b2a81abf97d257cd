/*
 * Holds a car route record in sixteen String fields: an id, cars_id, addtime, brand, six start_*
 * fields and six end_* fields. It implements Parcelable, but the trip through a Parcel keeps only
 * brand and the start_* fields. writeToParcel writes those seven strings, and CREATOR reads them
 * back in the same order. After that trip, id, cars_id, addtime and every end_* field come back
 * null.
 */
package com.et.wochegang.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 途经地Bean
 */
public class StartBean implements Parcelable {
    /**
     * Needed by createFromParcel, which builds an empty instance and then fills it field by field.
     */
    public StartBean() {

    }

    private String id;
    private String cars_id;
    private String addtime;
    private String brand;
    private String start_pro;
    private String start_city;
    private String start_area;
    private String start_address;
    private String start_pic;
    private String start_km;
    private String end_pro;
    private String end_city;
    private String end_area;
    private String end_address;
    private String end_pic;
    private String end_km;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCars_id() {
        return cars_id;
    }

    public void setCars_id(String cars_id) {
        this.cars_id = cars_id;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getStart_pro() {
        return start_pro;
    }

    public void setStart_pro(String start_pro) {
        this.start_pro = start_pro;
    }

    public String getStart_city() {
        return start_city;
    }

    public void setStart_city(String start_city) {
        this.start_city = start_city;
    }

    public String getStart_area() {
        return start_area;
    }

    public void setStart_area(String start_area) {
        this.start_area = start_area;
    }

    public String getStart_address() {
        return start_address;
    }

    public void setStart_address(String start_address) {
        this.start_address = start_address;
    }

    public String getStart_pic() {
        return start_pic;
    }

    public void setStart_pic(String start_pic) {
        this.start_pic = start_pic;
    }

    public String getStart_km() {
        return start_km;
    }

    public void setStart_km(String start_km) {
        this.start_km = start_km;
    }

    public String getEnd_pro() {
        return end_pro;
    }

    public void setEnd_pro(String end_pro) {
        this.end_pro = end_pro;
    }

    public String getEnd_city() {
        return end_city;
    }

    public void setEnd_city(String end_city) {
        this.end_city = end_city;
    }

    public String getEnd_area() {
        return end_area;
    }

    public void setEnd_area(String end_area) {
        this.end_area = end_area;
    }

    public String getEnd_address() {
        return end_address;
    }

    public void setEnd_address(String end_address) {
        this.end_address = end_address;
    }

    public String getEnd_pic() {
        return end_pic;
    }

    public void setEnd_pic(String end_pic) {
        this.end_pic = end_pic;
    }

    public String getEnd_km() {
        return end_km;
    }

    public void setEnd_km(String end_km) {
        this.end_km = end_km;
    }

    /**
     * Hands out the same static CREATOR instance on every call.
     */
    public static Parcelable.Creator<StartBean> getCreator() {
        return CREATOR;
    }

    public static final Parcelable.Creator<StartBean> CREATOR = new Creator<StartBean>() {
        @Override
        public StartBean createFromParcel(Parcel source) {
            // Reads must match the write order in writeToParcel exactly. If a field is added on
            // one side only, or the order changes, later strings shift into the wrong fields.
            StartBean startBean = new StartBean();
            startBean.brand = source.readString();
            startBean.start_pro = source.readString();
            startBean.start_city = source.readString();
            startBean.start_area = source.readString();
            startBean.start_address = source.readString();
            startBean.start_pic = source.readString();
            startBean.start_km = source.readString();
            return startBean;
        }

        @Override
        public StartBean[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new StartBean[size];
        }
    };


    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors are involved.
        return 0;
    }

    // Only brand and the start_* fields are parcelled
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeString accepts null, and readString returns null for it, so unset fields survive
        // the round trip as null. The flags argument is not used.
        parcel.writeString(brand);
        parcel.writeString(start_pro);
        parcel.writeString(start_city);
        parcel.writeString(start_area);
        parcel.writeString(start_address);
        parcel.writeString(start_pic);
        parcel.writeString(start_km);
    }
}
