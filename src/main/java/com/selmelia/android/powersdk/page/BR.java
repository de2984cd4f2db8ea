package com.selmelia.android.powersdk.page;

/**
 * Data binding variable ids this module's files use; the values equal the app's BR.
 */
public class BR {
  public static final int _all = 0;

  public static final int aboutInfo = 2;

  public static final int unsubscribe = 31;
}
