/*
 * Immutable name/value pair; both values are fixed at construction and may be null, since nothing
 * checks them.
 */
package com.galdarix.ylh.marketing.college.request;

/**
 * GET 请求参数：名称与值
 */
public class JSHParam {
    private final String name;
    private final String value;

    public JSHParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
