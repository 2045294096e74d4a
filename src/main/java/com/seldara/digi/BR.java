/*
 * Holds one integer constant, _all, set to zero, in the app package.
 */
package com.seldara.digi;

public class BR {
  public static final int _all = 0;
}
