/*
 * Stand-in for the Alibaba account SDK's config (account SDK, not served): the security image
 * postfix the app sets before init.
 */
package com.ali.user.open.core.config;

public class ConfigManager {
    public static String POSTFIX_OF_SECURITY_JPG_USER_SET = "";
}
