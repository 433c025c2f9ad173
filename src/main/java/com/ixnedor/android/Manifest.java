/*
 * Holds the C2D_MESSAGE permission name, the same string as the other Manifest classes.
 */
package com.ixnedor.android;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.ixnedor.littlemarket.pub.permission.C2D_MESSAGE";
  }
}
