/*
 * Stand-in for Nebula's environment provider interface (host container, not served); the host sets
 * one with H5Utils.setProvider.
 */
package com.alipay.mobile.nebula.provider;

public interface H5EnvProvider {
    String getLoginId();
}
