/*
 * Handler called with a command body and whether the short format was used.
 */
package valreria.funtools.pushwoosh;

public interface PushCommandHandler {
    void parseCommand(String body, boolean shortened);
}
