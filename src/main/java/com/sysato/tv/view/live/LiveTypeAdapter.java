/*
 * Lists the categories that have at least one item, and shows rows only when the channel type is
 * 1001. setBeansAt stores the array, the row to preselect and the filtered list, and the first
 * bind of that row takes focus or clicks itself so the listener learns the starting category.
 * After that, each row reports its position when it gains focus (type 1001 only) and when clicked.
 * Those positions index the filtered list, not the raw array.
 */
package com.sysato.tv.view.live;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.models.api.live.ApiLiveListResult;
import com.sysato.tvboy.R;

import java.util.ArrayList;
import java.util.List;

public class LiveTypeAdapter extends RecyclerView.Adapter {

    private static final String TAG = LiveTypeAdapter.class.getSimpleName();

    /**
     * Set through setType; only 1001 enables the rows and the selection on focus.
     */
    private int type;
    private ApiLiveListResult.DataBean[] beans;
    private OnTypeSelectListener listener;
    /**
     * Row to preselect on its next bind; set to -1 once used, so later rebinds of that row select
     * nothing.
     */
    private int typePosition;
    /**
     * Built by setBeansAt; getItemCount and bind read the rows from it.
     */
    private List<ApiLiveListResult.DataBean> filteredBeans;

    public LiveTypeAdapter(OnTypeSelectListener listener) {
        this.listener = listener;
    }

    private ArrayList filterNonEmpty() {
        ArrayList list = new ArrayList();
        // Keeps the categories whose items array has entries, in their order: with item counts 3,
        // 0 and 2, the list holds the first and third.
        for (ApiLiveListResult.DataBean Bean : beans) {
            if (Bean.items.length > 0) {
                list.add(Bean);
            }
        }
        return list;
    }

    @Override
    public int getItemCount() {
        // 仅在频道类型为1001时显示分类
        return type == 1001 && filteredBeans != null ? filteredBeans.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTypeHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTypeHolder((TypeViewHolder) holder, position);
    }

    /**
     * 绑定Holder
     */
    public void bindTypeHolder(TypeViewHolder holder, int position) {
        holder.bind(position);
    }

    public void setBeans(ApiLiveListResult.DataBean[] beans) {
        setBeansAt(beans, 0);
    }

    /**
     * Does not notify; the rebind that the caller triggers is where bind does the preselection.
     */
    public void setBeansAt(ApiLiveListResult.DataBean[] beans, int position) {
        this.beans = beans;
        typePosition = position;
        filteredBeans = filterNonEmpty();
    }

    /**
     * 创建ViewHolder
     */
    public TypeViewHolder createTypeHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_live_layout, parent,false);
        return new TypeViewHolder(view);
    }

    /**
     * 设置频道类型
     */
    public void setType(int type) {
        this.type = type;
    }

    class TypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView  titleView;
        ImageView subscriptIcon;
        ImageView playIcon;

        public TypeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.live_title);
            subscriptIcon = (ImageView) itemView.findViewById(R.id.subscript);
            playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
            // Category rows never show the play icon, unlike the item rows that share this layout.
            playIcon.setVisibility(View.GONE);
            titleView.setGravity(Gravity.CENTER);
            itemView.setBackgroundResource(R.drawable.live_item_type_bg);
            itemView.setOnClickListener(this);
            itemView.setFocusable(true);
            // Moving focus onto a row selects its category at once, so D-pad navigation switches
            // categories without a click.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && type == 1001) {
                        Log.e("focus_able", "onFocusChange: onTypeItemClick");
                        listener.onTypeSelected(getAdapterPosition());
                    }
                }
            });
        }

        void bind(int position) {
            if (filteredBeans == null || filteredBeans.size() <=0) return;
            ApiLiveListResult.DataBean Bean = filteredBeans.get(position);
            titleView.setText(Bean.name);
            // The preselected row takes focus and selects itself once, on the first bind after
            // setBeansAt. The click is skipped when gaining focus already notified the listener.
            if (typePosition == position) {
                Log.e("focus_able", "bind: mTypePosition=" + typePosition);
                typePosition = -1;
                // Focus is read before the request. If the row was already focused, the request
                // fails or the type is not 1001, no focus callback reaches the listener, so the
                // click does it.
                boolean wasFocused = itemView.isFocused();
                if (!itemView.requestFocus() || wasFocused || type != 1001) {
                    itemView.performClick();
                }
            }
        }

        @Override
        public void onClick(View view) {
            // The position is an index into the filtered list.
            listener.onTypeSelected(getAdapterPosition());
        }
    }

    public interface OnTypeSelectListener {
        void onTypeSelected(int index);
    }
}
