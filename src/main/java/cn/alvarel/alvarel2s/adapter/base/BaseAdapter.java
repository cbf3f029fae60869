/*
 * Base RecyclerView adapter: subclasses give a layout for each position and bind each row's views.
 * The layout resource id also serves as the view type, so onCreateViewHolder receives it directly
 * and inflates it. Every created row sends its taps to the single optional item click listener.
 */
package cn.alvarel.alvarel2s.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.ItemClickListener;

/**
 * A list whose rows may use different layouts: getLayoutId gives each position's layout.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private ItemClickListener itemClickListener;

    @Override
    public int getItemViewType(int position) {
        return getLayoutId(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
        final BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so setOnItemClickListener still works for rows
                // created before it was called.
                if (itemClickListener != null) {
                    // The position is read when the tap happens, not when the holder is made,
                    // because a recycled holder shows other rows; it is NO_POSITION (-1) while the
                    // row is being removed.
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindView(holder, position);
    }

    protected abstract void bindView(BaseViewHolder holder, int position);

    protected abstract int getLayoutId(int position);

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
