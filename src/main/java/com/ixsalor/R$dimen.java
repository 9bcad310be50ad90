package com.ixsalor;

public abstract class R$dimen {
  /**
   * This is a resource ID, not a size; resolve it to pixels through Resources first.
   */
  public static int stats_number_size = 2131100436;
}
