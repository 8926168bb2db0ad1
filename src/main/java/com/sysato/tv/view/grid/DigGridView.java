/*
 * Pages an array of dig items through a grid of six topic cells, with three columns and two rows.
 * bindPage resets all cells to visible and takes the page count from the array length, with a null
 * array counting as zero items. It binds the slice for the requested page and hides the cells past
 * the end on the last page. bindItem loads the image and title onto a cell and stores the item as
 * its tag beside the shared click handler. initContentRect sets the grid margins in proportion to
 * the container height.
 */
package com.sysato.tv.view.grid;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.sysato.tv.models.api.ApiTvDigResult;
import com.sysato.tv.view.item.TopicItemView;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;

public class DigGridView extends GridContainer {

    public DigGridView(Context context) {
        super(context);
    }

    @Override
    protected View createItemView(Context context) {
        return new TopicItemView(context);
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
        return 3;
    }

    @Override
    public void refreshRows() {
    }

    @Override
    protected void initContentRect(Rect rect) {
        // The margins scale against a reference height of 838. A height of 838 gives 36 on the
        // left and right and 27 on the top and bottom, while a height of 419 gives 18 and 13,
        // since 27*419/838 truncates 13.5.
        rect.left = 36 * height /838;
        rect.right = rect.left;
        rect.top = 27 * height /838;
        rect.bottom = rect.top;
    }

    /**
     * position is a zero-based page index. A position at or past the page count returns after the
     * visibility reset and leaves the earlier bindings showing.
     */
    public void bindPage(ApiTvDigResult.DigItem[] items, int position) {
        hideStateViews();
        int count = 0;
        if (items != null) {
            count = items.length;
        }
        for (int i = 0 ; i < 3 ; i++) {
            for (int j = 0 ; j < 2 ; j++) {
                itemViews[i][j].setVisibility(View.VISIBLE);
            }
        }
        // This is a ceiling division of the count by 6. Seven items give 2 pages, so page 1 shows
        // a single item in the top-left cell and hides the other five cells.
        int totalPage = count / 6 + (count % 6 == 0 ? 0 : 1);
        if (position + 1 > totalPage) {
            return;
        }
        if (position + 1 == totalPage) {
            // 最后一页
            int num = count % 6;
            if (num == 0) {
                num = 6;
            }
            for (int i = 0 ; i < 3 ; i++) {
                for (int j = 0 ; j < 2 ; j++) {
                    // The top row takes indexes 0 to 2 and the bottom row 3 to 5, and the page
                    // offset adds position*6.
                    int idx = j * 3 + i;
                    if (items != null && idx < num) {
                        bindItem((TopicItemView) itemViews[i][j], items[idx + position * 6]);
                    } else {
                        itemViews[i][j].setVisibility(View.GONE);
                    }
                }
            }
        } else {
            for (int i = 0 ; i < 3 ; i++) {
                for (int j = 0 ; j < 2 ; j++) {
                    int idx = j * 3 + i;
                    if (items != null) {
                        bindItem((TopicItemView) itemViews[i][j], items[idx + position * 6]);
                    } else {
                        itemViews[i][j].setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    private void bindItem(TopicItemView itemView, ApiTvDigResult.DigItem item) {
        ImageLoader.loadImage(item.imageUrl, itemView.image, R.drawable.default_item_image);
        itemView.title.setText(item.title);
        itemView.setTag(item);
        itemView.setOnClickListener(itemClickHandler);
    }

}
