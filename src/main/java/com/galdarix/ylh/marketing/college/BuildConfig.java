package com.galdarix.ylh.marketing.college;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galdarix.ylh.marketing.college";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10017;
  public static final String VERSION_NAME = "1.0.17";
  public static final boolean meta_data_not_quinox_mode = false;
  public static final String BUILD_ENV = "release";
  public static final String YLH_SERVICE_URL = "https://app-portal.example/";
  public static final String COLLEGE_SERVICE_URL = "https://learning-portal.example/";
  public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
  public static final String SERVICE_SUFFIX = "";
}
