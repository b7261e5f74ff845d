/*
 * Holds one station record as plain strings with getters and setters, doing no parsing or checks;
 * coordinates and distance stay text, so callers convert them before any math.
 */
package com.draroren.shuttle.core.entity;

public class SiteEntity {
    
    private String station_name;                //站点名称
    private String station_longitude;           // 站点经度
    /**
     * Stored as text exactly as set, with no unit attached in this class.
     */
    private String station_distance;            //  距离
    private String station_latitude;
    private String          id;         // 接送站点id

    public String getStation_longitude() {
        return station_longitude;
    }

    public void setStation_longitude(String station_longitude) {
        this.station_longitude = station_longitude;
    }

    public String getStation_latitude() {
        return station_latitude;
    }

    public void setStation_latitude(String station_latitude) {
        this.station_latitude = station_latitude;
    }

    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public String getStation_distance() {
        return station_distance;
    }

    public void setStation_distance(String station_distance) {
        this.station_distance = station_distance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
