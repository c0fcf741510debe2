/*
 * Holds a custom permission name that AboutActivity requires of any sender to its download
 * receiver.
 */
package com.welmelor.app;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.wozai.welmelor.app.permission.JPUSH_MESSAGE";
  }
}
