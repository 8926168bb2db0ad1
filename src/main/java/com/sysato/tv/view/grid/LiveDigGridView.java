/*
 * Shows live entries as pages of twelve in a six-by-two grid of CompactLiveItemView cells provided
 * through GridContainer. fillPage works out how many pages the list spans, binds the slice for the
 * requested page and hides cells with nothing to show. The remaining overrides give GridContainer
 * the cell type and grid shape.
 */
package com.sysato.tv.view.grid;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.sysato.tv.models.api.zhanqi.ApiLiveDigResult;
import com.sysato.tv.view.item.CompactLiveItemView;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;

import java.util.ArrayList;

public class LiveDigGridView extends GridContainer {

    public LiveDigGridView(Context context) {
        super(context);
    }

    /**
     * Loads the image with a default placeholder, shows the name, and stores the entry as the tag
     * read by the shared click handler.
     */
    private void bindLiveDigItem(CompactLiveItemView v, ApiLiveDigResult.LiveDigItem item) {
        ImageLoader.loadImage(item.imageUrl, v.liveImage, R.drawable.default_item_image);
        v.titleText.setText(item.name);
        v.setTag(item);
        v.setOnClickListener(itemClickHandler);
    }

    @Override
    protected void initContentRect(Rect contentRect) {
        // Horizontal insets are 100/960 of screen width on each side (200 pixels at 1920);
        // vertical insets are 45/1920 (45 at 1920).
        contentRect.left = screenWidth * 100 / 960;
        contentRect.right = contentRect.left;
        contentRect.top = screenWidth * 45 / 1920;
        contentRect.bottom = contentRect.top;
    }

    public void fillPage(ArrayList<ApiLiveDigResult.LiveDigItem> data, int pageIndex) {
        hideStateViews();

        int size = data == null ? 0 : data.size();

        // Every cell is made visible first, so cells hidden for an earlier shorter page come back.
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 2; x++) {
                itemViews[y][x].setVisibility(View.VISIBLE);
            }
        }

        // Page count rounds up: 25 entries give 25 / 12 = 2 full pages plus a remainder, so 3.
        int totalPageCount = size / 12;
        if (size % 12 != 0) {
            totalPageCount++;
        }

        // A pageIndex past the last page leaves every cell visible with its previous content.
        if (pageIndex + 1 <= totalPageCount) {
            if (pageIndex + 1 == totalPageCount) {
                // The last page holds size % 12 entries, or a full 12 when the size divides
                // exactly; 25 entries leave 1 on page 2.
                int itemNumber = size % 12;
                if (itemNumber == 0) {
                    itemNumber = 12;
                }

                for (int y = 0; y < 6; y++) {
                    for (int x = 0; x < 2; x++) {
                        // Cells fill column by column: index = y + x * 6, so the first column
                        // shows page entries 0-5 and the second 6-11.
                        int index = y + x * 6;
                        if (data != null && index < itemNumber) {
                            bindLiveDigItem((CompactLiveItemView) itemViews[y][x], data.get(index + pageIndex * 12));
                        } else {
                            itemViews[y][x].setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                for (int y = 0; y < 6; y++) {
                    for (int x = 0; x < 2; x++) {
                        int index = y + x * 6;
                        if (data != null) {
                            bindLiveDigItem((CompactLiveItemView) itemViews[y][x], data.get(index + pageIndex * 12));
                        } else {
                            itemViews[y][x].setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected View createItemView(Context context) {
        return new CompactLiveItemView(context);
    }

    @Override
    protected int getTotalRow() {
        return 2;
    }

    @Override
    protected int getColumnNum() {
        return 6;
    }

    @Override
    protected int getRowNum() {
        return 2;
    }

    @Override
    protected int getItemLinePadding() {
        return -screenWidth * 10 / 960;
    }

    @Override
    public void refreshRows() {

    }
}
