/*
 * A launcher tile with two stacked buttons: a last-played record showing the newest history
 * entry's title and position, and a check-all-history button. focusIndex (0 for the record, 1 for
 * check all) tracks which one is highlighted; KeyTop and KeyBottom move between them, setSelected
 * mirrors it onto the children and getCurrentView returns the matching view. initViews builds both
 * children, loads the latest record and registers with the hosting LauncherActivity so that
 * onResumed reloads it. Clicking the record broadcasts a play intent with its ids; clicking check
 * all starts HomeActivity.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.db.VideoDb.HistoryRecord;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.tv.activity.HomeActivity;
import com.sysato.tv.homepage.LauncherActivity;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tvboy.R;

import java.util.ArrayList;

public class LauncherRecordItemView extends ResizableViewGroup implements
        LauncherActivity.ResumeListener {
    public LinearLayout recordView;
    private Rect recordRect, checkAllRect;

    private int contentWidth, contentHeight, recordWidth, recordHeight,
            checkAllWidth, checkAllHeight;
    private int index;
    /*
     * 0:record 1:check all
     */
    private int focusIndex = 0;
    private HistoryRecord lastHistory;

    private Context context;

    private TextView lastTitleView;

    private TextView lastPosView;

    public boolean attached;

    private int padding;

    public TextView checkAllView;

    boolean focused = false;

    /**
     * The background is set only to read its padding and is then cleared, so the tile draws none
     * of its own but keeps the same insets as the other tiles.
     */
    public LauncherRecordItemView(Context context) {
        super(context);
        this.context = context;
        setBackgroundResource(R.drawable.launcher_item_select_bg);
        Rect padRect = new Rect();
        getBackground().getPadding(padRect);
        padding = padRect.left;

        setBackgroundDrawable(null);
    }

    @Override
    public void updateContent() {
        contentWidth = width - padding * 2;
        contentHeight = height - padding * 2;

        recordWidth = contentWidth;
        // The content height is split 154:85 out of 242; contentHeight 300 gives 300 * 154 / 242 =
        // 190 and 300 * 85 / 242 = 105 after integer division.
        recordHeight = contentHeight * 154 / 242;

        checkAllWidth = contentWidth;
        checkAllHeight = contentHeight * 85 / 242;
    }

    @Override
    public void initViews(Context context) {
        attached = true;
        recordView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.launcher_record_item_layout, null);
        
        // A click first moves the highlight to the record, then broadcasts only when a history
        // record exists.
        recordView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(!recordView.isSelected()){
            		focusIndex = 0;
                    recordView.setSelected(true);
                    checkAllView.setSelected(false);
            	}
                
                if (null != lastHistory) {
                	Intent intent = new Intent();
                	intent.setAction("launcher_paly_video");
                	// Carries the video and episode ids of the last history record to the
                	// broadcast receiver.
                	intent.putExtra("video_id", lastHistory.videoId);
                	intent.putExtra("episode_id", lastHistory.episodeId);
                	getContext().sendBroadcast(intent);
                }
            }
        });

        // Horizontal padding is 30 px at a 1920 screen width and scales with it, like the text
        // sizes below.
        recordView.setPadding(screenWidth * 30 / 1920,
                0, screenWidth * 30 / 1920, 0);

        lastTitleView = (TextView) recordView
                .findViewById(R.id.last_record_title);
        lastTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                screenWidth * 37 / 1920);
        lastTitleView.setText(getResources().getString(R.string.no_history));

        recordView.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.launcher_record_item_bg));

        lastPosView = (TextView) recordView.findViewById(R.id.last_record_pos);
        lastPosView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                screenWidth * 35 / 1920);

        addView(recordView);

        checkAllView = new TextView(getContext());
        checkAllView.setGravity(Gravity.CENTER);
        checkAllView.setIncludeFontPadding(false);

        checkAllView.getPaint().setFakeBoldText(true);
        checkAllView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                screenWidth * 33 / 1920);
        checkAllView.setText(getResources().getString(R.string.check_all_history));
        checkAllView.setBackgroundDrawable(getResources().getDrawable(R.drawable.launcher_record_item_bg));
        
        addView(checkAllView);

        checkAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// As with the record, a click first moves the highlight here before opening
            	// HomeActivity.
            	if(!checkAllView.isSelected()){
            		focusIndex = 1;

            		recordView.setSelected(false);
            		checkAllView.setSelected(true);
            	}
                
                Intent intent = new Intent();
                intent.setClass(getContext(), HomeActivity.class);
                getContext().startActivity(intent);
            }
        });
        
        // Runs after both text views are found because it writes to them; the cast requires the
        // host context to be a LauncherActivity.
        refreshLastHistory();
        ((LauncherActivity) getContext()).setResumeListener(this);
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        recordRect.left = padding;
        recordRect.right = recordRect.left + recordWidth;
        recordRect.top = padding;
        recordRect.bottom = recordRect.top + recordHeight;

        checkAllRect.left = padding;
        checkAllRect.right = checkAllRect.left + checkAllWidth;
        // A gap of 3 px at a 1920 screen width separates the buttons; screenWidth 1280 gives 3 *
        // 1280 / 1920 = 2.
        checkAllRect.top = recordRect.bottom + 3 * screenWidth / 1920;
        checkAllRect.bottom = checkAllRect.top + checkAllHeight;
    }

    @Override
    public void initData() {
        recordRect = new Rect();
        checkAllRect = new Rect();
    }

    @Override
    public void bindData(Context context) {
     
    }

    @Override
    public void initChildViews() {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

  
    /**
     * Returns true only when it moves the highlight from check all up to the record.
     */
    @Override
    public boolean KeyTop() {
        boolean result = false;

        if (focusIndex == 1) {
            focusIndex = 0;
            result = true;

            checkAllView.setSelected(false);
            recordView.setSelected(true);
        }
        return result;
    }

    /**
     * Returns true only when it moves the highlight from the record down to check all.
     */
    @Override
    public boolean KeyBottom() {
        boolean result = false;

        if (focusIndex == 0) {
            focusIndex = 1;
            result = true;

            checkAllView.setSelected(true);
            recordView.setSelected(false);
        }
        return result;
    }

    public void refreshLastHistory() {
        // Fetches at most one record, the most recent play.
        ArrayList<HistoryRecord> historyRecordsList = VideoDao.getRecentPlayRecords(1);
        if (historyRecordsList != null && historyRecordsList.size() > 0) {
            lastHistory = historyRecordsList.get(0);
            lastTitleView.setText(lastHistory.showTitle);
            // Positions below 1000 are raised to 1000 on the record object itself before
            // formatting, so a stored 0 shows as 1000.
            if (lastHistory.lastPosition < 1000) {
            	lastHistory.lastPosition = 1000;
            }
            lastPosView.setText(getResources().getString(R.string.play_history_pos)
            		+ " : " + AppUtils.formatDuration(lastHistory.lastPosition));
           
            // Relayout happens only when a record was found; the empty case just resets the texts.
            refreshLayout();
        } else {
            // Clearing lastHistory makes a record click broadcast nothing.
            lastHistory = null;
            lastPosView.setText("");
            lastTitleView.setText(getResources().getString(R.string.no_history));
        }
    }

    @Override
    public View getCurrentView() {
        if (focusIndex == 0) {
            return recordView;
        } else if (focusIndex == 1) {
            return checkAllView;
        }
        // Falls back to the superclass view only if focusIndex is neither 0 nor 1.
        return super.getCurrentView();
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void onResumed() {
        refreshLastHistory();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        layoutView(recordView, recordRect);
        layoutView(checkAllView, checkAllRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        needsLayout = false;
        measureExactly(recordView, contentWidth, recordHeight);
        measureExactly(checkAllView, contentWidth, checkAllHeight);
        setMeasuredDimension(width, height);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * super.setSelected is not called; only the children change. Unselecting resets focusIndex to
     * 0, so the next selection starts on the record.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            if (focusIndex == 0) {
                recordView.setSelected(true);
                checkAllView.setSelected(false);
            } else {
                recordView.setSelected(false);
                checkAllView.setSelected(true);
            }
        } else {
            recordView.setSelected(false);
            checkAllView.setSelected(false);
            focusIndex = 0;
        }
    }

}
