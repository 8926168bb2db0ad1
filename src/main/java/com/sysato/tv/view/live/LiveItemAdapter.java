/*
 * Lists the items of one category, beans[typePosition].items, as focusable rows. The row at
 * itemPosition shows a play icon, and charged items show a subscript icon. setData only stores the
 * array and the indices, so the caller must notify the adapter afterwards. A click moves the play
 * mark to the clicked row, sends that row's category, index and item fields to the listener, and
 * queues both the old and the new row to rebind.
 */
package com.sysato.tv.view.live;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.models.api.live.ApiLiveListResult;
import com.sysato.tvboy.R;

public class LiveItemAdapter extends RecyclerView.Adapter {
    private static final String TAG = LiveTypeAdapter.class.getSimpleName();

    /**
     * The full category array; typePosition indexes into it directly.
     */
    private ApiLiveListResult.DataBean[] beans;
    private int typePosition;
    /**
     * Adapter position of the playing row; -1 means none, so every play icon stays hidden.
     */
    private int itemPosition;
    private OnItemSelectListener listener;

    public LiveItemAdapter(OnItemSelectListener listener) {
        itemPosition = -1;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Zero when there is no data, the category index is negative or that category has no
        // items.
        return beans != null && beans.length > 0 && typePosition >= 0 && beans[typePosition].items != null ? beans[typePosition].items.length : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((ItemViewHolder) holder, position);
    }

    /**
     * 绑定Holder
     */
    public void bindItemHolder(ItemViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Stores without notifying; call a notify method afterwards so the rows rebind with the new
     * values.
     */
    public void setData(ApiLiveListResult.DataBean[] beans, int typePosition, int itemPosition) {
        this.beans = beans;
        this.typePosition = typePosition;
        this.itemPosition = itemPosition;
    }

    /**
     * 创建ViewHolder
     */
    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_live_layout, parent,false);
        return new ItemViewHolder(view);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView  titleView;
        ImageView subscriptIcon;
        ImageView playIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.live_title);
            subscriptIcon = (ImageView) itemView.findViewById(R.id.subscript);
            playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
            // INVISIBLE keeps the icon's layout space reserved on rows that are not playing.
            playIcon.setVisibility(View.INVISIBLE);
            titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            itemView.setOnClickListener(this);
            itemView.setFocusable(true);
            itemView.setBackgroundResource(R.drawable.live_item_bg);
        }

        void bind(int position) {
            if (beans == null || beans.length <=0) return;
            ApiLiveListResult.DataBean.ItemsBean bean = beans[typePosition].items[position];
            titleView.setText(bean.name);
            // Only isCharge == 1 shows the subscript; GONE takes the icon out of layout.
            if (bean.isCharge == 1) {
                subscriptIcon.setVisibility(View.VISIBLE);
            } else {
                subscriptIcon.setVisibility(View.GONE);
            }
            if (itemPosition == position) {
                playIcon.setVisibility(View.VISIBLE);
            } else {
                playIcon.setVisibility(View.INVISIBLE);
            }
            // The bound bean is kept on the row, so onClick reads its fields from the tag rather
            // than from the array.
            itemView.setTag(bean);
        }

        @Override
        public void onClick(View view) {
            int selectedItemIndex = getAdapterPosition();
            ApiLiveListResult.DataBean.ItemsBean selectedBean = (ApiLiveListResult.DataBean.ItemsBean) view.getTag();
            String title = selectedBean.name;
            int id = selectedBean.id;
            int isCharge = selectedBean.isCharge;
            // 刷新之前播放的条目和新选中的条目
            if (itemPosition >= 0) notifyItemChanged(itemPosition);
            itemPosition = selectedItemIndex;
            listener.onItemSelected(typePosition, selectedItemIndex, isCharge, id, title);
            notifyItemChanged(itemPosition);
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected(int typeIndex, int index, int isCharge, int id, String itemTitle);
    }
}
