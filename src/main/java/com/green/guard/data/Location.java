/*
 * A stored location fix: coordinates with a day key and update time.
 */
package com.green.guard.data;

public class Location {
    public int seq;
    public String ymd;
    public double latitude;
    public double longitude;
    public long updateTime;
}
