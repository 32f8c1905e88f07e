/*
 * Permission names; C2D_MESSAGE is the app's cloud-to-device messaging permission.
 */
package valreria.vkmuz;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "valreria.vkmuz.me.permission.C2D_MESSAGE";
  }
}
