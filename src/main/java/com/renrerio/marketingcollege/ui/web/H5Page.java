/*
 * Holds hash-route path fragments of college site pages as string constants; the demo fragment
 * alone has no leading slash.
 */
package com.renrerio.marketingcollege.ui.web;

public class H5Page {
    public static final String MARKET_COLLAGE_URL = "/#/public/home";
    public static final String MARKET_COLLAGE_STATIC_PAGE = "/#/public/home-nodata";
    public static final String MARKET_COLLAGE_URL_TWO = "/#/public/homeTwo";
    public static final String MARKET_COLLAGE_URL_DEMO = "#/demo";

}
