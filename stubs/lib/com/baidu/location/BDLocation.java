// Stands in for the Baidu location SDK's BDLocation: one fix as LocationClient built it.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeServerError = 167;

    int locType;
    double latitude, longitude;
    float radius;
    String city, street;

    public int getLocType() { return locType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getRadius() { return radius; }
    public String getCity() { return city; }
    public String getStreet() { return street; }
}
