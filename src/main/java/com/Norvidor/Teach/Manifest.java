/*
 * Declares the custom permission name as a compile-time string constant.
 */
package com.Norvidor.Teach;

public final class Manifest {
  public static final class permission {
    public static final String Teach = "getui.permission.GetuiService.com.Primary.Teach";
  }
}
