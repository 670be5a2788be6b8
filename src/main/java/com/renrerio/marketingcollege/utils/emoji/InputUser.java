/*
 * Has a single public field that is read and written directly, with no accessors.
 */
package com.renrerio.marketingcollege.utils.emoji;

/**
 * 输入框 @ 的对象
 */
public class InputUser {
    public String userName;
}
