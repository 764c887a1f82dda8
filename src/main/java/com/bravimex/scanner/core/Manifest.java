/*
 * Declares the C2D_MESSAGE permission name, prefixed by the application id, as a string constant.
 */
package com.bravimex.scanner.core;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.bravimex.fingerprintlock.new.permission.C2D_MESSAGE";
  }
}
