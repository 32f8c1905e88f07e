/*
 * Client-side wrapper that turns player and download actions into start intents for
 * VKMusicService. Each method builds an explicit intent with ACTION_SERVICE_COMMAND and a
 * command_name extra, adds that command's arguments as extras, and calls startService. The request
 * is then queued on the service's single worker thread, and the call returns at once without a
 * result. The extra keys and their types are the contract with the command the service builds from
 * the intent.
 */
package valreria.vkmuz.services;

import android.content.Intent;

import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.services.modules.PlayerInfoHolder;

import com.perm.kate.api.Audio;

import java.util.ArrayList;

public class VKServiceHelper {

	private final MuzApplication application;
	
	public VKServiceHelper(MuzApplication application) {
		this.application = application;
	}
	
	public void downloadAudio(Audio audio) {
		Intent comm = new Intent(application, VKMusicService.class);
		comm.setAction(VKMusicService.ACTION_SERVICE_COMMAND);
		// Aid and owner id go in as strings here. Reading a Bundle value as a different type
		// yields the default, so the types must stay as they are.
		comm.putExtra("command_name", "download_audio");
		comm.putExtra("audio_aid", "" + audio.aid);
		comm.putExtra("ownerid", "" + audio.owner_id);
		comm.putExtra("title", audio.title);
		comm.putExtra("defurl", audio.url);
		comm.putExtra("artist", audio.artist);
		comm.putExtra("duration", audio.duration);
		application.startService(comm);
	}
	
	public void downloadAudioPack(ArrayList<Audio> audios) {
		Intent comm = new Intent(application, VKMusicService.class);
		comm.setAction(VKMusicService.ACTION_SERVICE_COMMAND);
		comm.putExtra("command_name", "download_audio_pack");
		// The whole list travels in one intent, so the pack is queued as a single command.
		comm.putExtra("audios", audios);
		application.startService(comm);
	}
	
	/**
	 * Sends the same command and extras as downloadAudio(Audio), for callers that hold the
	 * separate fields rather than an Audio object.
	 */
	public void downloadAudio(long aid, long ownerid, String title,
			String artist, long duration, String defurl) {
		Intent comm = new Intent(application, VKMusicService.class);
		comm.setAction(VKMusicService.ACTION_SERVICE_COMMAND);
		comm.putExtra("command_name", "download_audio");
		comm.putExtra("audio_aid", "" + aid);
		comm.putExtra("ownerid", "" + ownerid);
		comm.putExtra("title", title);
		comm.putExtra("defurl", defurl);
		comm.putExtra("artist", artist);
		comm.putExtra("duration", duration);
		application.startService(comm);
	}
	
	public void playWebAudio(Audio audio, final String bestCover) {
		// Each play request records the play option in the rate-app helper before the command is
		// sent.
		application.getRateAppUtil().setOption(MuzApplication.RateKeys.play.toString());
		Intent comm = new Intent(application, VKMusicService.class);
		comm.setAction(VKMusicService.ACTION_SERVICE_COMMAND);
		comm.putExtra("command_name", "play_audio");
		comm.putExtra("audio_aid", "" + audio.aid);
		// audio_oid goes in as a long, while audio_aid is a string.
		comm.putExtra("audio_oid", audio.owner_id);
		comm.putExtra("title", audio.title);
		comm.putExtra("artist", audio.artist);
		comm.putExtra("source", audio.url);
		// Web audio is always marked as uncached and plays from audio.url; playCachedAudio passes
		// the holder's own isCached and source instead.
		comm.putExtra("iscached", false);
		comm.putExtra("duration", audio.duration);
		comm.putExtra("coverPath", bestCover);
		application.startService(comm);
	}
	
	public void playCachedAudio(PlayerInfoHolder holder) {
		application.getRateAppUtil().setOption(MuzApplication.RateKeys.play.toString());
		Intent comm = new Intent(application, VKMusicService.class);
		comm.setAction(VKMusicService.ACTION_SERVICE_COMMAND);
		comm.putExtra("command_name", "play_audio");
		comm.putExtra("audio_aid", "" + holder.aid);
		comm.putExtra("audio_oid", holder.ownerId);
		comm.putExtra("title", holder.title);
		comm.putExtra("artist", holder.artist);
		comm.putExtra("iscached", holder.isCached);
		comm.putExtra("source", holder.source);
		comm.putExtra("duration", holder.duration);
		comm.putExtra("coverPath", holder.coverPath);
		application.startService(comm);
	}
	
	public void pausePlayer() {
		emptyCommand("pause_audio");
	}
	
	public void resumePlayer() {
		emptyCommand("resume_audio");
	}
	
	public void seekPlayer(int position) {
		Intent comm = new Intent(application, VKMusicService.class);
		comm.setAction(VKMusicService.ACTION_SERVICE_COMMAND);
		comm.putExtra("command_name", "seek_audio");
		// The position is sent as an int under SEEK_POS.
		comm.putExtra("SEEK_POS", position);
		application.startService(comm);
	}
	
	public void addToMyAudios(long aid, long oid) {
		Intent comm = new Intent(application, VKMusicService.class);
		comm.setAction(VKMusicService.ACTION_SERVICE_COMMAND);
		comm.putExtra("command_name", "add_to_my");
		// aid and oid go in as longs under short keys, unlike the string audio_aid used by the
		// play and download commands.
		comm.putExtra("aid", aid);
		comm.putExtra("oid", oid);
		application.startService(comm);
	}
	
	public void addToMyWall(long aid, long oid, String mess) {
		Intent comm = new Intent(application, VKMusicService.class);
		comm.setAction(VKMusicService.ACTION_SERVICE_COMMAND);
		comm.putExtra("command_name", "add_to_my_wall");
		comm.putExtra("aid", aid);
		comm.putExtra("oid", oid);
		comm.putExtra("msg", mess);
		application.startService(comm);
	}
	
	
	public void startHandle() {
		emptyCommand("start_handle");
	}
	
	public void playNext() {
		emptyCommand("play_next");
	}
	
	public void shuffleList() {
		emptyCommand("shuffle");
	}
	
	public void playPrevious() {
		emptyCommand("play_prev");
	}
	
	public void stopHandle() {
		emptyCommand("stop_handle");
	}
	
	/**
	 * Commands without arguments carry only command_name.
	 */
	private void emptyCommand(String commandName) {
		Intent comm = new Intent(application, VKMusicService.class);
		comm.setAction(VKMusicService.ACTION_SERVICE_COMMAND);
		comm.putExtra("command_name", commandName);
		application.startService(comm);
	}
	
}
