/*
 * Stand-in for the mPaaS LBS reverse-geocoding result (location SDK, not served).
 */
package com.alipay.mobile.common.lbs;

/**
 * Immutable: getters return the three constructor values unchanged.
 */
public class ReGeocodeResult {
    private final String countryCode;
    private final String province;
    private final boolean chineseMainLand;

    public ReGeocodeResult(String countryCode, String province, boolean chineseMainLand) {
        this.countryCode = countryCode;
        this.province = province;
        this.chineseMainLand = chineseMainLand;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getProvince() {
        return province;
    }

    public boolean isChineseMainLand() {
        return chineseMainLand;
    }
}
