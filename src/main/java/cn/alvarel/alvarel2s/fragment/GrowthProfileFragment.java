/*
 * Shows a paged list of growth records loaded from the micro_blog_new/list_app endpoint, with
 * pull-to-refresh, load-more paging by last id, a recommended-only toggle and a label filter. The
 * fields items, lastId, recommendFlag, labelId and adapter are shared state: loadData reads them
 * for each request, and handleData rewrites them before refreshList binds or notifies the adapter.
 * A change of filter, from the toggle or from an EventBus message, nulls the adapter and calls
 * initRefresh, so the next successful page builds a fresh adapter over the same items list.
 * Deleting a record posts event 10021, which this fragment's own subscriber turns into a reload.
 */
package cn.alvarel.alvarel2s.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseFragment;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.activity.GrowthProfilePinglunActivity_;
import cn.alvarel.alvarel2s.activity.PhotoPagerActivity;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.NormalAdapter;
import cn.alvarel.alvarel2s.adapter.ItemClickListener;
import cn.alvarel.alvarel2s.event.EventMessage;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.growthListModel;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.SnackbarUtils;
import cn.alvarel.alvarel2s.widget.DialogHelper;
import cn.alvarel.alvarel2s.widget.MultiStateView;
import cn.alvarel.alvarel2s.widget.ninegridimg.NineGridAdapter;
import cn.alvarel.alvarel2s.widget.ninegridimg.NineGridlayout;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_growth_profile)
public class GrowthProfileFragment extends BaseFragment {


    @ViewById(R.id.rlvGrowth)
    RecyclerView recyclerView;
    @ViewById(R.id.faxianTuijian)
    TextView recommendText;
    @ViewById(R.id.faxianCheckBox)
    ImageView checkBox;
    @ViewById(R.id.zhikanTuijian)
    RelativeLayout recommendLayout;
    @ViewById(R.id.mRefresh)
    MaterialRefreshLayout refreshLayout;
    /**
     * Switches between content, empty and error views; only a first-page load (type 1) changes its
     * state.
     */
    @ViewById(R.id.multiStateView)
    MultiStateView multiStateView;

    /**
     * Null until the first successful load, and set back to null on every filter change so that
     * refreshList builds a new adapter and attaches it to recyclerView.
     */
    private NormalAdapter<growthListModel.ListBean> adapter;
    /**
     * The adapter is built over this same list object, so clearing or appending here and then
     * calling notifyDataSetChanged is enough to update the rows.
     */
    private List<growthListModel.ListBean> items = new ArrayList<>();
    /**
     * Paging cursor sent as last_id. It is 0 for the first page, takes the server's last_id after
     * each non-empty page, and becomes -1 once a load-more page comes back empty, which
     * onRefreshLoadMore treats as the end of the data.
     */
    private int lastId;
    /**
     * Taken from the pagination block of every successful response, whether or not the list is
     * empty, and shown as the first number in recommendText.
     */
    private int showTotal;
    private int recommendTotal;
    /**
     * Sent as the recommend parameter: 1 while only recommended records are wanted, 0 otherwise.
     * The toggle and event 100214 keep it in step with recommendOnly.
     */
    private int recommendFlag = 0; //是否仅查看推荐
    private boolean recommendOnly = false;
    /**
     * Sent as label_id. It stays empty until event 100210 sets it.
     */
    private String labelId = "";
    /**
     * The positional %1$s and %2$s receive showTotal and recommendTotal; showEmpty passes 0 and 0.
     */
    private String countFormat = "共%1$s条，推荐%2$s条";
    /**
     * Scratch list reused by every row bind; it is cleared and refilled with one record's names
     * before that row's text is built.
     */
    private List<growthListModel.ListBean.PraiseNamesBean> praiseNames = new ArrayList<>();


    public static GrowthProfileFragment_ newInstance() {
        GrowthProfileFragment_ fragment = new GrowthProfileFragment_();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registers with EventBus and loads the first page at once with lastId 0. initRefresh then
        // installs the refresh listeners and schedules the automatic refresh. Registration is
        // undone in onDestroy.
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        loadData(1);
        initRecommendToggle();
        initRefresh();
    }

    /**
     * 初始化下拉刷新
     */
    private void initRefresh() {
        // The refresh is triggered after a delay, presumably so the layout is attached first.
        // Calling initRefresh again also re-registers the listener and starts a new refresh, which
        // is why the event handlers use it to reload. A view destroyed meanwhile is not refreshed.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) refreshLayout.autoRefresh();
            }
        }, 500);

        // Load-more stays enabled until a page after the last one is requested; a finished
        // first-page load turns it back on in onAfter.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resetting the cursor makes loadData(1) ask for the first page. The toggle and
                // the event handlers leave lastId unchanged and rely on this reset when they call
                // initRefresh.
                lastId = 0;
                loadData(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // lastId is -1 only after an empty load-more page, so the spinner is stopped and
                // load-more is disabled without another request.
                if (lastId == -1) {
                    SnackbarUtils.show(refreshLayout, "没有更多数据");
                    refreshLayout.finishRefreshLoadMore();
                    refreshLayout.setLoadMore(false);
                } else {
                    // Requests the page after the current lastId; handleData appends its rows to
                    // items.
                    loadData(2);
                }
            }
        });
    }

    /**
     * Each tap flips the filter. Starting from recommendOnly false, the first tap shows the shape
     * image and sets recommendFlag to 1, and a second tap restores the check image and 0. The list
     * is then rebuilt through initRefresh with a new adapter.
     */
    private void initRecommendToggle() {
        recommendLayout.setVisibility(View.VISIBLE);
        recommendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!recommendOnly) {
                    checkBox.setBackgroundResource(R.mipmap.shape);
                    recommendFlag = 1;
                } else {
                    checkBox.setBackgroundResource(R.mipmap.check);
                    recommendFlag = 0;
                }
                // The flip comes after the branch because the branch reads the value from before
                // the tap.
                recommendOnly = !recommendOnly;
                adapter = null;
                initRefresh();
            }
        });
    }

    /**
     * @param type 1.刷新 2.加载分页
     */
    private void loadData(final int type) {
        // student_id and term come from the stored user details; label_id, recommend and last_id
        // come from the fields. In the callbacks below, type 1 replaces the rows and drives the
        // empty and error views, while type 2 appends rows and reports problems only by snackbar.
        HttpHelper.get(getActivity(), "micro_blog_new/list_app")
                .addHeader("k12av","1.1")
                .with(this)
                .addParams("student_id", String.valueOf(Utils.getUserInfo(getActivity()).getDetails().getStudent_id()))
                .addParams("term", String.valueOf(Utils.getUserInfo(getActivity()).getDetails().getGrade_id()))
                .addParams("label_id", labelId)
                .addParams("recommend", String.valueOf(recommendFlag))
                .addParams("last_id", String.valueOf(lastId))
                .notConvert(false)
                .build().execute(new NormalCallBack<BaseModel<growthListModel>>() {

            @Override
            public void onSuccess(BaseModel<growthListModel> result) {
                handleData(result);
            }

            @Override
            public void onNoData(ws_ret ret) {
                // An empty next page ends the paging and keeps the rows already shown.
                if (type == 1) {
                    showEmpty();
                } else {
                    lastId = -1;
                }
            }

            @Override
            public void onAfter() {
                // Hides the loading indicator and stops the spinner that matches the request type.
                // A type 1 request also re-enables load-more that an earlier end of data turned
                // off.
                hideLoading();
                if (type == 2) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                    refreshLayout.setLoadMore(true);
                }
            }

            @Override
            public void onFail(ws_ret ret) {
                // A failed next page keeps the rows already shown and only reports the failure.
                if (type == 1) {
                    // Only a first-page failure replaces the list with the error view.
                    multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                } else {
                    SnackbarUtils.show(refreshLayout, ret.getMsg());
                }
            }

            // Example: a refresh that returns 10 rows with last_id 55 leaves items holding exactly
            // those 10 rows and lastId at 55. A later load-more that returns no rows sets lastId
            // to -1, and items keeps its 10 rows.
            private void handleData(final BaseModel<growthListModel> result) {
                if (type == 1) {
                    if (!items.isEmpty()) {
                        items.clear();
                    }
                    // Switching to CONTENT replaces an earlier EMPTY or ERROR view; an empty
                    // result below switches to EMPTY again through showEmpty.
                    if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                }
                // An empty refresh shows the empty state and an empty next page ends the paging;
                // the totals are still read from pagenation.
                if (result.getData().getList() == null || result.getData().getList().size() == 0) {
                    if (type == 1) {
                        showEmpty();
                    } else {
                        lastId = -1;
                    }
                } else {
                    lastId = result.getData().getPagenation().getLast_id();      //保存lastID
                    items.addAll(result.getData().getList());
                }
                // The totals are read even when the list is empty, and refreshList then writes
                // them over the 0 and 0 that showEmpty put in the text.
                showTotal = result.getData().getPagenation().getShow_total();
                recommendTotal = result.getData().getPagenation().getRecommend_total();
                refreshList();

                //通知更改标签页数据显示情况
                Bundle bundle = new Bundle();
                bundle.putInt("changes_biaoqian",1);
                // Posted after every successful page with changes_biaoqian set to 1. This
                // fragment's subscriber has no case for 100213, so here it falls through to
                // default.
                EventBus.getDefault().post(new EventMessage(100213,bundle));
            }

        });
    }

    /**
     * Puts 0 and 0 in the counts text, sets the empty icon from a string resource and the empty
     * message, and shows the EMPTY state.
     */
    private void showEmpty() {
        recommendText.setText(String.format(countFormat, 0, 0));
        multiStateView.setEmptyIcon(getString(R.string.icon_growth_jilu));
        multiStateView.setEmptyMsg("暂无个性发展记录");
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
    }

    /**
     * Writes the counts, then either notifies the existing adapter or builds one over items and
     * attaches it with a new vertical LinearLayoutManager. Because filter changes null the
     * adapter, both the adapter and the layout manager are replaced after each filter change.
     */
    private void refreshList() {
        recommendText.setText(String.format(countFormat, showTotal, recommendTotal));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new NormalAdapter<growthListModel.ListBean>(items, R.layout.item_growth_profile) {

                @Override
                protected void bindView(BaseViewHolder holder, final int position) {
                    final TextView tvCollapseContent;
                    final TextView tvClick;
                    // A new list for each bind, filled below from the comma-separated pics value.
                    List<String> imgs = new ArrayList<>();

                    SimpleDraweeView rlvAvatar = holder.getView(R.id.rlvAvatar);
                    TextView tvName = holder.getView(R.id.tvName);
                    final TextView tvDate = holder.getView(R.id.tvDate);
                    tvCollapseContent = holder.getView(R.id.tvCollapseContent);
                    tvClick = holder.getView(R.id.tvClick);
                    final TextView tvDelete = holder.getView(R.id.tvDelete);
                    final TextView tvRecommend = holder.getView(R.id.tvTuijian);
                    final NineGridlayout gridLayout = holder.getView(R.id.gridLayout);
                    RecyclerView attachmentList = holder.getView(R.id.recycleDoc);
                    final TextView tvComment = holder.getView(R.id.pinglun);
                    final TextView tvPraise = holder.getView(R.id.zan);
                    final View zan = holder.getView(R.id.zanView);
                    final TextView zanName = holder.getView(R.id.zanName);

                    Utils.loadAvatar(rlvAvatar.getContext(), data.get(position).getStudent_name(), "" + data.get(position).getSex(), rlvAvatar, data.get(position).getAvatar(), 24);
                    tvName.setText(items.get(position).getStudent_name());

                    //解析创建时间
                    String realTime = items.get(position).getCreated();
                    // created is parsed as yyyy-MM-dd HH:mm:ss. The millisecond value is passed as
                    // a string to Utils.formatTime with mode 6.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // If parsing fails, timestamp stays 0 and the date is formatted from epoch 0.
                    long timestamp = 0;
                    try {
                        timestamp = sdf.parse(realTime).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    tvDate.setText(Utils.formatTime(String.valueOf(timestamp), 6));
                    //判断是否推荐
                    if (items.get(position).getRecommend() == 1) {
                        tvRecommend.setVisibility(View.VISIBLE);
                    } else {
                        tvRecommend.setVisibility(View.GONE);
                    }

                    //判断发布者是否是自己,自己则显示删除
                    if (items.get(position).getStudent_id() == Utils.getUserInfo(getActivity()).getDetails().getStudent_id()) {
                        tvDelete.setVisibility(View.VISIBLE);
                    } else {
                        tvDelete.setVisibility(View.GONE);
                    }

                    //标签名称拼接
                    String labelName;
                    if (!TextUtils.isEmpty(items.get(position).getSub_label_name())) {
                        // Example: label Art with sub-label Day gives "#Art[Day]#  ", and the
                        // content follows directly after it.
                        labelName = "#" + items.get(position).getLabel_name() + "[" + items.get(position).getSub_label_name() + "]#" + "  ";
                    } else {
                        labelName = "#" + items.get(position).getLabel_name() + "#" + "  ";
                    }

                    String name = labelName + items.get(position).getContent();
                    SpannableString styledText = new SpannableString(name);     //加粗文字
                    // The bold span ends at label name + sub-label name + 4, which covers the two
                    // '#' and the two '[' ']' characters. When the sub-label is empty or null the
                    // text is only '#label#  ', so the span also covers the two trailing spaces.
                    styledText.setSpan(new StyleSpan(Typeface.BOLD), 0,
                            (items.get(position).getLabel_name() + (TextUtils.isEmpty(items.get(position).getSub_label_name())
                                    ? "" : items.get(position).getSub_label_name())).length() + 4,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tvCollapseContent.setText(styledText);
                    // Posting defers the line-count check until the TextView has laid out the new
                    // text, when getLineCount reflects it.
                    tvCollapseContent.post(new Runnable() {
                        @Override
                        public void run() {
                            //判断全文收起:只要内容多于4行就显示全文
                            if (tvCollapseContent.getLineCount() <= 4) {
                                tvClick.setVisibility(View.GONE);
                            } else {
                                tvClick.setVisibility(View.VISIBLE);
                                // The expanded state is stored on the record itself, so a row that
                                // is bound again opens in the state the user last chose.
                                if (!items.get(position).isExpand()) {
                                    tvCollapseContent.setMaxLines(4);
                                    tvClick.setText("全文");
                                } else {
                                    tvCollapseContent.setMaxLines(tvCollapseContent.getLineCount());
                                    tvClick.setText("收起");
                                }

                                // Each tap switches between four lines and all lines and flips the
                                // record's expand flag to match.
                                tvClick.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (items.get(position).isExpand()) {
                                            tvCollapseContent.setMaxLines(4);
                                            tvClick.setText("全文");
                                            items.get(position).setExpand(false);
                                        } else {
                                            tvCollapseContent.setMaxLines(tvCollapseContent.getLineCount());
                                            tvClick.setText("收起");
                                            items.get(position).setExpand(true);
                                        }

                                    }
                                });
                            }
                        }
                    });

                    //九宫格图片
                    String pic = items.get(position).getPics();
                    // Splits pics on commas. Example: "a.jpg,b.jpg" adds a.jpg and leaves b.jpg,
                    // then the next pass adds b.jpg and sets pic to null, which ends the loop.
                    while (pic != null) {
                        if (pic.contains(",")) {
                            imgs.add(pic.substring(0, pic.indexOf(",")));
                            pic = pic.substring(pic.indexOf(",") + 1, pic.length());
                        } else {
                            imgs.add(pic);
                            pic = null;
                        }
                    }
                    // A null or empty pics value hides the grid.
                    if (TextUtils.isEmpty(items.get(position).getPics())) {
                        gridLayout.setVisibility(View.GONE);
                    } else {
                        gridLayout.setVisibility(View.VISIBLE);
                        // A new grid adapter is set on each bind. In the click listener, position
                        // is the tapped grid index, which shadows the row position, so the pager
                        // opens all of this row's images at the tapped one.
                        gridLayout.setAdapter(new PhotoGridAdapter(getActivity(), imgs));
                        gridLayout.setOnItemClickListerner(new NineGridlayout.OnGridItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                PhotoPagerActivity.start(getActivity(), imgs, position);
                            }
                        });
                    }

                    //删除成长档案
                    tvDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (items.get(position).getStudent_id() == Utils.getUserInfo(getActivity()).getDetails().getStudent_id()) {
                                confirmDelete(items.get(position).getId());
                            }
                        }
                    });

                    //附件
                    if (items.get(position).getAttachment() == null || items.get(position).getAttachment().size() == 0) {
                        attachmentList.setVisibility(View.GONE);
                    } else {
                        attachmentList.setVisibility(View.VISIBLE);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        attachmentList.setLayoutManager(layoutManager);
                        attachmentList.setHasFixedSize(true);
                        NormalAdapter<growthListModel.ListBean.AttachmentBean> attachmentAdapter = new NormalAdapter<growthListModel.ListBean.AttachmentBean>(items.get(position).getAttachment(), R.layout.item_chengzhang_fujian) {
                            @Override
                            protected void bindView(BaseViewHolder holder, int attachmentIndex) {
                                ImageView iconView = holder.getView(R.id.img_pic);
                                TextView title = holder.getView(R.id.tv_name);
                                title.setText(items.get(position).getAttachment().get(attachmentIndex).getName());
                                if ("word".equals(items.get(position).getAttachment().get(attachmentIndex).getFile_type())) {
                                    iconView.setImageResource(R.mipmap.docword);
                                } else if ("ppt".equals(items.get(position).getAttachment().get(attachmentIndex).getFile_type())) {
                                    iconView.setImageResource(R.mipmap.docppt);
                                } else if ("pdf".equals(items.get(position).getAttachment().get(attachmentIndex).getFile_type())) {
                                    iconView.setImageResource(R.mipmap.docpdf);
                                } else {
                                    iconView.setImageResource(R.mipmap.default_file_img);
                                }
                            }
                        };
                        // A tap passes the attachment at that index of this row's record to
                        // openAttachment.
                        attachmentAdapter.setOnItemClickListener(new ItemClickListener() {
                            @Override
                            public void onItemClick(int attachmentIndex) {
                                openAttachment(items.get(position).getAttachment().get(attachmentIndex));
                            }
                        });
                        attachmentList.setAdapter(attachmentAdapter);
                    }

                    //评论,赞
                    tvComment.setText("评论(" + items.get(position).getComment_total() + ")");
                    tvPraise.setText("赞(" + items.get(position).getPraise_total() + ")");
                    //判断赞姓名列表的显示
                    if (items.get(position).getPraise_total() == 0) {
                        zan.setVisibility(View.GONE);
                        zanName.setVisibility(View.GONE);
                    } else {
                        zan.setVisibility(View.VISIBLE);
                        zanName.setVisibility(View.VISIBLE);
                        if (praiseNames.size() != 0) {
                            praiseNames.clear();
                        }
                        // Names are joined with "、" between entries and none after the last.
                        // Example: names A, B and C give "A、B、C" followed by the fixed suffix.
                        praiseNames.addAll(items.get(position).getPraise_names());
                        if (praiseNames != null) {
                            StringBuffer stringBuffer = new StringBuffer();
                            for (int index = 0; index < praiseNames.size(); index++) {
                                //如果是最后一个则不显示、
                                if (index == praiseNames.size() - 1) {
                                    stringBuffer.append(praiseNames.get(index).getName());

                                } else {
                                    stringBuffer.append(praiseNames.get(index).getName() + "、");
                                }
                            }
                            zanName.setText(stringBuffer + "觉得很赞");

                        }

                    }

                    //添加跳转
                    if (items.get(position).getComment_total() != 0) {
                        tvComment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GrowthProfilePinglunActivity_.intent(getActivity())
                                        .extra("comment_index_id", String.valueOf(items.get(position).getComment_index_id()))
                                        .start();
                            }
                        });

                    } else {
                        // A recycled row must not keep the listener of the record it showed before.
                        tvComment.setOnClickListener(null);
                    }

                }
            };
            // Vertical and not reversed; setHasFixedSize tells the RecyclerView that its own size
            // does not depend on the adapter's contents.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * @description 打开附件
     */
    private void openAttachment(growthListModel.ListBean.AttachmentBean attachmentBean) {
        // Hands the attachment's key, name and uuid to Utils.openFile with the host activity.
        Utils.openFile(getActivity(), attachmentBean.getKey(), attachmentBean.getName(), attachmentBean.getUuid());
    }

    /**
     * @param recordId
     * @description 确认删除
     */
    private void confirmDelete(final int recordId) {
        // Nothing is sent until the user confirms. onConfirm then shows the loading indicator and
        // starts the delete request.
        DialogHelper.getInstance().init(getActivity(), "您确定要删除这条记录吗？", "").setButtons("确认", "取消").setConfirmListener(new DialogHelper.OnConfirmListener() {
            @Override
            public void onConfirm() {
                showLoading();
                deleteRecord(recordId);
            }
        }).show();
    }

    /**
     * @param recordId
     * @description 删除记录
     */
    private void deleteRecord(final int recordId) {
        // Posts the record id. A success shows a confirmation snackbar and a failure shows the
        // server message. onAfter posts event 10021, which receiverEventBus handles with
        // initRefresh to reload from the first page, and hides the loading indicator.
        HttpHelper.post(getActivity(), "micro_blog_new/delete")
                .addHeader("k12av","1.1")
                .with(this)
                .addParams("id", String.valueOf(recordId))
                .build().execute(new NormalCallBack<BaseModel<ws_ret>>() {
            @Override
            public void onSuccess(BaseModel<ws_ret> result) {
                handleDeleteResult(result);
            }

            @Override
            public void onFail(ws_ret ret) {
                SnackbarUtils.show(recyclerView, ret.getMsg());
            }

            private void handleDeleteResult(BaseModel<ws_ret> result) {
                SnackbarUtils.show(recyclerView, "删除记录成功");
            }

            @Override
            public void onAfter() {
                EventBus.getDefault().post(new EventMessage(10021));
                hideLoading();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        // Runs on the main thread because of ThreadMode.MAIN, so the handlers can touch views
        // directly. 10021 reloads, 100210 applies a label filter, and 100214 turns the
        // recommended-only filter off; other codes are ignored.
        switch (message.getCode()) {
            case 10021:
                initRefresh();
                break;
            case 100210:
                // getInt defaults to 0, so a bundle without label_id sends "0" rather than the
                // initial empty string.
                labelId = String.valueOf(message.getBundle().getInt("label_id", 0));
                adapter = null;
                initRefresh();
                break;
            case 100214:
                recommendOnly = false;
                checkBox.setBackgroundResource(R.mipmap.check);
                recommendFlag = 0;
                adapter = null;
                initRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Supplies views for NineGridlayout from a list of image paths, with one SimpleDraweeView per
     * image.
     */
    class PhotoGridAdapter extends NineGridAdapter {
        public PhotoGridAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public int getCount() {
            // A null list gives a count of 0.
            return list == null ? 0 : list.size();
        }

        /**
         * Returns the item's toString, or null when the list is null.
         */
        public String getPath(int location) {
            Object obj = getItem(location);
            return obj == null ? null : list.get(location)
                    .toString();
        }

        public Object getItem(int location) {
            return list == null ? null : list.get(location);
        }

        @Override
        public View getView(int position, View convertView) {
            SimpleDraweeView iv;
            // A convert view is reused only if it is already a SimpleDraweeView; otherwise a new
            // one is created with the adapter's context.
            if (convertView != null && convertView instanceof SimpleDraweeView) {
                iv = (SimpleDraweeView) convertView;
            } else {
                iv = new SimpleDraweeView(context);
            }
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setBackgroundColor(context.getResources()
                    .getColor(android.R.color.transparent));
            String url = getPath(position);
            if (!TextUtils.isEmpty(url)) {
                // The request URL is built from the path and the view's current width and height
                // in WH mode. A null or empty path leaves the view without a controller.
                url = Utils.getImageUrl(getActivity(), url, iv.getWidth(), iv.getHeight(), Utils.IMGTYPE.WH);
                iv.setController(Utils.buildController(Utils.buildImageRequest(url)));
            }
            return iv;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onActivityCreated, so no more events are delivered to
        // this fragment.
        EventBus.getDefault().unregister(this);
    }
}
