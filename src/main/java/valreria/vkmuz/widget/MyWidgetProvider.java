/*
 * Widget provider that logs enable and disable events and, on each update request, leaves drawing
 * to VKMusicService by starting it with an updateWidget command. The appWidgetIds passed in are
 * not used.
 */
package valreria.vkmuz.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.services.VKMusicService;

public class MyWidgetProvider extends AppWidgetProvider {


  @Override
  public void onEnabled(Context context) {
    Log.v("ww", "onEnabled");
    super.onEnabled(context);
  }

  @Override
  public void onDisabled(Context context) {
    Log.v("ww", "onDisabled");
    super.onDisabled(context);
  }


  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                       int[] appWidgetIds) {
    Log.v("ww", "widget update");
    // The widget contents are refreshed by the music service
    Intent comm = new Intent(MuzApplication.getInstance(), VKMusicService.class);
    comm.setAction("VKSERVICE_COMMAND");
    comm.putExtra("command_name", "updateWidget");
    comm.putExtra("args", new Bundle());
    // The data is set to the intent's own URI form, so intents carrying different commands also
    // differ in their data and are not matched as equal.
    comm.setData(Uri.parse(comm.toUri(Intent.URI_INTENT_SCHEME)));
    MuzApplication.getInstance().startService(comm);
  }

}
