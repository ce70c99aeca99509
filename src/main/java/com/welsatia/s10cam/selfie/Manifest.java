/*
 * Declares the app's cloud-to-device message permission name as a string constant.
 */
package com.welsatia.s10cam.selfie;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.welsatia.s10cam.selfie.permission.C2D_MESSAGE";
  }
}
