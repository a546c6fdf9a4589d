/*
 * Binding field id constants; only _all, with id 0, is declared.
 */
package com.melnorio.yunxiaozhi;

public class BR {
  public static final int _all = 0;
}
