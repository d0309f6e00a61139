// Stand-in for Baidu location's BDLocation: the position LocationClient reports. getAddress()
// returns the address text here (Baidu's returns an Address object; callers only test it for null).
package com.baidu.location;

import java.util.List;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String street;
    private final String addrStr;
    private final List<Poi> poiList;

    BDLocation(double latitude, double longitude, String city, String street, String addrStr,
               List<Poi> poiList) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.street = street;
        this.addrStr = addrStr;
        this.poiList = poiList;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return addrStr;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
