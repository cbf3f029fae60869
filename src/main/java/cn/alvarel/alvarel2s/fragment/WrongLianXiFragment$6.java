package cn.alvarel.alvarel2s.fragment;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.NormalAdapter;
import cn.alvarel.alvarel2s.response.WrongLianXiModel;

/**
 * Adapter for the error numbers of one practice item. index and fragment must be set before any
 * row binds.
 */
class WrongLianXiFragment$6 extends NormalAdapter<WrongLianXiModel.ListEntity.ErrNumbersEntity> {

    protected WrongLianXiFragment$6() {
        // Starts with no data and layout id 0.
        super(null, 0);
    }

    @Override
    protected void bindView(BaseViewHolder holder, int position) {
        TextView errNum = (TextView) holder.getView(R.id.item_wronglx_error);
        errNum.setText(fragment.items.get(index).getErr_numbers().get(position).getNumber());
        // A color value of 1 uses the red background; any other value uses yellow.
        errNum.setBackground(fragment.items.get(index).getErr_numbers().get(position).getColor()==1?
                ContextCompat.getDrawable(fragment.getActivity(),R.drawable.wrong_lianxierror_red):ContextCompat.getDrawable(fragment.getActivity(),R.drawable.wrong_lianxierror_yellow));
    }


    int index;
    WrongLianXiFragment fragment;
}
