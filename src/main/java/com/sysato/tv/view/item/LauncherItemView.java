/*
 * A launcher tile that shows a poster image or animated GIF, an optional superscript badge and a
 * title/subtitle strip, and swaps in a YouTube or video player while its page is selected. setData
 * stores the action URL, action type and image path; setPageItemSelected then drives
 * startMedia/pauseMedia and the GIF restore/release. A main-looper Handler runs the asynchronous
 * steps in order: parse the action URL into a YouTube id, initialize the player, and swap a loaded
 * GIF into view. The rects are allocated in initData, so it must run before layoutChildren and
 * onLayout touch them; sizes come from the ResizableViewGroup fields width, height and
 * screenWidth. Every child is drawn through a rounded-rectangle clip rebuilt in onSizeChanged.
 */
package com.sysato.tv.view.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.link.ActionItem;
import com.sysato.tv.link.LinkParser;
import com.sysato.tv.link.YoutubeLink;
import com.sysato.tv.models.api.HomePagerBaseResult.Data;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tvboy.R;
import com.qx.youtube.listener.YoutubePlayerListener;
import com.qx.youtube.view.YoutubePlayerView;
import com.bravovio.image.ImageFileCache;
import com.bravovio.image.ImageLoader;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LauncherItemView extends ResizableViewGroup {
    private View contentView;
    private GifDrawable gifDrawable;

    /**
     * Tile size minus the padding on both sides, set in updateContent; for example width 400 and
     * padding 10 give contentWidth 380.
     */
    private int contentWidth, contentHeight;
    private int tipsWidth, tipsHeight;
    private int superscriptWidth, superscriptHeight;
    private Rect contentRect, posterRect;
    private Rect tipsRect;
    private Rect superscriptRect;

    /**
     * Set by setBgPicture when the image path ends in ".gif"; restoreGif and releaseGif do nothing
     * unless it is true.
     */
    private boolean isGif = false;
    private String videoActionUrl;
    private String bgPicturePath;
    private String youtubeVideoId;
    /**
     * When true, the next unselect animation is skipped; animateSelection clears it after every
     * call, so it suppresses at most one animation.
     */
    public boolean skipUnselectAnimation;

    public ImageView bgImageView;
    private int index;
    private View tipsView;
    private TextView titleView, subtitleView;
    private ImageView superscriptView;
    /**
     * Compared with data.actionType: types 1 and 3 both play through VideoPlayerView, type 2
     * through YoutubePlayerView.
     */
    private final int TYPE_VIDEO = 1;
    private final int TYPE_YOUTUBE = 2;
    private final int TYPE_PLAYER = 3;
    private final int MSG_LOAD_ACTION = 101;
    private final int MSG_PLAY_YOUTUBE = 102;
    private final int MSG_SHOW_GIF = 106;
    
    private final String KEY_GIF_BITMAP = "gif_bitmap";

    /**
     * Last value passed to setPageItemSelected; forwarded to the players and read in onReady to
     * decide between play and pause.
     */
    private boolean pageSelected = false;
    private boolean youtubeStarted = false;
    /**
     * Set true in onReady; startMedia reuses the existing YouTube player only when this is true.
     */
    private boolean youtubePrepared = false;
    private int actionType = 0;
    
    @SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOAD_ACTION:
                // Only a YoutubeLink result is acted on; a null result or any other link type ends
                // the chain here.
                ActionItem item = LinkParser.parseString(videoActionUrl);
                if (item != null) {
                    if (item instanceof YoutubeLink) {
                        youtubeVideoId = ((YoutubeLink) item).videoId;
                        handler.sendEmptyMessage(MSG_PLAY_YOUTUBE);
                    }
                }
                break;
            case MSG_PLAY_YOUTUBE:
                // youtubeStarted stops a second MSG_PLAY_YOUTUBE from reloading the same player.
                // It is reset only when startMedia builds a fresh player.
                if (!TextUtils.isEmpty(youtubeVideoId) && !youtubeStarted) {
                    ((YoutubePlayerView) contentView).initialize(youtubeVideoId,
                            AppPrefs.getYoutubeQuality(context),
                            youtubeListener);
                    ((YoutubePlayerView) contentView).setFocusable(false);
                    youtubeStarted = true;
                }
                break;
            case MSG_SHOW_GIF:          
                // A delayed GIF message can arrive after startMedia has replaced contentView with
                // a player; in that case the bitmap is dropped.
                if (!(contentView instanceof GifImageView)) {
                    break;
                }
                Bitmap bitmap = msg.getData().getParcelable(KEY_GIF_BITMAP);               
                contentView.setVisibility(View.VISIBLE);
                bgImageView.setVisibility(View.GONE);

                // The decoded bitmap is shown first as a still frame, then replaced by a
                // GifDrawable read from the cached file of bgPicturePath.
                if (bitmap != null) {
                    ((GifImageView) contentView).setImageBitmap(bitmap);
                    try {
                        gifDrawable = new GifDrawable(new File(
                                    ImageFileCache.getCachePath(bgPicturePath)));
                        ((GifImageView) contentView).setImageDrawable(gifDrawable);
                    } catch (IOException e) {
                        // If the cached file cannot be read the still bitmap stays on screen, and
                        // the null drawable makes releaseGif skip stop().
                        gifDrawable = null;
                    }
                }
                break;
            }
        }
    };

    private Context context;
    /**
     * Eight values, an x and a y radius for each of the four corners, all 8 px, passed to
     * addRoundRect in onSizeChanged.
     */
    private float[] cornerRadii = new float[8];
    private int padding;
    private Path clipPath;

    public LauncherItemView(Context context) {
        super(context);
        this.context = context;
        setBackgroundResource(R.drawable.launcher_item_select_bg);
        Rect padRect = new Rect();
        getBackground().getPadding(padRect);
        // Only the left padding of the background drawable is read and applied to all four sides.
        padding = padRect.left;
        setPadding(padding, padding, padding, padding);

        for (int i = 0; i < cornerRadii.length; i++) {
            cornerRadii[i] = (float) 8;
        }
        clipPath = new Path();

        Paint bkPaint = new Paint();
        bkPaint.setColor(Color.WHITE);
        bkPaint.setAntiAlias(true);
        bkPaint.setStyle(Paint.Style.FILL);
        PorterDuffXfermode xmode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        bkPaint.setXfermode(xmode);
        // Starts without a layer; drawChild switches to a software layer only if clipPath fails on
        // the canvas.
        setLayerType(android.view.View.LAYER_TYPE_NONE, null);
    }

    private void animateSelection(boolean selected) {
        if (selected) {
            Animation selectAnim = AnimationUtils.loadAnimation(context,
                    R.anim.select_item);
            // Fill-after keeps the view at the animation's end state instead of snapping back.
            selectAnim.setFillAfter(true);
            startAnimation(selectAnim);
            // Raises the selected tile in its parent's child order so it draws over its
            // neighbours.
            bringToFront();
        } else {
            if (!skipUnselectAnimation) {
                Animation unselectAnim = AnimationUtils.loadAnimation(context,
                        R.anim.unselect_item);
                unselectAnim.setFillAfter(true);
                startAnimation(unselectAnim);
            }
        }
        skipUnselectAnimation = false;
    }

    /**
     * releaseGif stopped the drawable and cleared pending messages, so the GIF view is rebuilt and
     * reloaded from the path.
     */
    private void restoreGif() {
        if (isGif) {
            setGifView(bgPicturePath);
        }
    }

    private void releaseGif() {
        if (isGif) {
            if (gifDrawable != null) {
                gifDrawable.stop();
            }
            // Clears every pending message and runnable, including MSG_LOAD_ACTION,
            // MSG_PLAY_YOUTUBE and the delayed replay posted by onVideoEnded.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The check is case-sensitive on the last four characters: "poster.gif" marks a GIF,
     * "poster.GIF" goes to ImageLoader. For a GIF nothing loads here; it appears only when
     * restoreGif runs on page selection.
     */
    private void setBgPicture(String path) {
        if (!TextUtils.isEmpty(path)
                && path.substring(path.length() - 4).equals(".gif")) {
            isGif = true;
        } else {
            isGif = false;
            ImageLoader.loadImage(path, imageCallback);                
        }
    } 
    
    /**
     * Removes every child, so afterwards only the GifImageView is attached, replacing the poster,
     * tips and superscript views.
     */
    private void setGifView(String path) {
        // Drops a show message still pending from an earlier call so two loads cannot both land on
        // the new view.
        handler.removeMessages(MSG_SHOW_GIF);
        
        removeAllViews();
        contentView = new GifImageView(context);
        addView(contentView);    
        
        requestLayout();        
        ImageLoader.loadImage(path, new com.bravovio.image.ImageLoader.LoadHandler() {
            @Override
            public void onLoadStatus(Object view, int status) {
            }

            @Override
            public void onLoadBitmap(Object view, Bitmap bmp) {
                if (bmp != null) {
                    Message msg = new Message();    
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(KEY_GIF_BITMAP, bmp);
                    msg.what = MSG_SHOW_GIF;
                    msg.setData(bundle);              
                    // The bitmap travels in a Bundle to the main-looper handler and is shown 200
                    // ms later.
                    handler.sendMessageDelayed(msg, 200);
                }
            }          
        }, contentView, -1);     
    }

    
    private void setSuperscript(String path) {
        if (!TextUtils.isEmpty(path)) {
            superscriptView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(path, superscriptView, 0);
        }
    }

    private void setTitle(Data data) {
        // The strip is shown when either text is non-empty, and then both text views are made
        // visible even if one of them is empty.
        if (!TextUtils.isEmpty(data.title) || !TextUtils.isEmpty(data.subtitle)) {
            tipsView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            subtitleView.setVisibility(View.VISIBLE);
            titleView.setText(data.title);
            subtitleView.setText(data.subtitle);
        }
    }

    protected float toSp(int textSize) {
        Resources res = getResources();
        DisplayMetrics m = res.getDisplayMetrics();
        // Converts pixels to sp for setTextSize. For example, 23px with scaledDensity 2.0 gives
        // 23 / 2 = 11.5sp.
        return textSize / m.scaledDensity;
    }

    @Override
    public void updateContent() {
        // superscriptHeight is 70 px at a 1920 screen width and scales with it; screenWidth 1280
        // gives 1280 * 70 / 1920 = 46 after integer division.
        contentWidth = width - padding * 2;
        contentHeight = height - padding * 2;
        // Provisional value; onMeasure overwrites it with the superscript's measured width.
        superscriptWidth = width;
        superscriptHeight = screenWidth * 70 / 1920;
    }

    @Override
    public void initViews(Context context) {
        // Makes the first unselect call after construction skip its animation.
        skipUnselectAnimation = true;

        tipsView = LayoutInflater.from(context).inflate(
                R.layout.launcher_item_tips_layout, null);
        tipsView.setVisibility(View.GONE);
        superscriptView = new ImageView(context);
        superscriptView.setScaleType(ImageView.ScaleType.FIT_END);

        bgImageView = new ImageView(context);
        bgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        bgImageView.setBackgroundResource(R.drawable.default_item_image);
        
        // Plain placeholder until setGifView or startMedia replaces it.
        contentView = new View(context);

        titleView = (TextView) tipsView.findViewById(R.id.item_title);
        subtitleView = (TextView) tipsView.findViewById(R.id.item_subtitle);

        // The px values go through toSp, so titles render at 23 px and subtitles at 29 px on any
        // density.
        titleView.setTextSize(toSp(23));
        titleView.setAlpha(0.8f);
        subtitleView.setTextSize(toSp(29));
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        // The poster and content rects are identical: inset by padding and sized contentWidth by
        // contentHeight.
        posterRect.left = padding;
        posterRect.top = padding;
        posterRect.right = posterRect.left + contentWidth;
        posterRect.bottom = posterRect.top + contentHeight;

        contentRect.left = padding;
        contentRect.top = padding;
        contentRect.right = contentRect.left + contentWidth;
        contentRect.bottom = contentRect.top + contentHeight;
    }

    @Override
    public void initData() {
        posterRect = new Rect();
        tipsRect = new Rect();
        superscriptRect = new Rect();
        contentRect = new Rect();
    }

    @Override
    public void bindData(Context context) {
    }

    @Override
    public void initChildViews() {
        // Adding order sets the drawing order: poster at the bottom, then tips, superscript and
        // the content view on top.
        addView(bgImageView);
        addView(tipsView);
        addView(superscriptView);
        addView(contentView);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        try {
            // The clip is set before super.drawChild so each child is cut to the rounded corners.
            canvas.clipPath(clipPath);
        } catch (UnsupportedOperationException e) {
            // Retry the clip on a software layer
            setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
            try {
                canvas.clipPath(clipPath);
            } catch (UnsupportedOperationException e1) {
            }
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * On a null bitmap the default placeholder background is put back so the tile never stays
     * blank.
     */
    private com.bravovio.image.ImageLoader.ImageLoadListener imageCallback = new com.bravovio.image.ImageLoader.ImageLoadListener() {
        @Override
        public void onImageLoaded(String key, Bitmap bmp) {
            bgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (bmp != null) {
                bgImageView.setBackgroundDrawable(null);
                bgImageView.setImageBitmap(bmp);                              
            } else {
                bgImageView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.default_item_image));            
            }
        }
    };

    /**
     * Does nothing without an action URL. A ready YouTube player is resumed; otherwise a fresh one
     * is built and the URL is re-sent to start the parse-then-initialize chain. For video types an
     * existing VideoPlayerView resumes when getVideoStatus() is true and reloads otherwise.
     */
    public void startMedia() {
        if (!TextUtils.isEmpty(videoActionUrl)) {
            // Runs the unselect animation, or consumes a pending skipUnselectAnimation, before the
            // media view takes over.
            animateSelection(false);
            if (actionType == TYPE_YOUTUBE) {
                if (contentView instanceof YoutubePlayerView && youtubePrepared) {
                    playYoutube();
                } else {
                    // Reset so the MSG_PLAY_YOUTUBE step will initialize the new player.
                    youtubeStarted = false;

                    // Replaces every child with the player, which then fills the content rect.
                    removeAllViews();
                    contentView = new YoutubePlayerView(context);
                    addView(contentView);
                    
                    requestLayout();
                    // Re-sending the URL posts MSG_LOAD_ACTION, which parses the video id and then
                    // posts MSG_PLAY_YOUTUBE.
                    setVideoActionUrl(videoActionUrl);
                }
            } else if (actionType == TYPE_VIDEO || actionType == TYPE_PLAYER) {
                if (contentView instanceof VideoPlayerView) {
                    if (((VideoPlayerView) contentView).getVideoStatus()) {
                        ((VideoPlayerView) contentView)
                                .startPlayback(pageSelected);
                    } else {
                        ((VideoPlayerView) contentView).load(pageSelected,
                                videoActionUrl, actionType);
                    }
                } else {
                    removeAllViews();
                    contentView = new VideoPlayerView(context);
                    addView(contentView);
                    
                    requestLayout();
                    ((VideoPlayerView) contentView).load(pageSelected,
                            videoActionUrl, actionType);
                }
            }
        }
    }

    /**
     * Acts only when the current content view is the player matching actionType.
     */
    public void pauseMedia() {
        if (actionType == TYPE_VIDEO || actionType == TYPE_PLAYER) {
            if (contentView instanceof VideoPlayerView) {
                ((VideoPlayerView) contentView).pausePlayback(pageSelected);
            }
        } else if (actionType == TYPE_YOUTUBE) {
            if (contentView instanceof YoutubePlayerView) {
                pauseYoutube();
            }
        }
    }

    public int getIndex() {
        return index;
    }

    private YoutubePlayerListener youtubeListener = new YoutubePlayerListener() {
        @Override
        public void onCurrentSecond(double second) {
        }

        @Override
        public void onInitialized() {
        }

        @Override
        public void onError(String error) {
        }

        @Override
        public void onLog(String log) {
        }

        public void onVideoEnded(String video) {
            // Replays the same video from position 0 one second after it ends; the runnable goes
            // through handler, so pauseYoutube and releaseGif cancel it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((YoutubePlayerView) contentView).loadVideoAt(youtubeVideoId, 0);
                }
            }, 1000);
        }

        @Override
        public void onStateChange(String state) {
            // State strings are compared exactly; only "ENDED" triggers the replay.
            if ("ENDED".equals(state)) {
                onVideoEnded(youtubeVideoId);
            }
        }

        @Override
        public void onPlaybackQualityChange(String quality) {
        }

        @Override
        public void onPlaybackRateChange(String rate) {
        }

        @Override
        public void onApiChange(String api) {
        }

        public void onVideoTitle(String title) {
        }

        public void onVideoId(String videoId) {
        }

        @Override
        public void onReady(String ret) {
            // Once ready, the player follows the page: it plays if the page is selected and pauses
            // otherwise.
            youtubePrepared = true;
            if (pageSelected) {
                ((YoutubePlayerView) contentView).play();
            } else {
                ((YoutubePlayerView) contentView).pause();
            }
        }
    };

    /**
     * Relies on the caller having checked that contentView is a YoutubePlayerView, as startMedia
     * does.
     */
    public void playYoutube() {
        if (contentView != null) {
            ((YoutubePlayerView) contentView).play();
        }
    }

    public void pauseYoutube() {
        // Clears pending load, play and replay messages first, so none of them restarts playback
        // after the pause.
        handler.removeCallbacksAndMessages(null);
        if (contentView != null) {
            ((YoutubePlayerView) contentView).pause();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutView(bgImageView, posterRect);

        // The superscript is right-aligned: right = width - padding and left = right minus its
        // measured width.
        superscriptRect.right = width - padding;
        superscriptRect.left = superscriptRect.right - superscriptWidth;
        superscriptRect.top = padding;
        superscriptRect.bottom = superscriptRect.top + superscriptHeight;
        layoutView(superscriptView, superscriptRect);

        tipsRect.left = padding;
        // The tips strip sits on the poster's bottom edge; with height 300 and padding 10 the
        // poster bottom is 290, so a 60 px strip spans 230 to 290.
        tipsRect.bottom = posterRect.bottom;
        tipsRect.top = tipsRect.bottom - tipsHeight;
        tipsRect.right = tipsRect.left + contentWidth;
        layoutView(tipsView, tipsRect);
        
        // Laid out last over the same area as the poster.
        layoutView(contentView, contentRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        needsLayout = false;

        measureExactly(bgImageView, contentWidth, contentHeight);

        // Measured unconstrained first to find its natural width, then fixed to that width and the
        // scaled superscript height.
        measureUnspecified(superscriptView);
        superscriptWidth = superscriptView.getMeasuredWidth();
        measureExactly(superscriptView, superscriptWidth, superscriptHeight);

        // The tips view is measured at its natural size; onLayout spans it across the poster.
        measureUnspecified(tipsView);
        tipsWidth = tipsView.getMeasuredWidth();
        tipsHeight = tipsView.getMeasuredHeight();
        measureExactly(tipsView, tipsWidth, tipsHeight);
        
        // The content view always gets exactly the padded content size.
        measureExactly(contentView, contentWidth, contentHeight);
        
        setMeasuredDimension(width, height);
    }

    /**
     * Rebuilds the rounded clip inset by the padding; with w 400, h 300 and padding 10 the rect is
     * (10, 10, 390, 290).
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        RectF rect = new RectF();
        rect.left = padding;
        rect.top = padding;
        rect.right = w - getPaddingRight();
        rect.bottom = h - getPaddingBottom();
        clipPath.reset();
        clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
    }

    /**
     * Null data is ignored. The path is stored before setBgPicture so restoreGif can reload it
     * later; media starts only when setPageItemSelected(true) is called.
     */
    public void setData(Data data) {
        if (data != null) {
            videoActionUrl = data.actionUrl;
            actionType = data.actionType;
            bgPicturePath = data.imageUrl;
            setBgPicture(data.imageUrl);
            setSuperscript(data.superscriptUrl);
            setTitle(data);
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * pageSelected is stored first because startMedia, pauseMedia and onReady read it.
     */
    public void setPageItemSelected(boolean pageSelected) {
        this.pageSelected = pageSelected;
        if (pageSelected) {
            restoreGif();
            startMedia();
        } else {
            releaseGif();
            pauseMedia();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // While a player is shown, selection changes skip the scale animation and only update the
        // selected state.
        if (contentView instanceof VideoPlayerView
                || contentView instanceof YoutubePlayerView) {
            super.setSelected(selected);
        } else {
            animateSelection(selected);
            super.setSelected(selected);
        }
    }

    /**
     * Posts MSG_LOAD_ACTION, so parsing and any YouTube initialization happen on the main looper.
     */
    public void setVideoActionUrl(String videoActionUrl) {
        this.videoActionUrl = videoActionUrl;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_LOAD_ACTION);
        }
    }
}
