/*
 * Builds a bottom overlay for a video player with up to four side-by-side option columns:
 * episodes, source, definition and decoding. Each column is an OptionPicker under a title, and its
 * rows come from an inner adapter that reads and clamps the outer view's shared fields. Call
 * bind() before attachTo(): attachTo adds the view to its parent and arms the slide-in, which then
 * starts from onMeasure once the size is known. D-pad keys move focusColumn between columns or go
 * to the focused picker. Picks and clicks are relayed to PlayerListener, and dismiss() slides the
 * panel out, detaches it and reports onDismiss.
 */
package com.sysato.tv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.db.VideoDb.DownloadInfo;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.models.api.video.VideoSite;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;

/**
 * 选项控件
 *
 */
public class PlayerOptionsView extends ViewGroup implements KeyEvent.Callback, OptionPicker.OptionListener {

	/**
	 * Set by attachTo and cleared only when the dismiss animation ends; onKeyDown and onKeyUp
	 * treat null as "not showing" and return false.
	 */
	protected ViewGroup parent;
	protected VideoInfo videoInfo;
	protected DownloadInfo downloadInfo;
	/**
	 * Clamped into range by EpisodeAdapter's constructor, so after bind it may differ from the
	 * value passed in.
	 */
	protected int episodeIndex;
	protected VideoSite videoSite;
	protected int sourceIndex;
	protected int definitionIndex;
	protected int decodingIndex;
	protected PlayerListener listener;

	/**
	 * Static pixel sizes shared by all instances and the static item views below; they are
	 * computed once, from the display metrics of the first context constructed, guarded by
	 * itemWidth still being 0.
	 */
	private static int itemWidth, itemHeight, itemPadding;
	private static int iconSize, iconMargin, textStart;
	private static int titleHeight;
	private static int gapSize;

	/**
	 * Set by attachTo and consumed by animateIn, so each attach plays the slide-in at most once
	 * even though onMeasure may call animateIn many times.
	 */
	private boolean pendingEnter;
	private View backdrop;
	/**
	 * hiddenOffset is the panel's height, measured up from the bottom edge; listHeight is what
	 * remains under the title and gap.
	 */
	private int viewHeight, viewWidth, hiddenOffset, listHeight;
	/**
	 * Index of the keyboard-focused column: 0 episodes, 1 source, 2 definition, 3 decoding; 0 is
	 * used only while episodeAdapter exists.
	 */
	protected int focusColumn;
	private Paint dividerPaint, maskPaint;
	private int dividerWidth;

	protected EpisodeAdapter episodeAdapter;
	private TextView episodeTitle;
	protected OptionPicker episodeList;

	protected SourceAdapter sourceAdapter;
	private TextView sourceTitle;
	protected OptionPicker sourceList;

	protected DefinitionAdapter definitionAdapter;
	private TextView definitionTitle;
	protected OptionPicker definitionList;

	protected DecodingAdapter decodingAdapter;
	private TextView decodingTitle;
	protected OptionPicker decodingList;

	/**
	 * columnWidth sizes the episode column and optionWidth each of the other three; onMeasure
	 * derives both from the parent width.
	 */
	private int columnWidth, optionWidth;

	/**
	 * Row order matters: DefinitionAdapter marks row 0 as local for a high-definition download and
	 * row 1 otherwise.
	 */
	private final static int[] definitionLabels = new int[] {
		R.string.definition_first, R.string.fluent_first };
    private final static int[] decodingLabels = new int[] {
        R.string.hard_decoding, R.string.soft_decoding, R.string.auto_decoding };

	public PlayerOptionsView(Context context) {
		super(context);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Runs the conversions only for the first instance; later instances reuse the cached
		// values even if their density differs.
		if (itemWidth == 0) {
			itemWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 212, metrics);
			itemHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 56, metrics);
			itemPadding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
			iconSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 32, metrics);
			iconMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
			textStart = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 54, metrics);
			titleHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 55, metrics);
			gapSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
		}

		dividerPaint = new Paint();
		dividerPaint.setColor(0x4dffffff);
		dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
		dividerPaint.setStrokeWidth(dividerWidth);

		maskPaint = new Paint();
		maskPaint.setColor(0xcc000000);

		// The backdrop covers only the panel area and swallows clicks there, so only clicks above
		// the panel reach this view's own listener, which dismisses.
		backdrop = new View(context);
		backdrop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拦截事件
			}
		});
		addView(backdrop);

		// 剧集
		LayoutInflater inflator = LayoutInflater.from(context);
		episodeTitle = (TextView) inflator.inflate(R.layout.option_title, null);
		episodeTitle.setText(R.string.player_episode);
		addView(episodeTitle);
		episodeList = new OptionPicker(context);
		episodeList.setOptionListener(this);
		addView(episodeList);

		// 源
		sourceTitle = (TextView) inflator.inflate(R.layout.option_title, null);
		sourceTitle.setText(R.string.player_source);
		addView(sourceTitle);
		sourceList = new OptionPicker(context);
		sourceList.setOptionListener(this);
		addView(sourceList);

		// 清晰度
		definitionTitle = (TextView) inflator.inflate(R.layout.option_title, null);
		definitionTitle.setText(R.string.player_definition);
		addView(definitionTitle);
		definitionList = new OptionPicker(context);
		definitionList.setOptionListener(this);
		addView(definitionList);

        // 解码
        decodingTitle = (TextView) inflator.inflate(R.layout.option_title, null);
        decodingTitle.setText(R.string.decoding);
        addView(decodingTitle);
        decodingList = new OptionPicker(context);
        decodingList.setOptionListener(this);
        addView(decodingList);

		// Clicks that no child consumes, i.e. on the transparent area above the panel, close the
		// overlay.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// ViewGroups skip onDraw by default; without this the dark mask and divider lines would
		// not be painted.
		setWillNotDraw(false);
	}

	/**
	 * Slides the panel up from hiddenOffset pixels below its place over 500 ms, then calls
	 * onShown; a second call after the same attachTo returns at once.
	 */
	private void animateIn() {
		if (pendingEnter) {
			pendingEnter = false;
		} else {
			return;
		}

		TranslateAnimation animation = new TranslateAnimation(0, 0,
				hiddenOffset, 0);
		animation.setDuration(500);
		animation.setInterpolator(new DecelerateInterpolator(2f));
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				onShown();
			}
		});
		startAnimation(animation);
	}

	/**
	 * Hook run when the slide-in animation ends; empty here, for subclasses to override.
	 */
	protected void onShown() {

	}

	/**
	 * Stores the data and starting indexes, then builds a fresh adapter per column; each adapter
	 * constructor clamps its index field, so the assignments must come before the matching
	 * constructor.
	 */
	public void bind(Context context, VideoInfo videoInfo, int episodeIndex,
			VideoSite videoSite, int sourceIndex, int definitionIndex,
            DownloadInfo downloadInfo, int decodingIndex) {
		this.downloadInfo = downloadInfo;

		// 设置剧集
		this.videoInfo = videoInfo;
		this.episodeIndex = episodeIndex;

		// The episode column exists only when there is at least one episode; a null episodeAdapter
		// later removes it from measuring, layout, drawing and key navigation.
		if (videoInfo != null && videoInfo.episodesCount >= 1) {
			episodeAdapter = new EpisodeAdapter(context);
			episodeList.setOptionAdapter(episodeAdapter);
		} else {
			episodeAdapter = null;
		}

		// 设置源
		this.videoSite = videoSite;
		this.sourceIndex = sourceIndex;

		sourceAdapter = new SourceAdapter(context);
		// Offset 4 makes bindSourceItem render the real site rows instead of the loading, empty or
		// error rows.
		sourceAdapter.setOffset(4);
		sourceList.setOptionAdapter(sourceAdapter);

		// 设置清晰度
		this.definitionIndex = definitionIndex;

		definitionAdapter = new DefinitionAdapter(context);
		definitionList.setOptionAdapter(definitionAdapter);

        // 解码
        this.decodingIndex = decodingIndex;
        decodingAdapter = new DecodingAdapter(context);
        decodingList.setOptionAdapter(decodingAdapter);

		// 初始焦点已选中列
		if (episodeAdapter != null) {
			focusColumn = 0;
			episodeAdapter.setFocusEnabled(true);
		} else {
			focusColumn = 1;
			sourceAdapter.setFocusEnabled(true);
		}

		// The episode column may have appeared or vanished, so the widths must be measured again.
		requestLayout();
	}

	/**
	 * Must follow bind: attaching triggers a measure pass, and pendingEnter makes the first size
	 * change start the slide-in.
	 */
	public void attachTo(ViewGroup parent) {
		this.parent = parent;
		if (parent != null) {
			parent.addView(this);
		}
		pendingEnter = true;
	}

	@Override
	public void onOptionSelected(OptionPicker picker, int position) {
		// Reports the adapter's selectedIndex rather than the position argument, matching what the
		// adapter now marks.
		if (listener != null) {
			if (picker == episodeList) {
				listener.onEpisodeSelect(episodeAdapter.selectedIndex);
			} else if (picker == sourceList) {
				listener.onSourceSelect(sourceAdapter.selectedIndex);
			} else if (picker == definitionList) {
				listener.onDefinitionSelect(definitionAdapter.selectedIndex);
			} else if (picker == decodingList) {
                listener.onDecodingSelect(decodingAdapter.selectedIndex);
            }
		}
	}

	@Override
	public void onOptionClicked(OptionPicker picker, int position) {
		if (listener != null) {
			if (picker == episodeList) {
				listener.onEpisodeClick(episodeAdapter.selectedIndex);
			} else if (picker == sourceList) {
				listener.onSourceClick(sourceAdapter.selectedIndex);
			} else if (picker == definitionList) {
				listener.onDefinitionClick(definitionAdapter.selectedIndex);
			} else if (picker == decodingList) {
                listener.onDecodingClick(decodingAdapter.selectedIndex);
            }
		}

		// Moves the focus highlight to the clicked column among episodes, source, definition and
		// decoding. focusColumn is not changed here.
		if (picker == episodeList) {
			if (episodeAdapter != null) {
				episodeAdapter.setFocusEnabled(true);
			}
			sourceAdapter.setFocusEnabled(false);
			definitionAdapter.setFocusEnabled(false);
			decodingAdapter.setFocusEnabled(false);
		} else if (picker == sourceList) {
			if (episodeAdapter != null) {
				episodeAdapter.setFocusEnabled(false);
			}
			sourceAdapter.setFocusEnabled(true);
			definitionAdapter.setFocusEnabled(false);
			decodingAdapter.setFocusEnabled(false);
		} else if (picker == definitionList) {
			if (episodeAdapter != null) {
				episodeAdapter.setFocusEnabled(false);
			}
			sourceAdapter.setFocusEnabled(false);
			definitionAdapter.setFocusEnabled(true);
			decodingAdapter.setFocusEnabled(false);
		} else if (picker == decodingList) {
            if (episodeAdapter != null) {
                episodeAdapter.setFocusEnabled(false);
            }
            sourceAdapter.setFocusEnabled(false);
            definitionAdapter.setFocusEnabled(false);
            decodingAdapter.setFocusEnabled(true);
        }
	}

	public boolean hasEpisodes() {
		return episodeAdapter != null;
	}

	/**
	 * Slides the panel down by hiddenOffset over 500 ms; only when the animation ends is the view
	 * removed and onDismiss called, so keys keep arriving until then.
	 */
	public void dismiss() {
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
				hiddenOffset);
		animation.setDuration(500);
		animation.setInterpolator(new AccelerateInterpolator(2f));
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing parent makes later key events return false and stops a second animation
				// end from removing the view again.
				if (parent != null) {
					parent.removeView(PlayerOptionsView.this);
					parent = null;
				}
				if (listener != null) {
					listener.onDismiss();
				}
			}
		});
		startAnimation(animation);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Painting starts at the panel's top edge; the area above stays transparent.
		int top = viewHeight - hiddenOffset;

		canvas.drawRect(0, top, viewWidth, viewHeight, maskPaint);

		// Horizontal divider under the title row, then vertical dividers start below it.
		top += titleHeight;
		canvas.drawLine(0, top, viewWidth, top, dividerPaint);
		top += dividerWidth;

		// Vertical dividers sit at the right edge of the episode column (if shown), then the
		// source and definition columns; none is drawn after the last column.
		int v = 0;
		if (episodeAdapter != null) {
			v += columnWidth;
			canvas.drawLine(v, top, v, viewHeight, dividerPaint);
		}
		v += optionWidth;
		canvas.drawLine(v, top, v, viewHeight, dividerPaint);
		v += optionWidth;
		canvas.drawLine(v, top, v, viewHeight, dividerPaint);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (parent == null) {
			return false;
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Left from the source column moves only when an episode column exists; from column 0
			// nothing changes, but the key is still consumed.
			if (focusColumn == 1) {
				if (episodeAdapter != null) {
					focusColumn = 0;
					sourceAdapter.setFocusEnabled(false);
					episodeAdapter.setFocusEnabled(true);
				}
			} else if (focusColumn == 2) {
				focusColumn = 1;
				definitionAdapter.setFocusEnabled(false);
				sourceAdapter.setFocusEnabled(true);
            } else if (focusColumn == 3) {
                focusColumn = 2;
                definitionAdapter.setFocusEnabled(true);
                decodingAdapter.setFocusEnabled(false);
            }
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Column 0 is only set while episodeAdapter exists, so the dereference here is reached
			// only when it is non-null.
			if (focusColumn == 0) {
				focusColumn = 1;
				episodeAdapter.setFocusEnabled(false);
				sourceAdapter.setFocusEnabled(true);
			} else if (focusColumn == 1) {
				focusColumn = 2;
				sourceAdapter.setFocusEnabled(false);
				definitionAdapter.setFocusEnabled(true);
            } else if (focusColumn == 2) {
                focusColumn = 3;
                definitionAdapter.setFocusEnabled(false);
                decodingAdapter.setFocusEnabled(true);
            }
			return true;
		// Enter starts the dismiss animation, then reports a click on the focused column's
		// selectedIndex; the click callback therefore arrives before onDismiss.
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			dismiss();
			if (listener != null) {
				if (focusColumn == 0) {
					listener.onEpisodeClick(episodeAdapter.selectedIndex);
				} else if (focusColumn == 1) {
					listener.onSourceClick(sourceAdapter.selectedIndex);
				} else if (focusColumn == 2) {
					listener.onDefinitionClick(definitionAdapter.selectedIndex);
				} else if (focusColumn == 3) {
				    listener.onDecodingClick(decodingAdapter.selectedIndex);
                }
			}
			return true;
		// Menu and Back close the overlay without reporting any choice.
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BACK:
			dismiss();
			return true;
		// Other keys, such as up and down, go to the focused column's picker, which moves its own
		// selection.
		default:
			if (focusColumn == 0) {
				return episodeList.onKeyDown(keyCode, event);
			} else if (focusColumn == 1) {
				return sourceList.onKeyDown(keyCode, event);
			} else if (focusColumn == 2) {
				return definitionList.onKeyDown(keyCode, event);
            } else if (focusColumn == 3) {
                return decodingList.onKeyDown(keyCode, event);
            }
		}

		// Reached only when focusColumn holds a value outside 0 to 3; the key is still consumed.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (parent == null) {
			return false;
		}

		// Key-up events follow the same focused column as key-down so the picker sees matched
		// pairs.
		switch (focusColumn) {
		case 0:
			return episodeList.onKeyUp(keyCode, event);
		case 1:
			return sourceList.onKeyUp(keyCode, event);
		case 2:
			return definitionList.onKeyUp(keyCode, event);
        case 3:
            return decodingList.onKeyUp(keyCode, event);
		}

		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The panel occupies the bottom hiddenOffset pixels; the backdrop fills exactly that area
		// behind the columns.
		int top = viewHeight - hiddenOffset;
        backdrop.layout(0, top, viewWidth, viewHeight);

		// 剧集
        int left = 0;
        // Columns are laid out left to right; with episodes missing, the source column starts at x
        // = 0.
        if (episodeAdapter != null) {
            episodeTitle.layout(left, top, left + columnWidth, top + titleHeight);
            // Lists start gapSize below the title and run to the bottom edge.
            episodeList.layout(
                    left,
                    top + titleHeight + gapSize,
                    left + columnWidth,
                    viewHeight);
            left += columnWidth;
        }

		// 源
		sourceTitle.layout(left, top, left + optionWidth, top + titleHeight);
		sourceList.layout(
				left,
				top + titleHeight + gapSize,
				left + optionWidth,
				viewHeight);
		left += optionWidth;

		// 清晰度
		definitionTitle.layout(left, top, left + optionWidth, top + titleHeight);
		definitionList.layout(
				left,
				top + titleHeight + gapSize,
				left + optionWidth,
				viewHeight);
		left += optionWidth;

		// 解码
		decodingTitle.layout(left, top, left + optionWidth, top + titleHeight);
		decodingList.layout(
				left,
				top + titleHeight + gapSize,
				left + optionWidth,
				viewHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// With episodes, a 1920 px width gives w = 640 for the episode column and option = 1280 /
		// 3 = 426 per option column; without episodes, option = 1920 / 3 = 640 and w = 960 goes
		// unused in layout.
		int w = width / (episodeAdapter == null ? 2 : 3);
		int option = w * (episodeAdapter == null ? 1 : 2);
		if (episodeAdapter == null) {
			option = width;
		}
		option /= 3;

		// Recomputes sizes only when the size or episode split changes; for example, height 1080
		// gives hiddenOffset = 1080 * 648 / 1080 = 648, and 720 gives 432.
		if (height != viewHeight || width != viewWidth || w != columnWidth) {
			viewHeight = height;
			viewWidth = width;
			columnWidth = w;
			optionWidth = option;
			hiddenOffset = height * 648 / 1080;
			listHeight = hiddenOffset - titleHeight - gapSize;

			// Starts the slide-in here because hiddenOffset is first known at this point;
			// pendingEnter limits it to once per attach.
			animateIn();
		}

		// Children get AT_MOST specs, so each can be narrower or shorter than its slot; the lists
		// never exceed listHeight.
		if (episodeAdapter != null) {
			episodeTitle.measure(
					MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
			episodeList.measure(
					MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(listHeight, MeasureSpec.AT_MOST));
		}
		sourceTitle.measure(
				MeasureSpec.makeMeasureSpec(optionWidth, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
		sourceList.measure(
				MeasureSpec.makeMeasureSpec(optionWidth, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(listHeight, MeasureSpec.AT_MOST));

		definitionTitle.measure(
				MeasureSpec.makeMeasureSpec(optionWidth, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
		definitionList.measure(
				MeasureSpec.makeMeasureSpec(optionWidth, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(listHeight, MeasureSpec.AT_MOST));

        decodingTitle.measure(
                MeasureSpec.makeMeasureSpec(optionWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
        decodingList.measure(
                MeasureSpec.makeMeasureSpec(optionWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(listHeight, MeasureSpec.AT_MOST));

		// The overlay always takes the full size offered by its parent.
		setMeasuredDimension(width, height);
	}

	/**
	 * Text row of fixed size itemWidth by itemHeight, whatever the parent offers; the text is
	 * inset by itemPadding above and below.
	 */
	protected static class TextItemView extends OptionPicker.OptionItemView {
		public TextView titleView;

		public TextItemView(Context context) {
			super(context, R.layout.option_text_item);
			titleView = (TextView) findViewById(R.id.item_text);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			titleView.layout(0, itemPadding, itemWidth, itemHeight - itemPadding);
			super.onLayout(changed, l, t, r, b);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// With 56 dp rows and 6 dp padding the text box is 44 dp high.
			titleView.measure(
					MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(
							itemHeight - itemPadding * 2, MeasureSpec.EXACTLY));
			super.onMeasure(
					MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
		}

		@Override
		public void setItemSelect(boolean select) {
			super.setItemSelect(select);
			titleView.setSelected(select);
			// View scaling exists only from Honeycomb on; older systems show the marked row at
			// normal size, still in the selected state.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				float scale = select ? 1.1f : 1.0f;
				titleView.setScaleX(scale);
				titleView.setScaleY(scale);
			}
		}
	}

	/**
	 * Icon-and-label row of the same fixed size; the icon sits iconMargin from the left and the
	 * label starts at textStart.
	 */
	protected static class IconItemView extends OptionPicker.OptionItemView {
		public ImageView iconView;
		public TextView labelView;

		public IconItemView(Context context) {
			super(context, R.layout.option_icon_item);
			iconView = (ImageView) findViewById(R.id.item_icon);
			labelView = (TextView) findViewById(R.id.item_text);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// The icon is centered vertically: (56 − 32) / 2 = 12 dp from the top with the default
			// sizes.
			iconView.layout(
					iconMargin,
					(itemHeight - iconSize) / 2,
					iconMargin + iconSize,
					(itemHeight + iconSize) / 2);
			labelView.layout(textStart, itemPadding, itemWidth, itemHeight - itemPadding);
			super.onLayout(changed, l, t, r, b);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			labelView.measure(
					MeasureSpec.makeMeasureSpec(itemWidth - textStart, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(
							itemHeight - itemPadding * 2, MeasureSpec.EXACTLY));
			super.onMeasure(
					MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
		}

		@Override
		public void setItemSelect(boolean select) {
			super.setItemSelect(select);
			labelView.setSelected(select);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				float scale = select ? 1.1f : 1.0f;
				labelView.setScaleX(scale);
				labelView.setScaleY(scale);
			}
		}
	}

	/**
	 * Episode rows; reads videoInfo, downloadInfo and episodeIndex from the outer view, so a
	 * rebind changes what existing rows show.
	 */
	public class EpisodeAdapter extends OptionPicker.OptionAdapter {
		protected Context context;

		public EpisodeAdapter(Context context) {
			this.context = context;
			// Clamps episodeIndex to the episodes array length if one exists, else to
			// episodesCount; an empty array leaves it at -1.
			if (episodeIndex < 0) {
				episodeIndex = 0;
			}
			if (videoInfo != null) {
				if (videoInfo.episodes != null) {
					if (episodeIndex >= videoInfo.episodes.length) {
						episodeIndex = videoInfo.episodes.length - 1;
					}
				} else if (episodeIndex >= videoInfo.episodesCount) {
					episodeIndex = videoInfo.episodesCount - 1;
				}
			}
			// Starts with the same row both highlighted and selected.
			this.setHighlightIndex(episodeIndex);
			this.setSelectedIndex(episodeIndex);
		}

		@Override
		public int getCount() {
			// Without video data, a download alone yields one row titled with the download's name.
			if (videoInfo == null) {
				return downloadInfo != null ? 1 : 0;
			}

			return videoInfo.episodesCount;
		}

		@Override
		public Object getItem(int position) {
			// Positions past the episodes array return null; bindEpisodeItem then falls back to a
			// numbered or lost label.
			if (videoInfo == null || videoInfo.episodes == null
					|| position < 0 || position >= videoInfo.episodes.length) {
				return null;
			}

			return videoInfo.episodes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			return bindEpisodeItem(position, view, parent);
		}

		public TextItemView bindEpisodeItem(int position, View view, ViewGroup parent) {
			TextItemView itemView = view != null ? (TextItemView) view : new TextItemView(context);

			// The select state follows highlightIndex and the focus state follows selectedIndex,
			// the latter only while the column has focus.
			itemView.setItemSelect(selectEnabled && position == highlightIndex);
			itemView.setItemFocus(focusEnabled && position == selectedIndex);
			if (videoInfo == null) {
                if (downloadInfo != null) {
                    itemView.titleView.setText(downloadInfo.showTitle);
                } else {
                    itemView.titleView.setText("");
                }
            } else {
                VideoInfo.Episode episode = (VideoInfo.Episode) getItem(position);
                if (episode != null) {
                    // Episodes without a title are numbered from 1: position 0 shows the formatted
                    // string with "1".
                    if (TextUtils.isEmpty(episode.title)) {
                        itemView.titleView.setText(context.getString(R.string.play_episode, String.valueOf(position + 1)));
                    } else {
                        itemView.titleView.setText(episode.title);
                    }
                } else if (isEnabled(position)) {
                    itemView.titleView.setText(context.getString(R.string.play_episode, String.valueOf(position + 1)));
                } else {
                    itemView.titleView.setText(R.string.episode_lost);
                }
            }

			return itemView;
		}

		@Override
		public OptionPicker.OptionItemView createItemView(int index, View convertView,
				ViewGroup parent) {
			return bindEpisodeItem(index, convertView, parent);
		}

		@Override
		public boolean isEnabled(int position) {
			// Without a lost list every row is enabled; otherwise it does a linear scan for the
			// position.
			if (videoInfo == null || videoInfo.lostEpisodes == null) {
				return true;
			}
			for (int i : videoInfo.lostEpisodes) {
				if (position == i) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Source rows, one per site in videoSite.sites, or a single placeholder row when there is no
	 * site list.
	 */
	public class SourceAdapter extends OptionPicker.OptionAdapter {
		private Context context;

		public SourceAdapter(Context context) {
			this.context = context;
			// Clamps sourceIndex into the sites array; DefinitionAdapter later reads the clamped
			// value to find the current site.
			if (sourceIndex < 0) {
				sourceIndex = 0;
			}
			if (videoSite != null && videoSite.sites != null) {
				if (sourceIndex >= videoSite.sites.length) {
					sourceIndex = videoSite.sites.length - 1;
				}
			}
			setHighlightIndex(sourceIndex);
			setSelectedIndex(sourceIndex);
		}

		@Override
		public int getCount() {
			// Defaults to one row so a local download or gallery entry can still be shown with no
			// site list.
			int count = 1;
			if (videoSite != null && videoSite.sites != null) {
				count = videoSite.sites.length;
			} else if (downloadInfo != null) {
            }

			return count;
		}

		@Override
		public Object getItem(int position) {
			if (videoSite == null
					|| videoSite.sites == null
					|| position < 0
					|| position >= videoSite.sites.length) {
				return null;
			}

			return videoSite.sites[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			return bindSourceItem(position, view, parent);
		}

		public IconItemView bindSourceItem(int position, View view, ViewGroup parent) {
            IconItemView itemView = view != null ? (IconItemView) view : new IconItemView(context);

            // offset picks the row style: 0 loading, 2 empty, 4 real sites, any other value an
            // error text; only the site case shows icons and select/focus state.
            switch (offset) {
            case 0:
                itemView.iconView.setVisibility(View.GONE);
                itemView.labelView.setText(getResources().getString(R.string.loading));
                break;
            case 2:
                itemView.iconView.setVisibility(View.GONE);
                itemView.labelView.setText(getResources().getString(R.string.loading_empty));
                break;
            case 4:
                itemView.iconView.setVisibility(View.VISIBLE);
                itemView.setItemSelect(selectEnabled && position == highlightIndex);
                itemView.setItemFocus(focusEnabled && position == selectedIndex);
                VideoSite.Site site = (VideoSite.Site) getItem(position);
                if (site != null) {
                    String label = site.name;
                    // A site whose type matches the download's siteType gets the local-download
                    // suffix appended to its name.
                    if (downloadInfo != null && site.type.equals(downloadInfo.siteType)) {
                        label += context.getString(R.string.download_local);
                    }
                    itemView.labelView.setText(label);
                    ImageLoader.loadImage(site.iconUrl, itemView.iconView, R.drawable.video_sources_default);
                } else {
                    // The placeholder row names the local download, with its site icon, or else
                    // the gallery with the default icon.
                    if (downloadInfo != null) {
                        itemView.labelView.setText(R.string.download_local);
                        ImageLoader.loadImage(downloadInfo.siteIconUrl, itemView.iconView, R.drawable.video_sources_default);
                    } else {
                        itemView.labelView.setText(R.string.gallery_name);
                        itemView.iconView.setImageResource(R.drawable.video_sources_default);
                    }
                }
                break;
            default:
                itemView.iconView.setVisibility(View.GONE);
                itemView.labelView.setText(getResources().getString(R.string.loading_error));
                break;
            }

            return itemView;
        }

		@Override
		public OptionPicker.OptionItemView createItemView(int index, View convertView,
				ViewGroup parent) {
			return bindSourceItem(index, convertView, parent);
		}
	}

	/**
	 * Definition rows: with a source, one row per definitionLabels entry; without a source, one
	 * disabled-text row.
	 */
	public class DefinitionAdapter extends OptionPicker.OptionAdapter {
		private Context context;
		private boolean enabled;

		public DefinitionAdapter(Context context) {
			this.context = context;
			this.enabled = true;
			// Without a source only row 0 exists, so the index is forced to it.
			if (videoSite == null) {
				definitionIndex = 0;
			}
			setHighlightIndex(definitionIndex);
			setSelectedIndex(definitionIndex);
		}

		/**
		 * Passing false empties the column (getCount returns 0); notifyDataSetChanged makes the
		 * picker rebuild its rows.
		 */
		public void setAvailable(boolean enabled) {
			this.enabled = enabled;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return enabled ? videoSite == null ? 1
					: definitionLabels.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			return bindDefinitionItem(position, view, parent);
		}

		public TextItemView bindDefinitionItem(int position, View view, ViewGroup parent) {
            TextItemView itemView = view != null ? (TextItemView) view : new TextItemView(context);

            itemView.setItemSelect(selectEnabled && position == highlightIndex);
            itemView.setItemFocus(focusEnabled && position == selectedIndex);

            String label;
            // Marks the row matching the download as local only when the download's site type
            // equals the currently chosen source's type; a high-definition download marks row 0,
            // otherwise row 1.
            if (videoSite == null) {
                label = context.getString(R.string.download_state_disable);
            } else {
                label = context.getString(definitionLabels[position]);
                if (downloadInfo != null && videoSite.sites != null
                        && sourceIndex >= 0 && sourceIndex < videoSite.sites.length
                        && downloadInfo.siteType.equals(videoSite.sites[sourceIndex].type)
                        && (downloadInfo.highDefinition ? 0 : 1) == position) {
                    label += context.getString(R.string.download_local);
                }
            }
            itemView.titleView.setText(label);

            return itemView;
        }

		@Override
		public OptionPicker.OptionItemView createItemView(int index, View convertView,
				ViewGroup parent) {
			return bindDefinitionItem(index, convertView, parent);
		}
	}

    /**
     * Decoding rows, one per decodingLabels entry; decodingIndex is used as given, without
     * clamping.
     */
    public class DecodingAdapter extends OptionPicker.OptionAdapter {
        private Context context;
        private boolean enabled;

        public DecodingAdapter(Context context) {
            this.context = context;
            this.enabled = true;
            setHighlightIndex(decodingIndex);
            setSelectedIndex(decodingIndex);
        }

        @Override
        public int getCount() {
            return enabled ? decodingLabels.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            return bindDecodingItem(position, view, parent);
        }

        public TextItemView bindDecodingItem(int position, View view, ViewGroup parent) {
            TextItemView itemView = view != null ? (TextItemView) view : new TextItemView(context);

            itemView.setItemSelect(selectEnabled && position == highlightIndex);
            itemView.setItemFocus(focusEnabled && position == selectedIndex);

            // position indexes decodingLabels directly, so it must be below its length of three.
            String label = context.getString(decodingLabels[position]);
            itemView.titleView.setText(label);

            return itemView;
        }

        @Override
        public OptionPicker.OptionItemView createItemView(int index, View convertView,
                ViewGroup parent) {
            return bindDecodingItem(index, convertView, parent);
        }
    }

	/**
	 * May be null; every call site checks before calling back.
	 */
	public void setOptionListener(PlayerListener listener) {
		this.listener = listener;
	}

	/**
	 * Select callbacks come from a picker's selection change, while click callbacks come from a
	 * picker click or from Enter on the focused column; each receives that column adapter's
	 * selectedIndex.
	 */
	public interface PlayerListener {

		public void onDismiss();

		public void onEpisodeSelect(int index);

		public void onEpisodeClick(int index);

		public void onSourceSelect(int index);

		public void onSourceClick(int index);

		public void onDefinitionSelect(int index);

		public void onDefinitionClick(int index);

        public void onDecodingSelect(int index);

        public void onDecodingClick(int index);
	}
}
