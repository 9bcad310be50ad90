/*
 * Exposes one integer resource ID as a static field for lookup by name.
 */
package androidx.lifecycle.runtime;

public abstract class R$id {
  public static int view_tree_lifecycle_owner = 2131231374;
}
