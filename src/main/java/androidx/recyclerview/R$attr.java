/*
 * Exposes one integer attribute ID, recyclerViewStyle, as a static field for lookup.
 */
package androidx.recyclerview;

public abstract class R$attr {
  public static int recyclerViewStyle = 2130903980;
}
