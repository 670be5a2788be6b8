/*
 * Stand-in for Ariver's key-value storage proxy interface (Ariver kernel, not served): storage
 * kept per mini-app id.
 */
package com.alibaba.ariver.kernel.common.storage;

public interface KVStorageProxy {
    void putString(String appId, String key, String value);

    String getString(String appId, String key);

    void remove(String appId, String key);

    void clear(String appId);
}
