/*
 * Holds one points-store item. StoreAllAdapter shows its title, content and money as row text and
 * passes imgUrl to its image loader.
 */
package com.et.wochegang.bean;

/**
 * @功能：积分商城商品
 */
public class StoreBean {

    private String id;
    private String title;
    private String content;
    /**
     * Kept as a String, so the adapter can put it straight into a TextView without formatting.
     */
    private String money;
    private String imgUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
