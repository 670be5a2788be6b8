/*
 * Stand-in for the mPaaS LBS LBSCommonUtil (location SDK, not served): only its cached-location
 * model.
 */
package com.alipay.mobile.common.lbs;

public class LBSCommonUtil {
    public static class LocationSpModel {
        public String latitude;
        public String longitude;
        public String accuracy;
        public long localTime;
        public long locationTime;
    }
}
