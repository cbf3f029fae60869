package cn.alvarel.alvarel2s.adapter;

import java.util.List;

import cn.alvarel.alvarel2s.adapter.base.BaseAdapter;

/**
 * A list of one row layout over a data list; a tap on a row reaches the item click listener.
 */
public abstract class NormalAdapter<T> extends BaseAdapter {

    /**
     * The list is held as given, not copied. Change it in place and then notify the adapter.
     */
    protected List<T> data;
    private final int layoutId;

    public NormalAdapter(List<T> data, int layoutId) {
        this.data = data;
        this.layoutId = layoutId;
    }

    @Override
    protected int getLayoutId(int position) {
        return layoutId;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list.
        return data == null ? 0 : data.size();
    }
}
