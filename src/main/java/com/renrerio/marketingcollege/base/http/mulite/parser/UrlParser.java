/*
 * Contract for building a new HttpUrl from a request URL and a domain URL.
 */
package com.renrerio.marketingcollege.base.http.mulite.parser;

import okhttp3.HttpUrl;

public interface UrlParser {
    HttpUrl parseUrl(HttpUrl url, HttpUrl domainUrl);
}
