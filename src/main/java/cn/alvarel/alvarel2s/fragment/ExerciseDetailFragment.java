/*
 * Shows one exercise's details, taken from a serialized model in the arguments, once the
 * lazy-loading base class calls lazyLoad. loadResources splits the model's resources into picture
 * keys and other attachments. bindDetail then fills the header fields and either hides both lists
 * behind a notice or shows the images and a vertical attachment list. Tapping an attachment acts
 * on its file type: documents are downloaded into an "alvarel2s" folder in external storage, video
 * and audio play in the in-page player, excel shows a notice dialog, and pictures open in the
 * photo pager.
 */
package cn.alvarel.alvarel2s.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseLazyFragment;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.activity.PhotoPagerActivity;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.ImageAdapter;
import cn.alvarel.alvarel2s.adapter.ItemClickListener;
import cn.alvarel.alvarel2s.adapter.NormalAdapter;
import cn.alvarel.alvarel2s.response.ExDetailModel;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.widget.DialogHelper;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_exercise_detail)
public class ExerciseDetailFragment extends BaseLazyFragment {
    @ViewById(R.id.fedAvatar)
    SimpleDraweeView avatar;
    @ViewById(R.id.fedName)
    TextView nameView;
    @ViewById(R.id.fedTime)
    TextView timeView;
    @ViewById(R.id.fedContent)
    TextView contentView;
    @ViewById(R.id.fedRangeDate)
    TextView rangeDateView;
    @ViewById(R.id.fedRlvImg)
    RecyclerView imageList;
    @ViewById(R.id.fedRlvFile)
    RecyclerView fileList;
    @ViewById(R.id.fedShow)
    TextView showView;
    @ViewById(R.id.videoView_one)
    JCVideoPlayerStandard videoPlayer;
    @ViewById(R.id.videoLayout)
    RelativeLayout videoContainer;
    /**
     * Set once in onCreate from the arguments and read by every bind.
     */
    private ExDetailModel detail;
    private NormalAdapter imageAdapter;
    private NormalAdapter fileAdapter;
    /**
     * Picture file keys in resource order; the same list goes to the photo pager, so pager
     * positions match image positions.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Non-picture resources, indexed by the attachment list's positions.
     */
    private List<ExDetailModel.ResourceBean> resources = new ArrayList<>();

    @Override
    protected void lazyLoad() {
        loadResources();
    }

    @Override
    protected void onVisible() {

    }

    public static ExerciseDetailFragment_ newInstance(ExDetailModel model) {
        ExerciseDetailFragment_ fragment = new ExerciseDetailFragment_();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast relies on the arguments holding an ExDetailModel under "model", as newInstance
        // stores it.
        detail = (ExDetailModel) getArguments().getSerializable("model");
    }

    private void loadResources() {
        // Clearing first keeps repeated loads from appending duplicates.
        if (imagePaths != null) imagePaths.clear();
        if (resources != null) resources.clear();
        if (detail.getResource() != null) {
            for (ExDetailModel.ResourceBean bean : detail.getResource()) {
                // Only the exact type "picture" goes to the image list; every other type, known or
                // not, becomes an attachment.
                if (bean.getFile_type().equals("picture")) {
                    imagePaths.add(bean.getFile_key());
                } else {
                    resources.add(bean);
                }
            }
        }
        // Runs even when the model has no resources, so the header is always filled; both lists
        // then stay empty and hidden.
        bindDetail();
    }

    private void bindDetail() {
        Utils.loadAvatar(getActivity(), detail.getTeacher_name(), String.valueOf(detail.getSex()), avatar,
                detail.getAvatar(), 20);
        nameView.setText(detail.getTeacher_name());
        timeView.setText(Utils.formatTime(String.valueOf(detail.getCreated()), 1));
        contentView.setText(detail.getContent());
        // Shown as the start time, a hyphen, then the end time.
        rangeDateView.setText(Utils.formatTime(String.valueOf(detail.getStart_time()), 7) + "-" + Utils
                .formatTime(String.valueOf(detail.getEnd_time()), 7));
        // Status 1 together with if_show 1 hides both lists and shows only the notice view; any
        // other combination shows the lists that have items.
        if (detail.getStatus() == 1 && detail.getIf_show() == 1) {
            imageList.setVisibility(View.GONE);
            fileList.setVisibility(View.GONE);
            showView.setVisibility(View.VISIBLE);
        } else {
            imageList.setVisibility(View.VISIBLE);
            fileList.setVisibility(View.VISIBLE);
            showView.setVisibility(View.GONE);
            //设置图片
            if (imagePaths.isEmpty()) {
                imageList.setVisibility(View.GONE);
            } else {
                imageList.setVisibility(View.VISIBLE);
                imageAdapter = new ImageAdapter(getActivity(), imagePaths, imageList, 2);
                imageList.setAdapter(imageAdapter);
                // A tap passes its index and the full path list, so the pager opens at the tapped
                // image.
                imageAdapter.setOnItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        PhotoPagerActivity.start(getActivity(), imagePaths, position);
                    }
                });
            }
            //设置附件
            if (resources.isEmpty()) {
                fileList.setVisibility(View.GONE);
            } else {
                fileList.setVisibility(View.VISIBLE);
                fileAdapter = new NormalAdapter<ExDetailModel.ResourceBean>(resources, R.layout
                        .item_chengzhang_fujian) {
                    @Override
                    protected void bindView(BaseViewHolder holder, int position) {
                        ImageView imageView = holder.getView(R.id.img_pic);
                        TextView titleView = holder.getView(R.id.tv_name);
                        TextView sizeView = holder.getView(R.id.tv_size);
                        imageView.setImageResource(Utils.getFileIcon(resources.get(position)
                                .getFile_type()));
                        titleView.setText(resources.get(position).getTitle());
                        // The byte size is divided by 1024 and shown with a "kb" suffix.
                        sizeView.setText(resources.get(position).getFile_size() / 1024 + "kb");
                    }
                };
                fileList.setHasFixedSize(true);
                fileList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager
                        .VERTICAL, false));
                fileList.setAdapter(fileAdapter);
                fileAdapter.setOnItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Target folder for downloads, compared against the file path before
                        // anything is written.
                        String folderPath = Environment.getExternalStorageDirectory()
                                .getPath() + "/alvarel2s";
                        // The extension is what follows the file key's last dot, so "a.b.pdf"
                        // gives "pdf"; a key with no dot is taken whole.
                        String filePath = Environment.getExternalStorageDirectory()
                                .getPath() + "/alvarel2s" + "/" + resources.get
                                (position)
                                .getTitle() + "." + resources.get(position).getFile_key().substring
                                (resources.get(position).getFile_key().lastIndexOf('.') + 1);
                        // Types not listed here do nothing when tapped.
                        switch (resources.get(position).getFile_type()) {
                            case "word":
                            case "pdf":
                            case "ppt":
                                downloadResource(position, filePath, folderPath);
                                break;
                            case "video":
                                // Video passes 1 so the fullscreen button shows; audio passes 2
                                // and hides it.
                                playVideo(position, 1);
                                break;
                            case "audio":
                                playVideo(position, 2);
                                break;
                            case "excel":
                                //弹出提示框
                                showUnsupportedDialog();
                                break;
                            case "picture":
                                ArrayList<String> list = new ArrayList<>();
                                // The picture opens alone in the pager, with its key turned into a
                                // full URL.
                                list.add(Utils.getFileUrl(getActivity(), resources.get(position).getFile_key
                                        ()));
                                PhotoPagerActivity.start(getActivity(), list, 1);
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * 下载文件
     */
    private void downloadResource(int position, String filePath, String folderPath) {
        // A title with parts such as "../" can resolve outside the folder, and then nothing is
        // downloaded. For example, title "../x" with key "a.pdf" gives "…/alvarel2s/../x.pdf",
        // which resolves beside the folder and is rejected.
        if (!isInsideFolder(folderPath, filePath)) {
            return;
        }
        ExDetailModel.ResourceBean bean = resources.get(position);
        // The size is passed in the same divided-by-1024 units that the list shows.
        Utils.downloadFile(getActivity(), bean.getFile_key(), bean.getTitle(), bean.getSha1(), folderPath,
                filePath, bean.getFile_size() / 1024, bean.getFile_type());
    }

    /**
     * Both paths are made canonical so ".." parts and links are resolved before the prefix test; a
     * path that cannot be resolved counts as outside.
     */
    private static boolean isInsideFolder(String folderPath, String filePath) {
        try {
            String folder = new File(folderPath).getCanonicalPath();
            String file = new File(filePath).getCanonicalPath();
            // The separator is appended so a sibling such as "alvarel2sX" does not count as
            // inside, and the folder itself does not match.
            return file.startsWith(folder + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 显示无法预览提示框
     */
    private void showUnsupportedDialog() {
        // A one-button notice whose confirm listener has no action of its own.
        DialogHelper.getInstance().init(getActivity(), "", "手机无法预览该类型文件，请到电脑端查看。")
                .setButtons("确定", "")
                .setConfirmListener(new DialogHelper.OnConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }
                })
                .show();
    }

    /**
     * 播放视频或音频，type 为 1 时显示全屏按钮
     */
    private void playVideo(int position, int type) {
        // Shown before setup; the close listener hides it again and releases the player, so each
        // close frees it before the next setUp.
        videoContainer.setVisibility(View.VISIBLE);
        if (type == 1) {
            videoPlayer.fullscreenButton.setVisibility(View.VISIBLE);
        } else {
            videoPlayer.fullscreenButton.setVisibility(View.GONE);
        }
        videoPlayer.setUp(Utils.getFileUrl(getActivity(), resources.get(position).getFile_key()), 0, resources.get
                        (position).getTitle()
        );
        videoPlayer.setCloseListener(new JCVideoPlayerStandard.onCloseListener() {
            @Override
            public void closed() {
                videoContainer.setVisibility(View.GONE);
                videoPlayer.release();
            }
        });
    }

    @Override
    protected void onInvisible() {

    }
}
