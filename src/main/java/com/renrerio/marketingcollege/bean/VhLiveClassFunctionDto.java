/*
 * Pairs a display name with a VhLiveClassFunction value, DOC or CHAT.
 */
package com.renrerio.marketingcollege.bean;

import com.renrerio.marketingcollege.enums.VhLiveClassFunction;

public class VhLiveClassFunctionDto {
    /**
     * No no-arg constructor is declared, so both values must be given at creation. The setters can
     * still replace them later.
     */
    public VhLiveClassFunctionDto(String functionName, VhLiveClassFunction type) {
        this.functionName = functionName;
        this.type = type;
    }

    private String functionName;
    private VhLiveClassFunction type;

    public String getFunctionName() {
        return functionName;
    }

    public VhLiveClassFunction getType() {
        return type;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public void setType(VhLiveClassFunction type) {
        this.type = type;
    }
}
