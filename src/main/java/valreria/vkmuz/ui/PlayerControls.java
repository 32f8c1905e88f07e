/*
 * Drives the expanded and collapsed player screen and acts as the service's binder callback for
 * status updates. On construction it looks up the views, wires their listeners and restores the
 * last player state stored in the ContractsPlayer content provider. After that, onInfoChanged
 * carries changed fields from a binder thread to the main-thread handler and updates only the
 * widgets whose change bit is set. Cover changes go through setCoverPath: the image loader fills
 * the sharp and small covers, and a single-thread executor builds the blurred backdrop. Shuffle
 * and repeat clicks are written back to the same provider row, and dispose releases the loader,
 * the executors and the view references.
 */
package valreria.vkmuz.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import valreria.funtools.imageloader.common.BitmapLoadListener;
import valreria.funtools.imageloader.config.LoaderConfiguration;
import valreria.funtools.imageloader.thread.ImageLoader;
import valreria.funtools.utils.BlurBuilder;
import valreria.funtools.utils.DrawableUtils;
import valreria.funtools.utils.TextUtils;
import valreria.funtools.view.slidingpanel.SlidingUpPanelLayout;
import valreria.vkmuz.DB.contentprovider.ContractsPlayer;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.RES;
import valreria.vkmuz.ToastUtil;
import valreria.vkmuz.activities.EqualizerActivity;
import valreria.vkmuz.activities.ShareDialog;
import valreria.vkmuz.activities.VKMuz;
import valreria.vkmuz.common.AndroidUtils;
import valreria.vkmuz.common.Config;
import valreria.vkmuz.common.CursorUtils;
import valreria.vkmuz.common.Disposable;
import valreria.vkmuz.common.Extension;
import valreria.vkmuz.enums.RepeatState;
import valreria.vkmuz.services.IVKMusicServiceUICallBack;
import valreria.vkmuz.services.PlayerStatusWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayerControls extends IVKMusicServiceUICallBack.Stub
        implements Disposable {
    /**
     * Share of the smaller cover-area side used for the square cover; for example, an area of 1000
     * by 800 gives 640 by 640.
     */
    private static final float COVER_PERCENT_SCALE            = 0.8f;
    /**
     * Slide offset at which the top buttons are fully faded out and swap places with the player
     * controls panel.
     */
    private static final float TOP_BUTTONS_MAX_SLIDE_OFFSET   = 0.7f;
    private static final String TAG                           = "PlayerControls";
    private VKMuz context;
    private ImageView addButton;
    private ImageView addToWallButton;
    private ImageView shareButton;
    private ImageView eqButton;
    private ImageView audioCoverNormal;
    private ImageView audioCoverBlurred;
    private ImageView audioCoverSmall;
    private TextView audioSinger;
    private TextView audioSingerBig;
    private TextView audioTitle;
    private TextView audioTitleBig;

    private View playerKnopki;
    private ImageView nextButton;
    private ImageView prevButton;
    private ImageView playButton;
    private ImageView playButtonInPanel;
    private TextView timeLast;
    private TextView timeTo;
    private SeekBar seekBar;
    private ImageView loadButton;
    private ImageView shuffleButton;
    private ImageView repeatButton;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private View topbuttonsPanel;
    private ImageLoader imageLoader;
    /**
     * Volatile fields are shared between the main thread, the binder thread and the blur and timer
     * threads.
     */
    private volatile Bitmap coverBitmap;
    private String coverPath                      = "";
    private volatile boolean shuffleActive;
    private volatile RepeatState repeatState      = RepeatState.NONE;
    /**
     * Set first in disposeUI, so main-thread runnables queued by onInfoChanged skip their work
     * once the views are released.
     */
    private volatile boolean uiDisposed           = false;
    /**
     * Time of the last accepted next or previous request, in milliseconds; presses within
     * navbuttimeinterval (400 ms) of it are dropped.
     */
    private long lastNavButInvoke                 = 0;
    private int navbuttimeinterval                = 400;
    /**
     * False while the user drags the seek bar, so service progress updates do not move the thumb
     * under the finger.
     */
    private volatile boolean cantouchseekbar      = true;
    /**
     * -1 means no button state drawn yet, so the first initPlayButtons call always sets icons and
     * listeners.
     */
    private int lastIsPlaying                     = -1;
    CoverFlingWrapper coverFlingWrapper;
    private ExecutorService exec;
    /**
     * Latest cover path asked for, including "empty"; coverPath holds the path actually shown.
     */
    private String requestedCoverPath = "";
    /**
     * Bound to the main looper; work from binder, timer and blur threads is posted here before it
     * touches views.
     */
    private Handler handler;
    /**
     * One thread, so blur jobs run one at a time in the order the covers arrive.
     */
    private ExecutorService blurExecutor = Executors.newFixedThreadPool(1);

    /**
     * Order matters: the handler and image loader must exist before readStateFromDataBase calls
     * setCoverPath, and readUI must find the views before any state is drawn on them.
     */
    public PlayerControls(VKMuz context, View ui) {
        exec = Executors.newFixedThreadPool(1);
        this.context = context;
        handler = new Handler(context.getMainLooper());
        initImageLoader();
        readUI(ui);
        readStateFromDataBase();
    }

    private void initImageLoader() {
        LoaderConfiguration.Builder builder = new LoaderConfiguration.Builder();
        // Thumbnails are limited to 1024 by 1024, nocover shows while an image loads, and files
        // are cached under the application's image cache path.
        builder.setThumbnailSize(1024, 1024).setLoadingImageResource(R.drawable.nocover)
                .setUseLoadBitmapForTransition(false)
                .setCacheDirPath(Extension.getImageCachePath());
        imageLoader = ImageLoader.init(MuzApplication.getInstance().getApplicationContext(),
                builder.build());
    }

    private void setSinger(String singer) {
        audioSinger.setText(singer);
        audioSingerBig.setText(singer);
    }

    private void setTitle(String title) {
        audioTitle.setText(title);
        audioTitleBig.setText(title);
    }

    /**
     * Restores the stored player row so the screen shows the last track before the service reports
     * anything. Stored times are in milliseconds and become whole seconds for the seek bar and
     * labels.
     */
    private void readStateFromDataBase() {
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        Cursor c = contentResolver.query(ContractsPlayer.CONTENT_URI, null, null, null, null);
        // With an empty cursor nothing is drawn, and the views keep their layout defaults.
        if (!CursorUtils.isEmpty(c)) {
            //==============================DATA
            String coverPath = c.getString(c.getColumnIndex("coverpath"));
            setCoverPath(coverPath);
            String title = c.getString(c.getColumnIndex("title"));
            String artist = c.getString(c.getColumnIndex("artist"));
            String path = c.getString(c.getColumnIndex("path"));
            long aid = c.getLong(c.getColumnIndex("aid"));
            long oid = c.getLong(c.getColumnIndex("ownerid"));
            long duration = c.getLong(c.getColumnIndex("duration"));
            boolean cached = c.getInt(c.getColumnIndex("cached")) == 1;
            boolean shuffle = c.getInt(c.getColumnIndex("shuffleactive")) == 1;
            RepeatState repeat = RepeatState.getByInt(c.getInt(c.getColumnIndex("repeatactive")));
            long progress = c.getLong(c.getColumnIndex("progress"));
            long buffered = c.getLong(c.getColumnIndex("buffered"));
            boolean isPlaying = c.getInt(c.getColumnIndex("isplaying")) == 1;

            //==============================UI
            setSinger(artist);
            setTitle(title);
            initPlayButtons(isPlaying);
            seekBar.setMax((int) (duration / 1000));
            timeTo.setText(TextUtils.formatTimeToMinutesText(duration / 1000));
            seekBar.setProgress((int) (progress / 1000));
            timeLast.setText(TextUtils.formatTimeToMinutesText(progress / 1000));
            // Buffered is a percentage of the track: with a max of 240 seconds and buffered 50,
            // the secondary progress is 120.
            seekBar.setSecondaryProgress((int) (seekBar.getMax() / 100f * buffered));
            initShareButton(cached, path);
            initDownloadButton(cached, aid, oid, title, artist, duration / 1000, path);
            initAddButton(aid, oid);
            // readUI already drew the default shuffle and repeat icons, so they are redrawn only
            // when the stored values differ.
            if (this.shuffleActive != shuffle || this.repeatState != repeat) {
                shuffleActive = shuffle;
                repeatState = repeat;
                initShuffleRepeat();
            }


        }
        CursorUtils.safeClose(c);

    }

    /**
     * Runs on a binder thread, so all view work is posted to the main handler. Each needChange
     * check covers one field, so a partial update leaves the other widgets as they were.
     */
    @Override
    public void onInfoChanged(final PlayerStatusWrapper wrapper) throws RemoteException {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!uiDisposed) {
                    // singer
                    if (wrapper.needChange(PlayerStatusWrapper.ARTIST_BIT))
                        PlayerControls.this.setSinger(wrapper.artist);
                    // title
                    if (wrapper.needChange(PlayerStatusWrapper.TITLE_BIT))
                        PlayerControls.this.setTitle(wrapper.title);

                    // playing state
                    if (wrapper.needChange(PlayerStatusWrapper.ISPLAYING_BIT)) {
                        initPlayButtons(wrapper.isPlaying);
                    }

                    // duration
                    if (wrapper.needChange(PlayerStatusWrapper.DURATION_BIT)) {
                        seekBar.setMax((int) (wrapper.duration / 1000));
                        timeTo.setText(TextUtils.formatTimeToMinutesText(wrapper.duration / 1000));
                    }

                    // progress, left alone while the user drags the thumb
                    if (wrapper.needChange(PlayerStatusWrapper.PROGRESS_BIT) && cantouchseekbar) {
                        seekBar.setProgress((int) (wrapper.progress / 1000));
                        timeLast.setText(TextUtils.formatTimeToMinutesText(wrapper.progress / 1000));
                    }

                    // buffered
                    if (wrapper.needChange(PlayerStatusWrapper.BUFFERED_BIT))
                        seekBar.setSecondaryProgress((int) (seekBar.getMax() / 100f * wrapper.buffered));

                    // cached
                    if (wrapper.needChange(PlayerStatusWrapper.CACHED_BIT)) {
                        // Duration goes to the download button in seconds, the same unit
                        // readStateFromDataBase passes.
                        initDownloadButton(wrapper.cached, wrapper.aid, wrapper.oid,
                                wrapper.title, wrapper.artist, wrapper.duration / 1000, wrapper.path);
                        PlayerControls.this.initShareButton(wrapper.cached, wrapper.path);
                    }

                    // audio ids
                    if (wrapper.needChange(PlayerStatusWrapper.AID_BIT))
                        initAddButton(wrapper.aid, wrapper.oid);

                    // cover path
                    if (wrapper.needChange(PlayerStatusWrapper.COVER_PATH_BIT))
                        setCoverPath(wrapper.coverPath);
                    // bitrate
                    if (wrapper.needChange(PlayerStatusWrapper.BITRATE_BIT))
                        updateBitrate(wrapper.bitRate);
                }
            }
        });
    }

    /**
     * The bitrate is only logged, and only when positive.
     */
    private void updateBitrate(int bitRate) {
        if (bitRate > 0) Log.v(TAG, "bitrate: " + bitRate);

    }

    /**
     * Finds every view under ui and wires the listeners that do not depend on the current track.
     * Track-specific buttons are wired later by the init methods that take track data.
     */
    private void readUI(View ui) {
        slidingUpPanelLayout = (SlidingUpPanelLayout) ui.findViewById(R.id.sliding_layout);
        topbuttonsPanel = ui.findViewById(R.id.topbuttons_panel);
        playerKnopki = ui.findViewById(R.id.player_knopki);
        audioTitle = (TextView) ui.findViewById(R.id.play_audio_title);
        audioTitleBig = (TextView) ui.findViewById(R.id.play_audio_title_big);
        audioSinger = (TextView) ui.findViewById(R.id.play_audio_singer);
        audioSingerBig = (TextView) ui.findViewById(R.id.play_audio_singer_big);
        audioCoverNormal = (ImageView) ui.findViewById(R.id.play_audio_cover_normal);
        audioCoverBlurred = (ImageView) ui.findViewById(R.id.blurred_cover);
        audioCoverSmall = (ImageView) ui.findViewById(R.id.play_audio_cover_small);
        playButton = (ImageView) ui.findViewById(R.id.player_play_button);
        playButtonInPanel = (ImageView) ui.findViewById(R.id.player_play_button_in_panel);
        nextButton = (ImageView) ui.findViewById(R.id.player_next_button);
        prevButton = (ImageView) ui.findViewById(R.id.player_previous_button);
        timeLast = (TextView) ui.findViewById(R.id.player_time_last);
        timeTo = (TextView) ui.findViewById(R.id.player_time_to);
        seekBar = (SeekBar) ui.findViewById(R.id.player_seek_bar);
        addButton = (ImageView) ui.findViewById(R.id.player_add_to_my_audios);
        addToWallButton = (ImageView) ui.findViewById(R.id.player_add_to_wall);
        shareButton = (ImageView) ui.findViewById(R.id.player_share);
        loadButton = (ImageView) ui.findViewById(R.id.player_load);
        eqButton = (ImageView) ui.findViewById(R.id.player_eq);
        shuffleButton = (ImageView) ui.findViewById(R.id.player_shuffle_btn);
        shuffleButton.setOnClickListener(shuffleClickListener);
        repeatButton = (ImageView) ui.findViewById(R.id.player_repeat_btn);
        repeatButton.setOnClickListener(repeatClickListener);
        initShuffleRepeat();
        initSingerText();
        initNextPrevButtons();
        initSeekBar(seekBar);
        initCoverSettings(ui);
        initcoversmall();
        eqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PlayerControls.this.context, EqualizerActivity.class);
                context.startActivity(intent);
            }
        });

        View covlay = ui.findViewById(R.id.covlay);
        View cont = ui.findViewById(R.id.cover_container);
        // Fling gestures on the cover go through the same throttled next and previous paths as the
        // buttons.
        coverFlingWrapper = new CoverFlingWrapper(ui, new CoverFlingWrapper.Listener() {
            @Override
            public void onNext() {
                nextSongPrivate();
            }

            @Override
            public void onPrev() {
                prevSongPrivate();
            }
        }, cont, covlay, context);
    }

    /**
     * Sends at most one previous request per navbuttimeinterval. The ad check runs on every call,
     * including throttled ones.
     */
    private void prevSongPrivate() {
        long time = System.currentTimeMillis();
        if (time - lastNavButInvoke > navbuttimeinterval) {
            MuzApplication.getInstance().getServiceHelper().playPrevious();
            lastNavButInvoke = time;
        }
        if (coverFlingWrapper != null)
            coverFlingWrapper.checkAndShowAd();
    }

    /**
     * Same throttle as prevSongPrivate, sharing lastNavButInvoke, so a next press right after a
     * previous press is also dropped.
     */
    private void nextSongPrivate() {
        long time = System.currentTimeMillis();
        if (time - lastNavButInvoke > navbuttimeinterval) {
            MuzApplication.getInstance().getServiceHelper().playNext();
            lastNavButInvoke = time;
        }
        if (coverFlingWrapper != null)
            coverFlingWrapper.checkAndShowAd();
    }

    /**
     * Tapping the small cover in the collapsed bar expands the sliding panel.
     */
    private void initcoversmall() {
        audioCoverSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (slidingUpPanelLayout != null) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }
        });
    }

    /**
     * Posted to the view so it runs after a layout pass, when the cover area has measured sizes.
     * The area is squared to 80% of its shorter side.
     */
    private void initCoverSettings(final View ui) {
        ui.post(new Runnable() {
            @Override
            public void run() {
                View covlay = ui.findViewById(R.id.covlay);
                int measuredHeight = covlay.getMeasuredHeight();
                int measuredWidth = covlay.getMeasuredWidth();
                int size = Math.min(measuredHeight, measuredWidth);
                int realsize = (int) (size * COVER_PERCENT_SCALE);
                ViewGroup.LayoutParams layoutParams = covlay.getLayoutParams();
                layoutParams.width = realsize;
                layoutParams.height = realsize;
                covlay.setLayoutParams(layoutParams);
            }
        });

    }

    /**
     * Maps the current shuffle and repeat fields to icons. Any repeat state outside NONE, REPEAT
     * and REPEATONE leaves the repeat icon unchanged.
     */
    private void initShuffleRepeat() {
        if (shuffleActive)
            shuffleButton.setImageResource(RES.DRAWABLE_PLAYER_SHUFFLE_ACTIVE);
        else shuffleButton.setImageResource(RES.DRAWABLE_PLAYER_SHUFFLE_NORMAL);
        switch (repeatState) {
            case NONE:
                repeatButton.setImageResource(RES.DRAWABLE_PLAYER_REPEAT_NORMAL);
                break;
            case REPEAT:
                repeatButton.setImageResource(RES.DRAWABLE_PLAYER_REPEAT_ACTIVE);
                break;
            case REPEATONE:
                repeatButton.setImageResource(RES.DRAWABLE_PLAYER_REPEATONE_ACTIVE);
                break;
        }
    }

    /**
     * Clears the cover images before dropping the references, so the image views stop holding
     * bitmaps.
     */
    private void disposeUI() {
        uiDisposed = true;
        audioTitle = null;
        audioTitleBig = null;
        audioSinger = null;
        audioSingerBig = null;
        audioCoverBlurred.setImageBitmap(null);
        audioCoverNormal.setImageBitmap(null);
        audioCoverBlurred = null;
        audioCoverNormal = null;

        playButton = null;
        nextButton = null;
        prevButton = null;
        addButton = null;
        loadButton = null;
        timeLast = null;
        timeTo = null;
        seekBar = null;
        shuffleButton = null;
        repeatButton = null;
        addToWallButton = null;
        shareButton = null;
    }

    /**
     * Starts an artist search using the text shown in whichever singer view was tapped.
     */
    private final View.OnClickListener singerClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView v = (TextView) view;
            String artist = v.getText().toString();
            if (context != null)
                context.startSearchByArtist(artist);
        }
    };

    private void initSingerText() {
        // Both singer labels are underlined to show that they are clickable.
        audioSinger.setPaintFlags(audioSinger.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        audioSinger.setOnClickListener(singerClick);
        audioSingerBig.setPaintFlags(audioSingerBig.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        audioSingerBig.setOnClickListener(singerClick);
    }

    private void initNextPrevButtons() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextSongPrivate();
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevSongPrivate();
            }
        });
    }

    /**
     * Seek positions are whole seconds on the bar and are sent to the service in milliseconds on
     * release.
     */
    private void initSeekBar(SeekBar seek) {
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PlayerControls.this.cantouchseekbar = true;
                MuzApplication.getInstance().getServiceHelper().seekPlayer(seekBar.getProgress() * 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                PlayerControls.this.cantouchseekbar = false;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // the user cannot seek beyond the buffered part
                if (fromUser) {
                    // Clamps a drag to the secondary progress; when buffered is 0, any user drag
                    // snaps back to 0.
                    if (progress > seekBar.getSecondaryProgress()) {
                        seekBar.setProgress(seekBar.getSecondaryProgress());
                    }
                }
            }
        });
    }

    /**
     * Rebinds the listeners whenever the track ids change, so each click uses the ids captured for
     * the current track.
     */
    private void initAddButton(final long aid, final long oid) {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MuzApplication.getInstance().getServiceHelper().addToMyAudios(aid, oid);
            }
        });
        addToWallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MuzApplication.getInstance().getServiceHelper().addToMyWall(aid, oid, "");
            }
        });
        // Returning true consumes the long press, so the plain wall-post click does not also fire.
        addToWallButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ShareDialog dialog = new ShareDialog(aid, oid);
                dialog.show(context.getFragmentManager(), "share");
                return true;
            }
        });
    }

    /**
     * Sharing is offered only for a cached track, as a file Uri for the local path. Otherwise the
     * button is INVISIBLE and keeps its space in the layout.
     */
    private void initShareButton(boolean cached, final String path) {
        if (cached) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    Uri fileUri = Uri.fromFile(new File(path));
                    uris.add(fileUri);
                    Intent shareIntent = AndroidUtils.getShareIntent(uris);
                    context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_audio)));
                }
            });
        } else shareButton.setVisibility(View.INVISIBLE);
    }

    private int boolToInt(boolean val) {
        return val ? 1 : 0;
    }

    /**
     * Skips the work when the state is unchanged. Otherwise both the main and in-panel buttons get
     * matching icons and a shared listener that pauses or resumes playback.
     */
    private void initPlayButtons(boolean isPlaying) {
        if (boolToInt(isPlaying) != lastIsPlaying) {
            if (isPlaying) {
                playButton.setImageResource(RES.DRAWABLE_PLAYER_PAUSE_BUTTON);
                playButtonInPanel.setImageResource(RES.DRAWABLE_PLAYER_PAUSE_BUTTON_INPANEL);
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MuzApplication.getInstance().getServiceHelper().pausePlayer();
                    }
                };
                playButton.setOnClickListener(clickListener);
                playButtonInPanel.setOnClickListener(clickListener);
            } else {
                playButton.setImageResource(RES.DRAWABLE_PLAYER_PLAY_BUTTON);
                playButtonInPanel.setImageResource(RES.DRAWABLE_PLAYER_PLAY_BUTTON_INPANEL);
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MuzApplication.getInstance().getServiceHelper().resumePlayer();
                    }
                };
                playButton.setOnClickListener(clickListener);
                playButtonInPanel.setOnClickListener(clickListener);
            }
            lastIsPlaying = boolToInt(isPlaying);
        }
    }

    /**
     * disposeUI runs after the loader and executors are shut down and before context is cleared.
     * After it, queued onInfoChanged runnables do nothing.
     */
    @Override
    public void dispose() {
        if (coverBitmap != null) {
            coverBitmap.recycle();
            System.gc();
        }
        imageLoader.dispose();
        exec.shutdown();
        blurExecutor.shutdown();
        disposeUI();
        context = null;
    }

    /**
     * A cached track shows the cached icon and has no click action. Otherwise a click passes the
     * validation check, asks the service to download with duration in seconds and defurl, and
     * shows a toast.
     */
    private void initDownloadButton(boolean cached, final long aid, final long oid, final String title, final String artist, final long duration, final String defurl) {
        if (cached) {
            loadButton.setImageResource(RES.DRAWABLE_PLAYER_CACHED_BUTTON);
            loadButton.setOnClickListener(null);
        } else {
            loadButton.setImageResource(RES.DRAWABLE_PLAYER_CACHE_BUTTON);
            loadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validatedownloaddata(artist, aid, oid, title)) {
                        MuzApplication.getInstance().getServiceHelper().downloadAudio(aid, oid, title, artist, duration, defurl);
                        ToastUtil.showStartLoading();
                    }

                }
            });
        }
    }

    /**
     * Returns false only when the artist is "No artist" and both ids are 0; any single non-default
     * value allows the download.
     */
    private boolean validatedownloaddata(String artist, long aid, long oid, String title) {
        return !"No artist".equals(artist) || aid != 0 || oid != 0;
    }

    /**
     * requestedCoverPath always holds the most recent request, including "empty", and is what the
     * delayed check compares against.
     */
    private void setCoverPath(final String path) {
        requestedCoverPath = path;
        // Any other path, including null or empty, goes straight to setCoverPathPrivate, which
        // ignores null and empty ones.
        if ("empty".equals(path)) {
            // delay the placeholder so a quickly following real cover replaces it
            final Timer timer = new Timer();
            // The timer thread cancels itself after its one run and hands the check back to the
            // main thread. The placeholder is shown only if no other path was requested during the
            // 800 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (requestedCoverPath != null && requestedCoverPath.equals(path))
                                PlayerControls.this.setCoverPathPrivate(path);
                        }
                    });
                }
            }, 800);
        } else
            setCoverPathPrivate(path);
    }

    /**
     * Applies a cover only when the path is non-empty and differs from the one shown; coverPath
     * starts as "", so the first real path always applies. "empty" switches all three covers to
     * the bundled placeholders with cross-fades.
     */
    private void setCoverPathPrivate(String path) {
        if (!android.text.TextUtils.isEmpty(path) && !coverPath.equals(path)) {
            coverPath = path;
            if ("empty".equals(coverPath)) {
                Resources resources = MuzApplication.getInstance().getResources();
                if (resources != null) {
                    animateChangeImage(audioCoverNormal, resources.getDrawable(R.drawable.nocover), Config.NORMAL_COVER_TRANSITION_TIME);
                    animateChangeImage(audioCoverBlurred, resources.getDrawable(R.drawable.blurredbackdefault), Config.BLUR_COVER_TRANSITION_TIME);
                }
                audioCoverSmall.setImageResource(R.drawable.nocover);
            } else {
                // Once the loader delivers the bitmap, the sharp cover cross-fades to it. A
                // blurred copy with radius 10 is then built on blurExecutor and handed back with
                // the main handler.
                imageLoader.loadBitmapOnly(coverPath, audioCoverNormal, new BitmapLoadListener() {
                    @Override
                    public void bitmapLoaded(final Bitmap bitmap) {
                        BitmapDrawable drawable = new BitmapDrawable(MuzApplication.getInstance().getResources(), bitmap);
                        animateChangeImage(audioCoverNormal, drawable, Config.NORMAL_COVER_TRANSITION_TIME);
                        blurExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    Bitmap blured = BlurBuilder.blur(MuzApplication.getInstance(), bitmap, 10);
                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(MuzApplication.getInstance().getResources(), blured);
                                    animateChangeImage(audioCoverBlurred, bitmapDrawable, Config.BLUR_COVER_TRANSITION_TIME, handler);
                                }
                            }
                        });

                    }
                });
                // The small cover is loaded separately by the image loader, straight into its
                // view.
                imageLoader.load(coverPath, audioCoverSmall, null);
            }
        }
    }

    /**
     * Cross-fade posted on the view itself, for callers already on the main thread.
     */
    private void animateChangeImage(final ImageView view, final Drawable drawable, final int transitionTime) {
        animateChangeImage(view, drawable, transitionTime, null);
    }

    /**
     * Builds a two-layer transition from the current image to the new drawable. If the current
     * image is a previous transition, its last layer becomes the start layer, so transitions do
     * not nest. With no current image, the fade starts from transparent.
     */
    private void animateChangeImage(final ImageView view, final Drawable drawable, final int transitionTime, Handler targetHandler) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Drawable current = view.getDrawable();
                if(current != null && current instanceof TransitionDrawable) {
                    TransitionDrawable transition = (TransitionDrawable) current;
                    current = transition.getDrawable(transition.getNumberOfLayers() - 1);
                }
                ScaleDrawable scaleDrawable= new ScaleDrawable(drawable, Gravity.NO_GRAVITY, 20,20);
                scaleDrawable.getDrawable().setLevel(1);
                // The new drawable's bounds come from DrawableUtils.mapDrawableCenterCrop, given
                // the view's measured size and the drawable's intrinsic size.
                drawable.setBounds(DrawableUtils.mapDrawableCenterCrop(view.getMeasuredWidth(), view.getMeasuredHeight(), drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                        current == null ? new ColorDrawable(Color.TRANSPARENT) : current,
                        scaleDrawable
                });
                view.setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(transitionTime);
            }
        };
        if (view != null)
        {
            // a view that is not measured yet gets the change later
            if (targetHandler != null) {
                // With a handler, as from the blur thread, a view not yet measured gets the change
                // one second later on that handler. A measured view, or a call without a handler,
                // gets it through view.post.
                if (view.getMeasuredWidth() < 1)
                    targetHandler.postDelayed(run, 1000);
                else view.post(run);
            } else view.post(run);
        }
    }


    public void panelExpanded() {
        panelExpandProgress(1.0f);
    }

    /**
     * Swaps the top buttons panel and the player controls panel at a slide offset of 0.7 and fades
     * both. Top buttons alpha is 1 - offset / 0.7, clamped to 0: offset 0.35 gives 0.5. Player
     * controls alpha is 1 - min(1 - offset, 0.3) / 0.3: offset 0.85 gives 0.5, and 0.7 or less
     * gives 0.
     */
    public void panelExpandProgress(float slideOffset) {
        int visibility = topbuttonsPanel.getVisibility();
        if (slideOffset > TOP_BUTTONS_MAX_SLIDE_OFFSET) {
            // Visibility is changed only when it differs, so repeated slide callbacks do not reset
            // it on every frame.
            if (visibility != View.INVISIBLE) {
                topbuttonsPanel.setVisibility(View.INVISIBLE);
                playerKnopki.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (visibility != View.VISIBLE) {
                topbuttonsPanel.setVisibility(View.VISIBLE);
                playerKnopki.setVisibility(View.INVISIBLE);
            }
        }
        if (topbuttonsPanel != null) {
            topbuttonsPanel.setAlpha(1 - 1 / (TOP_BUTTONS_MAX_SLIDE_OFFSET) * Math.min(TOP_BUTTONS_MAX_SLIDE_OFFSET, slideOffset));
            playerKnopki.setAlpha(1 - Math.min(1 - slideOffset, 0.3f) / 0.3f);
        }
    }

    public void panelCollapsed() {
    }

    private View.OnClickListener shuffleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The service is asked to shuffle only when shuffle turns on; turning it off only
            // stores the flag.
            if (!shuffleActive)
                MuzApplication.getInstance().getServiceHelper().shuffleList();
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues cv = new ContentValues();
            // The inverted flag is written to the provider before the field flips, so the stored
            // row and the icon both show the new state.
            cv.put("shuffleactive", !shuffleActive ? 1 : 0);
            contentResolver.update(ContractsPlayer.CONTENT_URI, cv, null, null);
            shuffleActive = !shuffleActive;
            initShuffleRepeat();
        }
    };
    private View.OnClickListener repeatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Advances to the next repeat state, stores its integer form in the player row, then
            // redraws the icons.
            repeatState = repeatState.nextState();
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put("repeatactive", repeatState.toInt());
            contentResolver.update(ContractsPlayer.CONTENT_URI, cv, null, null);
            initShuffleRepeat();
        }
    };
}
