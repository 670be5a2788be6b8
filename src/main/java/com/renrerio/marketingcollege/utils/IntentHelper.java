package com.renrerio.marketingcollege.utils;

/**
 * AliVideoUploadHelper 创建单例时用作同步锁
 */
public class IntentHelper {
}
