package com.ixsalor;

/**
 * Layout IDs for inflation. The activity_, dialog_ and item_ prefixes group the layouts by name
 * only.
 */
public abstract class R$layout {
  public static int activity_ai_helper = 2131427356;
  
  public static int activity_ai_register = 2131427357;
  
  public static int activity_ai_settings = 2131427358;
  
  public static int activity_auth = 2131427359;
  
  public static int activity_collection_detail = 2131427360;
  
  public static int activity_collection_list = 2131427361;
  
  public static int activity_follow_settings = 2131427362;
  
  public static int activity_license = 2131427363;
  
  public static int activity_like_settings = 2131427364;
  
  public static int activity_main = 2131427365;
  
  public static int activity_post_settings = 2131427366;
  
  public static int activity_proxy_test = 2131427367;
  
  public static int activity_qwen_login = 2131427368;
  
  public static int activity_schedule_settings = 2131427369;
  
  public static int activity_stats_detail = 2131427370;
  
  public static int activity_stream_list = 2131427371;
  
  public static int activity_unfollow_settings = 2131427372;
  
  /**
   * Dialog layouts share the single flat R$id namespace with activities, so their view IDs come
   * from the same class.
   */
  public static int dialog_create_collection = 2131427389;
  
  public static int dialog_create_gallery_collection = 2131427390;
  
  public static int dialog_create_tiktok = 2131427391;
  
  public static int dialog_create_url_collection = 2131427392;
  
  /**
   * The item_ IDs are plain ints like the rest, so passing a dialog_ or activity_ ID where an
   * item_ one is wanted still compiles.
   */
  public static int item_ai_result = 2131427395;
  
  public static int item_ai_section_header = 2131427396;
  
  public static int item_collection = 2131427397;
  
  public static int item_collection_image = 2131427398;
  
  public static int item_image_source = 2131427399;
  
  public static int item_log = 2131427400;
  
  public static int item_stats_detail = 2131427401;
  
  public static int item_stream = 2131427402;
}
