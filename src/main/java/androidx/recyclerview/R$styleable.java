/*
 * Pairs integer attribute-ID arrays with index constants that pick entries within them. The
 * RecyclerView_* indices run from 0 to 11 and line up one-to-one with the twelve-entry
 * RecyclerView array, which is assigned in the static initializer when the class loads.
 */
package androidx.recyclerview;

public abstract class R$styleable {
  /**
   * Index into RecyclerView. For example, RecyclerView_spanCount = 10 selects the eleventh entry
   * of that array.
   */
  public static int RecyclerView_android_orientation = 0;
  
  public static int RecyclerView_android_clipToPadding = 1;
  
  public static int RecyclerView_android_descendantFocusability = 2;
  
  public static int RecyclerView_fastScrollEnabled = 3;
  
  public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
  
  public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
  
  public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
  
  public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
  
  public static int RecyclerView_layoutManager = 8;
  
  public static int RecyclerView_reverseLayout = 9;
  
  public static int RecyclerView_spanCount = 10;
  
  public static int RecyclerView_stackFromEnd = 11;
  
  /**
   * No index constants in this class refer to these arrays, so only their order fixes each entry's
   * position.
   */
  public static int[] ColorStateListItem = new int[] { 16843173, 16843551, 16844359, 2130903088, 2130903659 };
  
  public static int[] FontFamily = new int[] { 2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562 };
  
  public static int[] FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903554, 2130903563, 2130903564, 2130903565, 2130904271 };
  
  public static int[] GradientColor = new int[] { 
      16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 
      16844050, 16844051 };
  
  public static int[] GradientColorItem = new int[] { 16843173, 16844052 };
  
  public static int[] RecyclerView;
  
  static {
    // Order matters here: each RecyclerView_* constant above expects its entry at exactly that
    // position in this array.
    RecyclerView = new int[] { 
        16842948, 16842987, 16842993, 2130903512, 2130903513, 2130903514, 2130903515, 2130903516, 2130903669, 2130903986, 
        2130904045, 2130904056 };
  }
}
