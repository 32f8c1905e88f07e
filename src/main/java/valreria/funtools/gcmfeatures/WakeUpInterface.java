/*
 * Callback contract with a single wakeUp action for implementers.
 */
package valreria.funtools.gcmfeatures;

public interface WakeUpInterface {
    void wakeUp();
}
