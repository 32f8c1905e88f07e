package valreria.vkmuz.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;

import com.perm.kate.api.VideoUrlWrapper;

public class VideoActivity extends Activity {
    
    public static final String PLAYER_URL_KEY = "player";
    
    
    private VideoView videoView;
    
    /**
     * Returns the text after the last slash; for example, ".../embed/abc123" gives "abc123". The
     * result is empty when there is no slash after index 0.
     */
    private String extractYoutubeIdFromUrl(String url) {
        
        int lastIndexOf = url.lastIndexOf("/");
        
        String res = "";
        if(lastIndexOf > 0) {
            res = url.substring(lastIndexOf + 1);
        }
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video);
        videoView = (VideoView) findViewById(R.id.video);
        videoView.requestFocus();
        videoView.setMediaController( new MediaController(this) );
        
        
        
        Intent intent = getIntent();
        if(intent != null) {
            final String url = intent.getStringExtra(PLAYER_URL_KEY);
            // A null or empty URL skips the YouTube branch.
            if(!TextUtils.isEmpty(url)) {
                if(url.contains("youtube.com")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + extractYoutubeIdFromUrl(url)));
                    // startActivity throws when no app handles the scheme; the exception is only
                    // printed.
                    try {
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    VideoUrlWrapper wrapper = MuzApplication.getInstance().getVkApi().getVideoUrl(url);
                    // The work runs off the UI thread. getBestUrl may return null, in which case
                    // nothing is started.
                    final String bestUrl = wrapper.getBestUrl();
                    VideoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(bestUrl != null) {
                                Intent tostart = new Intent(Intent.ACTION_VIEW);
                                tostart.setDataAndType(Uri.parse(bestUrl), "video/*");
                                VideoActivity.this.startActivity(tostart);
                            }
                            // Finishes in both cases, so the screen only serves to launch another
                            // app.
                            finish();
                        }
                    });
                }
            }).start();
            
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

}
