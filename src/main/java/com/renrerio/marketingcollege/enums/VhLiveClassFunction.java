/*
 * Two function kinds, DOC and CHAT, carried by VhLiveClassFunctionDto.
 */
package com.renrerio.marketingcollege.enums;

public enum VhLiveClassFunction {
    DOC, CHAT
}
