/*
 * Shows the lyrics of one VK audio track, given its owner id and audio id in the intent. onCreate
 * prepares the window, ad banner and toolbar. A background task then looks the track up by its
 * "owner_audio" id, fetches the lyrics text if the track has a lyrics id, and posts the result to
 * the UI thread, which hides the progress bar.
 */
package valreria.vkmuz.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import valreria.funtools.thread.AsyncUtil;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.common.AdUtil;

import com.google.android.gms.ads.AdView;
import com.perm.kate.api.Api;
import com.perm.kate.api.Audio;
import com.perm.kate.api.KException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LyricsActivity extends ActionBarActivity {

    public static final String KEY_AID = "aid";
    public static final String KEY_OID = "oid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();

        // On Lollipop and later the app draws the status bar itself and tints it with the primary
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.color_primary));
        }
        // Window features must be requested before any content is set, which is why this comes
        // before super.onCreate and setContentView.
        window.requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyrics);

        AdView adView = (AdView)findViewById(R.id.lyrics_ad_banner);
        AdUtil.initAdView(adView);


        long aid = 0;
        long oid = 0;
        Intent intent = getIntent();
        if(intent != null){
            // Read as int extras with 0 as the default and widened to long; a missing extra gives
            // the id 0.
            aid = intent.getIntExtra(KEY_AID, 0);
            oid = intent.getIntExtra(KEY_OID, 0);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final long raid = aid;
        final long roid = oid;
        AsyncUtil.executeAsync(new Runnable() {
            @Override
            public void run() {
                String lyr = "";
                Api vkApi = MuzApplication.getInstance().getVkApi();
                List<String> list = new ArrayList<>();
                // The id string is owner, then audio: oid 5 and aid 42 give "5_42".
                list.add(roid+"_"+raid);
                // Any failure is only printed; lyr stays empty and the screen then shows the
                // fallback text.
                try {
                    List<Audio> res = vkApi.getAudioById(list);
                    // Only the first match is used; a track with a null lyrics_id leaves lyr
                    // empty.
                    if(res.size()>0){
                        Long lyricsId = res.get(0).lyrics_id;
                        if(lyricsId!=null) {
                            lyr = vkApi.getLyrics(lyricsId);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (KException e) {
                    e.printStackTrace();
                }
                final String realLyr = lyr;
                // Views may only be changed on the UI thread, so the result is handed over with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String s = realLyr;
                        if(TextUtils.isEmpty(realLyr)){
                            s = "No lyrics found";
                        }
                        TextView lyricsText = (TextView) findViewById(R.id.lyrics_text);
                        findViewById(R.id.lyrics_progressbar).setVisibility(View.GONE);
                        lyricsText.setText(s);
                    }
                });
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId){
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so the event counts as handled even for items other than
        // home.
        return true;
    }

}
