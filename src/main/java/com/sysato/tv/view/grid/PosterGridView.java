/*
 * Shows live rooms or portrait entries as pages of eight in a four-by-two grid of
 * LiveTopicItemView cells. fillRoomPage and fillPortraitPage share the same paging and both store
 * the list size in itemCount. getTotalRow reads itemCount and reports a single row when itemCount
 * % 8 is 1 to 4. Portrait cells that need a purchase send an asynchronous check to the server and
 * show an unlock icon when it reports success.
 */
package com.sysato.tv.view.grid;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.sysato.tv.link.IgnoredActionF;
import com.sysato.tv.link.LinkParser;
import com.sysato.tv.models.api.ApiPortraitCheckResult;
import com.sysato.tv.models.api.ApiPortraitResult;
import com.sysato.tv.models.api.zhanqi.ApiLiveRoomsListResult;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.view.item.LiveTopicItemView;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

import java.util.ArrayList;

public class PosterGridView extends GridContainer {
    private static final String TAG = PosterGridView.class.getCanonicalName();
    /**
     * Size of the list given to the most recent fill call, or 0 for null.
     */
    private int itemCount = 0;

    public PosterGridView(Context context) {
        super(context);
    }

    @Override
    protected void initContentRect(Rect contentRect) {
        // Both insets scale with the view height: horizontal by 280/1867, vertical by 84/830.
        contentRect.left = height * 280 / 1867;
        contentRect.right = contentRect.left;
        contentRect.top = height * 84 / 830;
        contentRect.bottom = contentRect.top;
    }


    public void bindPortrait(final LiveTopicItemView v, final ApiPortraitResult.Portrait item, int index) {
        ImageLoader.loadImage(item.imageUrl, v.liveImage,
                R.drawable.default_item_image);
        v.titleText.setText(item.title);
        // The tag holds the link, not the entry, and the index records the entry's position in the
        // whole list.
        v.setTag(item.link);
        v.setIndex(index);
        v.stateImage.setVisibility(View.INVISIBLE);

        // The parsed link supplies the two ids for the purchase check; without a parsed action the
        // check is skipped.
        final IgnoredActionF action = (IgnoredActionF) LinkParser.parseString(item.link);

        // Free entries get the free icon at once. Paid ones show the unlock icon only after a
        // logged-in check returns status "success"; when logged out, or on any other reply, no
        // icon appears.
        if (!item.requiresPurchase) {
            v.showFreeIcon();
        } else {
            if (AppPrefs.isLoggedIn(context) && action != null) {
                // The reply arrives later, and the callback captures v to change it directly.
                TvApi.portraitCheck(new ResponseCallback() {

                    @Override
                    public void onResponse(ApiResponse response) {

                        if (response != null && response.data != null) {
                            if (((ApiPortraitCheckResult) response.data).status.equals("success")) {
                                v.showUnlockIcon();
                            }
                        }
                    }
                }, action.primaryId, action.secondaryId);
            }
        }

        v.setOnClickListener(itemClickHandler);
    }

    public void bindRoom(LiveTopicItemView v, ApiLiveRoomsListResult.RoomInfo item) {
        ImageLoader.loadImage(item.imageUrl, v.liveImage, R.drawable.default_item_image);
        v.titleText.setText(item.title);
        // The tag is the room's link, not the room object.
        v.setTag(item.link);
        // rooms with status 0 or 1 are not clickable
        if (item.status != 1 && item.status != 0) {
            v.setOnClickListener(itemClickHandler);
            v.showLiveIcon();
        } else {
            // Cells are reused across pages, so clearing the listener stops a cell that once
            // showed a clickable room from keeping its handler.
            v.setOnClickListener(null);
        }
    }

    public void fillRoomPage(ArrayList<ApiLiveRoomsListResult.RoomInfo> data, int pageIndex) {
        hideStateViews();

        // itemCount is updated before paging, so getTotalRow sees the new size.
        itemCount = data == null ? 0 : data.size();
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 2; x++) {
                itemViews[y][x].setVisibility(View.VISIBLE);
            }
        }
        // Eight per page, rounded up: 13 rooms give 2 pages, the last holding 13 % 8 = 5.
        int totalPageCount = itemCount / 8;
        if (itemCount % 8 != 0) {
            totalPageCount++;
        }

        if (pageIndex + 1 <= totalPageCount) {
            if (pageIndex + 1 == totalPageCount) {
                int itemNumber = itemCount % 8;
                if (itemNumber == 0) {
                    itemNumber = 8;
                }
                for (int y = 0; y < 4; y++) {
                    for (int x = 0; x < 2; x++) {
                        // index = y + x * 4: the first column shows page entries 0-3 and the
                        // second 4-7.
                        int index = y + x * 4;
                        if (data != null && index < itemNumber) {
                            bindRoom((LiveTopicItemView) itemViews[y][x], data.get(index + pageIndex * 8));
                        } else {
                            itemViews[y][x].setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                for (int y = 0; y < 4; y++) {
                    for (int x = 0; x < 2; x++) {
                        int index = y + x * 4;
                        if (data != null) {
                            bindRoom((LiveTopicItemView) itemViews[y][x], data.get(index + pageIndex * 8));
                        } else {
                            itemViews[y][x].setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    public void fillPortraitPage(ArrayList<ApiPortraitResult.Portrait> data, int pageIndex, boolean secondPageFail) {
        // With secondPageFail set, the state views are left as they are.
        if (!secondPageFail) {
            hideStateViews();
        }
        itemCount = data == null ? 0 : data.size();

        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 2; x++) {
                itemViews[y][x].setVisibility(View.VISIBLE);
            }
        }
        int totalPageCount = itemCount / 8;
        if (itemCount % 8 != 0) {
            totalPageCount++;
        }

        if (pageIndex + 1 <= totalPageCount) {
            if (pageIndex + 1 == totalPageCount) {
                int itemNumber = itemCount % 8;
                if (itemNumber == 0) {
                    itemNumber = 8;
                }
                for (int y = 0; y < 4; y++) {
                    for (int x = 0; x < 2; x++) {
                        int index = y + x * 4;
                        if (data != null && index < itemNumber) {
                            // The absolute list position, not the cell index, is passed as the
                            // tile index; for example, page 1, cell 2 gets 2 + 8 = 10.
                            bindPortrait((LiveTopicItemView) itemViews[y][x], data.get(index + pageIndex * 8), index + pageIndex * 8);
                        } else {
                            itemViews[y][x].setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                for (int y = 0; y < 4; y++) {
                    for (int x = 0; x < 2; x++) {
                        int index = y + x * 4;
                        if (data != null) {
                            bindPortrait((LiveTopicItemView) itemViews[y][x], data.get(index + pageIndex * 8), index + pageIndex * 8);
                        } else {
                            itemViews[y][x].setVisibility(View.GONE);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void refreshRows() {
    }

    @Override
    protected View createItemView(Context context) {
        return new LiveTopicItemView(context);
    }

    @Override
    protected int getTotalRow() {
        // Example: 12 items give 12 % 8 = 4, so one row; 0 items or an exact multiple of 8 give
        // two rows.
        Log.e("jdoe", "getTotalRow:num: " + itemCount);
        if (itemCount % 8 <= 4 && itemCount % 8 != 0) { // up to four items fit in one row
            return 1;
        }
        return 2;
    }

    @Override
    protected int getColumnNum() {
        return 4;
    }

    @Override
    protected int getRowNum() {
        return 2;
    }

    @Override
    protected int getItemLinePadding() {
        return -screenWidth * 10 / 1867;
    }
}
