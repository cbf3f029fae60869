/*
 * Shows one lesson's teacher files as a tappable list under a title taken from the hosting
 * WrongBenActivity. newInstance stores the type, lesson id and source uuid in the arguments, and
 * onCreate reads them back. Once the title and list views are bound, afterViews starts the detail
 * request and wires the list. The adapter and the request callback share the files list: the
 * callback refills it in place and notifies the adapter. A tap opens the file at that position by
 * its key and title.
 */
package cn.alvarel.alvarel2s.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseFragment;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.activity.WrongBenActivity;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.NormalAdapter;
import cn.alvarel.alvarel2s.adapter.ItemClickListener;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.WrongKetangDetailModel;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 错题本：故事页
 */
@EFragment(R.layout.fragment_wrongben_story)
public class WrongBenStoryFragment extends BaseFragment {
    @ViewById(R.id.tvErrTitle)
    TextView titleView;
    @ViewById(R.id.rvErrRecycle)
    RecyclerView recyclerView;

    private String lessonId;
    private String type;
    private String sourceUuid;
    /**
     * Starts as an empty model so detailModel holds an object before any response arrives;
     * onSuccess replaces it with whatever the response carries.
     */
    private WrongKetangDetailModel detailModel = new WrongKetangDetailModel();
    /**
     * Handed to the adapter by reference and only cleared and refilled, never reassigned, so the
     * adapter and the click listener always read the current rows.
     */
    private List<WrongKetangDetailModel.FilesTeacherEntity> files = new ArrayList<>();

    /**
     * Returns the subclass because it is the one that binds the views and calls afterViews. The
     * bundle keys here must match the ones onCreate reads.
     */
    public static WrongBenStoryFragment_ newInstance(String type, String lessonId, String sourceUuid) {
        WrongBenStoryFragment_ fragment = new WrongBenStoryFragment_();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("lesson_id", lessonId);
        bundle.putString("source_uuid", sourceUuid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; a fragment built any other way has no
        // arguments, and getArguments() returns null here.
        lessonId = getArguments().getString("lesson_id");
        type = getArguments().getString("type");
        sourceUuid = getArguments().getString("source_uuid");
    }

    @AfterViews
    void afterViews() {
        // The request is asynchronous: setupViews shows files, which the response fills later.
        loadLessonDetail();
        setupViews();
    }

    public void loadLessonDetail() {
        // Looks the lesson up by sourceUuid, sent as the uuid parameter, with the same k12av
        // header the error-list screens send.
        HttpHelper.get(getActivity(), "teaching/lesson_details_uuke_basic")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("uuid", sourceUuid)
                .build()
                .execute(new NormalCallBack<BaseModel<WrongKetangDetailModel>>() {

                    @Override
                    public void onSuccess(BaseModel<WrongKetangDetailModel> result) {
                        // Replaces the default empty model and lists its teacher files. onFail
                        // leaves the list as it was.
                        detailModel = result.getData();
                        files.clear();
                        if (detailModel.getFiles_teacher() != null) {
                            files.addAll(detailModel.getFiles_teacher());
                        }
                        // Depends on setupViews having already set the adapter, which afterViews
                        // does straight after starting this request.
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                    }
                });
    }


    private void setupViews() {
        // Casts the host activity, so this fragment must be placed in a WrongBenActivity or the
        // cast throws ClassCastException.
        titleView.setText(((WrongBenActivity) getActivity()).getTitleText());

        Utils.initRecyclerView(getActivity(), recyclerView);

        // Every row gets the same document icon; only the title text changes from row to row.
        NormalAdapter<WrongKetangDetailModel.FilesTeacherEntity> adapter =
                new NormalAdapter<WrongKetangDetailModel.FilesTeacherEntity>(files, R.layout.item_wrongben_story_download) {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                ImageView downImage = holder.getView(R.id.errorben_detail_download_doc);
                TextView title = holder.getView(R.id.errorben_detail_download_title);
                title.setText(files.get(position).getTitle());
                downImage.setImageResource(R.mipmap.docppt);
            }
        };

        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Reads files at click time rather than capturing a row when bound, so a tap after
                // a refill opens the new entry at that position.
                Utils.openFile(getActivity(), files.get(position).getFile_key(), files.get(position).getTitle(), "");
            }
        });

        recyclerView.setAdapter(adapter);
    }
}
