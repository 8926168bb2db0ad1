package com.sysato.tv.tvsdk.truecolor.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

/**
 * Plays a GIF animation in a loop. Mode 1 stretches it over the whole view; any other mode draws
 * it at its own size in the top left corner.
 */
public class GifView extends View {
    private Movie movie;
    private int mode;
    private long startTime;

    public GifView(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Movie frames are drawn in software only.
     */
    public void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setGif(InputStream stream) {
        movie = Movie.decodeStream(stream);
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((SystemClock.uptimeMillis() - startTime) % duration));
        canvas.save();
        if (mode == 1) {
            canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        }
        movie.draw(canvas, 0, 0);
        canvas.restore();
        invalidate();
    }
}
