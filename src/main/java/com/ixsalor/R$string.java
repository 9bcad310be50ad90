package com.ixsalor;

/**
 * String resource IDs. Pass them to getString, since the int itself is not text.
 */
public abstract class R$string {
  public static int account_loaded = 2131689499;
  
  public static int authorization_success = 2131689510;
  
  public static int automation_started = 2131689517;
  
  public static int automation_stopped_log = 2131689519;
  
  /**
   * Day-name fields are in alphabetical order, not week order, so field order cannot give weekday
   * order.
   */
  public static int fri = 2131689559;
  
  public static int idle = 2131689564;
  
  public static int login = 2131689572;
  
  public static int mon = 2131689619;
  
  public static int not_connected = 2131689687;
  
  public static int please_login_first = 2131689693;
  
  public static int sat = 2131689701;
  
  public static int settings_saved = 2131689710;
  
  public static int start_automation = 2131689719;
  
  public static int stats_reset_toast = 2131689722;
  
  public static int stop_automation = 2131689725;
  
  public static int sun = 2131689726;
  
  public static int switch_account = 2131689727;
  
  public static int thu = 2131689732;
  
  public static int tue = 2131689734;
  
  public static int wed = 2131689748;
}
