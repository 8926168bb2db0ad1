/*
 * Keeps a foreground drawable for a host view and draws it over the host's content. The host must
 * forward draw, drawableStateChanged, layout, size-change, touch and jumpDrawablesToCurrentState
 * calls. The drawable is registered as the host's drawable callback and kept in sync with the
 * host's drawable state. Its bounds are computed lazily in draw, and only when boundsDirty has
 * been set by a layout change, size change, gravity change or new drawable.
 */
package com.bravovio.account.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

public class ForegroundHelper {

    private final View hostView;
    /**
     * Scratch rectangles reused by draw, holding the container area and the drawable's placed
     * bounds.
     */
    private final Rect selfBounds = new Rect();
    private final Rect overlayBounds = new Rect();
    private int gravity = Gravity.FILL;
    /**
     * When true the container is the host's whole frame; when false it is inset by the host's
     * padding.
     */
    protected boolean fillBounds = true;
    private Drawable foreground;
    boolean boundsDirty = false;

    public ForegroundHelper(View hostView) {
        this.hostView = hostView;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            // Fills in an axis the caller left unset, e.g. CENTER_VERTICAL becomes
            // CENTER_VERTICAL|START; FILL already covers both axes and is kept as is.
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            this.gravity = gravity;

            if (this.gravity == Gravity.FILL && foreground != null) {
                Rect padding = new Rect();
                foreground.getPadding(padding);
            }
            boundsDirty = true;
            // A new gravity moves the drawable, so the host is laid out and redrawn.
            hostView.requestLayout();
            hostView.invalidate();
        }
    }

    public void loadAttributes(Context context, AttributeSet attrs, int defStyle) {

    }

    public void draw(Canvas canvas) {
        if (foreground != null) {
            final Drawable foreground = this.foreground;
            // Bounds are recomputed only after a layout, size, gravity or drawable change, then
            // reused on later draws.
            if (boundsDirty) {
                boundsDirty = false;
                final Rect selfBounds = this.selfBounds;
                final Rect overlayBounds = this.overlayBounds;
                // The size comes from the host's current frame, so this needs a completed layout.
                final int w = hostView.getRight() - hostView.getLeft();
                final int h = hostView.getBottom() - hostView.getTop();

                if (fillBounds) {
                    selfBounds.set(0, 0, w, h);
                } else {
                    selfBounds.set(hostView.getPaddingLeft(), hostView.getPaddingTop(), w - hostView.getPaddingRight(), h - hostView.getPaddingBottom());
                }
                // Places the drawable's intrinsic size inside selfBounds, e.g. with CENTER, 48x48
                // in 200x100 gives (76,26)-(124,74); FILL stretches it to the whole container.
                android.view.Gravity.apply(gravity, foreground.getIntrinsicWidth(), foreground.getIntrinsicHeight(), selfBounds, overlayBounds);
                foreground.setBounds(overlayBounds);
            }
            foreground.draw(canvas);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void updateHotspot(MotionEvent event) {
        // Hotspots exist only from Lollipop on, and the point is set only on the initial press.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (foreground != null) {
                    foreground.setHotspot(event.getX(), event.getY());
                }
            }
        }
    }

    public void requestBoundsUpdate(boolean changed) {
        if (changed) {
            boundsDirty = true;
        }
    }

    public boolean isForeground(Drawable who) {
        return who == foreground;
    }

    public void jumpToCurrentState() {
        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    public void setForeground(Drawable drawable) {
        if (foreground != drawable) {
            if (foreground != null) {
                // Detaching the old drawable keeps it from invalidating or scheduling animation
                // frames on the host.
                foreground.setCallback(null);
                hostView.unscheduleDrawable(foreground);
            }

            foreground = drawable;
            boundsDirty = true;

            if (drawable != null) {
                // Without this, a ViewGroup with no background skips its own draw and the
                // foreground would never be painted.
                hostView.setWillNotDraw(false);
                drawable.setCallback(hostView);
                if (drawable.isStateful()) {
                    // Applies the host's current pressed or focused state right away instead of
                    // waiting for the next state change.
                    drawable.setState(hostView.getDrawableState());
                }

                if (gravity == Gravity.FILL) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                // Removing the foreground also marks the host as not drawing.
                hostView.setWillNotDraw(true);
            }
            hostView.requestLayout();
            hostView.invalidate();
        }
    }

    public void refreshState() {
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(hostView.getDrawableState());
        }
    }

    public Drawable getForeground() {
        return foreground;
    }

    public void onSizeChanged() {
        boundsDirty = true;
    }
}
