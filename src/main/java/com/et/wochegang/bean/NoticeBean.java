/*
 * Holds one notice's id, title and content as Strings.
 */
package com.et.wochegang.bean;

/**
 * @功能：平台公告
 */
public class NoticeBean {

    private String id;
    private String title;
    private String mContent;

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

    /**
     * The accessor names keep the field's m prefix, so they read getmContent and setmContent.
     */
    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }
}
