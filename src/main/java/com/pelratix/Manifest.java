/*
 * Holds the name string of the C2D_MESSAGE permission under the app's package.
 */
package com.pelratix;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.pelratix.sentencemasterpro.permission.C2D_MESSAGE";
  }
}
