package cn.alvarel.alvarel2s.widget.ninegridimg;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The cells of a NineGridlayout: how many, and the view of each.
 */
public abstract class NineGridAdapter {

    protected Context context;
    protected List list;

    public NineGridAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
    }

    /**
     * The layout shows at most nine cells, whatever this returns.
     */
    public abstract int getCount();

    /** The cell's view; convertView is the cell's previous view, or null. */
    public abstract View getView(int position, View convertView);
}
