/*
 * Shows one captioned row of poster cards for history, favorites or downloads, chosen by
 * selectedType, with a horizontal RecyclerView under the caption. setData supplies the type, the
 * records and a click listener. The adapter puts a fixed "all" card at position 0 that starts
 * HomeActivity for that type, followed by at most five records. index and selected track which
 * card carries the highlight: selectPrevious, selectNext, setIndex and setSelected change them,
 * and onBindViewHolder re-applies them to recycled cards.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.db.VideoDb.DownloadInfo;
import com.sysato.db.VideoDb.FavoriteVideo;
import com.sysato.db.VideoDb.HistoryRecord;
import com.sysato.download.manager.VideoDownloadManager;
import com.sysato.tv.activity.HomeActivity;
import com.sysato.tv.view.manager.TvLinearLayoutManager;
import com.sysato.tvboy.R;

import java.util.List;

public class VideoRowView extends LinearLayout {
    private ItemAdapter adapter;
    private Context context;
    private boolean selected;
    /**
     * index is the adapter position of the highlighted card, 0 being the "all" card; selectedType
     * is 0 for history, 1 for favorites, 2 for downloads.
     */
    private int index = 0, selectedType, paddingLeft, screenWidth;
    private View.OnClickListener clickListener;
    private List items;
    private TextView titleView;
    private RecyclerView recyclerView;
    private TvLinearLayoutManager layoutManager;

    public VideoRowView(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        this.context = context;

        titleView = new TextView(context);
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.launcher_item_select_bg);
        Rect rect = new Rect();
        // The selection background is set only to read its padding and is then replaced by
        // transparent. The caption is indented by that left inset.
        getBackground().getPadding(rect);
        paddingLeft = rect.left;
        setBackgroundColor(Color.TRANSPARENT);

        // Sizes are scaled from a 1920-pixel-wide reference; on such a screen the caption text is
        // 33 px.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 33 / 1920);
        titleView.setIncludeFontPadding(false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(paddingLeft, 0, 0, 0);
        addView(titleView, lp);

        recyclerView = new RecyclerView(context);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The negative top margin, 15 px at 1920 width, pulls the list up toward the caption.
        lp.setMargins(0, -screenWidth * 15 / 1920, 0, 0);
        recyclerView.setLayoutParams(lp);

        layoutManager = new TvLinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // gap between six posters spread across the screen width
        int spacing = (screenWidth - screenWidth * 290 / 1920 - screenWidth * 250 * 6 / 1920) / 5 - paddingLeft * 2;
        // At width 1920 the spacing is (1920 - 290 - 1500) / 5 - 2 * paddingLeft, that is 26 minus
        // twice the inset. The decoration adds it to the left of every card except the first.
        recyclerView.addItemDecoration(new ItemSpacingDecoration(spacing));

        adapter = new ItemAdapter();
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        addView(recyclerView);
    }

    public void selectPrevious() {
        if (index > 0) {
            // The child at position index among the laid-out children is treated as the card for
            // adapter position index.
            recyclerView.getChildAt(index).setSelected(false);
            index--;
            recyclerView.getChildAt(index).setSelected(true);
        }
    }

    public void setData(int selectedType, List items, View.OnClickListener clickListener) {
        this.selectedType = selectedType;
        // Type 0 gets no top padding, and types 1 and 2 get 30 px above the caption (at 1920
        // width). Every type gets 30 px below it.
        titleView.setPadding(0, this.selectedType == 0 ? 0 : screenWidth * 30 / 1920, 0, screenWidth * 30 / 1920);
        switch (this.selectedType) {
            case 0:
                titleView.setText(getResources().getString(R.string.history));
                break;
            case 1:
                titleView.setText(getResources().getString(R.string.favorite));
                break;
            case 2:
                titleView.setText(getResources().getString(R.string.download));
                break;
        }
        this.items = items;
        this.clickListener = clickListener;
        // A null list resets the highlight to the "all" card. Otherwise index is capped at
        // items.size(), which with the "all" card in front is the last record's position; for
        // example, 4 records cap index 7 to 4.
        if (this.items == null) {
            index = 0;
        } else if (index > this.items.size()) {
            index = this.items.size();
        }
        adapter.notifyDataSetChanged();
    }

    public void selectNext() {
        // Moves only while a card exists to the right; with no records the row holds just the
        // "all" card and nothing moves.
        if (items != null && items.size() > 0 && index < adapter.getItemCount() - 1) {
            recyclerView.getChildAt(index).setSelected(false);
            index++;
            recyclerView.getChildAt(index).setSelected(true);
        }
    }

    public View getCurrentView() {
        // Returns null when the card at index is not currently laid out.
        return layoutManager.findViewByPosition(index);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
        // Clamps to the last card and never below 0: with 4 cards, setIndex(9) gives 3.
        if (this.index > adapter.getItemCount() - 1) {
            this.index = Math.max(adapter.getItemCount() - 1, 0);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Only the stored flag and the current card change; super.setSelected is not called, so
        // the row keeps its own selected state.
        this.selected = selected;
        View current = getCurrentView();
        if (current != null) {
            current.setSelected(selected);
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(new PosterItemView(context));
        }

        @Override
        public int getItemCount() {
            // One card for the "all" entry plus up to five records: null gives 1, 3 records give
            // 4, 10 records give 6.
            return items == null ? 1 : items.size() + 1 > 6 ? 6 : items.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            PosterItemView card = viewHolder.card;
            // Recycled cards may still carry the highlight from another position. A card is
            // selected only at index while the row is selected; otherwise its highlight is cleared
            // and any running animation is removed.
            if (index == position && !card.isSelected() && selected) {
                card.setSelected(true);
            } else {
                if (card.isSelected() && (!selected || index != position)) {
                    card.setSelected(false);
                }
                card.clearAnimation();
            }

            switch (selectedType) {
                case 0:
                    if (position == 0) {
                        card.setBg(getResources().getDrawable(R.drawable.all_hisotry_img));
                        card.setTitle(getResources().getString(R.string.all_history));
                    } else {
                        // Records are shifted by one because position 0 is the "all" card. The
                        // record is stored as the tag, so the shared click listener receives it
                        // through the clicked view.
                        HistoryRecord record = (HistoryRecord) items.get(position - 1);
                        card.setTag(record);
                        card.setBgUrl(record.imageUrl);
                        card.setTitle(record.showTitle);
                        card.setOnClickListener(clickListener);
                    }
                    break;
                case 1:
                    if (position == 0) {
                        card.setBg(getResources().getDrawable(R.drawable.all_favourite_img));
                        card.setTitle(getResources().getString(R.string.all_favorite));
                    } else {
                        FavoriteVideo favorite = (FavoriteVideo) items.get(position - 1);
                        card.setTag(favorite);
                        card.setBgUrl(favorite.imageUrl);
                        card.setTitle(favorite.showTitle);
                        card.setOnClickListener(clickListener);
                    }
                    break;
                case 2:
                    if (position == 0) {
                        card.setBg(getResources().getDrawable(R.drawable.all_download_img));
                        card.setTitle(getResources().getString(R.string.all_download));
                    } else {
                        DownloadInfo download = (DownloadInfo) items.get(position - 1);
                        card.setTag(download);
                        card.setBgUrl(download.imageUrl);
                        // Download cards show two lines: the title and the current download status
                        // text.
                        card.setTitle(new String[]{download.showTitle, VideoDownloadManager.getStatusText(context, download)});
                        card.setOnClickListener(clickListener);
                    }
                    break;
            }

            if (position == 0) {
                // The "all" card replaces any listener left from a recycled record card with one
                // that opens HomeActivity, passing selectedType as activity_current_type.
                card.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(context, HomeActivity.class);
                        intent.putExtra("activity_current_type", selectedType);
                        context.startActivity(intent);
                    }
                });
            }

            // Re-applies the highlight after the card's content has been set.
            if (selected && index == position && !card.isSelected()) {
                card.setSelected(true);
            }
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private PosterItemView card;

        public ItemViewHolder(PosterItemView card) {
            super(card);
            this.card = card;
        }
    }

    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The first card gets no left offset, so the row starts flush with the list edge.
            if (parent.getChildAdapterPosition(view) > 0) {
                outRect.left = spacing;
            }
        }
    }
}
