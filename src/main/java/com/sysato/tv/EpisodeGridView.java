/*
 * Builds a right-side overlay panel for choosing an episode: a scrollable row of tabs, one per
 * block of 30 episodes, above a five-column grid that shows only the block holding the current
 * selection. Every size is scaled from the screen height, and the children are placed by hand in
 * onMeasure and onLayout. D-pad keys and fling gestures go through moveUp, moveDown, moveLeft and
 * moveRight, which either change the tab choice or call the adapter. The adapter owns
 * selectedIndex, rebinds the grid, and calls back onPageChanged when the selection crosses into
 * another block so the tab row follows. The static focusOnList flag, read by the nested views,
 * says whether the tabs or the grid has focus, and confirming a choice hides the panel and reports
 * it to the listener.
 */
package com.sysato.tv;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.db.VideoDb.HistoryRecord;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.models.api.video.VideoRelated;
import com.sysato.tvboy.R;

import java.util.ArrayList;
import java.util.List;

// 剧集选择界面
public class EpisodeGridView extends ViewGroup implements KeyEvent.Callback, PageChangeListener {

	/**
	 * Side of one square grid cell in pixels. It is static so the static EpisodeItemView can read
	 * it, and each constructor sets it again from the screen height.
	 */
	private static int itemSize;
	/**
	 * Screen height in pixels, the base for every scaled size. Like the other static fields here,
	 * it is overwritten by each new instance.
	 */
	private static int screenHeight;
	/**
	 * Number of grid columns, and also the step used by the adapter's row moves.
	 */
	private static int spanCount = 5;
	/**
	 * Number of 30-episode tabs. The EpisodeAdapter constructor sets it, so the adapter must exist
	 * before buildTabs runs.
	 */
	private static int tabCount;
	// 1 while the episode grid has focus, 0 while the tab row has focus
	private static int focusOnList = 0;
	/**
	 * Index of the highlighted tab, which equals the 30-episode block holding the selection. hide
	 * resets it to 0.
	 */
	private int currentTab = 0;
	/**
	 * Rectangles in this view's coordinates, filled once by layoutRects and applied to the three
	 * children in onLayout.
	 */
	private Rect backgroundRect;
	private Rect tabRect;
	private Rect listRect;
	private ViewGroup container;
	private LinearLayout tabContainer;
	private View background;
	private HorizontalScrollView tabScroll;
	private RecyclerView episodeList;
	private EpisodePanel.EpisodeSelectListener episodeListener;
	private Context context;
	private int panelWidth;
	private int sideWidth;
	private int panelHeight;
	private int tabAreaWidth;
	private int tabHeight;
	private int padding;
	private int listWidth;
	private int listHeight;
	private int tabOffsetX;
	private int gap;
	private int tabOffsetY;
	/**
	 * Left edge of the background, chosen so the side strip plus the panel end at the screen's
	 * right edge.
	 */
	private int rightOffset;
	private GestureDetector gestureDetector;

	/**
	 * The adapter is built before the tabs because its constructor sets tabCount and the starting
	 * selection that buildTabs uses.
	 */
	public EpisodeGridView(Context context, VideoInfo videoInfo,
			ArrayList<HistoryRecord> historyRecord, List episodeLock, VideoRelated.VideoRelatedItem[] relatedItems) {
		super(context);

		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.episode_grid, this);

		background = findViewById(R.id.episode_list_bg);
		tabScroll = (HorizontalScrollView) findViewById(R.id.episode_tab);
		episodeList = (RecyclerView) findViewById(R.id.episode_list);
		
		episodeList.setVisibility(VISIBLE);

		episodeList.setLayoutManager(new GridLayoutManager(context, spanCount));
		episodeList.addItemDecoration(new ItemSpacingDecoration());

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		
		// Panel dimensions, scaled from a 1080-pixel-high screen
		panelWidth = screenHeight * 905 / 1080;
		sideWidth = panelWidth * 47 / 605;
		panelHeight = screenHeight;
		tabAreaWidth = screenHeight * 640 / 1080;
		tabHeight = screenHeight * 54 / 1080;
		padding = screenHeight * 5 / 1080;

		// At a 1080-pixel-high screen the cells are 122, the list is 640 by 757, tabOffsetX is
		// (905 - 640) / 2 = 132, the gap is 30, and tabOffsetY is (1080 - 54 - 30 - 757) / 2 =
		// 119, so the tabs and list sit vertically centred.
		itemSize = screenHeight * 122 / 1080;
		listWidth = tabAreaWidth;
		listHeight = screenHeight * 757 / 1080;
		tabOffsetX = (panelWidth - tabAreaWidth) / 2;
		gap = screenHeight * 30 / 1080;
		tabOffsetY = (panelHeight - tabHeight - gap - listHeight) / 2;

		// On a 1920-wide screen this is 1920 - 70 - 905 = 945, so the background spans 945 to
		// 1920.
		rightOffset = screenWidth - sideWidth - panelWidth;

		// Uses every size computed above, so it must follow them.
		layoutRects();
		
		GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

			// Picks the axis with the larger travel. A rightward fling calls moveRight, a downward
			// fling calls moveUp and an upward fling calls moveDown; equal travel on both axes
			// does nothing.
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int dx = (int) (e2.getX() - e1.getX());
				int dy = (int) (e2.getY() - e1.getY());
				
				if(Math.abs(dx) > Math.abs(dy)){
					if(dx > 0){
						moveRight();
					} else
					moveLeft();
				} else if(Math.abs(dx) < Math.abs(dy)){
					if(dy > 0){
						moveUp();
					} else
					moveDown();
				}
				
				return true;
			}
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				hide();
				if (episodeListener != null)
					episodeListener.onEpisodeSelected(episodeAdapter.videoInfo, episodeAdapter.selectedIndex, episodeAdapter.relatedItems);
				return true;
			}
		};
		
		gestureDetector = new GestureDetector(context, simpleOnGestureListener);
		// Passes every event to the gesture detector and returns true, marking each one handled.
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
		
		// Init episode list and adapter
		episodeAdapter = new EpisodeAdapter(videoInfo, historyRecord, episodeLock, relatedItems);
		// The grid starts with focus. This is set before buildTabs so no tab indicator starts lit.
		focusOnList = 1;

		// Must be set before any selection can cross a block, because selectEpisode calls this
		// listener directly.
		episodeAdapter.setPageListener(this);

		// Build tabs
		buildTabs(episodeAdapter.episodeCount);

		episodeList.setAdapter(episodeAdapter);
	}

	/**
	 * Creates one tab per block of 30 episodes, labelled with the first and last episode number of
	 * the block. The first tab selection is deferred until the row has been laid out.
	 */
	private void buildTabs(int episodeCount) {
		tabContainer = new LinearLayout(context);
		tabContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);

		int marginSize = screenHeight * 40 / 1080;
		for (int i = 0; i < tabCount; i++) {
			EpisodeTabView tabView = new EpisodeTabView(context);
			// For 65 episodes, tab 2 gets the numbers 61 and 65, because 90 exceeds the count.
			tabView.setTitle(getResources().getString(R.string.episode_tab_text, String.valueOf(i * 30 + 1),
					String.valueOf((i + 1) * 30 <= episodeCount ? (i + 1) * 30 : episodeCount)));
			// The view id is the tab index, which the click handler turns back into the block's
			// first episode.
			tabView.setId(i);
			if (i != 0)
				tabView.setPadding(marginSize, 0, 0, 0);
			tabContainer.addView(tabView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tabHeight));
			tabView.setSelected(i == currentTab);
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Moves focus to the tab row and selects the block's first episode. If the
					// block changes, selectTab then runs through onPageChanged.
					focusOnList = 0;
					episodeAdapter.selectEpisode(v.getId() * 30);
				}
			});
		}
		tabContainer.setPadding(padding, 0, padding, 0);
		tabScroll.addView(tabContainer);

		ViewTreeObserver observer = tabScroll.getViewTreeObserver();
		// scrollToTab needs measured tab widths, so the initial tab choice waits for the first
		// global layout. The listener removes itself so it runs only once.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				selectTab(episodeAdapter.selectedIndex / 30);
				tabScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	/**
	 * Clears the old tab, then always re-applies selected so the indicator reflects a change of
	 * focusOnList even on the same tab, then scrolls the tab into view.
	 */
	private void selectTab(int index) {
		if (index != currentTab) {
			tabContainer.getChildAt(currentTab).setSelected(false);
			currentTab = index;
		}
		tabContainer.getChildAt(currentTab).setSelected(true);
		scrollToTab();
	}

	/**
	 * Places the background against the right side, the tab row centred after the side strip, and
	 * the list one gap below the tabs. At 1080 by 1920 the tabs span 1147 to 1787 across and 119
	 * to 173 down, and the list spans 203 to 960 down.
	 */
	private void layoutRects() {
		backgroundRect = new Rect();
		backgroundRect.left = rightOffset;
		backgroundRect.right = backgroundRect.left + panelWidth + sideWidth;
		backgroundRect.top = 0;
		backgroundRect.bottom = backgroundRect.top + panelHeight;

		tabRect = new Rect();
		tabRect.left = tabOffsetX + backgroundRect.left + sideWidth;
		tabRect.right = tabRect.left + tabAreaWidth;
		tabRect.top = tabOffsetY;
		tabRect.bottom = tabRect.top + tabHeight;

		listRect = new Rect();
		listRect.left = tabRect.left;
		listRect.right = tabRect.right;
		listRect.top = tabRect.bottom + gap;
		listRect.bottom = listRect.top + listHeight;
	}
	
	/**
	 * Acts only while the grid has focus. From the top row of a block it hands focus to the tab
	 * row, selects the block's first episode and redraws the tab so its indicator lights.
	 */
	private void moveUp() {
		if (focusOnList == 1) {
			boolean hasResidue = episodeAdapter.moveUpRow();
			if (!hasResidue) {
				focusOnList = 0;
				episodeAdapter.selectEpisode(currentTab * 30);
				selectTab(currentTab);
			}
		}
	}

	/**
	 * focusOnList is set before selectEpisode so the rebind draws the selected cell style.
	 */
	private void moveDown() {
		if (focusOnList == 0) {
			focusOnList = 1;
			episodeAdapter.selectEpisode(currentTab * 30);
			selectTab(currentTab);
		} else {
			episodeAdapter.moveDownRow();
		}
	}
	
	/**
	 * On the tab row, selects the first episode of the previous block, wrapping from the first tab
	 * to the last when there is more than one. In the grid, steps back one cell.
	 */
	private void moveLeft() {
		if (focusOnList == 0) {
			if (currentTab != 0)
				episodeAdapter.selectEpisode((currentTab - 1) * 30);
			else if (tabCount > 1)
				episodeAdapter.selectEpisode((tabCount - 1) * 30);
		} else {
			episodeAdapter.selectPrevious();
		}
	}

	/**
	 * The mirror of moveLeft. On the last tab it wraps to episode 0; in the grid it steps forward
	 * one cell.
	 */
	private void moveRight() {
		if (focusOnList == 0) {
			if (currentTab != tabCount - 1) {
				episodeAdapter.selectEpisode((currentTab + 1) * 30);
			} else if (tabCount > 1) {
				episodeAdapter.selectEpisode(0);
			}
		} else {
			episodeAdapter.selectNext();
		}
	}

	/**
	 * Detaches the panel from the container given to show and resets the tab index. The listener's
	 * onDismiss is called even when the panel was not shown.
	 */
	public void hide() {
		if (container != null) {
			container.removeView(this);
			container = null;
		}
		currentTab = 0;

		if (episodeListener != null)
			episodeListener.onDismiss();
	}

	@Override
	public void onPageChanged(int index) {
		selectTab(index);
	}

	/**
	 * Adds the panel at full size and slides it in from one full own width to the right over 300
	 * ms. A null container only clears the stored one.
	 */
	public void show(ViewGroup container) {
		this.container = container;
		if (container != null) {
			container.addView(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			translateAnimation.setDuration(300L);
			startAnimation(translateAnimation);
		}
	}

	/**
	 * Only acts when the tabs are wider than the visible area. It centres the current tab, but
	 * snaps to the start or end when the tab is close to either; the margin is added before the
	 * first tab and taken off after the last. Example with six 200-pixel tabs, current tab 3,
	 * margin 10 and width 630: left is 610, right is 390 and current is 200, so it scrolls to 610
	 * + 100 - 315 = 395.
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public void scrollToTab() {
		// Visible width inside the row's side padding: 640 - 10 = 630 at 1080 high.
		int width = tabAreaWidth - padding * 2;
		if (tabContainer != null && tabContainer.getMeasuredWidth() > width) {
			int margin = screenHeight * 20 / 1080;
			int scrollCurrentWidth = tabContainer.getChildAt(currentTab).getMeasuredWidth();
			if (currentTab == 0)
				scrollCurrentWidth += margin;
			if (currentTab == tabCount - 1)
				scrollCurrentWidth -= margin;

			int scrollLeftX = 0;
			for (int i = 0; i < currentTab; i++) {
				scrollLeftX += i > 0 ? 0 : margin;
				scrollLeftX += tabContainer.getChildAt(i).getMeasuredWidth();
			}
			int scrollRightX = 0;

			for (int i = currentTab + 1; i < tabCount; i++) {
				scrollRightX += tabContainer.getChildAt(i).getMeasuredWidth();
				if (i == tabCount - 1)
					scrollRightX -= margin;
			}

			// When more tabs lie to the right, a tab centre within half a width of the start
			// scrolls to 0. Otherwise, a tab centre near the end scrolls to the full end.
			if (scrollRightX > scrollLeftX) {
				if (scrollLeftX + scrollCurrentWidth / 2 < width / 2)
					tabScroll.smoothScrollTo(0, 0);
				else
					tabScroll.smoothScrollTo(scrollLeftX + scrollCurrentWidth / 2 - width / 2, 0);
			} else if (scrollRightX + scrollCurrentWidth / 2 < width / 2)
				tabScroll.smoothScrollTo(tabContainer.getMeasuredWidth() - width + padding, 0);
			else
				tabScroll.smoothScrollTo(scrollLeftX + scrollCurrentWidth / 2 - width / 2, 0);
		}
	}

	/**
	 * Ignores keys only while the panel is not shown. Once shown it consumes every key, including
	 * keys with no action. The confirm keys hide the panel and then report the adapter's
	 * selection.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (container == null)
			return false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			hide();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			moveUp();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			moveDown();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			moveLeft();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			moveRight();
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			hide();
			if (episodeListener != null)
				episodeListener.onEpisodeSelected(episodeAdapter.videoInfo, episodeAdapter.selectedIndex, episodeAdapter.relatedItems);
			break;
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
	public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
		return false;
	}

	/**
	 * Ignores the given bounds and places the children at the precomputed rectangles.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		background.layout(backgroundRect.left, backgroundRect.top, backgroundRect.right, backgroundRect.bottom);
		tabScroll.layout(tabRect.left, tabRect.top, tabRect.right, tabRect.bottom);
		episodeList.layout(listRect.left, listRect.top, listRect.right, listRect.bottom);
	}

	/**
	 * Measures each child at exact precomputed sizes. The panel itself takes its size from the
	 * parent's specs through the default View measurement.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		background.measure(MeasureSpec.makeMeasureSpec(panelWidth + sideWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(panelHeight, MeasureSpec.EXACTLY));
		tabScroll.measure(MeasureSpec.makeMeasureSpec(tabAreaWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(tabHeight, MeasureSpec.EXACTLY));
		episodeList.measure(MeasureSpec.makeMeasureSpec(listWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(listHeight, MeasureSpec.EXACTLY));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Spacing that exactly fills the list width. The outer margin is (640 - 4 * 5 - 5 * 122) / 2 =
	 * 5 at 1080 high, so a row is 5 + 122 + 4 * (5 + 122) + 5 = 640. Every row after the first
	 * gets the padding on top.
	 */
	private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			int position = parent.getChildAdapterPosition(view);
			int padding = (listWidth - EpisodeGridView.this.padding * 4 - itemSize * spanCount) / 2;

			if (position % spanCount == 0) {
				outRect.left = padding;
			} else {
				outRect.left = EpisodeGridView.this.padding;
				if (position % spanCount == spanCount - 1) {
					outRect.right = padding;
				}
			}
			
			if (position >= spanCount) {
				outRect.top = EpisodeGridView.this.padding;
			}
		}
	}
	
	/**
	 * Cell ids hold the absolute episode index set in onBindViewHolder, so a click selects that
	 * episode. The panel is hidden before the selection is reported.
	 */
	private OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hide();
			episodeAdapter.selectEpisode(v.getId());
			if (episodeListener != null)
				episodeListener.onEpisodeSelected(episodeAdapter.videoInfo, episodeAdapter.selectedIndex, episodeAdapter.relatedItems);
		}
	};
	private EpisodeAdapter episodeAdapter;

	/**
	 * A text label over a thin bar. The bar is white only when the tab is selected and the tab row
	 * has focus.
	 */
	private static class EpisodeTabView extends LinearLayout {
		public View indicator;
		public TextView titleView;

		public EpisodeTabView(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			titleView = new TextView(context);
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextColor(getResources().getColor(R.color.grey));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 35 / 1080);
			indicator = new View(context);
			indicator.setBackgroundColor(getResources().getColor(R.color.transparent));
		}

		/**
		 * Measures the text unconstrained and sizes both the label and the bar to its width. It
		 * adds the children each time, so it is called once per tab.
		 */
		public void setTitle(String title) {
			titleView.setText(title);
			int measureSpecW = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int measureSpecH = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			titleView.measure(measureSpecW, measureSpecH);
			addView(titleView, new LinearLayout.LayoutParams(titleView.getMeasuredWidth(), screenHeight * 45 / 1080));
			indicator.setPadding(0, screenHeight * 6 / 1080, 0, 0);
			addView(indicator, new LinearLayout.LayoutParams(titleView.getMeasuredWidth(), screenHeight * 3 / 1080));
		}

		@Override
		public void setSelected(boolean selected) {
			titleView.setTextColor(selected ? getResources().getColor(R.color.white) : getResources().getColor(
					R.color.episode_tab_text_color));
			indicator.setBackgroundColor(selected && focusOnList == 0 ? getResources().getColor(R.color.white)
					: getResources().getColor(R.color.transparent));
		}
	}

	/**
	 * A square cell of itemSize with a small icon near its top-right corner.
	 */
	private static class EpisodeItemView extends ViewGroup {
		private TextView label;
		private ImageView lockIcon;
		private int lockIconWidth;
		private int lockIconHeight;

		public EpisodeItemView(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.episode_item, this);

			label = (TextView) findViewById(R.id.item_text);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 35 / 1080);

			lockIcon = (ImageView) findViewById(R.id.video_unlock_icon);
			lockIcon.setVisibility(View.INVISIBLE);
			lockIconWidth = screenHeight * 17 / 1080;
			lockIconHeight = lockIconWidth;
		}

		public void setSelectedStyle() {
			label.setTextColor(getResources().getColor(R.color.white));
			label.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_white_border));
		}

		public void setNormalStyle() {
			label.setTextColor(getResources().getColor(R.color.episode_item_text_color));
			label.setBackgroundColor(getResources().getColor(R.color.episode_item_text_bg_color));
		}

		/**
		 * Also shows the icon; onBindViewHolder then sets its visibility again from the lock
		 * states.
		 */
		public void setNewStyle() {
			label.setTextColor(getResources().getColor(R.color.episode_item_new_text_color));
			label.setBackgroundColor(getResources().getColor(R.color.episode_item_new_text_bg_color));
			lockIcon.setVisibility(VISIBLE);
		}

		/**
		 * At 1080 high the icon is 17 pixels wide and lies at 88 to 105 across and 17 to 34 down.
		 */
		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			label.layout(0, 0, itemSize, itemSize);

			Rect rect = new Rect();
			rect.left = itemSize - lockIconWidth * 2;
			rect.right = rect.left + lockIconWidth;
			rect.top = lockIconHeight;
			rect.bottom = lockIconHeight * 2;
			lockIcon.layout(rect.left, rect.top, rect.right, rect.bottom);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			label.measure(MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY));
			lockIcon.measure(MeasureSpec.makeMeasureSpec(lockIconWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lockIconHeight, MeasureSpec.EXACTLY));
			setMeasuredDimension(itemSize, itemSize);
		}
	}

	/**
	 * Holds the selection as an absolute episode index and binds only the 30-episode block
	 * containing it. Each position maps to index position + selectedIndex / 30 * 30.
	 */
	public class EpisodeAdapter extends RecyclerView.Adapter {
		
		public int episodeCount;
		private VideoInfo videoInfo;
		private int selectedIndex = 0;
		private ArrayList<HistoryRecord> watchedEpisodes;
		List lockStates = null;
		private VideoRelated.VideoRelatedItem[] relatedItems;
		private PageChangeListener pageListener;

		/**
		 * The count comes from the episode array when present, otherwise from episodesCount. The
		 * starting selection is the episode matching the first history record; if several match,
		 * the last one wins.
		 */
		public EpisodeAdapter(VideoInfo videoInfo, ArrayList<HistoryRecord> historyRecord, List episodeLock, VideoRelated.VideoRelatedItem[] relatedItems) {
			this.videoInfo = videoInfo;
			episodeCount = 0;
			if (videoInfo != null) {
				if (videoInfo.episodes != null)
					episodeCount = videoInfo.episodes.length;
				else
					episodeCount = videoInfo.episodesCount;

				// Rounds up, so 65 episodes give 2 + 1 = 3 tabs.
				tabCount = episodeCount / 30 + (episodeCount % 30 > 0 ? 1 : 0);
			}
			watchedEpisodes = historyRecord;
			if (watchedEpisodes != null && watchedEpisodes.size() > 0) {
				HistoryRecord lastWatchedEpisode = watchedEpisodes.get(0);
				if (videoInfo.episodes != null) {
					for (int i = 0, len = videoInfo.episodes.length; i < len; i++) {
						if (videoInfo.episodes[i].episodeId == lastWatchedEpisode.episodeId)
							selectedIndex = i;
					}
				}
			}
			this.lockStates = episodeLock;
			this.relatedItems = relatedItems;
		}

		@Override
		public int getItemCount() {
			// Size of the current block: with 65 episodes and selection 62 it is min(30, 65 - 60)
			// = 5.
			return Math.min(30, episodeCount - selectedIndex / 30 * 30);
		}

		public ItemViewHolder createItemView(ViewGroup parent, int viewType) {
			return new ItemViewHolder(new EpisodeItemView(context));
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemView(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
			EpisodeItemView itemView = itemViewHolder.item;
			int index = position + selectedIndex / 30 * 30;
			itemView.setNewStyle();
			if (watchedEpisodes != null && watchedEpisodes.size() > 0) {
				boolean isWatched = false;
				for (int i = 0; i < watchedEpisodes.size(); i++) {
					HistoryRecord watchedRecord = watchedEpisodes.get(i);
					if(videoInfo.episodes != null && index < videoInfo.episodes.length && videoInfo.episodes[index].episodeId == watchedRecord.episodeId) {
						isWatched = true;
						break;
					}
				}
				if(isWatched){
					itemView.setNormalStyle();
				}
			}
			if (position == selectedIndex % 30 && focusOnList == 1) {
				itemView.setSelectedStyle();
			}
			itemView.setId(index);
			itemView.setOnClickListener(itemClickListener);
			itemView.label.setText(String.valueOf(index + 1));
			// The lock icon shows only for an index whose entry equals 2; each entry is cast to
			// Integer.
			if (lockStates == null || lockStates.size() <= index) {
				itemView.lockIcon.setVisibility(INVISIBLE);
			} else {
				if (lockStates.size() > index) {
					if(((Integer) lockStates.get(index)).intValue() == 2) {
						Drawable unlockDrawable = context.getResources().getDrawable(R.drawable.episode_item_lock_icon);
						itemView.lockIcon.setBackgroundDrawable(unlockDrawable);
						itemView.lockIcon.setVisibility(VISIBLE);
					} else {
						itemView.lockIcon.setVisibility(INVISIBLE);
					}
				} 
			}
		}

		/**
		 * Clamps the index to the episode range only when it changes, and tells the page listener
		 * if the new index lies outside the current block. It always rebinds the grid, so focus
		 * changes show up too.
		 */
		public void selectEpisode(int selectedIndex) {
			if (this.selectedIndex != selectedIndex) {
				if (selectedIndex < 0)
					selectedIndex = 0;
				if (selectedIndex >= episodeCount)
					selectedIndex = episodeCount - 1;
				if (selectedIndex >= (this.selectedIndex / 30 + 1) * 30 || selectedIndex < this.selectedIndex / 30 * 30)
					pageListener.onPageChanged(selectedIndex / 30);
				this.selectedIndex = selectedIndex;
			}
			notifyDataSetChanged();
		}

		/**
		 * At the first column, jumps to the last column of the same row in the previous block, so
		 * 35 goes to 9. From the first block it wraps to the last block, capped at the last
		 * episode: selection 5 with three tabs and 65 episodes gives 5 + 4 + 60 = 69, capped to
		 * 64.
		 */
		public void selectPrevious() {

			if (selectedIndex % spanCount == 0) {
				if (selectedIndex >= 30) {
					selectEpisode(selectedIndex - 30 + spanCount - 1);
				} else if (selectedIndex != episodeCount - 1) {
					int move = selectedIndex % 30 + spanCount - 1 + (tabCount - 1) * 30;
					selectEpisode(move > episodeCount - 1 ? episodeCount - 1 : move);
				}
			} else {
				selectEpisode(selectedIndex - 1);
			}
		}

		/**
		 * At the last column or the last episode, moves to the first column of the same row in the
		 * next block, stepping up by rows while past the count. So 9 goes to 35, and 19 with 38
		 * episodes goes 45, then 40, then 35. On the last tab it wraps to the first column of that
		 * row in the first block, so 64 goes to 0.
		 */
		public void selectNext() {
			if (selectedIndex == episodeCount - 1 || selectedIndex % spanCount == spanCount - 1) {
				if (currentTab < tabCount - 1) {
					int move = selectedIndex + 30 - spanCount + 1;
					if (move > episodeCount) {
						do {
							move -= spanCount;
						} while (move > episodeCount);
					}
					selectEpisode(move);
				} else
					selectEpisode(selectedIndex % 30 / spanCount * spanCount);
			} else {
				selectEpisode(selectedIndex + 1);
			}
		}

		/**
		 * Returns false without moving when one row up would leave the current block; moveUp
		 * treats that as leaving the grid.
		 */
		public boolean moveUpRow() {
			boolean hasResidue = false;
			int move = selectedIndex - spanCount;
			if (move >= selectedIndex / 30 * 30) {
				hasResidue = true;
				selectEpisode(move);
			}
			return hasResidue;
		}

		/**
		 * The limit is the end of the block or the episode count, whichever is smaller. With 65
		 * episodes and selection 61, 66 is not below 65, so nothing moves.
		 */
		public void moveDownRow() {
			int move = selectedIndex + spanCount;
			if (move < (episodeCount > (selectedIndex / 30 + 1) * 30 ? (selectedIndex / 30 + 1) * 30 : episodeCount)) {
				selectEpisode(move);
			}
		}

		public void setPageListener(PageChangeListener pageListener) {
			this.pageListener = pageListener;
		}
		
		private class ItemViewHolder extends RecyclerView.ViewHolder {
			
			private EpisodeItemView item;
			

			public ItemViewHolder(EpisodeItemView itemView) {
				super(itemView);
				item = itemView;
			}
		}

	}

	public void setEpisodeListener(EpisodePanel.EpisodeSelectListener episodeListener) {
		this.episodeListener = episodeListener;
	}


}
