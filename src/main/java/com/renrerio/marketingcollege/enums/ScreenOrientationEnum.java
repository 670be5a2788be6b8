/*
 * Declares two orientation constants, with VERTICAL at ordinal 0 and HORIZONTAL at ordinal 1.
 */
package com.renrerio.marketingcollege.enums;

public enum ScreenOrientationEnum {
    //竖屏，横屏
    VERTICAL,
    HORIZONTAL
}
