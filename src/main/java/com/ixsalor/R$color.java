package com.ixsalor;

/**
 * These ints are resource IDs, not ARGB values, so resolve them before painting.
 */
public abstract class R$color {
  public static int card_background = 2131034157;
  
  public static int error = 2131034204;
  
  public static int pinterest_red = 2131034864;
  
  public static int success = 2131034879;
  
  public static int text_primary = 2131034886;
  
  public static int text_secondary = 2131034887;
}
