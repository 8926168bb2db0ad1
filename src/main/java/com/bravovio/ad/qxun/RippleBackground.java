/*
 * Draws a pulsing ripple inside a RelativeLayout. init reads the style attributes, adds
 * rippleAmount centered circle views and builds one AnimatorSet that grows each circle while
 * fading it out, with each circle starting 500 ms after the previous one. The animation starts
 * when the view is attached to a window and ends when it is detached. All circles draw with one
 * shared Paint, so setColor recolors every ripple. The one-argument constructor skips init, which
 * leaves no circles and no animator.
 */
package com.bravovio.ad.qxun;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.bravovio.ad.AdResources;

import java.util.ArrayList;

public class RippleBackground extends RelativeLayout {
	private Paint paint = new Paint();
	/**
	 * Number of circles, 6 by default.
	 */
	private int rippleAmount;
	/**
	 * Base circle radius before scaling; together with strokeWidth it sets each circle's view
	 * size.
	 */
	private float radius;
	private int duration;
	private int color = 0;
	private boolean started = false;
	private int type;

	/**
	 * Start offset between consecutive circles in milliseconds, fixed at 500.
	 */
	private int delayStep;

	private AnimatorSet animatorSet;
	private ArrayList<Animator> animators;
	private RelativeLayout.LayoutParams layoutParams;
	private float strokeWidth;

	/**
	 * Scale each circle grows to, 6 by default, starting from 2.6.
	 */
	private float scale;

	private ArrayList<RippleCircle> ripples = new ArrayList<RippleBackground.RippleCircle>();

	public RippleBackground(Context context) {
		super(context);
	}

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RippleBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// In the layout editor, no circles or animators are built.
		if (isInEditMode())
			return;

		// A null attribute set is rejected before any attribute is read.
		if (null == attrs) {
			throw new IllegalArgumentException("Attributes should be provided to this view,");
		}

		final TypedArray a = context.obtainStyledAttributes(attrs, AdResources.styleable.RippleBackground);
		color = a.getColor(AdResources.styleable.RippleBackground_rb_color, getResources().getColor(AdResources.color.ad_ip_ripple_color));
		strokeWidth = a.getDimension(AdResources.styleable.RippleBackground_rb_strokeWidth, getResources().getDimension(AdResources.dimen.ad_ip_ripple_stroke_width));
		radius = a.getDimension(AdResources.styleable.RippleBackground_rb_radius, getResources().getDimension(AdResources.dimen.ad_ip_ripple_radius));
		duration = a.getInt(AdResources.styleable.RippleBackground_rb_duration, 3000);
		rippleAmount = a.getInt(AdResources.styleable.RippleBackground_rb_rippleAmount, 6);
		scale = a.getFloat(AdResources.styleable.RippleBackground_rb_scale, 6.0f);
		type = a.getInt(AdResources.styleable.RippleBackground_rb_type, 0);
		a.recycle();

		delayStep = 500;
		
		paint = new Paint();
		paint.setAntiAlias(true);
		// Type 0 draws filled circles, so strokeWidth is zeroed and adds nothing to the view size;
		// any other type draws outlines.
		if (type == 0) {
			strokeWidth = 0;
			paint.setStyle(Paint.Style.FILL);
		} else {
			paint.setStyle(Paint.Style.STROKE);
		}
		paint.setColor(color);
		
		// Each circle gets a square sized to its diameter plus the stroke on both sides, centered
		// in the parent; radius 20 px and stroke 2 px give a 44 px square.
		layoutParams = new RelativeLayout.LayoutParams((int) (2 * (radius + strokeWidth)), (int) (2 * (radius + strokeWidth)));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);

		animatorSet = new AnimatorSet();
		// The set's duration, 3000 ms by default, applies to every child animator.
		animatorSet.setDuration(duration);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animators = new ArrayList<Animator>();

		// With 6 circles and a 500 ms step, circle i starts at i*500 ms, so the last starts 2500
		// ms after the first; each then repeats without end.
		for (int i = 0; i < rippleAmount; i++) {
			final RippleCircle rippleCircle = new RippleCircle(getContext());
			addView(rippleCircle, layoutParams);
			ripples.add(rippleCircle);

			// The property names resolve to the View's scale and alpha setters. Each circle grows
			// from 2.6 to scale times its laid-out size while its alpha drops from 0.6 to 0.
			final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleCircle, "ScaleX", 2.6f, scale);
			scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
			scaleXAnimator.setStartDelay(i * delayStep);
			animators.add(scaleXAnimator);

			final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleCircle, "ScaleY", 2.6f, scale);
			scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
			scaleYAnimator.setStartDelay(i * delayStep);
			animators.add(scaleYAnimator);

			
			final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleCircle, "Alpha", 0.6f, 0.0f);
			alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
			alphaAnimator.setStartDelay(i * delayStep);
			animators.add(alphaAnimator);
			
		}
		
		animatorSet.playTogether(animators);
	}

	// The ripples run while the view is in a window.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// animatorSet is null when init did not run. started keeps a second attach from restarting
		// a running animation, and the circles, created invisible, are shown here.
		if (animatorSet != null && !started) {
			for (RippleCircle rippleCircle : ripples) {
				rippleCircle.setVisibility(VISIBLE);
			}
			animatorSet.start();
			started = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Ends the animation and resets started, so a later attach starts it again.
		if (started) {
			animatorSet.end();
			started = false;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Changes only the shared Paint and redraws the circles; the color field keeps the value read
	 * in init.
	 */
	public void setColor(int color) {
		paint.setColor(color);
		for (RippleCircle rippleCircle : ripples) {
			rippleCircle.invalidate();
		}
	}

	/**
	 * One ripple circle; it stays invisible until the animation starts.
	 */
	private class RippleCircle extends View {

		public RippleCircle(final Context context) {
			super(context);
			this.setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onDraw(final Canvas canvas) {
			final int width = this.getWidth();
			final int height = this.getHeight();

			// Uses the smaller side so the circle fits the view. Drawing at radius minus
			// strokeWidth keeps an outline's stroke inside the bounds.
			final int radius = Math.min(width, height) / 2;
			canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
		}
	}
}
