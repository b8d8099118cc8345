/*
 * Holds one row of the PICTURE_INFO table. PictureInfoDao reads and writes it column by column,
 * and activities pass it whole as a serializable Intent extra. Any field may be null, and distance
 * and time are kept as text that is shown unchanged.
 */
package com.lordavia.camerarange.db.xddistance;

import java.io.Serializable;

/**
 * A saved picture: its file, the measured distance and when it was taken.
 */
public class PictureInfo implements Serializable {
    /**
     * Boxed, so null can mean "not yet stored"; the DAO's hasKey tests exactly this.
     */
    private Long id;
    private String path;
    private String distance;
    private String time;
    private String sortKey;

    public PictureInfo(Long id, String path, String distance, String time, String sortKey) {
        this.id = id;
        this.path = path;
        this.distance = distance;
        this.time = time;
        this.sortKey = sortKey;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }
}
