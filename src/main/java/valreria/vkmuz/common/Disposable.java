/*
 * Contract for objects that release what they hold through a single dispose call.
 */
package valreria.vkmuz.common;

public interface Disposable {
    public void dispose();
}
