/*
 * Result callback with two outcomes: success with no data, or failure carrying an error message.
 */
package com.galdarix.ylh.marketing.college.listeners;

public interface OnNewAccessTokenListener {
    void onSuccess();

    void onFailure(String errorMsg);
}
