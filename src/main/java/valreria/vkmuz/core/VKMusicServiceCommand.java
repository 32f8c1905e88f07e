/*
 * A single service action, built by the command factory and run through doCommand.
 */
package valreria.vkmuz.core;

public interface VKMusicServiceCommand {

    void doCommand();

}
