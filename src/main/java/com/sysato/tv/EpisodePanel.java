/*
 * A popup episode picker drawn beside an anchor view, with an arrow strip pointing at the anchor's
 * vertical centre and a scrolling list that builds row views only for the rows it needs. The
 * constructor fixes the panel's x position, arrow side and arrow y from the anchor's screen rect.
 * onMeasure learns the height, clamps the arrow, fills the rows around the selection and scrolls
 * to it; later scroll changes widen the filled range. Keys and touches move the selection held in
 * EpisodeAdapter, re-highlight rows in the container, and on confirm dismiss the panel and report
 * the index to EpisodeSelectListener. The key handlers return false until show has been given a
 * non-null parent.
 */
package com.sysato.tv;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.models.api.video.VideoRelated;
import com.sysato.tvboy.R;

import java.util.List;

public class EpisodePanel extends ViewGroup implements
		android.view.KeyEvent.Callback {
	/**
	 * These pixel sizes are static, so the nested static row and container classes can read them;
	 * each new panel overwrites them for every panel.
	 */
	private static int panelWidth;
	private static int arrowWidth;
	private static int listWidth;
	private static int itemHeight;
	private static int dividerSize;
	private static int arrowOffset;
	private static int padding;
	/**
	 * True when the panel sits to the left of the anchor; the arrow strip is then laid out at the
	 * panel's right edge and uses the reversed drawables.
	 */
	private boolean arrowOnLeft;
	/**
	 * Up/down key currently held down; repeated key-down events with the same code are ignored, so
	 * that auto-repeat comes only from the posted runnables. It is reset to 0 on key up.
	 */
	private int lastKeyCode;
	private EpisodeAdapter episodeAdapter;
	private EpisodeSelectListener selectListener;
	private ViewGroup parentGroup;
	private View arrowBgTop;
	private View arrowBgBottom;
	private View arrowView;
	private View listBackground;
	private ScrollView scrollView;
	private EpisodeListContainer listContainer;
	/**
	 * Height from the last onMeasure, 0 before the first one; onMeasure does its fill-and-scroll
	 * work only when this changes.
	 */
	private int viewHeight;
	/**
	 * Centre y of the arrow, kept at least padding from the top and at most padding from the
	 * bottom so that the arrow's 2*padding band fits.
	 */
	private int anchorY;
	private int panelX;
	private GestureDetector gestureDetector;

	public EpisodePanel(Context context, View anchorView, int width,
			int listWidthDip) {
		super(context);
		panelWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, width, context.getResources()
						.getDisplayMetrics());
		arrowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());
		listWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, listWidthDip, context.getResources()
						.getDisplayMetrics());
		this.itemHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 44f, context.getResources()
						.getDisplayMetrics());
		dividerSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources()
						.getDisplayMetrics());
		arrowOffset = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 55, context.getResources()
						.getDisplayMetrics());
		padding = (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources()
						.getDisplayMetrics());
		WindowManager wm = (WindowManager) context
				.getSystemService(context.WINDOW_SERVICE);

		if (anchorView != null) {
			int screenWidth = wm.getDefaultDisplay().getWidth();
			Rect r = new Rect();
			anchorView.getGlobalVisibleRect(r);
			anchorY = r.centerY();
			// The panel goes to the right when the room right of the anchor exceeds panelWidth -
			// arrowOffset; e.g. screen 1920, anchor right 1200, panelWidth 400, arrowOffset 55
			// gives 720 > 345, so panelX = 1145 and the arrow overlaps the anchor by arrowOffset.
			if (screenWidth - r.right > (panelWidth - arrowOffset)) {
				panelX = r.right - arrowOffset;
				arrowOnLeft = false;
			} else {
				// Otherwise the panel ends arrowOffset past the anchor's left edge; anchor left
				// 1700 gives panelX = 1700 - 400 + 55 = 1355.
				panelX = r.left - panelWidth + arrowOffset;
				arrowOnLeft = true;
			}
		} else {
			int screenWidth = wm.getDefaultDisplay().getWidth();
			anchorY = wm.getDefaultDisplay().getHeight() / 2;
			panelX = screenWidth / 2 - arrowOffset;
			arrowOnLeft = false;
		}
		// Keeps the top arrow background's bottom edge (anchorY - padding) from going negative;
		// the bottom limit needs the view height and is applied in onMeasure.
		if (anchorY < padding) {
			anchorY = padding;
		}
		LayoutInflater.from(context).inflate(R.layout.episode_list, this);
		arrowBgTop = this.findViewById(R.id.episode_arrow_bg_top);
		arrowBgBottom = this.findViewById(R.id.episode_arrow_bg_bottom);
		arrowView = this.findViewById(R.id.episode_arrow);
		listBackground = this.findViewById(R.id.episode_list_bg);
		// The scroll view is built in code rather than inflated, so this class alone sizes it
		// (listWidth by the panel height) and places it beside the arrow strip.
		scrollView = new EpisodeScrollView(context);
		this.addView(scrollView);
		listContainer = new EpisodeListContainer(context);
		scrollView.addView(listContainer);
		GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Selects the row under the finger on touch-down: the y is in the scrolled
				// content's coordinates, so y / itemHeight is the row index, e.g. y 200 with
				// itemHeight 66 gives row 3.
				int oldsel = episodeAdapter.selectedIndex;

				episodeAdapter.selectedIndex = (int) e.getY() / itemHeight;
				listContainer.setItemSelected(oldsel, false);
				listContainer.setItemSelected(episodeAdapter.selectedIndex,
						true);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Same order as the confirm keys: the panel is removed and onDismiss fires before
				// onEpisodeSelected.
				dismiss();
				if (selectListener != null)
					selectListener.onEpisodeSelected(episodeAdapter.videoInfo,
							episodeAdapter.selectedIndex,
							episodeAdapter.relatedItems);
				return true;
			}

		};
		gestureDetector = new GestureDetector(context, gestureListener);
		// Returning true consumes every event on the list, so the detector sees whole gestures and
		// list taps do not reach the panel's click listener.
		listContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}

		});
		if (arrowOnLeft) {
			arrowBgTop
					.setBackgroundResource(R.drawable.episode_arrow_bg_top_reverse);
			arrowBgBottom
					.setBackgroundResource(R.drawable.episode_arrow_bg_bottom_reverse);
			arrowView.setBackgroundResource(R.drawable.episode_arrow_reverse);
		}
		// Taps outside the list reach this listener and close the panel without a selection.
		this.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});
	}

	/**
	 * y is the first fully visible row, scrollY / itemHeight rounded up; if the selection moves
	 * above it, the list scrolls so that the selected row is at the top. E.g. scrollY 100,
	 * itemHeight 66 gives y = 2; selecting row 1 scrolls to 66.
	 */
	private void scrollUp(int step) {
		if (episodeAdapter != null) {
			int oldsel = episodeAdapter.selectedIndex;

			episodeAdapter.moveSelection(-step);
			int y = (scrollView.getScrollY() + itemHeight - 1) / itemHeight;

			if (episodeAdapter.selectedIndex < y) {
				scrollView.scrollTo(0, episodeAdapter.selectedIndex * itemHeight);
			}
			// The old row is cleared before the new one is set; setItemSelected ignores rows
			// outside the filled range, and bindView sets their state later.
			listContainer.setItemSelected(oldsel, false);
			listContainer.setItemSelected(episodeAdapter.selectedIndex, true);
		}
	}

	/**
	 * y becomes the count of rows whose bottom lies within the view, capped at the row count; if
	 * the selection passes it, the list scrolls so that the selected row's bottom meets the view's
	 * bottom. E.g. scrollY 0, viewHeight 300, itemHeight 66 gives y = 4; selecting row 4 scrolls
	 * to 5*66 - 300 = 30.
	 */
	private void scrollDown(int step) {
		if (episodeAdapter != null) {
			int oldsel = episodeAdapter.selectedIndex;

			episodeAdapter.moveSelection(step);
			int y = scrollView.getScrollY();
			int countRange = episodeAdapter.getCount();

			y = Math.min((y + viewHeight) / itemHeight, countRange);
			if (episodeAdapter.selectedIndex + 1 > y) {
				scrollView.scrollTo(0, (episodeAdapter.selectedIndex + 1)
						* itemHeight - viewHeight);
			}
			listContainer.setItemSelected(oldsel, false);
			listContainer.setItemSelected(episodeAdapter.selectedIndex, true);
		}
	}

	/**
	 * Stops any auto-repeat first, so that no posted runnable keeps moving the selection after
	 * removal. onDismiss fires even if the panel was never shown.
	 */
	public void dismiss() {
		removeCallbacks(scrollUpRunnable);
		removeCallbacks(scrollDownRunnable);
		if (parentGroup != null) {
			parentGroup.removeView(this);
			parentGroup = null;
		}
		if (selectListener != null) {
			selectListener.onDismiss();
		}
	}

	/**
	 * With a null parent the panel is not attached and parentGroup stays null, so the key handlers
	 * return false.
	 */
	public void show(ViewGroup parent) {
		this.parentGroup = parent;
		if (parent != null) {
			parent.addView(this);
		}
	}

	/**
	 * While shown, every key down is reported as handled, including keys this switch ignores.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (parentGroup == null) {
			return false;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			dismiss();
			break;
		}
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_VOLUME_UP: {
			// The first press steps one row at once; after 500 ms the matching runnable repeats
			// every 20 ms until key up. Both runnables are removed first, so a change of direction
			// never leaves two running.
			if (lastKeyCode != keyCode) {
				lastKeyCode = keyCode;
				scrollUp(1);
				removeCallbacks(scrollUpRunnable);
				removeCallbacks(scrollDownRunnable);
				postDelayed(scrollUpRunnable, 500);
			}
			break;
		}
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			if (lastKeyCode != keyCode) {
				lastKeyCode = keyCode;
				scrollDown(1);
				removeCallbacks(scrollUpRunnable);
				removeCallbacks(scrollDownRunnable);
				postDelayed(scrollDownRunnable, 500);
			}
			break;
		}
		// Play/pause, centre and Enter all confirm the current selection.
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER: {
			dismiss();
			if (selectListener != null) {
				selectListener.onEpisodeSelected(episodeAdapter.videoInfo,
						episodeAdapter.selectedIndex,
						episodeAdapter.relatedItems);
			}
			break;
		}
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}

	/**
	 * Stops only the runnable for the released direction and clears lastKeyCode, so the next press
	 * steps immediately again.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (parentGroup == null) {
			return false;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_VOLUME_UP: {
			if (lastKeyCode == keyCode) {
				lastKeyCode = 0;
			}
			removeCallbacks(scrollUpRunnable);
			break;
		}
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			if (lastKeyCode == keyCode) {
				lastKeyCode = 0;
			}
			removeCallbacks(scrollDownRunnable);
			break;
		}

		default:
			break;
		}
		return true;
	}

	/**
	 * The arrow strip, arrowWidth wide, takes one side and the list background the rest; the
	 * scroll view is inset by dividerSize on both sides. Vertically the strip splits into a top
	 * background, an arrow band of 2*padding centred on anchorY (anchorY 500, padding 21 gives 479
	 * to 521) and a bottom background.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = panelX;

		if (arrowOnLeft) {
			arrowBgTop.layout(x + panelWidth - arrowWidth, 0, x + panelWidth,
					anchorY - padding);
			arrowBgBottom.layout(x + panelWidth - arrowWidth, anchorY + padding,
					x + panelWidth, viewHeight);
			arrowView.layout(x + panelWidth - arrowWidth, anchorY - padding, x
					+ panelWidth, anchorY + padding);
			listBackground.layout(x, 0, x + panelWidth - arrowWidth,
					viewHeight);
			scrollView.layout(x + dividerSize, 0, x + panelWidth - dividerSize
					- arrowWidth, viewHeight);

		} else {
			arrowBgTop.layout(x, 0, x + arrowWidth, anchorY - padding);
			arrowBgBottom.layout(x, anchorY + padding, x + arrowWidth,
					viewHeight);
			arrowView.layout(x, anchorY - padding, x + arrowWidth, anchorY
					+ padding);
			listBackground.layout(x + arrowWidth, 0, x + panelWidth, viewHeight);
			scrollView.layout(x + arrowWidth + dividerSize, 0, x + panelWidth
					- dividerSize, viewHeight);
		}

	}

	/**
	 * On a height change the start offset is the selected row's top, capped so that the list's end
	 * does not go above the view's bottom. E.g. itemHeight 66, viewHeight 300, 20 rows, selection
	 * 18: y = 1188, maxY = 1020, so rows 16 to 19 are filled and the scroll target is 1020.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		if (h != viewHeight) {
			viewHeight = h;
			if (anchorY > h - padding) {
				anchorY = h - padding;
			}
			if (episodeAdapter != null) {
				int y = itemHeight * episodeAdapter.selectedIndex;
				int countRange = episodeAdapter.getCount();
				int maxY = Math.max(itemHeight * countRange - viewHeight, 0);

				if (y > maxY) {
					y = maxY;
				}
				int startIndex = (y + itemHeight - 1) / itemHeight;
				int endIndex = Math.min((y + viewHeight) / itemHeight + 1,
						countRange);

				listContainer.fillRange(startIndex, endIndex);
				listContainer.setItemSelected(episodeAdapter.selectedIndex,
						true);
				scrollView.measure(
						MeasureSpec.makeMeasureSpec(listWidth,
								MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				final int scrollTarget = y;
				// The scroll is posted so that it runs after this layout pass, when the list
				// container has its full laid-out height; ScrollView clamps scrollTo to its
				// child's size.
				post(new Runnable() {
					@Override
					public void run() {
						scrollView.scrollTo(0, scrollTarget);
					}

				});
			}
		}

		scrollView.measure(
				MeasureSpec.makeMeasureSpec(listWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		this.setMeasuredDimension(w, viewHeight);

	}

	/**
	 * Reposts itself every 20 ms until a key up, a direction change or dismiss removes it; at the
	 * first row moveSelection clamps, so it keeps running without moving.
	 */
	private Runnable scrollUpRunnable = new Runnable() {
		@Override
		public void run() {
			scrollUp(1);
			EpisodePanel.this.postDelayed(this, 20);
		}
	};

	private Runnable scrollDownRunnable = new Runnable() {
		@Override
		public void run() {
			scrollDown(1);
			EpisodePanel.this.postDelayed(this, 20);
		}
	};

	/**
	 * Must be called before the first measure: onMeasure fills rows only when the height changes,
	 * and the container starts with an empty range at the adapter's selection.
	 */
	public void setEpisodeAdapter(EpisodeAdapter adapter) {
		episodeAdapter = adapter;
		listContainer.setAdapter(adapter);
	}

	/**
	 * onEpisodeSelected receives the adapter's VideoInfo, its selected index and the items passed
	 * to setItems, which may be null.
	 */
	public interface EpisodeSelectListener {
		void onEpisodeSelected(VideoInfo videoInfo, int episodeIndex,
				VideoRelated.VideoRelatedItem[] relatedItems);

		void onDismiss();
	}

	public void setEpisodeListener(EpisodeSelectListener listener) {
		selectListener = listener;
	}

	/**
	 * A fixed listWidth by itemHeight row: the title fills it, and a square lock icon half a row
	 * high sits at the right, inset by a quarter row. E.g. itemHeight 66 gives a 33 px icon with a
	 * 16 px margin.
	 */
	private static class EpisodeItemView extends ViewGroup {
		private TextView titleView;
		private ImageView lockIcon;
		private int iconWidth;
		private int iconHeight;
		private int iconMargin;

		public EpisodeItemView(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.episode_item, this);
			titleView = (TextView) this.findViewById(R.id.item_text);
			lockIcon = (ImageView) this.findViewById(R.id.video_unlock_icon);
			iconWidth = itemHeight / 2;
			iconHeight = iconWidth;
			iconMargin = iconHeight / 2;
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			titleView.layout(0, 0, listWidth, itemHeight);
			Rect rect = new Rect();
			rect.right = listWidth - iconMargin;
			rect.left = rect.right - iconWidth;
			rect.top = iconMargin;
			rect.bottom = rect.top + iconHeight;
			lockIcon.layout(rect.left, rect.top, rect.right, rect.bottom);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			titleView.measure(MeasureSpec.makeMeasureSpec(listWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					itemHeight, MeasureSpec.EXACTLY));
			lockIcon.measure(MeasureSpec.makeMeasureSpec(iconWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					iconHeight, MeasureSpec.EXACTLY));
			this.setMeasuredDimension(listWidth, itemHeight);
		}
	}

	/**
	 * itemViews has one slot per adapter row; slots in [firstVisible, lastVisible) hold bound
	 * views and the rest are null. Its measured height covers all rows, so the ScrollView can
	 * scroll over rows not yet built.
	 */
	private static class EpisodeListContainer extends ViewGroup {
		private EpisodeItemView[] itemViews;
		private EpisodeAdapter adapter;
		private int firstVisible = -1;
		private int lastVisible = -1;

		public EpisodeListContainer(Context context) {
			super(context);
		}

		public void setItemSelected(int itemIndex, boolean selected) {
			if (itemIndex < firstVisible || itemIndex >= lastVisible) {
				return;
			}
			EpisodeItemView itemView = itemViews[itemIndex];

			itemView.setSelected(selected);
		}

		/**
		 * An empty range placed at the selection (first equals last) makes recycleView return null
		 * until fillRange runs; with no rows both bounds keep their previous values.
		 */
		public void setAdapter(EpisodeAdapter adapter) {
			this.adapter = adapter;
			int count = adapter == null ? 0 : adapter.getCount();

			removeAllViews();
			itemViews = new EpisodeItemView[count];
			if (count > 0) {
				firstVisible = adapter.selectedIndex;
				lastVisible = adapter.selectedIndex;
			}
		}

		// Takes a bound view from whichever end of the current range lies outside [startIndex, endIndex)
		private EpisodeItemView recycleView(int startIndex, int endIndex) {
			if (firstVisible < 0 || lastVisible < 0 || firstVisible >= lastVisible) {
				return null;
			}
			EpisodeItemView ret = null;

			if (firstVisible < startIndex) {
				ret = itemViews[firstVisible];
				itemViews[firstVisible] = null;
				firstVisible++;
			} else if (lastVisible > endIndex) {
				ret = itemViews[lastVisible - 1];
				itemViews[lastVisible - 1] = null;
				lastVisible--;
			}

			return ret;
		}

		/**
		 * Binds each row in [startIndex, endIndex) that has no view, reusing rows from outside it,
		 * then widens the range to cover it. A new range that leaves a gap is stretched to reach the
		 * current one, so no slot that onLayout and onMeasure dereference stays null.
		 */
		public void fillRange(int startIndex, int endIndex) {
			if (firstVisible >= 0 && firstVisible < lastVisible) {
				startIndex = Math.min(startIndex, lastVisible);
				endIndex = Math.max(endIndex, firstVisible);
			}
			for (int i = startIndex; i < endIndex; i++) {
				if (itemViews[i] == null) {
					EpisodeItemView reuseView = recycleView(startIndex,
							endIndex);
					EpisodeItemView itemView = (EpisodeItemView) adapter
							.bindView(i, reuseView, this);
					if (itemView != reuseView) {
						// Only a newly created view is added; a recycled view is already a child
						// of this container.
						this.addView(itemView);
					}
					itemViews[i] = itemView;
				}
			}
			if (firstVisible < 0 || startIndex < firstVisible) {
				firstVisible = startIndex;
			}
			if (lastVisible < 0 || endIndex > lastVisible) {
				lastVisible = endIndex;
			}

		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Row i is placed at i * itemHeight in content coordinates, so rows keep their
			// positions whichever subset is filled.
			int y = firstVisible * itemHeight;

			for (int i = firstVisible; i < lastVisible; i++) {
				EpisodeItemView itemView = itemViews[i];

				itemView.layout(0, y, listWidth, y + itemHeight);
				y += itemHeight;
			}

		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int countItems = adapter == null ? 0 : adapter.getCount();
			int widthSpec = widthMeasureSpec;
			int heightSpec = heightMeasureSpec;

			for (int i = firstVisible; i < lastVisible; i++) {
				EpisodeItemView itemView = itemViews[i];
				itemView.measure(widthSpec, heightSpec);
			}

			// The height always spans every row, e.g. 20 rows of 66 px gives 1320, whatever the
			// filled range.
			this.setMeasuredDimension(listWidth, countItems * itemHeight);
		}
	}

	/**
	 * An inner class, so it can read the panel's adapter and viewHeight; it needs episodeAdapter
	 * set before any scroll.
	 */
	private class EpisodeScrollView extends ScrollView {

		public EpisodeScrollView(Context context) {
			super(context);
			this.setVerticalScrollBarEnabled(false);
			this.setHorizontalScrollBarEnabled(false);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			// Fills the rows overlapping the viewport, from floor(t / itemHeight) to the ceiling
			// of (t + viewHeight) / itemHeight, capped at the row count. E.g. t 30, viewHeight
			// 300, itemHeight 66 gives rows 0 to 4.
			int startIndex = t / itemHeight;
			int countRange = episodeAdapter.getCount();
			int endIndex = Math.min(
					(t + EpisodePanel.this.viewHeight + itemHeight - 1)
							/ itemHeight, countRange);
			listContainer.fillRange(startIndex, endIndex);
		}

	}

	/**
	 * The row count comes from videoInfo.episodesCount, while episode data comes from videoInfo.episodes, which may
	 * be shorter or null. Rows without data get a numbered or lost title.
	 */
	public static class EpisodeAdapter extends BaseAdapter {
		private Context context;
		private VideoInfo videoInfo;
		/**
		 * Read and written directly by the panel's key, touch and measure code.
		 */
		private int selectedIndex;
		private VideoRelated.VideoRelatedItem[] relatedItems;
		/**
		 * Integer codes per row position: 1 hides the icon, 2 shows the lock selector, 3 the
		 * unlock selector, and any other value hides it.
		 */
		List lockStates = null;

		public EpisodeAdapter(Context context, VideoInfo videoInfo,
				int episodeIndex, List lockStates) {
			this.context = context;
			this.videoInfo = videoInfo;
			// Clamps the start index to [0, episodesCount - 1]; with episodesCount 0 it becomes
			// -1.
			episodeIndex = episodeIndex < 0 ? 0 : episodeIndex;
			if (videoInfo != null) {
				if (videoInfo.episodes != null) {
					episodeIndex = episodeIndex >= videoInfo.episodesCount ? videoInfo.episodesCount - 1
							: episodeIndex;
				} else {
					episodeIndex = episodeIndex >= videoInfo.episodesCount ? videoInfo.episodesCount - 1
							: episodeIndex;
				}
			}
			this.selectedIndex = episodeIndex;
			this.lockStates = lockStates;
		}

		/**
		 * convertView must be null or an EpisodeItemView. Title: the episode's own title; else the
		 * numbered play_episode string with the 1-based number (position 4 shows 5); with no
		 * episode data the lost-episode string for disabled rows.
		 */
		public EpisodeItemView bindView(int position, View convertView,
				ViewGroup parent) {
			EpisodeItemView itemView = (EpisodeItemView)convertView;

			itemView = itemView != null ? (EpisodeItemView)itemView: new EpisodeItemView(context);
			itemView.titleView.setSelected(position == selectedIndex);
			itemView.lockIcon.setSelected(position == selectedIndex);
			VideoInfo.Episode episode = (VideoInfo.Episode) getItem(position);

			if (episode != null) {
				if (TextUtils.isEmpty(episode.title)){
					itemView.titleView.setText(context.getString(
	                        R.string.play_episode, position + 1));
				}
				else{
					itemView.titleView.setText(episode.title);
				}
				
			} else {
				if (isEnabled(position)) {
					itemView.titleView.setText(context.getString(
							R.string.play_episode, position + 1));
				} else {
					itemView.titleView.setText(R.string.episode_lost);
				}
			}
			// With no list, or a list shorter than the row count, rows past its end show no icon.
			if (lockStates == null || lockStates.size() <= 0) {
				itemView.lockIcon.setVisibility(View.GONE);
			} else {
				if (lockStates.size() <= position) {
					itemView.lockIcon.setVisibility(View.GONE);
				} else {
					int lockState = (Integer) lockStates.get(position);
					if (lockState == 1) {
						itemView.lockIcon.setVisibility(View.GONE);
					} else if (lockState == 2) {
						// The drawable is set on every bind because a recycled row may still carry
						// the other icon.
						Drawable drawableOffLock = context
								.getResources()
								.getDrawable(
										R.drawable.episode_video_lock_selector);
						itemView.lockIcon
								.setBackgroundDrawable(drawableOffLock);
						itemView.lockIcon.setVisibility(View.VISIBLE);
					} else if (lockState == 3) {
						Drawable drawableOn = context.getResources().getDrawable(
								R.drawable.episode_video_unlock_selector);
						itemView.lockIcon.setBackgroundDrawable(drawableOn);
						itemView.lockIcon.setVisibility(View.VISIBLE);
					} else
						itemView.lockIcon.setVisibility(View.GONE);
				}

			}

			return itemView;
		}

		/**
		 * Clamps to [0, count - 1]; with no rows the result is -1.
		 */
		public void moveSelection(int step) {
			selectedIndex += step;
			selectedIndex = selectedIndex < 0 ? 0 : selectedIndex;
			int count = this.getCount();
			selectedIndex = selectedIndex >= count ? count - 1 : selectedIndex;
		}

		/**
		 * Stored only to be passed to onEpisodeSelected.
		 */
		public void setItems(VideoRelated.VideoRelatedItem[] items) {
			relatedItems = items;
		}

		@Override
		public boolean isEnabled(int position) {
			// Positions listed in videoInfo.lostEpisodes are disabled, and they get the lost-episode title
			// when they have no episode data.
			if (videoInfo == null) {
				return true;
			}
			if (videoInfo.lostEpisodes != null) {
				for (int i : videoInfo.lostEpisodes) {
					if (position == i) {
						return false;
					}
				}
			}
			return true;
		}

		@Override
		public int getCount() {
			return videoInfo == null ? 0 : videoInfo.episodesCount;
		}

		@Override
		public Object getItem(int position) {
			return videoInfo == null || videoInfo.episodes == null || position < 0
					|| position >= videoInfo.episodes.length ? null
					: videoInfo.episodes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return bindView(position, convertView, parent);
		}
	}
}
