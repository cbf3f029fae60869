/*
 * Shows the question stem of one exercise: its text, plus a list of its pictures. The exercise
 * arrives as a serialized model in the intent, and initViews runs once the views are bound.
 */
package cn.alvarel.alvarel2s.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.adapter.ImageAdapter;
import cn.alvarel.alvarel2s.response.LianXiDetaileModel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 题干: the exercise's question stem, its text and pictures, while it is being answered.
 */
@EActivity(R.layout.activity_lx_tigan)
public class LianxiNewTiganActivity extends BaseToolbarActivity {

    @ViewById(R.id.lx_tigan_text)
    TextView stemText;
    @ViewById(R.id.lx_tigan_img)
    RecyclerView imgRecycler;

    @AfterViews
    void initViews() {
        setToolbarTitle("题干");
        backButton.setVisibility(android.view.View.VISIBLE);
        backButton.setBackgroundResource(R.mipmap.back);
        // The caller must put a LianXiDetaileModel under "model". If the extra is missing,
        // detailModel is null and the next line throws.
        LianXiDetaileModel detailModel = (LianXiDetaileModel) getIntent().getSerializableExtra("model");
        stemText.setText(detailModel.getContent());
        ArrayList<String> pictures = new ArrayList<>();
        // A null resource list is treated as empty, which leaves the picture list with no items.
        if (detailModel.getResource() != null) {
            for (LianXiDetaileModel.ResourceBean item : detailModel.getResource()) {
                // Only resources whose file type is exactly "picture" are kept. Their file keys
                // keep their original order, so a list of picture, document, picture yields two
                // keys.
                if (item.getFile_type().equals("picture")) {
                    pictures.add(item.getFile_key());
                }
            }
        }
        // The adapter receives the keys even when the list is empty, so the list area is always
        // given an adapter.
        imgRecycler.setAdapter(new ImageAdapter(this, pictures, imgRecycler, 2));
    }
}
