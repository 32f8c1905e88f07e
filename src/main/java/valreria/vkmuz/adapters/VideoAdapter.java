/*
 * Lists videos that arrive in parts from a loader. onLoadedNewPart may be called on any thread and
 * only posts the part to handler. The handler appends the part to items and notifies observers on
 * the thread whose Looper it was bound to. getView binds each row through a Holder tag and loads
 * the thumbnail with an ImageLoader configured in the constructor.
 */
package valreria.vkmuz.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import valreria.funtools.imageloader.config.LoaderConfiguration;
import valreria.funtools.imageloader.thread.ImageLoader;
import valreria.funtools.loader.LoaderSupportAdapterInterface;
import valreria.funtools.utils.TextUtils;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.common.Extension;

import com.perm.kate.api.Video;

import java.util.ArrayList;
import java.util.Vector;

public class VideoAdapter extends BaseAdapter implements LoaderSupportAdapterInterface<ArrayList<Video>> {

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the adapter; that thread must have one, normally the main thread.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTIFY:
                    // Only onLoadedNewPart posts MSG_NOTIFY, always with an ArrayList<Video>, so
                    // this cast holds.
                    items.addAll((ArrayList<Video>) msg.obj);
                    VideoAdapter.this.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        };

    };

    public static class Holder {
        public ImageView img;
        public TextView title;
        public Video video;
        public TextView duration;
        public TextView descr;
    }

    /**
     * The only message code handler acts on. Other codes are passed through unchanged.
     */
    private final int MSG_NOTIFY = 2131;
    private Vector<Video> items;
    private Context context;
    private ImageLoader loader;

    public VideoAdapter(Context context) {
        items = new Vector<Video>();
        // Thumbnails are requested at 100 by 100. The profile placeholder is shown both while
        // loading and when loading fails, with a transition time of 350 and a disk cache under the
        // app's image cache path.
        LoaderConfiguration.Builder builder = new LoaderConfiguration.Builder();
        builder.setThumbnailSize(100, 100).setLoadingImageResource(R.drawable.user_placeholder_profile)
                .setUseLoadBitmapForTransition(true).setUseTransition(true)
                .setCouldNotLoadImageResource(R.drawable.user_placeholder_profile).setTransitionTime(350)
                .setCacheDirPath(Extension.getImageCachePath());
        loader = ImageLoader.init(context, builder.build());
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike FriendsAdapter, returns the Video object itself.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) MuzApplication.getInstance().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.video_list_item, null);
            Holder holder = new Holder();
            holder.img = (ImageView) convertView.findViewById(R.id.video_thumb);
            holder.title = (TextView) convertView.findViewById(R.id.video_title);
            holder.descr = (TextView) convertView.findViewById(R.id.video_description);
            holder.duration = (TextView) convertView.findViewById(R.id.video_duration);
            convertView.setTag(holder);
        }
        Holder holder = (Holder) convertView.getTag();
        // Title, description and formatted duration are rewritten on every bind, so a recycled row
        // shows no text from its previous video.
        Video item = items.get(position);
        holder.video = items.get(position);
        holder.title.setText(item.title);
        holder.descr.setText(item.description);
        holder.duration.setText(TextUtils.formatTimeToMinutesText(item.duration));
        loader.load(item.image, holder.img, null);
        return convertView;
    }

    @Override
    public void onLoadedNewPart(ArrayList<Video> data) {
        // The part is appended on handler's thread together with the notification, so the list never
        // sees a count it was not told of.
        handler.obtainMessage(MSG_NOTIFY, data).sendToTarget();
    }

}
