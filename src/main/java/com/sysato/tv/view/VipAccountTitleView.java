/*
 * A horizontal strip of selectable items, each a name over an end time, shown inside a horizontal
 * scroll view with its scroll bar hidden. The outer view forwards keys, focus and programmatic
 * selection to an inner row view. The row view tracks selectedIndex, slides a highlight image
 * between items, fades names and scrolls the container so the selected item stays visible. When a
 * switch animation ends, it restyles the texts and posts a runnable to the main looper that
 * reports the new index to the OnTitleClickListener, unless the change came from setTitlePosition.
 */
package com.sysato.tv.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tvboy.R;

public class VipAccountTitleView extends ResizableViewGroup {
   private static String LOG_TAG =LauncherTitlesView.class. getCanonicalName();
	
    private TitleScrollView scrollContainer;
    private TitleItemsView titleItems;
    
    /**
     * Rectangle where the scroll container is placed inside this view, filled by layoutChildren.
     */
    private Rect bounds; 
    /**
     * Left inset set in updateContent; for example, 102 px on a 1920-wide screen and 68 px on a
     * 1280-wide one.
     */
    private int startOffset;
    /**
     * In this outer class this is the scroll container's width, set in onMeasure, not the width of
     * one title.
     */
    private int itemWidth;
    /**
     * Strip height, taken from the item view's measured height in updateContent.
     */
    private int itemHeight;
    /**
     * Main-thread handler used to deliver selection reports after animations end.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public boolean KeyLeft() {
		// The key is always reported as handled, because the row view returns true even when there
		// are no items.
		return titleItems.KeyLeft();
	}

	@Override
	public boolean KeyRight() {
		return titleItems.KeyRight();
	}
    
    /**
     * A row of name/time pairs laid side by side at itemWidth each, with one highlight image
     * behind the selected pair. Its measured width covers every item, so the enclosing scroll view
     * can pan across it.
     */
    private class TitleItemsView extends ResizableViewGroup {
        /**
         * titles and endTimes run in parallel; endTimes must have at least as many entries as
         * titles.
         */
        String[] titles;
        String[] endTimes;
        TextView[] nameViews;
        TextView[] timeViews;
        ImageView highlightView;
        int itemWidth;
        int itemHeight;
        int timeWidth;
        int timeHeight; 
        int highlightWidth;
        int extraHeight;
        int highlightHeight;
        int totalWidth;
        Rect[] nameBounds;
        Rect[] timeBounds;
        Rect highlightBounds;
        /**
         * Index of the highlighted item. Key handling wraps it within 0..titles.length-1, and
         * setItems resets it to 0 when it is out of range.
         */
        private int selectedIndex;
        private OnTitleClickListener clickListener;
        /**
         * The current slide animation. It is ended before a new one starts and cleared to null by
         * SwitchAnimListener when a real switch finishes.
         */
        private AnimatorSet runningAnimator;
        
        /**
         * Set by selectItem so its programmatic click does not notify the listener.
         * PageSelectRunnable clears it after one run.
         */
        boolean suppressCallback = false;
        private final OnClickListener itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setItems set each name view's id to its index, so the id here is the clicked
                // item's index.
                int selectedId = v.getId();
                int originalIndex = selectedIndex;
                // Clicking the item that is already selected does nothing, so no animation or
                // callback follows.
                if (selectedId != selectedIndex) {
                    selectedIndex = selectedId;
                    // Both checks run. The first brings the item's left edge into view if it lies
                    // left of the viewport; the second brings its right edge in if it lies past
                    // the right side.
                    scrollToSelected();
                    scrollToSelectedEnd();
                    moveHighlightTo(originalIndex);
                }
            }
        };
        
        boolean selected = false;
        /**
         * These listener and runnable instances are shared. Their fields are overwritten before
         * each use, so only the latest animation's indexes are seen.
         */
        private SwitchAnimListener switchListener = new SwitchAnimListener();
        PageSelectRunnable selectRunnable = new PageSelectRunnable();
        private float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, context.getResources().getDisplayMetrics());
        private SelectionAnimListener selectionAnimListener = new SelectionAnimListener();
        
        
        public TitleItemsView(Context context) {
            super(context);
            requestContentUpdate();
        }
        
        /**
         * Gaining focus makes the highlight grow from 30% height while rising from a third of
         * itemHeight below its place; losing focus plays the reverse. For example, itemHeight 42
         * gives a 14 px drop. SelectionAnimListener styles the selected texts when the animation
         * ends.
         */
        private void animateHighlight(boolean selected){
        	AnimatorSet set = new AnimatorSet();
        	
            ObjectAnimator translateAnim;
            ObjectAnimator scaleAnim;
            if(selected){
            	translateAnim = ObjectAnimator.ofFloat(highlightView, "translationY",
                           new float[]{itemHeight/3,0});
                scaleAnim = ObjectAnimator.ofFloat(highlightView, "ScaleY",
                        new float[]{0.3f,1f});
            }else{
            	translateAnim = ObjectAnimator.ofFloat(highlightView, "translationY",
                        new float[]{0,itemHeight/3});
                scaleAnim = ObjectAnimator.ofFloat(highlightView, "ScaleY",
                        new float[]{1f,0.3f});
            }
            
            selectionAnimListener.setSelectedFlag(selected);
            set.playTogether(translateAnim,scaleAnim);
            set.addListener(selectionAnimListener);
            set.setDuration(300).start();
        }
        
        /**
         * Ending the running switch first fires its end listener synchronously, so the previous
         * target is restyled before the shared listener gets new indexes. The highlight slides
         * from originalIndex*itemWidth to selectedIndex*itemWidth, for example from 0 to 296 when
         * moving from item 0 to item 2 at 148 px. Meanwhile the old name fades to 0.4 and the new
         * one rises from 0.4 to 1 over 300 ms.
         */
        private void moveHighlightTo(int originalIndex) {
            if(runningAnimator != null){
                runningAnimator.end();
            }
            int originX = originalIndex * itemWidth;
            int targetX = selectedIndex * itemWidth ;
            AnimatorSet animSet = new AnimatorSet();
            ObjectAnimator slideAnim = ObjectAnimator.ofFloat(highlightView,
                      "translationX", new float[]{originX,targetX });
            ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(nameViews[originalIndex],
                      "Alpha", new float[]{1, 0.4f});
            ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(nameViews[selectedIndex],
                      "Alpha", new float[]{ 0.4f,1});
        
            switchListener.setFromIndex(originalIndex);
            switchListener.setToIndex(selectedIndex);
            animSet.addListener(switchListener);
            animSet.playTogether(slideAnim,fadeOutAnim,fadeInAnim);
            animSet.setDuration(300);
            runningAnimator = animSet;
            animSet.start();
            
        }
        
        /**
         * Scrolls only when the item's left edge lies left of the visible area, and aligns that
         * edge with the viewport start. For example, item 1 starts at 148, so with scrollX 300 the
         * container scrolls to 148.
         */
        private void scrollToSelected() {
            int scrollPosX = scrollContainer.getScrollX();
            int itemStartX = selectedIndex * itemWidth;
            if (itemStartX < scrollPosX){
                scrollContainer.smoothScrollTo(itemStartX, 0);
            }
        }
        
        /**
         * Scrolls only when the item's right edge lies past the viewport, so that edge meets the
         * right side. For example, item 5 ends at 888; with a width of 600 and scrollX 0, the
         * container scrolls to 288.
         */
        private void scrollToSelectedEnd() {
            int scrollPosX = scrollContainer.getScrollX();
            int itemEndX = selectedIndex * itemWidth+itemWidth;
            int scrollContainerWidth = scrollContainer.getMeasuredWidth();
            if(itemEndX > scrollPosX + scrollContainer.getMeasuredWidth()) {
                scrollContainer.smoothScrollTo(itemEndX-scrollContainerWidth, 0);
            }
        }
        
        @Override
        public boolean KeyLeft() {
            if (nameViews != null) {
                int originIndex = selectedIndex;
                selectedIndex--;
                // Moving left from item 0 wraps to the last item, whose right edge is the one that
                // may be hidden.
                if(selectedIndex < 0){
                    selectedIndex = titles.length-1;
                    scrollToSelectedEnd();
                } else {
                    scrollToSelected();
                }
                moveHighlightTo(originIndex);
            }
            return true;
        }

        @Override
        public boolean KeyRight() {
                if(nameViews != null){
                    int originIndex = selectedIndex;
                    selectedIndex++;
                    // Moving right past the last item wraps to item 0, which can only be hidden
                    // off the left side.
                    if(selectedIndex > titles.length-1){
                        selectedIndex =0;
                        scrollToSelected();
                    } else {
                        scrollToSelectedEnd();
                    }
                    moveHighlightTo(originIndex);
                }
            return true;
        }

        /**
         * Converts dp sizes to pixels: name and time cells are 148 by 28 dp, and the highlight is
         * one item wide. onMeasure later adds the views' padding to these heights.
         */
        @Override
        public void updateContent() {
            itemWidth = (int) TypedValue.applyDimension(
                      TypedValue.COMPLEX_UNIT_DIP, 148 , context.getResources().getDisplayMetrics());
            itemHeight = (int) TypedValue.applyDimension(
                      TypedValue.COMPLEX_UNIT_DIP, 28 , context.getResources().getDisplayMetrics());
            
            timeWidth = (int) TypedValue.applyDimension(
                      TypedValue.COMPLEX_UNIT_DIP, 148 , context.getResources().getDisplayMetrics());
            timeHeight = (int) TypedValue.applyDimension(
                      TypedValue.COMPLEX_UNIT_DIP, 28  , context.getResources().getDisplayMetrics());
            extraHeight = (int) TypedValue.applyDimension(
                      TypedValue.COMPLEX_UNIT_DIP, 68, context.getResources().getDisplayMetrics());
            highlightWidth = itemWidth;
			Log.e(LOG_TAG, "initMeasureParameters: "+itemHeight+"---"+timeHeight);

        }
        
        /**
         * Programmatic selection. It ends any running switch, then clicks the target name view
         * with suppressCallback set, so the click path scrolls and slides but the listener is not
         * told. setItems must have run and index must be a valid item index, because
         * nameViews[index] is used directly.
         */
        public void selectItem(int index){
            if(selectedIndex != index){
                if(runningAnimator != null){
                    runningAnimator.end();
                    // runningAnimator is null here when ending the animation completed a real
                    // switch. That switch's posted report then runs at once, before
                    // suppressCallback is set, so it is still delivered instead of being silenced
                    // by this change.
                    if(runningAnimator == null){
                        mainHandler.removeCallbacks(selectRunnable);
                        selectRunnable.run();
                    }
                }
                suppressCallback = true;
                // performClick goes through itemClickListener, the same path a tap takes.
                nameViews[index].performClick();
            }
        }
        
        @Override
        public void initViews(Context context) {
        	highlightView = new ImageView(context);
        	// The name-view loop runs only when titles is already set, and it then needs nameViews
        	// to be allocated.
        	if(titles != null){
        		int size = titles.length;
                for (int i = 0; i < size; i++) {
                	nameViews[i] = (TextView) LayoutInflater.from(context)
                            .inflate(R.layout.launcher_title_item, this, false);    
                    }
     
            }
        }
        
        public void setClickListener(OnTitleClickListener listener){
            clickListener = listener;
        }

        /**
         * Lays items left to right. Name i sits at x = i*itemWidth from y 0, and its time sits
         * directly below; for example, with itemWidth 148 and itemHeight 42, item 1's name spans
         * 148..296 by 0..42 and its time starts at y 42. The highlight covers item 0's column over
         * both rows; other items are reached through translationX.
         */
        @Override
        public void layoutChildren(boolean changed, int left, int top, int right, int bottom) {
            if(titles != null){
                int size = titles.length;
                for (int i = 0; i < size; i++) {
                    nameBounds[i].left = i*itemWidth;
                    nameBounds[i].top = 0;
                    nameBounds[i].right = nameBounds[i].left + itemWidth;
                    nameBounds[i].bottom = nameBounds[i].top + itemHeight;
                    
                    timeBounds[i].left = i*itemWidth;
                    timeBounds[i].top = nameBounds[i].bottom;
                    timeBounds[i].right = timeBounds[i].left + timeWidth;
                    timeBounds[i].bottom = timeBounds[i].top + timeHeight;
                } 
                highlightBounds.left = nameBounds[0].left;
                highlightBounds.right = highlightBounds.left+itemWidth;
                highlightBounds.top = 0;
                highlightBounds.bottom = highlightBounds.top+highlightHeight;
            }
        }
        
        /**
         * Nothing changes if either array is null or empty. Otherwise all children are rebuilt,
         * with the highlight re-added first so it is drawn beneath the items, and one
         * vip_title_item layout is inflated per title.
         */
        public void setItems(String[]titles,String[]endTimes) {
            if(titles == null || titles.length <= 0){
                return;
            }
            if(endTimes == null || endTimes.length <= 0){
                return;
            }
            this.titles = titles;
            this.endTimes = endTimes;
            int size = titles.length;
            nameViews = new TextView[size];
            timeViews = new TextView[size];
            nameBounds = new Rect[size];
            timeBounds = new Rect[size];
            removeAllViews();
            addView(highlightView);
            

        	for (int i=0; i<size; i++) {
        		  // With attachToRoot true, contentView is this view itself. findViewById finds
        		  // the newly inflated item only because each earlier item's views were given
        		  // their index as id below.
        		  View contentView = LayoutInflater.from(getContext())
                          .inflate(R.layout.vip_title_item, this, true);
        		  
        		    nameBounds[i] = new Rect();
        		    nameViews[i]  = (TextView) contentView.findViewById(R.id.service_name);  
        		    nameViews[i].setId(i);
        	           
        		        String name = this.titles[i];
        		        Log.e(LOG_TAG, "setServiceTitles: pageType="+name );
        		        
        		        nameViews[i].setText(name);
        		        nameViews[i].setTag(name);
        		        nameViews[i].setOnClickListener(itemClickListener);
        		        String endtime = this.endTimes[i];

        	            timeBounds[i] = new Rect();
        	            timeViews[i]  = (TextView) contentView.findViewById(R.id.service_end_time);  
        	            timeViews[i].setId(i);
        	            timeViews[i].setText(endtime);
        	            timeViews[i].setTag(endtime);
        	        }
            
            // The old selection is kept while it is still in range; otherwise it resets to the
            // first item and the highlight moves back.
            if(selectedIndex >= size){
                selectedIndex = 0;
                highlightView.setTranslationX(0);
            }
            // Replays the highlight animation for the current focus state so the selected item
            // receives its styling.
            animateHighlight(selected);
        }
        
        @Override
        public void initData(){
            highlightBounds = new Rect();
            
            if(titles != null){
                int size = titles.length;
                nameBounds = new Rect[size];
                timeBounds = new Rect[size];
                for (int i = 0; i < size; i++) {
                    nameBounds[i] = new Rect();
                    timeBounds[i] = new Rect();
                }
            }
        }
        @Override
        public void bindData(Context context){
            highlightView.setBackgroundResource(R.drawable.vip_item_select);
        }
        @Override
        public void initChildViews(){
        	addView(highlightView);
            if(titles!= null ){
                int size = titles.length;
                for (int i = 0; i < size; i++) {
                    addView(nameViews[i]);
                   
                }
            }           
        }

        public String getCurPageTitle() {
            if(titles != null && selectedIndex >= 0 && selectedIndex < titles.length){
                return titles[selectedIndex];
            } 
            return null;
        }

        @Override
        public View getCurrentView() {
            return super.getCurrentView();
        }
        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            highlightView.layout(highlightBounds.left, highlightBounds.top, highlightBounds.right, highlightBounds.bottom);
            if(titles!= null ){
                int size = titles.length;
                for (int i = 0; i < size; i++) {
                	 nameViews[i].layout(nameBounds[i].left, nameBounds[i].top, nameBounds[i].right,
                             nameBounds[i].bottom);
                	 timeViews[i].layout(timeBounds[i].left, timeBounds[i].top, timeBounds[i].right,
                             timeBounds[i].bottom); 
                }
            }
        }
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int paddingTop = 0;
            int paddingBottom = 0;
            highlightView.measure(MeasureSpec.makeMeasureSpec(highlightWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(highlightHeight, MeasureSpec.EXACTLY));
            if(titles!= null ){
                int size = titles.length;
                for (int i = 0; i < size; i++) {
                	 nameViews[i].measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                             MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
                	 paddingTop = nameViews[i].getPaddingTop();
                     timeViews[i].measure(MeasureSpec.makeMeasureSpec(timeWidth, MeasureSpec.EXACTLY),
                             MeasureSpec.makeMeasureSpec(timeHeight, MeasureSpec.EXACTLY));
                     paddingBottom = timeViews[i].getPaddingBottom();
                }
                totalWidth = itemWidth*size;
            }
            itemHeight = itemHeight+paddingTop;
            timeHeight = timeHeight+paddingBottom;
            highlightHeight = itemHeight+timeHeight;
            setMeasuredDimension(totalWidth, highlightHeight);
        }
        
        @Override
        public void setSelected(boolean hasFocus) {
            if(nameViews != null){
                if(selected != hasFocus){
                    animateHighlight(hasFocus);
                }
                selected = hasFocus;
            }
        }
        
        /**
         * Reports the pending index once, then clears suppressCallback so only one programmatic
         * change is silenced.
         */
        private class PageSelectRunnable implements Runnable {
            private int pendingIndex;
            private String pendingTitle;
            
            public PageSelectRunnable (){
                
            }
            public void setPendingIndex(int index){
                pendingIndex = index;
            }
            
            public void setPendingTitle(String title){
                pendingTitle = title;
            }
            
            @Override
            public void run() {
                if(clickListener!=null && !suppressCallback){
                    clickListener.onTitleSelected(pendingIndex);
                }
                suppressCallback = false;
                
            }
            
        }
        
        private class SwitchAnimListener implements Animator.AnimatorListener {
            private int fromIndex;
            private int toIndex;
            
            public SwitchAnimListener() {
                
            }
            public void setFromIndex(int index){
                fromIndex = index;
            }
            
            public void setToIndex(int index){
                toIndex = index;
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                TextView  fromView = nameViews[fromIndex];
                TextView  fromTime = timeViews[fromIndex];
                TextView  toNameView = nameViews[toIndex];
                TextView  toTime = timeViews[toIndex];
                // Restores the old item's plain style and fades its name from 0.4 back to full
                // over 150 ms. The new item gets the glow and white text only while focused.
                if(fromIndex !=  toIndex){
                    fromView.setShadowLayer(0,0,0,getResources().getColor(R.color.white));
                    fromTime.setShadowLayer(0,0,0,getResources().getColor(R.color.white));
                    fromView.setTextColor(getResources().getColor(R.color.service_name));
                    fromTime.setTextColor(getResources().getColor(R.color.end_time));
                    
                    ObjectAnimator animator = ObjectAnimator.ofFloat(fromView, "Alpha", new float[]{
                            0.4f, 1});
                    animator.setDuration(150);
                    animator.start();
                    
                    if(selected){
                        toNameView.setShadowLayer(12, 0f,0f, getResources().getColor(R.color.launcher_top_item_strokebg));
                        toTime.setShadowLayer(12, 0f,0f, getResources().getColor(R.color.launcher_top_item_strokebg));
                        toNameView.setTextColor(getResources().getColor(R.color.white));
                        toTime.setTextColor(getResources().getColor(R.color.white));
                    }
                
                    // Clearing runningAnimator tells selectItem that the switch has completed.
                    runningAnimator = null;                
                    selectRunnable.setPendingTitle((String)toNameView.getTag());
                    selectRunnable.setPendingIndex(toIndex);
                
                    // Removing before posting leaves at most one pending report, for the latest
                    // target.
                    mainHandler.removeCallbacks(selectRunnable);
                    mainHandler.post(selectRunnable);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                
            }

            @Override
            public void onAnimationStart(Animator animation) {
                
            }
        }
        
        private class SelectionAnimListener implements Animator.AnimatorListener {
            private boolean selectedFlag = false;
            public void setSelectedFlag(boolean flag){
                selectedFlag = flag;
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(selectedFlag){
                	nameViews[selectedIndex].setShadowLayer(12, 0f,0f, getResources().getColor(R.color.launcher_top_item_strokebg));
                	timeViews[selectedIndex].setShadowLayer(12, 0f,0f, getResources().getColor(R.color.launcher_top_item_strokebg));
                	nameViews[selectedIndex].setTextColor(getResources().getColor(R.color.white));
                	timeViews[selectedIndex].setTextColor(getResources().getColor(R.color.white));
                }else{
                	nameViews[selectedIndex].setShadowLayer(0, 0f,0f, getResources().getColor(R.color.white));
                	timeViews[selectedIndex].setShadowLayer(0, 0f,0f, getResources().getColor(R.color.white));
                	nameViews[selectedIndex].setTextColor(getResources().getColor(R.color.service_name));
                	timeViews[selectedIndex].setTextColor(getResources().getColor(R.color.end_time));
                }
                if(selectedIndex == 0 && clickListener != null && selectedFlag){

                }
                
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                
            }

            @Override
            public void onAnimationStart(Animator animation) {
                
            }
            
        }
    }
    /**
     * The viewport for the item row; only the row's width limits how far it scrolls.
     */
    private class TitleScrollView extends HorizontalScrollView {

        public TitleScrollView(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(false); 
        }
    }
    public VipAccountTitleView(Context context) {
        super(context);
        this.context = context;
    }
    public VipAccountTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Creates the container and row view. bindData nests the row inside the container, and
     * initChildViews adds the container to this view.
     */
    @Override
    public void initViews(Context context) {
        scrollContainer = new TitleScrollView(context);
        titleItems = new TitleItemsView(context);
    }
    
    /**
     * Needs initViews to have run, because titleItems is used without a null check.
     */
    public void setTitleClickListener(OnTitleClickListener listener){
        titleItems.setClickListener(listener);
    }
    
    @Override
    public void layoutChildren(boolean changed, int left, int top, int right, int bottom) {
        bounds.left = startOffset;
        bounds.top = (height - itemHeight) / 2;
        bounds.right = bounds.left + itemWidth;
        bounds.bottom = bounds.top + itemHeight;
    }
    
    /**
     * Ignored until initViews has created the row view.
     */
    public void setTitles(String[]titles,String[] endTimes) {
        if(titleItems != null){
            titleItems.setItems(titles,endTimes);
        }
    }
    
    @Override
    public void initData(){
        bounds = new Rect();
    }
    @Override
    public void bindData(Context context){
        scrollContainer.addView(titleItems);
    }
    
    @Override
    public void initChildViews(){
        addView(scrollContainer);
    }
    
    /**
     * Selects without notifying the listener; see selectItem.
     */
    public void setTitlePosition(int index){
        if(titleItems != null){
            titleItems.selectItem(index);
        }
    }
    
    public String getCurPageTitle(){
        return titleItems != null ? titleItems.getCurPageTitle() : null;
    }
    
    @Override
    public View getCurrentView() {
        return titleItems.getCurrentView();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        scrollContainer.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        itemWidth = screenWidth -startOffset;
        scrollContainer.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        itemWidth = scrollContainer.getMeasuredWidth();
        width = itemWidth;    
        setMeasuredDimension(width, height);
    }
    
    @Override
    public void setSelected(boolean hasFocus) {
        titleItems.setSelected(hasFocus);
    }
    
    /**
     * Receives the index of a newly selected title after its switch animation ends, except for
     * changes made through setTitlePosition.
     */
    public interface OnTitleClickListener {
        public void onTitleSelected(int position); 
    }

    @Override
    public void updateContent() {
        titleItems.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        itemHeight = titleItems.getMeasuredHeight();
        // left offset scaled from a 1920-wide design
        startOffset =screenWidth*102/1920;
    }
}
