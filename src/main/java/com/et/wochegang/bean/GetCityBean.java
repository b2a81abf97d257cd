/*
 * One region entry whose pid holds the id of its parent. PublicData uses pid "0" both for
 * provinces and for its "请选择" first entry.
 */
package com.et.wochegang.bean;

/**
 * @功能：省、市、县地区信息
 */
public class GetCityBean {

    private String id;
    private String pid;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
