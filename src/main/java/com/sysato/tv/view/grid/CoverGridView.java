/*
 * Pages a list of items through a grid of ten cover cells, with five columns and two rows, built
 * by GridContainer from SearchResultItemView instances. bindPage first resets every cell to
 * visible and works out the page count. It then binds the list slice for the requested page, and
 * on the last page it hides the cells past the end of the list. bindItem copies the image, title
 * and following flag onto a cell and stores the item as the cell's tag beside the shared click
 * handler.
 */
package com.sysato.tv.view.grid;

import android.content.Context;
import android.view.View;

import com.sysato.service.types.BasicItem;
import com.sysato.tv.view.item.SearchResultItemView;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;

import java.util.List;

public class CoverGridView extends GridContainer {

    public CoverGridView(Context context) {
        super(context);
    }

    @Override
    protected View createItemView(Context context) {
        return new SearchResultItemView(context);
    }

    @Override
    protected int getRowNum() {
        return 2;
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
    public void refreshRows() {

    }

    @Override
    protected int getItemLinePadding() {
        // The gap between lines is one thirty-second of the container height, so a height of 640
        // gives 20.
        return height / 32;
    }

    /**
     * position is a zero-based page index. With 23 items there are 3 pages, and position 2 binds
     * list indexes 20 to 22 while hiding the other seven cells. A position past the last page
     * returns after the visibility reset and leaves the old bindings in place, and an empty list
     * gives 0 pages, so every position returns early.
     */
    public void bindPage(List<BasicItem> list, int position) {
        hideStateViews();
        for (int i = 0 ; i < 5 ; i++) {
            for (int j = 0 ; j < 2 ; j++) {
                itemViews[i][j].setVisibility(View.VISIBLE);
            }
        }
        // This is a ceiling division, so 20 items give 2 pages and 21 items give 3.
        int totalPage = list.size() / 10 + (list.size() % 10 == 0 ? 0 : 1);
        if (position + 1 > totalPage) {
            return;
        }
        if (position + 1 == totalPage) {
            int num = list.size() % 10;
            // A remainder of 0 means the last page is full, so with 20 items page 1 binds all ten
            // cells.
            if (num == 0) {
                num = 10;
            }
            for (int i = 0 ; i < 5 ; i++) {
                for (int j = 0 ; j < 2 ; j++) {
                    // The first index is the column and the second is the row. idx fills the top
                    // row left to right (0 to 4), then the bottom row (5 to 9).
                    int idx = j * 5 + i;
                    if (idx < num) {
                        bindItem((SearchResultItemView) itemViews[i][j], list.get(idx + position * 10));
                    } else {
                        itemViews[i][j].setVisibility(View.GONE);
                    }
                }
            }
        } else {
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 2; j++) {
                    int idx = j * 5 + i;
                    bindItem((SearchResultItemView) itemViews[i][j], list.get(idx + position * 10));
                }
            }
        }
    }

    private void bindItem(SearchResultItemView itemView, BasicItem item) {
        ImageLoader.loadImage(item.image, itemView.imageView, R.drawable.default_cover);
        itemView.titleText.setText(item.title);
        itemView.setFollowing(item.isFollowing);
        itemView.setTag(item);
        itemView.setOnClickListener(itemClickHandler);
    }
}
