/*
 * Keeps the home screen widget in step with the music service. The service calls onInfoChanged
 * with a wrapper whose bits flag which of cover, title, artist and play state it carries. Values
 * that are not flagged keep their cached values. updateWidget compares the merged values with the
 * cache, stores any that differ and calls update only if something changed. update rebuilds the
 * RemoteViews with the open-app, previous, next and play/pause click intents plus cover and text,
 * then pushes it to every widget of MyWidgetProvider.
 */
package valreria.vkmuz.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.RemoteViews;

import valreria.vkmuz.R;
import valreria.vkmuz.activities.VKMuz;
import valreria.vkmuz.common.Disposable;
import valreria.vkmuz.services.IVKMusicServiceUICallBack;
import valreria.vkmuz.services.PlayerStatusWrapper;
import valreria.vkmuz.services.VKMusicService;

/**
 * Service callback that remembers the cover, title, artist and play state last drawn, so the
 * widget is pushed only when a part changed.
 */
public class WidgetUpdater extends IVKMusicServiceUICallBack.Stub implements Disposable {
  private final Context context;
  private RemoteViews views;
  /**
   * Starts false, so the play button shows play and sends resume_audio until the first report.
   */
  private boolean isPlaying = false;
  private String title = "";
  private String artist = "";
  /**
   * The "empty" value means there is no cover; updateCover then shows the nocover drawable.
   */
  private String coverPath = "empty";

  @Override
  public void onInfoChanged(PlayerStatusWrapper wrapper) throws RemoteException {
    // Starts from the cached values, so a wrapper with only ISPLAYING_BIT set to true keeps cover
    // and texts and changes just the play state.
    String coverPath = this.coverPath;
    String title = this.title;
    String artist = this.artist;
    boolean isPlaying = this.isPlaying;
    if (wrapper.needChange(PlayerStatusWrapper.COVER_PATH_BIT)) {
      coverPath = wrapper.coverPath;
    }
    if (wrapper.needChange(PlayerStatusWrapper.TITLE_BIT)) {
      title = wrapper.title;
    }
    if (wrapper.needChange(PlayerStatusWrapper.ARTIST_BIT)) {
      artist = wrapper.artist;
    }
    if (wrapper.needChange(PlayerStatusWrapper.ISPLAYING_BIT)) {
      isPlaying = wrapper.isPlaying;
    }

    updateWidget(title, artist, isPlaying, coverPath);
  }

  /**
   * Builds the first views with its click handlers but pushes nothing; the widget changes only
   * when update runs.
   */
  public WidgetUpdater(Context context) {
    this.context = context;
    views = new RemoteViews(context.getPackageName(), R.layout.widget);
    initListeners();
  }

  private void initListeners() {
    Intent intent = new Intent(context, VKMuz.class);
    intent.putExtra("widget", "true");
    intent.putExtra("args", new Bundle());
    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
    // All pending intents use request code 0. Extras are not compared when pending intents are
    // matched, so each intent is told apart by its action and its data URI.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
    views.setOnClickPendingIntent(R.id.widget_cover_img, pendingIntent);

    Intent comm = new Intent(context, VKMusicService.class);
    comm.setAction("VKSERVICE_COMMAND");
    comm.putExtra("command_name", "play_next");
    comm.putExtra("args", new Bundle());
    // Without this data URI, the next and previous intents would match each other and share one
    // pending intent with the first one's extras.
    comm.setData(Uri.parse(comm.toUri(Intent.URI_INTENT_SCHEME)));
    views.setOnClickPendingIntent(R.id.widget_next_button,
        PendingIntent.getService(context, 0, comm, 0));

    Intent prevComm = new Intent(context, VKMusicService.class);
    prevComm.setAction("VKSERVICE_COMMAND");
    prevComm.putExtra("command_name", "play_prev");
    prevComm.putExtra("args", new Bundle());
    prevComm.setData(Uri.parse(prevComm.toUri(Intent.URI_INTENT_SCHEME)));
    views.setOnClickPendingIntent(R.id.widget_previous_button,
        PendingIntent.getService(context, 0, prevComm, 0));
    updatePlay(views);
  }

  @Override
  public void dispose() {

  }

  /**
   * Draws a fresh views with every click handler and the parts last shown, then pushes it even
   * when nothing changed. Reusing one views would keep every action ever set and grow each push.
   */
  public synchronized void update() {
    views = new RemoteViews(context.getPackageName(), R.layout.widget);
    initListeners();
    updateCover(views);
    // The text is only set when artist or title is non-empty; if both are "", the layout's default
    // text stays.
    if (!(artist + title).isEmpty()) {
      updateArtist(views);
    }
    updatePrivate();
  }

  private void updatePrivate() {
    // Exceptions are dropped. The cache already holds the new values, so a failed push is not
    // retried for the same change.
    try {
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      appWidgetManager.updateAppWidget(new ComponentName(context, MyWidgetProvider.class), views);
    } catch (Exception e) {
    }
  }

  /**
   * A null string leaves its cached value as it is. Example: cache title "A", incoming "A", artist
   * null and the play state flipped leads to only isPlaying changing and one call to update.
   */
  private void updateWidget(String title, String artist, boolean isPlaying, String coverPath) {
    boolean update = false;
    if (coverPath != null && !this.coverPath.equals(coverPath)) {
      this.coverPath = coverPath;
      update = true;
    }
    if (isPlaying != this.isPlaying) {
      this.isPlaying = isPlaying;
      update = true;
    }

    if (artist != null && !this.artist.equals(artist)) {
      this.artist = artist;
      update = true;
    }

    if (title != null && !this.title.equals(title)) {
      this.title = title;
      update = true;
    }
    if (update) {
      update();
    }
  }


  private void updateCover(RemoteViews views) {
    Intent intent = new Intent(context, VKMuz.class);
    // This action makes the intent differ from the cover intent in initListeners. Because update
    // calls this afterwards, it replaces that handler. FLAG_UPDATE_CURRENT refreshes the extras of
    // a matching pending intent.
    intent.setAction("adsgasdga");
    intent.putExtra("widget", "true");
    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    views.setOnClickPendingIntent(R.id.widget_cover_img, pendingIntent);
    if (!"empty".equals(coverPath)) {
      // Any other value is parsed as a URI and handed to the image view.
      views.setImageViewUri(R.id.widget_cover_img, Uri.parse(coverPath));
    } else {
      views.setImageViewResource(R.id.widget_cover_img, R.drawable.nocover);
    }
  }

  private void updateArtist(RemoteViews views) {
    // Example: artist "X", title "Y" gives "X  -  Y".
    views.setTextViewText(R.id.widget_artist, artist + "  -  " + title);
  }

  private void updatePlay(RemoteViews views) {
    // When playing, the button shows pause and sends pause_audio; otherwise it shows play and
    // sends resume_audio.
    if (isPlaying) {
      views.setImageViewResource(R.id.widget_play_button, R.drawable.ic_awidget_pause);
      Intent comm = new Intent(context, VKMusicService.class);
      comm.setAction("VKSERVICE_COMMAND");
      comm.putExtra("command_name", "pause_audio");
      comm.putExtra("args", new Bundle());
      comm.setData(Uri.parse(comm.toUri(Intent.URI_INTENT_SCHEME)));
      views.setOnClickPendingIntent(R.id.widget_play_button,
          PendingIntent.getService(context, 0, comm, 0));
    } else {
      views.setImageViewResource(R.id.widget_play_button, R.drawable.ic_awidget_play);
      Intent comm = new Intent(context, VKMusicService.class);
      comm.setAction("VKSERVICE_COMMAND");
      comm.putExtra("command_name", "resume_audio");
      comm.putExtra("args", new Bundle());
      comm.setData(Uri.parse(comm.toUri(Intent.URI_INTENT_SCHEME)));
      views.setOnClickPendingIntent(R.id.widget_play_button,
          PendingIntent.getService(context, 0, comm, 0));
    }
  }

}
