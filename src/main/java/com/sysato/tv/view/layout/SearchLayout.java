/*
 * Builds a TV search screen: a header with a text box, a square search button and an auto-complete
 * list under the box, and below it two titles, a block of history terms and a SearchResultView.
 * computeSizes derives the sizes, computeRects turns them into rectangles, and onMeasure and
 * onLayout apply them, so the sizes have to exist before measuring and the rectangles before
 * layout. D-pad handlers move a selection through focusGrid using currentRow and currentColumn,
 * while selectedHistoryIndex tracks the highlighted history term. setHistory rebuilds the history
 * rows and the per-row counts that up and down navigation depend on.
 */
package com.sysato.tv.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sysato.tv.view.BaseLayoutView;
import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tv.view.SearchResultView;
import com.sysato.tvboy.R;

import java.util.ArrayList;

public class SearchLayout extends BaseLayoutView {

    public AutoCompleteTextView searchEdit;
    public RecyclerView autoCompleteList;
    public TextView searchButton;
    public ImageView headerBg;
    public ScrollView recommendScroll;
    public TextView historyTitle;
    public TextView resultTitle;
    public RelativeLayout historyLayout;
    public SearchResultView recommendView;
    /**
     * Holds the same HistoryItemView objects, in the same order, as the children of historyLayout,
     * so one index picks the same term from either. It is null while no history is shown.
     */
    private ArrayList<HistoryItemView> historyItems;
    /**
     * Index of the highlighted term across both history rows as one flat list; setHistory resets
     * it to 0.
     */
    private int selectedHistoryIndex;
    /**
     * First index into focusGrid. Only column 0 has a row 1 (the search button), so KeyRight and
     * KeyLeft move between box and button by changing it, and KeyTop and KeyBottom reset it to 0
     * first.
     */
    private int currentRow=0;
    /**
     * Which area holds the selection: 0 is the search bar, 1 the history block, 2 the
     * recommendations.
     */
    public int currentColumn=0;
    private View[][] focusGrid;

    private Rect editRect, buttonRect, backgroundRect, listRect,scrollRect;
    private int editHeight, buttonHeight, buttonWidth, editWidth, backgroundWidth, topAreaHeight, listHeight, listWidth, gap, historyBlockHeight, totalHeight;
    private int recommendWidth, recommendHeight;
    /**
     * Per-row term counts written by setHistory. The second row starts at index firstRowItemCount,
     * so moving down or up adds or subtracts that count.
     */
    private int firstRowItemCount=0, secondRowItemCount=0;
    private int resultTitleHeight;
    private View.OnClickListener historyClickListener;

    public SearchLayout(Context ctx) {
        super(ctx);
        LayoutInflater.from(ctx).inflate(R.layout.search_layout, this);
        searchEdit = (AutoCompleteTextView) findViewById(R.id.search_edit);
        autoCompleteList = (RecyclerView) findViewById(R.id.auto_complete_list);

        searchButton = (TextView)findViewById(R.id.search_btn);
        headerBg =(ImageView)findViewById(R.id.search_header_bg);
        recommendScroll=(ScrollView) findViewById(R.id.search_recommend);
        recommendScroll.setSmoothScrollingEnabled(true);
        historyTitle = (TextView)findViewById(R.id.search_history_title);
        resultTitle=(TextView)findViewById(R.id.search_result_title);
        historyLayout =(RelativeLayout) findViewById(R.id.search_history);

        LinearLayout root=(LinearLayout) findViewById(R.id.search_recommend_root);
        // Created in code and appended to the inflated root rather than looked up by id; it
        // becomes the column 2 entry of focusGrid.
        recommendView = new SearchResultView(ctx);
        root.addView(recommendView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        // focus grid [row][column]: column 0 = search bar, 1 = history, 2 = recommendations
        focusGrid = new View[2][3];
        focusGrid[0][0] = searchEdit;
        focusGrid[1][0] = searchButton;
        focusGrid[0][1] = historyLayout;
        focusGrid[0][2] = recommendView;

        // The edit box starts selected, matching the initial currentRow 0 and currentColumn 0.
        searchEdit.setSelected(true);
        setBackgroundResource(R.drawable.main_bg);
        layoutTitles();
    }

    /**
     * Sizes both titles and the history block as fractions of a 1920-wide design, e.g. a text size
     * of 33 becomes 1280*33/1920 = 22 px on a 1280-wide screen. The history title and block start
     * hidden until setHistory receives terms.
     */
    private void layoutTitles(){
        historyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 33 /1920);
        LinearLayout.LayoutParams par_history=(LinearLayout.LayoutParams)historyTitle.getLayoutParams();
        par_history.height= screenWidth*70/1920;
        historyTitle.setPadding(screenWidth*140/1920,0,0,0);
        historyTitle.setLayoutParams(par_history);
        historyTitle.setGravity(Gravity.CENTER_VERTICAL);
        historyTitle.setText(getResources().getString(R.string.search_history));
        historyTitle.setVisibility(View.GONE);

        resultTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth *33/1920);
        LinearLayout.LayoutParams par_result=(LinearLayout.LayoutParams)resultTitle.getLayoutParams();
        par_result.height=screenWidth*90/1920;
        resultTitle.setPadding(screenWidth*140/1920,0,0,0);
        resultTitle.setLayoutParams(par_result);
        resultTitle.setGravity(Gravity.CENTER_VERTICAL);
        resultTitle.setText(getResources().getString(R.string.search_recommend));
        resultTitleHeight =par_result.height;

        LinearLayout.LayoutParams par=(LinearLayout.LayoutParams)historyLayout.getLayoutParams();
        // Uses the same value as historyWidth in setHistory: the screen width less the 137/1920
        // padding set on each side just below.
        par.weight=(screenWidth-screenWidth*274/1920);
        par.height=screenWidth*150/1920;

        historyLayout.setLayoutParams(par);
        historyLayout.setPadding(screenWidth*137/1920,0,screenWidth*137/1920,0);
        historyLayout.setVisibility(View.GONE);
        historyBlockHeight=par_history.height+par.height;
        totalHeight=historyBlockHeight+resultTitleHeight;



    }
    @Override
    public void createRects() {
        editRect = new Rect();
        listRect = new Rect();
        buttonRect = new Rect();
        backgroundRect = new Rect();
        scrollRect = new Rect();
    }

    @Override
    public void computeSizes() {
        // On a 1080-high view the gap is 54 px; it separates box and button and adds height to the
        // header.
        gap = height/20;
        editWidth = width*2/5;
        searchEdit.measure(MeasureSpec.makeMeasureSpec(editWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        editHeight = searchEdit.getMeasuredHeight();

        // The button is measured at its natural size and then made square from its larger side,
        // e.g. 60x40 becomes 60x60.
        searchButton.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        buttonHeight = searchButton.getMeasuredHeight();
        buttonWidth=searchButton.getMeasuredWidth();
        buttonWidth=buttonHeight>buttonWidth?buttonHeight:buttonWidth;
        buttonHeight=buttonWidth;

        // The list is one edit-height narrower than the box and is shifted right by half of that
        // in computeRects, so it sits centered under the box. With editWidth 768 and editHeight
        // 80, the list is 688 wide and inset 40 px on each side.
        listWidth = editWidth - editHeight;
        listHeight=screenHeight/2;

        /**bg**/
        backgroundWidth = width;
        // The header fits the taller of box and button plus gap, and the recommendation area takes
        // the rest of the height.
        topAreaHeight = (buttonHeight > editHeight ? buttonHeight : editHeight)+gap;
        /**recommend**/
        recommendWidth = width;
        recommendHeight = height -topAreaHeight;
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void computeRects(boolean changed, int left, int top, int right, int bottom) {
        /**layout search box**/
        editRect.left = (width - gap - buttonWidth - editWidth) / 2;
        editRect.right = editRect.left + editWidth;
        // Box and button are each centred vertically in the header; because gap makes the header
        // taller than both, each gets equal space above and below.
        editRect.top = (topAreaHeight - editHeight) / 2;
        editRect.bottom = editRect.top + editHeight;
        /**layout search button**/
        buttonRect.left = editRect.right + gap;
        buttonRect.right = buttonRect.left + buttonWidth;
        buttonRect.top = (topAreaHeight - buttonHeight) / 2;
        buttonRect.bottom = buttonRect.top + buttonHeight;
        backgroundRect.left = 0;
        backgroundRect.right = backgroundRect.left + backgroundWidth;
        backgroundRect.top = 0;
        backgroundRect.bottom = backgroundRect.top + topAreaHeight;

        // The list hangs from the bottom of the box and is inset by half of editHeight, which
        // centres the narrower list under it.
        listRect.left = editRect.left + editHeight/2;
        listRect.right = listRect.left + listWidth;
        listRect.top = editRect.bottom;
        listRect.bottom = listRect.top + listHeight;

        // The scroll area spans the full width and starts where the header background ends.
        scrollRect.left = 0;
        scrollRect.right = scrollRect.left +recommendWidth;
        scrollRect.top = backgroundRect.bottom;
        scrollRect.bottom = scrollRect.top + recommendHeight;
    }

    public boolean handlesKeyEvents() {
        return true;
    }

    /**
     * Places each child at the rectangle that computeRects worked out.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        searchEdit.layout(editRect.left, editRect.top, editRect.right, editRect.bottom);
        autoCompleteList.layout(listRect.left, listRect.top, listRect.right, listRect.bottom);
        searchButton.layout(buttonRect.left, buttonRect.top, buttonRect.right, buttonRect.bottom);
        headerBg.layout(backgroundRect.left, backgroundRect.top, backgroundRect.right, backgroundRect.bottom);
        layoutView(recommendScroll,scrollRect);
    }

    /**
     * Re-measures each child with the exact sizes from computeSizes, fixing the box to the height
     * measured there, and reports width by height as this view's own size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        searchEdit.measure(MeasureSpec.makeMeasureSpec(editWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(editHeight, MeasureSpec.EXACTLY));
        autoCompleteList.measure(MeasureSpec.makeMeasureSpec(listWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(listHeight, MeasureSpec.EXACTLY));
        searchButton.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
        headerBg.measure(MeasureSpec.makeMeasureSpec(backgroundWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(topAreaHeight, MeasureSpec.EXACTLY));
        recommendScroll.measure(MeasureSpec.makeMeasureSpec(recommendWidth,MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(recommendHeight,MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    public void initData(Context ctx) {

    }

    @Override
    public void initViews(Context ctx) {

    }

    /**
     * Replaces the recommendation caption set in layoutTitles with the search-result caption;
     * nothing in this class switches it back.
     */
    public void  showSearchResultTitle(){
        resultTitle.setText(getResources().getString(R.string.search_result));
    }
    /**
     * Rebuilds the history terms from scratch. Null or empty input hides the title and the block
     * and sets historyItems to null; otherwise terms fill at most two rows and the rest are
     * dropped.
     */
    public void setHistory(String[] histories) {

        selectedHistoryIndex = 0;
        historyLayout.removeAllViews();
        if(histories==null||histories.length==0) {
            historyTitle.setVisibility(GONE);
            historyLayout.setVisibility(View.GONE);
            historyItems = null;
            totalHeight=0;
            return;
        }
        historyItems = new ArrayList<HistoryItemView>();
        historyTitle.setVisibility(VISIBLE);
        historyLayout.setVisibility(VISIBLE);
        int currentRowWidth=0;
        int left, top=0;
        // Row width is the screen width minus 137/1920 of padding on each side, e.g. 1920-274 =
        // 1646 px on a 1920-wide screen.
        int historyWidth=screenWidth-screenWidth*274/1920;
        int length=histories.length;
        int startIndex=0, endIndex;
        // lay out the items in at most two rows
        for (int row=0; row<2; row++) {
            currentRowWidth=0;
            for (int i=startIndex; i<length; i++) {
                HistoryItemView item = new HistoryItemView(context);
                item.setText(histories[i]);
                measureUnspecified(item);
                // The first term of a row adds only its own width; each later term also adds a
                // 20/1920 gap in front of it.
                currentRowWidth+=i==startIndex?item.getMeasuredWidth():item.getMeasuredWidth()+screenWidth*20/1920;
                // The term that overflows is not added. In row 0 its index becomes both the
                // first-row count and the start of row 1, so it is created and measured again
                // there; in row 1 it and every later term are left out.
                if (currentRowWidth > historyWidth) {
                    endIndex=i;
                    if(row==0) {
                        firstRowItemCount = endIndex;
                        startIndex=endIndex;
                    }else {
                        secondRowItemCount = endIndex-firstRowItemCount;
                    }
                    break;
                }
                // The left margin is the running width without this term, so it sits one gap after
                // the previous term.
                left=i==startIndex?0:currentRowWidth-item.getMeasuredWidth();
                // Row 1 starts 85/1920 of the screen width down, and terms are 65/1920 tall, which
                // leaves a 20/1920 gap between the rows.
                top=row>0?screenWidth*85/1920:0;
                RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, screenWidth*65/1920);
                par.setMargins(left, top, 0, 0);
                historyLayout.addView(item, par);
                historyItems.add(item);
                item.setTag(histories[i]);
                item.setOnClickListener(historyClickListener);
                // Placing the last term ends the loop. In row 0, setting row to 1 lets the outer
                // loop's increment end the outer loop as well, and it records an empty second row.
                if(i==length-1){
                    if(row==0) {
                        firstRowItemCount = length;
                        secondRowItemCount = 0;
                        row = 1;
                    }else {
                        secondRowItemCount = length-firstRowItemCount;
                    }
                    break;
                }
            }
        }
        totalHeight=historyBlockHeight;

    }

    /**
     * Handles the down key and always returns true.
     */
    @Override
    public boolean KeyBottom() {
        // The row is reset, so pressing down from the button behaves as if pressed from the box.
        currentRow = 0;
        View temp=focusGrid[currentRow][currentColumn];
        // While the auto-complete list is laid out and visible, down from the search bar moves
        // focus into that list and clears the bar's selection and cursor.
        if((searchEdit.isSelected()||searchButton.isSelected())&&autoCompleteList.getHeight()>0&&autoCompleteList.isShown()){
            searchEdit.setSelected(false);
            searchButton.setSelected(false);
            searchEdit.setCursorVisible(false);
            autoCompleteList.requestFocus();
            return true;
        }
        // In the recommendations, the history and title blocks are hidden when moveDown returns
        // true, unless isSmallList reports a small list.
        if(temp instanceof SearchResultView){
            if(((SearchResultView)temp).moveDown()&&!((SearchResultView) temp).isSmallList()){
                historyTitle.setVisibility(GONE);
                historyLayout.setVisibility(GONE);
                resultTitle.setVisibility(GONE);
            }


        }
        else if(temp instanceof RelativeLayout){
            // From the first row of a two-row history, the index jumps by firstRowItemCount and is
            // clamped to the last term: with rows of 3 and 2, index 2 becomes 5 and is clamped to
            // 4.
            if(selectedHistoryIndex<firstRowItemCount&&secondRowItemCount>0){
                for (int i=0; i<historyLayout.getChildCount(); i++) {
                    historyLayout.getChildAt(i).setSelected(false);
                }
                selectedHistoryIndex+=firstRowItemCount;
                if(selectedHistoryIndex>historyItems.size()-1){
                    selectedHistoryIndex=historyItems.size()-1;
                }
                historyItems.get(selectedHistoryIndex).setSelected(true);
            }else {
               // From the second row, or from a single row, selection moves to the recommendations
               // only if they have content; currentColumn goes from 1 to 2.
               if(recommendView.hasContent()) {
                   historyItems.get(selectedHistoryIndex).setSelected(false);
                   recommendView.setSelected(true);
                   recommendView.setIsTop(true);
                   currentColumn++;
                   if(!recommendView.isSmallList()) {
                       historyLayout.setVisibility(View.GONE);
                       historyTitle.setVisibility(View.GONE);
                       resultTitle.setVisibility(View.GONE);
                   }
               }
            }

        }
        else{
            // From the search bar, selection goes to the first history term if the block is shown,
            // otherwise to the recommendations; with neither, only the bar's selection is cleared.
            searchButton.setSelected(false);
            searchEdit.setSelected(false);
            searchEdit.setCursorVisible(false);
            if(historyLayout.isShown()){
                currentColumn = 1;
                selectedHistoryIndex=0;
                historyItems.get(selectedHistoryIndex).setSelected(true);
            }else if(recommendView.hasContent()){
                recommendView.setSelected(true);
                recommendView.setIsTop(true);
                currentColumn=2;
            }
        }
        return true;
    }

    /**
     * Returns false only at the edit box; every other position consumes the key.
     */
    @Override
    public boolean KeyLeft() {
        boolean isHandle = false;
        View temp=focusGrid[currentRow][currentColumn];
        if(temp instanceof  SearchResultView){
            ((SearchResultView)temp).moveLeft();
            isHandle=true;
        }
        else if (temp instanceof RelativeLayout){
            // In history the key is consumed even at index 0. The index moves along the flat list,
            // so left from the first term of row 1 goes to the last term of row 0.
            if (selectedHistoryIndex > 0) {
                for (int i = 0; i < historyLayout.getChildCount(); i++) {
                    historyLayout.getChildAt(i).setSelected(false);
                }
                selectedHistoryIndex--;
                historyLayout.getChildAt(selectedHistoryIndex).setSelected(true);
            }
            isHandle = true;
        }
        else {
            // From the button back to the edit box.
            if (currentRow!=0) {
                searchEdit.setSelected(false);
                searchButton.setSelected(false);
                currentRow--;
                focusGrid[currentRow][currentColumn].setSelected(true);
                isHandle = true;
            }
        }
        return isHandle;
    }

    /**
     * Returns false at the button, and at the box while the auto-complete list is showing.
     */
    @Override
    public boolean KeyRight() {
        boolean isHandle = false;
        View temp=focusGrid[currentRow][currentColumn];

        if(temp instanceof SearchResultView){
            ((SearchResultView)temp).moveRight();
            isHandle=true;
        }
        else  if (temp instanceof RelativeLayout){
            // Stops at the last child; from the end of row 0, right continues to the start of row
            // 1.
            if (selectedHistoryIndex < historyLayout.getChildCount()-1) {
                for (int i=0; i<historyLayout.getChildCount(); i++) {
                    historyLayout.getChildAt(i).setSelected(false);
                }
                selectedHistoryIndex++;
                historyLayout.getChildAt(selectedHistoryIndex).setSelected(true);
            }
            isHandle = true;
        }
        else {
            if (currentRow!=1) {
                // The box hands the selection to the button only when the auto-complete list is
                // hidden or has zero height.
                if (!autoCompleteList.isShown() ||autoCompleteList.getHeight()<=0) {
                    searchEdit.setSelected(false);
                    searchButton.setSelected(false);
                    searchEdit.setCursorVisible(false);
                    currentRow++;
                    focusGrid[currentRow][currentColumn].setSelected(true);
                    isHandle = true;
                }
            }
        }
        return isHandle;
    }

    /**
     * Handles the up key; it returns true in the recommendations, in history row 1 and nowhere
     * else.
     */
    @Override
    public boolean KeyTop() {
        boolean isHandle = false;
        currentRow = 0;
        View temp=focusGrid[currentRow][currentColumn];
        if(temp instanceof SearchResultView){
            // When moveUp returns false, the selection leaves the recommendations. The history and
            // titles are shown again if there are terms, then selection goes to the first term if
            // the block is shown, or else to the edit box with the cursor at the end, and the
            // scroll view returns to the top.
            if(!((SearchResultView)temp).moveUp()){
                recommendView.setSelected(false);
                recommendView.setIsTop(false);
                if(historyLayout.getChildCount()>0){
                    historyLayout.setVisibility(View.VISIBLE);
                    historyTitle.setVisibility(View.VISIBLE);
                    resultTitle.setVisibility(View.VISIBLE);
                }
                if(historyLayout.isShown()){
                    recommendView.setSelected(false);
                    selectedHistoryIndex = 0;
                    historyLayout.getChildAt(selectedHistoryIndex).setSelected(true);
                    currentColumn=1;

                }else {
                    searchButton.setSelected(false);
                    searchEdit.setSelected(true);

                    searchEdit.setCursorVisible(true);
                    searchEdit.setSelection(searchEdit.getEditableText().length());

                    currentColumn=0;

                }
                recommendScroll.smoothScrollTo(0,0);
            } else if(((SearchResultView) temp).getCurrentRow()==0){
                if(historyLayout.getChildCount()>0){
                    historyLayout.setVisibility(View.VISIBLE);
                    historyTitle.setVisibility(View.VISIBLE);
                    resultTitle.setVisibility(View.VISIBLE);
                }
            }
            isHandle=true;
        }
        else  if(temp instanceof RelativeLayout){
            // From row 1 the index goes back by firstRowItemCount, e.g. index 4 with a 3-term
            // first row goes to 1. From row 0 the selection returns to the edit box, and this
            // branch returns false.
            if(selectedHistoryIndex>=firstRowItemCount){
                for (int i=0; i<historyLayout.getChildCount(); i++) {
                    historyLayout.getChildAt(i).setSelected(false);
                }
                selectedHistoryIndex-=firstRowItemCount;
                historyLayout.getChildAt(selectedHistoryIndex).setSelected(true);
                isHandle = true;
            } else {
                for (int i=0; i<historyLayout.getChildCount(); i++) {
                    historyLayout.getChildAt(i).setSelected(false);
                }

                searchButton.setSelected(false);
                searchEdit.setSelected(true);

                searchEdit.requestFocus();
                searchEdit.setCursorVisible(true);
                searchEdit.setSelection(searchEdit.getEditableText().length());

                currentColumn=0;
            }
        }

        return isHandle;
    }

    /**
     * For the history column, returns the selected term view rather than its container.
     */
    @Override
    public View getCurrentView() {
        View temp = focusGrid[currentRow][currentColumn];
        if(temp instanceof RelativeLayout){
            temp=historyLayout.getChildAt(selectedHistoryIndex);
        }
        return temp;
    }

    /**
     * Each history term takes the listener when setHistory creates it, so only terms built by
     * later setHistory calls receive a listener set here.
     */
    public void setHistoryItemClickListener(View.OnClickListener listener) {
        this.historyClickListener = listener;
    }

    /**
     * One history term: white text on a rounded fill, sized from the 1920 design. Selecting it
     * swaps in a more rounded copy with a white stroke.
     */
    private class HistoryItemView extends TextView {
        private GradientDrawable normalBackground, selectedBackground;

        public HistoryItemView(Context context) {
            super(context);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ResizableViewGroup.screenWidth * 30 / 1920);
            setTextColor(Color.WHITE);

            normalBackground = new GradientDrawable();
            normalBackground.setColor(getResources().getColor(R.color.search_history_text_bg));
            normalBackground.setCornerRadius(8);
            setBackgroundDrawable(normalBackground);

            selectedBackground = new GradientDrawable();
            selectedBackground.setColor(getResources().getColor(R.color.search_history_text_bg));
            selectedBackground.setCornerRadius(15);
            selectedBackground.setStroke((int) getResources().getDimension(R.dimen.launcher_top_item_stroke), getResources().getColor(R.color.white));
            setPadding(ResizableViewGroup.screenWidth * 35 / 1920, 0, ResizableViewGroup.screenWidth * 35 / 1920, 0);
            setGravity(Gravity.CENTER);
        }

        /**
         * Swaps the background on every call, so the navigation code above changes the look just
         * by calling setSelected.
         */
        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            if (selected) {
                setBackgroundDrawable(selectedBackground);
            } else {
                setBackgroundDrawable(normalBackground);
            }

        }
    }
}
