/*
 * Stand-in for the mPaaS LBS LBSLocation (location SDK, not served): a location fix with its
 * times and, when reverse geocoded, its address.
 */
package com.alipay.mobile.common.lbs;

/**
 * Mutable holder of one location fix; every field, cityAdcode and the reverse-geocode result
 * included, is read and written only through its own getter and setter, with no checks.
 */
public class LBSLocation {
    private float accuracy;
    private double latitude;
    private double longitude;
    private long localTime;
    private long locationtime;
    private String country;
    private String cityAdcode;
    private ReGeocodeResult reGeocodeResult;

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getLocalTime() {
        return localTime;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    public long getLocationtime() {
        return locationtime;
    }

    public void setLocationtime(long locationtime) {
        this.locationtime = locationtime;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCityAdcode() {
        return cityAdcode;
    }

    public void setCityAdcode(String cityAdcode) {
        this.cityAdcode = cityAdcode;
    }

    public ReGeocodeResult getReGeocodeResult() {
        return reGeocodeResult;
    }

    public void setReGeocodeResult(ReGeocodeResult reGeocodeResult) {
        this.reGeocodeResult = reGeocodeResult;
    }
}
