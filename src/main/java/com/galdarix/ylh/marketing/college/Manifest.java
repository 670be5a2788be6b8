/*
 * Holds the custom permission name declared for JPush messages.
 */
package com.galdarix.ylh.marketing.college;

public final class Manifest {
  public static final class permission {
    /**
     * Permission required for JPush SDK.
     */
    public static final String JPUSH_MESSAGE = "com.galdarix.ylh.marketing.college.permission.JPUSH_MESSAGE";
  }
}
