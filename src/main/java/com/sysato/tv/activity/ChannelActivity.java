/*
 * Shows one channel's videos in a pager of ten-cover pages, fed either by the selected sub type's
 * items or by the results of a filter popup; the filterMode flag decides which. Loading is
 * asynchronous: refresh calls on ItemCache and VideoCache are answered by broadcasts that the
 * receiver matches against the current category, sub type or filter keys before it passes the data
 * to ChannelPagerAdapter. Filter-cache broadcasts are passed on as handler messages 22 and 23,
 * which end in onFilterLoaded. D-pad keys move focus, and holding left or right on an item pages
 * once a second through two self-rescheduling runnables.
 */
package com.sysato.tv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.service.types.AllType;
import com.sysato.service.types.BasicItem;
import com.sysato.service.types.FilterList;
import com.sysato.tv.activity.base.BaseVideoPlayActivity;
import com.sysato.tv.cache.FilterCache;
import com.sysato.tv.cache.VideoCache;
import com.sysato.tv.util.ItemCache;
import com.sysato.tv.view.ChannelSubTypeView;
import com.sysato.tv.view.FilterPopup;
import com.sysato.tv.view.RecyclingPagerAdapter;
import com.sysato.tv.view.grid.CoverGridView;
import com.sysato.tv.view.item.SearchResultItemView;
import com.sysato.tv.view.layout.ChannelLayout;
import com.sysato.tv.view.layout.FilterWindowLayout;
import com.sysato.tv.view.pager.DirectionViewPager;

import java.lang.ref.SoftReference;
import java.util.List;

public class ChannelActivity extends BaseVideoPlayActivity
    implements FilterWindowLayout.FilterChangeListener
{
  private static final String TAG = ChannelActivity.class.getCanonicalName();
  private DirectionViewPager viewPager;
  private ImageView leftArrow;
  private ImageView rightArrow;
  private TextView filterText;
  private ChannelPagerAdapter pagerAdapter;
  /**
   * Null until loadAllType succeeds; getCurrentCategory returns null while it is null, so no sub
   * type data is shown before then.
   */
  private AllType allType;
  /**
   * Channel type taken from the launch extras; it selects the category and is part of every filter
   * and video cache key and broadcast match.
   */
  private String type;
  /**
   * The value "0" makes item clicks play directly; any other value, including null, opens the
   * detail screen.
   */
  private String haveDetail;
  private String innerType;
  private FilterPopup filterPopup;
  /**
   * Assigned only in onFilterLoaded from the FilterCache result for the current type.
   */
  private FilterList.FilterItem[] secondFilterItems;
  private FilterList.FilterItem[] firstFilterItems;
  private FilterList.FilterItem[] thirdFilterItems;
  /**
   * Filter keys; together with tag, year and area they form the VideoCache key and must all match
   * a get_video_cache broadcast. The cleared defaults are order 0, tag -1, year and area null.
   */
  private int order;
  private String year;
  private String area;
  private Handler handler;
  private Context appContext;
  /**
   * Key code of the held left or right key whose first ACTION_DOWN started paging; repeated DOWN
   * events with the same code are ignored until an UP resets it to 0.
   */
  private int lastKeyCode;
  private ChannelLayout channelLayout;
  private ChannelSubTypeView subTypeView;
  /**
   * -1 means none; loadAllType clicks the strip item at this index only when it is in range.
   */
  private int selectedSubTypeIndex = -1;
  // true while the pager shows filtered videos instead of sub type items
  private boolean filterMode = false;
  /**
   * Id of the selected filter type item, or -1 for none.
   */
  private int tag = -1;
  /**
   * Dispatches the four registered actions; each result is dropped unless its keys match the
   * current state, so late results for an old selection cannot overwrite the pager.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      String categoryType = null;
      int defaultSubTypeId = -1;
      String action = intent.getAction();
      if ("com.sysato.tv.intent.action.get_all_type".equals(action))
      {
        Bundle extras = intent.getExtras();
        // A failed or extra-less all-type result puts the adapter in error state 2, whose last
        // page offers a retry.
        if ((extras != null) && (extras.getBoolean("success", false)))
          ChannelActivity.this.loadAllType();
        else
          ChannelActivity.this.pagerAdapter.setState(2);
      }
      else if ("com.sysato.tv.intent.action.get_filter_cache".equals(action))
      {
        Bundle extras = intent.getExtras();
        // Filter results only count for the current channel type and are handed to the handler as
        // message 22 or 23.
        if ((extras != null) && (ChannelActivity.isSame(extras.getString("type", null), ChannelActivity.this.type)))
        {
          if (extras.getBoolean("success", false))
            ChannelActivity.this.handler.sendEmptyMessage(22);
          else
            ChannelActivity.this.handler.sendEmptyMessage(23);
        }
      }
      else if ("com.sysato.tv.intent.action.get_item_cache".equals(action))
      {
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
          AllType.VideoType category = ChannelActivity.this.getCurrentCategory();
          if (category != null)
            categoryType = category.type;
          AllType.SubType curSubType = ChannelActivity.this.subTypeView.getCurSubType();
          // A negative sub type id stands for the category's second sub type, the same
          // substitution showSubTypeItems and reloadSubTypeItems make, so the id compared here
          // matches the one requested. The category needs at least two sub types for this.
          if ((category != null) && (curSubType != null) && (curSubType.id < 0))
            curSubType = category.subTypes[1];
          int subTypeId = (curSubType != null) ? curSubType.id : defaultSubTypeId;
          String receivedType = extras.getString("type");
          int receivedSubType = extras.getInt("sub_type");
          // Example: while sub type 5 is shown, a result for sub type 3 is ignored; with no
          // category or no sub type nothing matches.
          if ((categoryType != null) && (categoryType.equals(receivedType)) && (subTypeId == receivedSubType))
          {
            if (extras.getBoolean("success", false))
              ChannelActivity.this.pagerAdapter.setData(ItemCache.getItems(ChannelActivity.this, category.type, ChannelActivity.this.innerType, subTypeId), ItemCache.getItemCount(category.type, ChannelActivity.this.innerType, subTypeId));
            else
              ChannelActivity.this.pagerAdapter.setState(2);
          }
        }
      }
      else if ("com.sysato.tv.intent.action.get_video_cache".equals(action))
      {
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
          String receivedType = extras.getString("type", null);
          int receivedOrder = extras.getInt("order", -1);
          int receivedTag = extras.getInt("tag", -1);
          String receivedYear = extras.getString("year");
          String receivedArea = extras.getString("area");
          // isSame makes a missing year or area equal to a null one; innerType is not part of the
          // match.
          if ((ChannelActivity.isSame(receivedType, ChannelActivity.this.type)) && (receivedOrder == ChannelActivity.this.order) && (receivedTag == ChannelActivity.this.tag) && (ChannelActivity.isSame(receivedYear, ChannelActivity.this.year)) && (ChannelActivity.isSame(receivedArea, ChannelActivity.this.area)))
          {
            if (extras.getBoolean("success", false))
              ChannelActivity.this.pagerAdapter.setData(VideoCache.getItems(ChannelActivity.this, ChannelActivity.this.type, ChannelActivity.this.innerType, ChannelActivity.this.order, ChannelActivity.this.tag, ChannelActivity.this.year, ChannelActivity.this.area), VideoCache.getTotal(ChannelActivity.this.type, ChannelActivity.this.innerType, ChannelActivity.this.order, ChannelActivity.this.tag, ChannelActivity.this.year, ChannelActivity.this.area));
            else
              ChannelActivity.this.pagerAdapter.setState(2);
          }
        }
      }
    }
  };
  private View.OnClickListener leftArrowClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      ChannelActivity.this.viewPager.pageSwitchLeft();
    }
  };
  private View.OnClickListener rightArrowClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      ChannelActivity.this.viewPager.pageSwitchRight();
    }
  };
  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
  {
    // Records the page, starts a load when the trailing page is reached, and shows the arrows only
    // where a neighbour page exists.
    public void onPageSelected(int position)
    {
      ChannelActivity.this.pagerAdapter.currentPage = position;
      if (ChannelActivity.this.pagerAdapter.isLoadMorePage(position))
        ChannelActivity.this.loadMore();
      // With 3 pages, position 1 shows the right arrow and position 2 hides it.
      if (ChannelActivity.this.pagerAdapter.getCount() > position + 1)
        ChannelActivity.this.rightArrow.setVisibility(View.VISIBLE);
      else
        ChannelActivity.this.rightArrow.setVisibility(View.GONE);
      if (position == 0)
        ChannelActivity.this.leftArrow.setVisibility(View.GONE);
      else
        ChannelActivity.this.leftArrow.setVisibility(View.VISIBLE);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    public void onPageScrollStateChanged(int state)
    {
    }
  };
  private ChannelSubTypeView.OnSubTypeClickListener subTypeClickListener = new ChannelSubTypeView.OnSubTypeClickListener()
  {
    // Enters filter mode through showFilter, shows the popup's current label if any, and shows
    // whatever VideoCache already holds for the current filter keys.
    public void onFilterClick()
    {
      ChannelActivity.this.showFilter();
      ChannelActivity.this.filterText.setVisibility(View.VISIBLE);
      String label = ChannelActivity.this.filterPopup.getSelectedLabel();
      if (!TextUtils.isEmpty(label))
        ChannelActivity.this.filterText.setText(label);
      ChannelActivity.this.showCachedData();
    }

    // Leaves filter mode; showSubTypeItems then reads the new choice from subTypeView rather than
    // from the argument.
    public void onSubTypeSelected(AllType.SubType subType)
    {
      ChannelActivity.this.filterMode = false;
      ChannelActivity.this.filterText.setVisibility(View.GONE);
      ChannelActivity.this.showCachedData();
    }
  };
  private View.OnClickListener retryClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      // Only acts while the adapter is in error state and the current page is the last one, which
      // is where the error view with this listener is bound.
      if (ChannelActivity.this.pagerAdapter.isLoadingPage())
      {
        ChannelActivity.this.loadMore();
        ChannelActivity.this.viewPager.setStateLoading();
      }
    }
  };
  private int videoId = 0;
  private View.OnClickListener itemClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      BasicItem item = (BasicItem)view.getTag();
      if (item != null)
        ChannelActivity.this.videoId = item.id;
      // With haveDetail "0" the video plays in place with unlockType cleared; otherwise
      // VideoDetailActivity gets the id as "video_id".
      if ((!TextUtils.isEmpty(ChannelActivity.this.haveDetail)) && (ChannelActivity.this.haveDetail.equals("0")))
      {
        ChannelActivity.this.unlockType = null;
        ChannelActivity.this.playVideo(view, ChannelActivity.this.videoId, -1);
      }
      else
      {
        Intent intent = new Intent(ChannelActivity.this, VideoDetailActivity.class);
        intent.putExtra("video_id", ChannelActivity.this.videoId);
        ChannelActivity.this.startActivity(intent);
      }
    }
  };
  // repeats the page switch every second while the left key is held on an item
  private Runnable pageLeftRunnable = new Runnable()
  {
    public void run()
    {
      if ((ChannelActivity.this.channelLayout.getCurrentView() instanceof SearchResultItemView))
        ChannelActivity.this.viewPager.pageSwitchLeft();
      // Removing first keeps at most one pending copy; the runnable keeps rescheduling itself
      // until a key UP removes it, even while focus is not on an item.
      ChannelActivity.this.handler.removeCallbacks(this);
      ChannelActivity.this.handler.postDelayed(this, 1000L);
    }
  };
  // repeats the page switch every second while the right key is held on an item
  private Runnable pageRightRunnable = new Runnable()
  {
    public void run()
    {
      if ((ChannelActivity.this.channelLayout.getCurrentView() instanceof SearchResultItemView))
        ChannelActivity.this.viewPager.pageSwitchRight();
      ChannelActivity.this.handler.removeCallbacks(this);
      ChannelActivity.this.handler.postDelayed(this, 1000L);
    }
  };

  /**
   * Asks ItemCache to refresh the current sub type and shows loading; the data arrives later
   * through a get_item_cache broadcast.
   */
  private void reloadSubTypeItems()
  {
    prepareLoad();
    AllType.VideoType category = getCurrentCategory();
    AllType.SubType curSubType = this.subTypeView.getCurSubType();
    if ((category != null) && (curSubType != null))
    {
      AllType.SubType subType = (curSubType.id < 0) ? category.subTypes[1] : curSubType;
      ItemCache.refreshItems(this, category.type, this.innerType, subType.id);
      this.viewPager.setStateLoading();
    }
  }

  private void prepareLoad()
  {
  }

  /**
   * Creates the popup once, anchored to channelLayout with this activity as listener, then fills
   * it at once from whatever FilterCache holds for the type.
   */
  private void showFilter()
  {
    if (this.filterPopup == null)
    {
      this.filterPopup = new FilterPopup(this, this.channelLayout);
      this.filterPopup.setChangeListener(this);
    }
    this.filterMode = true;
    this.filterPopup.showAtAnchor();
    onFilterLoaded(true);
  }

  private void dismissFilterLoading()
  {
  }

  private void handleFilterFailure()
  {
    dismissFilterLoading();
  }

  private boolean isFilterShowing()
  {
    return (this.filterPopup != null) && (this.filterPopup.isShowing());
  }

  /**
   * Message 22 means the filter cache loaded, 23 that it failed; other codes are ignored.
   */
  private void dispatchHandlerMessage(Message message)
  {
    switch (message.what)
    {
    case 22:
      onFilterLoaded(true);
      break;
    case 23:
      onFilterLoaded(false);
      break;
    default:
      break;
    }
  }

  /**
   * Null-safe equality: two nulls are equal, while null and "" are not.
   */
  private static boolean isSame(String first, String second)
  {
    return ((first == null) && (second == null)) || ((first != null) && (first.equals(second)));
  }

  /**
   * Uses filterPopup, which showFilter creates. FilterCache returns three groups: index 0 goes to
   * the second items, 1 to the first and 2 to the third; a null result leaves the popup unchanged.
   */
  private void onFilterLoaded(boolean success)
  {
    if (success)
    {
      FilterList.FilterItem[][] filterItems = FilterCache.getFilters(this, this.type);
      if (filterItems != null)
      {
        this.secondFilterItems = filterItems[0];
        this.firstFilterItems = filterItems[1];
        this.thirdFilterItems = filterItems[2];
        this.filterPopup.setFirstItems(this.firstFilterItems);
        this.filterPopup.setThirdItems(this.thirdFilterItems);
        this.filterPopup.setSecondItems(this.secondFilterItems);
        if (!isFilterShowing())
          this.filterPopup.showAtAnchor();
      }
    }
    else
    {
      handleFilterFailure();
    }
  }

  /**
   * Linear scan returning the first category whose type equals the channel type, or null when none
   * matches or allType has no types.
   */
  private AllType.VideoType getCurrentCategory()
  {
    if ((this.allType != null) && (this.allType.types != null))
    {
      for (AllType.VideoType category : this.allType.types)
      {
        if (category.type.equals(this.type))
          return category;
      }
      return null;
    }
    return null;
  }

  /**
   * Hides both arrows and returns the adapter to the loading state with counts cleared, so stale
   * pages vanish before new data arrives.
   */
  private void resetPager()
  {
    this.leftArrow.setVisibility(View.GONE);
    this.rightArrow.setVisibility(View.GONE);
    this.pagerAdapter.reset();
  }

  /**
   * Runs its body only while allType is null, so after one success later calls from onResume do
   * nothing; a null result from ItemCache leaves it null for the get_all_type broadcast to retry.
   */
  private void loadAllType()
  {
    if (this.allType == null)
    {
      this.allType = ItemCache.getAllType(this);
      if (this.allType != null)
      {
        if (getCurrentCategory() != null)
        {
          this.subTypeView.setSubTypes(getCurrentCategory().subTypes);
          // Clicking the stored strip item restores that sub type selection; -1 or an out-of-range
          // index keeps the strip's default.
          if ((this.selectedSubTypeIndex < this.subTypeView.subTypeStrip.itemViews.length) && (this.selectedSubTypeIndex != -1))
          {
            this.subTypeView.subTypeStrip.itemViews[this.selectedSubTypeIndex].performClick();
            this.subTypeView.subTypeStrip.setViewSelected(this.selectedSubTypeIndex);
          }
        }
        this.channelLayout.focusPager();
        showCachedData();
      }
    }
  }

  /**
   * Shows what the caches already hold without requesting anything; loadMore below is the path
   * that asks for a refresh.
   */
  private void showCachedData()
  {
    if (this.filterMode)
      showFilteredVideos();
    else
      showSubTypeItems();
  }

  private void loadMore()
  {
    if (this.filterMode)
      loadFilteredVideos();
    else
      reloadSubTypeItems();
  }

  private void showFilteredVideos()
  {
    prepareLoad();
    // VideoCache's total is passed as the count; a negative total makes setData show loading.
    this.pagerAdapter.setData(VideoCache.getItems(this, this.type, this.innerType, this.order, this.tag, this.year, this.area), VideoCache.getTotal(this.type, this.innerType, this.order, this.tag, this.year, this.area));
  }

  private void loadFilteredVideos()
  {
    prepareLoad();
    VideoCache.refresh(this, this.type, this.innerType, this.order, this.tag, this.year, this.area);
    this.viewPager.setStateLoading();
  }

  private void showSubTypeItems()
  {
    prepareLoad();
    AllType.VideoType category = getCurrentCategory();
    AllType.SubType curSubType = this.subTypeView.getCurSubType();
    if ((category != null) && (curSubType != null))
    {
      if (curSubType.id < 0)
        curSubType = category.subTypes[1];
      this.pagerAdapter.setData(ItemCache.getItems(this, category.type, this.innerType, curSubType.id), ItemCache.getItemCount(category.type, this.innerType, curSubType.id));
    }
  }

  /**
   * Builds the screen: the handler is created before the receiver is registered because filter
   * broadcasts post to it, and resetPager runs last because it needs the arrows and the adapter.
   */
  protected View createContentView(Bundle bundle)
  {
    this.handler = new ChannelHandler(this);
    this.appContext = getApplicationContext();

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.sysato.tv.intent.action.get_all_type");
    filter.addAction("com.sysato.tv.intent.action.get_item_cache");
    filter.addAction("com.sysato.tv.intent.action.get_video_cache");
    filter.addAction("com.sysato.tv.intent.action.get_filter_cache");
    registerReceiver(this.receiver, filter);
    Bundle extras = getIntent().getExtras();
    if (extras != null)
    {
      this.type = extras.getString("type");
      this.haveDetail = extras.getString("have_detail");
      this.innerType = extras.getString("inner_type");
    }
    resumeFromIntent();
    this.channelLayout = new ChannelLayout(this);
    this.subTypeView = this.channelLayout.subTypeView;
    this.subTypeView.setOnSubTypeClickListener(this.subTypeClickListener);
    this.viewPager = this.channelLayout.pager;
    this.leftArrow = this.channelLayout.leftArrow;
    this.leftArrow.setOnClickListener(this.leftArrowClickListener);
    this.rightArrow = this.channelLayout.rightArrow;
    this.rightArrow.setOnClickListener(this.rightArrowClickListener);
    this.filterText = this.channelLayout.filterText;
    this.pagerAdapter = new ChannelPagerAdapter();
    this.viewPager.setAdapter(this.pagerAdapter);
    this.viewPager.setOnPageChangeListener(this.pageChangeListener);
    resetPager();
    return this.channelLayout;
  }

  /**
   * Consumes every key event by returning true. Back clears ItemCache and finishes; center and
   * enter click the focused view.
   */
  protected boolean handleKeyEvent(KeyEvent event)
  {
    int action = event.getAction();
    int keyCode = event.getKeyCode();
    if (action == KeyEvent.ACTION_DOWN)
    {
      switch (keyCode)
      {
      case KeyEvent.KEYCODE_BACK:
        ItemCache.clearAll();
        finish();
        break;
      case KeyEvent.KEYCODE_DPAD_UP:
        this.channelLayout.KeyTop();
        break;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        this.channelLayout.KeyBottom();
        break;
      case KeyEvent.KEYCODE_DPAD_LEFT:
        // With focus type 0 left only moves focus and starts no paging timer.
        if (this.channelLayout.getCurrentFocusType() == 0)
        {
          this.channelLayout.KeyLeft();
          break;
        }
        // The first DOWN moves once and schedules paging after one second; key repeats with the
        // same code are skipped, so holding the key pages once a second through the runnable.
        if (this.lastKeyCode != keyCode)
        {
          this.lastKeyCode = keyCode;
          this.channelLayout.KeyLeft();
          this.handler.removeCallbacks(this.pageLeftRunnable);
          this.handler.removeCallbacks(this.pageRightRunnable);
          this.handler.postDelayed(this.pageLeftRunnable, 1000L);
        }
        break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        if (this.channelLayout.getCurrentFocusType() == 0)
        {
          this.channelLayout.KeyRight();
          break;
        }
        if (this.lastKeyCode != keyCode)
        {
          this.lastKeyCode = keyCode;
          this.channelLayout.KeyRight();
          this.handler.removeCallbacks(this.pageLeftRunnable);
          this.handler.removeCallbacks(this.pageRightRunnable);
          this.handler.postDelayed(this.pageRightRunnable, 1000L);
        }
        break;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
      {
        View currentView = this.channelLayout.getCurrentView();
        if (currentView != null)
          currentView.performClick();
        break;
      }
      // The menu key opens search.
      case KeyEvent.KEYCODE_MENU:
        openSearch();
        break;
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
      {
        View currentView = this.channelLayout.getCurrentView();
        if (currentView != null)
        {
          Object viewTag = currentView.getTag();
          // The tag must be a BasicItem; play-pause then plays it directly, skipping the detail
          // screen whatever haveDetail says.
          if ((viewTag != null) && (viewTag instanceof BasicItem))
          {
            BasicItem item = (BasicItem)viewTag;
            this.unlockType = null;
            playVideo(currentView, item.id, -1);
          }
        }
        break;
      }
      default:
        break;
      }
    }
    else if (action == KeyEvent.ACTION_UP)
    {
      switch (keyCode)
      {
      case KeyEvent.KEYCODE_DPAD_LEFT:
        // lastKeyCode is cleared only when focus is on an item view; both paging runnables are
        // cancelled on any UP.
        if ((this.channelLayout.getCurrentView() instanceof SearchResultItemView))
        {
          if (this.lastKeyCode == keyCode)
            this.lastKeyCode = 0;
        }
        this.handler.removeCallbacks(this.pageLeftRunnable);
        this.handler.removeCallbacks(this.pageRightRunnable);
        break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        if ((this.channelLayout.getCurrentView() instanceof SearchResultItemView))
        {
          if (this.lastKeyCode == keyCode)
            this.lastKeyCode = 0;
        }
        this.handler.removeCallbacks(this.pageLeftRunnable);
        this.handler.removeCallbacks(this.pageRightRunnable);
        break;
      default:
        this.handler.removeCallbacks(this.pageLeftRunnable);
        this.handler.removeCallbacks(this.pageRightRunnable);
        break;
      }
    }
    return true;
  }

  /**
   * Cancelling keeps the current filter keys and mode.
   */
  public void onFilterCancel()
  {
  }

  protected void releaseResources()
  {
    // Undoes the registerReceiver from createContentView.
    unregisterSafely(this.receiver);
  }

  /**
   * A non-empty label copies the popup's choices into the filter keys: order from defaultIndex,
   * tag from the type item id, year and area from item names, each missing item giving -1 or null.
   * An empty label restores the defaults and leaves filter mode. showCachedData then shows the
   * source the mode selects.
   */
  public void onFilterChanged()
  {
    String label = this.filterPopup.getSelectedLabel();
    if (!TextUtils.isEmpty(label))
    {
      this.filterText.setText(label);
      this.order = this.filterPopup.filterLayout.defaultIndex;
      if (this.filterPopup.filterLayout.typeItem != null)
        this.tag = this.filterPopup.filterLayout.typeItem.id;
      else
        this.tag = -1;
      if (this.filterPopup.filterLayout.timeItem != null)
        this.year = this.filterPopup.filterLayout.timeItem.name;
      else
        this.year = null;
      if (this.filterPopup.filterLayout.areaItem != null)
        this.area = this.filterPopup.filterLayout.areaItem.name;
      else
        this.area = null;
      // Resetting before switching mode clears pages built for the previous keys.
      resetPager();
      this.filterMode = true;
    }
    else
    {
      this.tag = -1;
      this.area = null;
      this.year = null;
      this.order = 0;
      this.filterText.setText("");
      this.filterText.setVisibility(View.GONE);
      this.filterMode = false;
    }
    showCachedData();
  }

  protected void onPause()
  {
    super.onPause();
  }

  protected void onResume()
  {
    super.onResume();
    // Retries the all-type load on each resume until it succeeds once.
    loadAllType();
  }

  /**
   * Pages ten items each from one list, in state 0 loading, 1 content or 2 error; the trailing
   * page shows loading or the error view.
   */
  private class ChannelPagerAdapter extends RecyclingPagerAdapter
  {
    private List<BasicItem> items;
    // 0 loading, 1 content, 2 error
    private int state = 0;
    /**
     * total is the number of loaded items, maxCount the count reported by the cache, -1 while
     * unknown.
     */
    private int total = 0;
    private int maxCount = -1;
    /**
     * Written by the page change listener and read when arrows are updated after setData.
     */
    public int currentPage = 0;

    public ChannelPagerAdapter()
    {
    }

    // ten items per page, plus a trailing page for loading more or the error view
    private int getPageCount()
    {
      // Example: total 23 and maxCount 40 in state 1 give 3 pages plus one for more, 4 in all;
      // total 0 in state 1 keeps 1 page for the empty view; state 2 adds one error page; state 0
      // shows one loading page.
      int count = 1;
      int hasMore = (this.total < this.maxCount) ? 1 : 0;
      int fullPages = this.total / 10;
      int pages = ((this.total % 10 != 0) ? 1 : 0) + fullPages;
      switch (this.state)
      {
      case 0:
        break;
      case 1:
      {
        int withMore = (hasMore != 0) ? pages + 1 : pages;
        if (this.total != 0)
          count = withMore;
        break;
      }
      case 2:
        count = pages + 1;
        break;
      default:
        count = pages;
        break;
      }
      return count;
    }

    public int getCount()
    {
      return getPageCount();
    }

    public int getItemPosition(Object object)
    {
      // -2 is POSITION_NONE, so every page is rebuilt on notifyDataSetChanged.
      return -2;
    }

    public View createView(int position, View convertView, ViewGroup parent)
    {
      boolean selected = true;
      CoverGridView gridView;
      // Recycled grids already carry the item click listener; only new ones need it.
      if ((convertView instanceof CoverGridView))
      {
        gridView = (CoverGridView)convertView;
      }
      else
      {
        gridView = new CoverGridView(ChannelActivity.this);
        gridView.setItemClickListener(ChannelActivity.this.itemClickListener);
      }
      gridView.setId(position);
      switch (this.state)
      {
      case 0:
        gridView.showLoadingView();
        break;
      case 1:
        if ((this.items != null) && (this.items.size() == 0))
        {
          gridView.showEmptyView();
          break;
        }
        // A page the loaded items do not fill shows loading while more exist. Example: 23 items
        // with maxCount 40 make position 2 (needing 30) and position 3 show loading.
        if ((this.items != null) && ((position + 1) * 10 > this.items.size()) && (this.maxCount > this.items.size()))
        {
          gridView.showLoadingView();
          break;
        }
        gridView.emptyView.setEmptyInfo(com.sysato.tvboy.R.string.filter_no);
        gridView.bindPage(this.items, position);
        // A page is marked selected only while focus type is 1.
        gridView.setSelected((ChannelActivity.this.channelLayout.getCurrentFocusType() != 1) ? false : selected);
        break;
      case 2:
        // In error state the last page is the error view with retry; earlier pages still show
        // loaded items.
        if (position == getPageCount() - 1)
        {
          gridView.showErrorView();
          gridView.errorView.setOnClickListener(ChannelActivity.this.retryClickListener);
          break;
        }
        gridView.bindPage(this.items, position);
        break;
      default:
        break;
      }
      return gridView;
    }

    /**
     * A negative count means the cache has nothing yet and shows loading; a null list with a valid
     * count is ignored. Otherwise the list replaces the items, the state becomes content and the
     * arrows are recomputed for the current page.
     */
    public void setData(List<BasicItem> list, int count)
    {
      if (count < 0)
      {
        setState(0);
      }
      else if (list != null)
      {
        this.maxCount = count;
        this.items = list;
        this.total = this.items.size();
        setState(1);
        if (ChannelActivity.this.pagerAdapter.getCount() > this.currentPage + 1)
          ChannelActivity.this.rightArrow.setVisibility(View.VISIBLE);
        else
          ChannelActivity.this.rightArrow.setVisibility(View.GONE);
        if (this.currentPage == 0)
          ChannelActivity.this.leftArrow.setVisibility(View.GONE);
        else
          ChannelActivity.this.leftArrow.setVisibility(View.VISIBLE);
      }
    }

    public void setState(int newState)
    {
      this.state = newState;
      notifyDataSetChanged();
    }

    public boolean isLoadMorePage(int position)
    {
      // True only on the last page in content state when loaded items fall short of both that page
      // and maxCount, which is when onPageSelected calls loadMore.
      return (this.state == 1) && (position == getCount() - 1) && (this.items != null) && ((position + 1) * 10 > this.items.size()) && (this.maxCount > this.items.size());
    }

    /**
     * The item list is kept, but state 0 shows only the loading page until setData runs again.
     */
    public void reset()
    {
      this.state = 0;
      this.total = 0;
      this.maxCount = -1;
      this.currentPage = 0;
      notifyDataSetChanged();
    }

    public boolean isLoadingPage()
    {
      // True when the error page is the one on screen.
      return (this.state == 2) && (this.currentPage == getCount() - 1);
    }
  }

  /**
   * Delivers messages on the main looper and reaches the activity through a SoftReference; once
   * the reference is cleared, messages are dropped.
   */
  private static class ChannelHandler extends Handler
  {
    private SoftReference<ChannelActivity> activityRef;

    public ChannelHandler(ChannelActivity activity)
    {
      super(Looper.getMainLooper());
      this.activityRef = new SoftReference<>(activity);
    }

    public void handleMessage(Message message)
    {
      ChannelActivity activity = this.activityRef.get();
      if (activity != null)
        activity.dispatchHandlerMessage(message);
    }
  }
}
