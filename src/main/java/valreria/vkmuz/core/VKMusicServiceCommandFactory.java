/*
 * Maps the command_name string extra of an Intent sent to the music service onto a command object.
 * Callers put one of the COMMAND_ constants under COMMAND_NAME. getCommand builds a new command on
 * each call and hands it the context and the Intent, which carries its arguments. Every command
 * except the two download commands also gets the service. A missing or unknown name yields a
 * command that does nothing.
 */
package valreria.vkmuz.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import valreria.vkmuz.core.commands.AddToMyCommand;
import valreria.vkmuz.core.commands.AddToMyWallCommand;
import valreria.vkmuz.core.commands.ClearNotifAndStop;
import valreria.vkmuz.core.commands.DownloadAudioCommand;
import valreria.vkmuz.core.commands.DownloadAudioPackCommand;
import valreria.vkmuz.core.commands.PlayCommand;
import valreria.vkmuz.core.commands.PlayerNextCommand;
import valreria.vkmuz.core.commands.PlayerPauseCommand;
import valreria.vkmuz.core.commands.PlayerPreviousCommand;
import valreria.vkmuz.core.commands.PlayerResumeCommand;
import valreria.vkmuz.core.commands.PlayerSeekCommand;
import valreria.vkmuz.core.commands.ShuffleCommand;
import valreria.vkmuz.core.commands.StartHandleCommand;
import valreria.vkmuz.core.commands.StopHandleCommand;
import valreria.vkmuz.core.commands.UpdateWidgetCommand;
import valreria.vkmuz.services.VKMusicService;

public class VKMusicServiceCommandFactory {

    /**
     * Intent extra key whose string value selects the command. The constants below are its
     * accepted values and must stay distinct.
     */
    public static final String COMMAND_NAME = "command_name";
    public static final String COMMAND_DOWNLOAD_AUDIO = "download_audio";
    public static final String COMMAND_DOWNLOAD_AUDIO_PACK = "download_audio_pack";
    public static final String COMMAND_PLAY_AUDIO = "play_audio";
    public static final String COMMAND_PAUSE = "pause_audio";
    public static final String COMMAND_RESUME = "resume_audio";
    public static final String COMMAND_SEEK = "seek_audio";
    public static final String COMMAND_START_HANDLE = "start_handle";
    public static final String COMMAND_STOP_HANDLE = "stop_handle";
    public static final String COMMAND_ADD_TO_MY = "add_to_my";
    public static final String COMMAND_CLEARNOTIF_AND_STOP = "clearnotifandstop";
    public static final String COMMAND_ADD_TO_MY_WALL = "add_to_my_wall";
    public static final String COMMAND_PLAYNEXT = "play_next";
    public static final String COMMAND_PLAYPREV = "play_prev";
    public static final String COMMAND_SHUFFLE = "shuffle";
    public static final String COMMAND_UPDATE_WIDGET = "updateWidget";


    /**
     * When true, the fallback command logs "empty command" at verbose level.
     */
    private static boolean DEBUG = true;
    private static final String TAG = VKMusicServiceCommandFactory.class.getSimpleName();

    public static VKMusicServiceCommand getCommand(Context context, Intent intent, VKMusicService service) {
        // Null when the Intent carries no such extra. Because equals is called on the constants, a
        // null name does not throw and falls through to the no-op.
        String commandName = intent.getStringExtra(COMMAND_NAME);

        // Compares the name against each constant in turn. Because the values differ, at most one
        // branch matches and the order does not change the result. For example "play_next" builds
        // a PlayerNextCommand, while "Play_Next" matches nothing because equals is case-sensitive.
        return COMMAND_DOWNLOAD_AUDIO.equals(commandName) ? new DownloadAudioCommand(context, intent)
                : COMMAND_DOWNLOAD_AUDIO_PACK.equals(commandName) ? new DownloadAudioPackCommand(context, intent)
                : COMMAND_PLAY_AUDIO.equals(commandName) ? new PlayCommand(context, intent, service)
                : COMMAND_PAUSE.equals(commandName) ? new PlayerPauseCommand(context, intent, service)
                : COMMAND_RESUME.equals(commandName) ? new PlayerResumeCommand(context, intent, service)
                : COMMAND_SEEK.equals(commandName) ? new PlayerSeekCommand(context, intent, service)
                : COMMAND_START_HANDLE.equals(commandName) ? new StartHandleCommand(context, intent, service)
                : COMMAND_ADD_TO_MY.equals(commandName) ? new AddToMyCommand(context, intent, service)
                : COMMAND_CLEARNOTIF_AND_STOP.equals(commandName) ? new ClearNotifAndStop(context, intent, service)
                : COMMAND_ADD_TO_MY_WALL.equals(commandName) ? new AddToMyWallCommand(context, intent, service)
                : COMMAND_STOP_HANDLE.equals(commandName) ? new StopHandleCommand(context, intent, service)
                : COMMAND_PLAYNEXT.equals(commandName) ? new PlayerNextCommand(context, intent, service)
                : COMMAND_SHUFFLE.equals(commandName) ? new ShuffleCommand(context, intent, service)
                : COMMAND_UPDATE_WIDGET.equals(commandName) ? new UpdateWidgetCommand(context, intent, service)
                : COMMAND_PLAYPREV.equals(commandName) ? new PlayerPreviousCommand(context, intent, service)
                : new VKMusicServiceCommand() {
            @Override
            public void doCommand() {
                // Reached for a null or unrecognised name, so such an Intent is logged and
                // otherwise ignored.
                if (DEBUG) Log.v(TAG, "empty command");
            }
        };
    }
}
