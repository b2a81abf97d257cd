/*
 * Holds one picked image as a path, a decoded Bitmap and a File. The three are set independently,
 * so nothing here keeps them describing the same image.
 */
package com.et.wochegang.bean;

import android.graphics.Bitmap;

import java.io.File;

/**
 * @功能：添加票据时选取的图片
 */
public class GridViewBean {

    private String path;
    private Bitmap bmp;
    private File file;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
