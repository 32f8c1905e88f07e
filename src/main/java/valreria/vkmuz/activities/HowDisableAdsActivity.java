/*
 * Offers two ways to ask for ads to be turned off: opening a group page in the browser, or a
 * one-tap flow that reposts a wall post and joins a group through the VK API. The one-tap network
 * work goes through AsyncUtil.executeAsync, and success is reported back through a Handler bound
 * to the thread that ran onCreate.
 */
package valreria.vkmuz.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import valreria.funtools.thread.AsyncUtil;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;

import com.perm.kate.api.Api;
import com.perm.kate.api.KException;
import com.perm.kate.api.WallMessage;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class HowDisableAdsActivity extends ActionBarActivity {
    private static final String TAG = "HowDisableAdsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it posts to the UI thread; showOK relies on it to show the toast
        // from the background task.
        final Handler h = new Handler();
        setContentView(R.layout.activity_how_disable_ads);
        findViewById(R.id.gotogroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group address comes from a string resource; this screen closes once the
                // browser is launched.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MuzApplication.getInstance().getString(R.string.maingroupurl)));
                startActivity(browserIntent);
                finish();
            }
        });
        View b = findViewById(R.id.by_one_click);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AsyncUtil.executeAsync(new Runnable() {
                    @Override
                    public void run() {
                        Api vkApi = MuzApplication.getInstance().getVkApi();
                        // Any IOException, JSONException or KException ends the flow with only a
                        // printed stack trace, and the user sees no message.
                        try {
                            // Asks for a single message (count 1, offset 0), the wall's latest
                            // post.
                            ArrayList<WallMessage> last = vkApi.getWallMessages(-87252349L, 1, 0);
                            if(last!=null && last.size()>0){
                                WallMessage mess = last.get(0);
                                Log.v(TAG, "mess id: "+mess.id);
                                // The object id has the form "wall<owner>_<post>"; for post 120
                                // this gives "wall-87252349_120".
                                String object = "wall-87252349_" + mess.id;
                                boolean repost = vkApi.repost(object);
                                Log.v(TAG, "repost:"+repost);
                                if(repost){
                                    // Joining is attempted only after the repost succeeds, and the
                                    // toast is shown only when joinGroup returns non-null.
                                    String s = vkApi.joinGroup(85044734L);
                                    if(s!=null) {
                                        Log.v(TAG, "I'm in");
                                        showOK(h);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (KException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }

    private void showOK(Handler h) {
        h.post(new Runnable() {
            @Override
            public void run() {
                // Tells the user the request will be reviewed within a few hours.
                Toast.makeText(MuzApplication.getInstance(), "Ваша заявка на отключение рекламы будет рассмотрена в течении нескольких часов. Спасибо !", Toast.LENGTH_LONG).show();
            }
        });
    }


}
