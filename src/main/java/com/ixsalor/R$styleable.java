package com.ixsalor;

public abstract class R$styleable {
  /**
   * Index 0 reads NumberRollView[0], which is 2130903909. The indices must match the array order.
   */
  public static int NumberRollView_nrv_bold = 0;
  
  public static int NumberRollView_nrv_textColor = 1;
  
  public static int NumberRollView_nrv_textSize = 2;
  
  public static int[] NumberRollView = new int[] { 2130903909, 2130903910, 2130903911 };
}
