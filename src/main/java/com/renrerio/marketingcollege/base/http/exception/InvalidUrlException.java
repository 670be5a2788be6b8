/*
 * Unchecked exception whose message ends with the given URL, or with a fixed marker when that URL
 * is null or empty.
 */
package com.renrerio.marketingcollege.base.http.exception;

import android.text.TextUtils;

/**
 * url 有误时抛出的异常
 */

public class InvalidUrlException extends RuntimeException {


    public InvalidUrlException(String url) {
        super("You've configured an invalid url : " + (TextUtils.isEmpty(url) ? "EMPTY_OR_NULL_URL" : url));
    }
}
