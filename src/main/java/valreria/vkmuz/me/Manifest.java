/*
 * Exposes the app's custom permission name as a string constant.
 */
package valreria.vkmuz.me;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "valreria.vkmuz.me.permission.C2D_MESSAGE";
  }
}
