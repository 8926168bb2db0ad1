/*
 * Shows people as pages of ten in a five-by-two grid of StarItemView2 cells. fillPage counts the
 * pages, binds the requested page's entries column by column and hides unused cells. The other
 * overrides give GridContainer the cell type and grid shape.
 */
package com.sysato.tv.view.grid;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.sysato.tv.models.api.ApiTvPeopleResult;
import com.sysato.tv.view.item.StarItemView2;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;

public class PeopleGridView extends GridContainer {

    public PeopleGridView(Context context) {
        super(context);
    }

    /**
     * Loads the image with a placeholder and shows the name; the entry becomes the tag read by the
     * click handler.
     */
    private void bindPeopleItem(StarItemView2 v, ApiTvPeopleResult.PeopleItem item) {
        ImageLoader.loadImage(item.imageUrl, v.image, R.drawable.default_item_image);
        v.title.setText(item.name);
        v.setTag(item);
        v.setOnClickListener(itemClickHandler);
    }

    @Override
    protected void initContentRect(Rect contentRect) {
        // Only the left and right insets are set, each 24/838 of the view height.
        contentRect.left = height * 24 / 838;
        contentRect.right = contentRect.left;
    }

    public void fillPage(ApiTvPeopleResult.PeopleItem[] data, int pageIndex) {
        hideStateViews();

        int size = data == null ? 0 : data.length;
        // Every cell is made visible first, so cells hidden for an earlier short page return.
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 2; x++) {
                itemViews[y][x].setVisibility(View.VISIBLE);
            }
        }

        // Ten per page, rounded up: 23 entries give 3 pages, the last holding 23 % 10 = 3.
        int totalPageCount = size / 10;
        if (size % 10 != 0) {
            totalPageCount++;
        }

        // When pageIndex is past the last page, cells keep their previous bindings.
        if (pageIndex + 1 <= totalPageCount) {
            if (pageIndex + 1 == totalPageCount) {
                int itemNumber = size % 10;
                if (itemNumber == 0) {
                    itemNumber = 10;
                }
                for (int y = 0; y < 5; y++) {
                    for (int x = 0; x < 2; x++) {
                        // index = y + x * 5 fills the first column with page entries 0-4 and the
                        // second with 5-9.
                        int index = y + x * 5;
                        if (data != null && index < itemNumber) {
                            bindPeopleItem((StarItemView2) itemViews[y][x], data[index + pageIndex * 10]);
                        } else {
                            itemViews[y][x].setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                for (int y = 0; y < 5; y++) {
                    for (int x = 0; x < 2; x++) {
                        int index = y + x * 5;
                        if (data != null) {
                            bindPeopleItem((StarItemView2) itemViews[y][x], data[index + pageIndex * 10]);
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
        return new StarItemView2(context);
    }

    @Override
    protected int getTotalRow() {
        return 2;
    }

    @Override
    protected int getColumnNum() {
        return 5;
    }

    @Override
    protected int getRowNum() {
        return 2;
    }

    @Override
    public void refreshRows() {

    }
}
