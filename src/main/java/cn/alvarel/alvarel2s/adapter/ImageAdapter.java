/*
 * Shows a list of stored file keys as picture thumbnails in a grid of spanCount columns, and binds
 * each row's SimpleDraweeView to an image URL built from its key. The constructor sets up the
 * given RecyclerView's grid layout but does not attach this adapter, so the caller still has to
 * call setAdapter.
 */
package cn.alvarel.alvarel2s.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.utils.Utils;

/**
 * A grid of stored pictures, spanCount a row, set on the given list.
 */
public class ImageAdapter extends NormalAdapter<String> {

    private final Context context;

    public ImageAdapter(Context context, List<String> fileKeys, RecyclerView recyclerView, int spanCount) {
        super(fileKeys, R.layout.item_image);
        this.context = context;
        Utils.initGridRecyclerView(context, recyclerView, spanCount);
    }

    @Override
    protected void bindView(BaseViewHolder holder, int position) {
        SimpleDraweeView image = holder.getView(R.id.item_image);
        // Each key becomes a 300 by 300 URL of type WH, which toUri turns into the Uri that the
        // drawee loads.
        image.setImageURI(Utils.toUri(Utils.getImageUrl(context, data.get(position), 300, 300, Utils.IMGTYPE.WH)));
    }
}
