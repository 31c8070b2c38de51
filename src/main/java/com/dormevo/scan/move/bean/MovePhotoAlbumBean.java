/*
 * Every field starts null or false until its setter runs. choose and showChoose are separate
 * flags, so changing one leaves the other as it is.
 */
package com.dormevo.scan.move.bean;

/**
 * One picture of the phone's gallery, as the album screens list and pick it.
 */
public class MovePhotoAlbumBean {
    private String path;
    private String name;
    private String format;
    private boolean choose;
    private boolean showChoose;

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getFormat() { return format; }

    public void setFormat(String format) { this.format = format; }

    public boolean isChoose() { return choose; }

    public void setChoose(boolean choose) { this.choose = choose; }

    public boolean isShowChoose() { return showChoose; }

    public void setShowChoose(boolean showChoose) { this.showChoose = showChoose; }
}
