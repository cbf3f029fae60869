/*
 * Shows a paged list of growth-profile records in a RecyclerView under pull-to-refresh and
 * load-more, with each record's text, photos, attachments, likes, comments and deletion. loadData
 * sends one GET per page: loadType 1 replaces the list and sets the page state, loadType 2
 * appends, and lastId carries the paging cursor between calls. updateList builds the adapter once
 * and afterwards only notifies it. Deleting a record posts event 10021, which this fragment itself
 * receives and answers by restarting the refresh, while event 100212 changes the label filter and
 * forces a new adapter. EventBus registration in onActivityCreated is paired with unregistration
 * in onDestroy.
 */
package cn.alvarel.alvarel2s.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseFragment;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.activity.GrowthProfilePinglunActivity_;
import cn.alvarel.alvarel2s.activity.PhotoPagerActivity;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.ItemClickListener;
import cn.alvarel.alvarel2s.adapter.NormalAdapter;
import cn.alvarel.alvarel2s.event.EventMessage;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.growthListModel;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.SnackbarUtils;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.widget.DialogHelper;
import cn.alvarel.alvarel2s.widget.MultiStateView;
import cn.alvarel.alvarel2s.widget.ninegridimg.NineGridAdapter;
import cn.alvarel.alvarel2s.widget.ninegridimg.NineGridlayout;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.interfaces.DraweeController;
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
public class GrowthProfileTeacherFragment extends BaseFragment {

    @ViewById(R.id.multiStateView)
    MultiStateView multiStateView;
    @ViewById(R.id.mRefresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.rlvGrowth)
    RecyclerView recyclerView;

    @ViewById(R.id.faxianTop)
    LinearLayout faxianTitle;

    @ViewById(R.id.faxianTuijian)
    TextView faxianTextView;
    @ViewById(R.id.faxianCheckBox)
    ImageView faxianCheckBox;
    @ViewById(R.id.zhikanTuijian)
    RelativeLayout zhikanLayout;

    /**
     * The adapter is created by the first updateList call and reused afterwards. Setting it to
     * null makes the next updateList build and attach a fresh one.
     */
    private NormalAdapter<growthListModel.ListBean> adapter;

    /**
     * This backing list is shared with the adapter: first-page loads clear it, next-page loads
     * append to it, and notifyDataSetChanged redraws. Row binders read it by position.
     */
    private List<growthListModel.ListBean> listBeans = new ArrayList<growthListModel.ListBean>();


    /**
     * Sent as label_id with every list request. Event 100212 replaces it with the label id from
     * the event bundle, or 0 when the bundle has none.
     */
    private String labelId = "";
    /**
     * A scratch list reused by every row bind to collect that row's like names. It is cleared
     * before each refill so names never carry over from another row.
     */
    private List<growthListModel.ListBean.PraiseNamesBean> praiseNames = new ArrayList<growthListModel.ListBean.PraiseNamesBean>();

    /**
     * Paging cursor sent as last_id: 0 asks for the first page, a server-returned id continues
     * after it, and -1 marks that the end was reached, so load-more stops without sending a
     * request.
     */
    private int lastId;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment growth.
     */
    public static GrowthProfileTeacherFragment_ newInstance() {

        // Builds the underscore subclass rather than this class, with an empty argument bundle.
        GrowthProfileTeacherFragment_ fragment = new GrowthProfileTeacherFragment_();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered here and unregistered in onDestroy. The subscriber below handles the delete
        // and label-change events.
        EventBus.getDefault().register(this);

        // Requests the first page right away with lastId still 0. setupRefresh then schedules
        // autoRefresh, whose onRefresh resets lastId and requests the first page again.
        loadData(1);

        setupRefresh();
    }

    private void setupRefresh() {
        // Delayed so the refresh layout is laid out before autoRefresh triggers onRefresh; a view
        // destroyed meanwhile is not refreshed.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) refreshLayout.autoRefresh();
            }
        }, 500l);
        // Load-more is enabled here and again after every first-page load, because reaching the
        // end of the list switches it off.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout layout) {
                // Resetting the cursor makes the request start from the first page, and loadType 1
                // makes its result replace the whole list.
                lastId = 0;
                loadData(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout layout) {
                // lastId is -1 after a next page came back empty or with no data. Instead of
                // asking again, the user is told there is no more data, and load-more is switched
                // off until the next first-page load turns it back on.
                if (lastId == -1) {
                    SnackbarUtils.show(refreshLayout, "没有更多数据");
                    refreshLayout.finishRefreshLoadMore();
                    refreshLayout.setLoadMore(false);
                } else {
                    loadData(2);
                }
            }
        });
    }

    /**
     * loadType 1 is a first page (the initial load or a pull-to-refresh) and 2 is a next page
     * (load-more). The callback uses it to decide whether to replace or append, which spinner to
     * stop, and how to report a failure.
     */
    private void loadData(final int loadType) {
        // Query: grade and term values from the logged-in user's details, the current label
        // filter, recommend fixed at 1, and the paging cursor.
        HttpHelper.get(getActivity(), "micro_blog_new/list_app")
                .addHeader("k12av", "1.1")
                .with(this)
                .addParams("grade_id", String.valueOf(Utils.getUserInfo(getActivity()).getDetails().getGrade_id()))
                .addParams("term", String.valueOf(Utils.getUserInfo(getActivity()).getDetails().getGrade_id()))
                .addParams("label_id", String.valueOf(labelId))
                .addParams("recommend", "1")
                .addParams("last_id", String.valueOf(lastId))
                .notConvert(false)
                .build()
                .execute(new NormalCallBack<BaseModel<growthListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<growthListModel> result) {
                        onLoaded(result);
                    }

                    @Override
                    public void onAfter() {
                        // Stops the spinner that matches the gesture that started the load. A
                        // first-page load also re-enables the load-more that an earlier end of
                        // list switched off.
                        if (loadType == 2) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                            refreshLayout.setLoadMore(true);
                        }
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // A failed next page keeps the rows already shown and only reports it.
                        if (loadType == 1) {
                            // A failed first page switches the whole view to the error state.
                            multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            SnackbarUtils.show(refreshLayout, result.getMsg());
                        }
                    }

                    /**
                     * 正常加载成功
                     */
                    public void onLoaded(BaseModel<growthListModel> model) {
                        // A first page replaces everything: the old rows are dropped and the state
                        // view is switched to content before the new rows are added.
                        if (loadType == 1) {
                            if (!listBeans.isEmpty()) {
                                listBeans.clear();
                            }
                            if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                        }
                        // An empty first page shows the empty state; an empty next page keeps the
                        // rows already listed and ends the paging.
                        if (model.getData().getList() == null || model.getData().getList().size() == 0) {
                            if (loadType == 1) {
                                showEmpty();
                            } else {
                                lastId = -1;
                            }
                        } else {
                            // The pagination's last id becomes the cursor for the next load-more;
                            // for example, a returned last_id of 120 is sent as last_id=120 by the
                            // following request.
                            lastId = model.getData().getPagenation().getLast_id();
                            listBeans.addAll(model.getData().getList());
                        }
                        // Called on every successful load, even an empty first page, so the
                        // adapter is always created or refreshed and the title row is hidden.
                        updateList();
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        // Same split as an empty list in onLoaded: a first page gets the empty
                        // state and a next page ends the paging. The list itself is left as it is.
                        if (loadType == 1) {
                            showEmpty();
                        } else {
                            lastId = -1;
                        }
                    }
                });
    }


    private void showEmpty() {
        // Icon and message are set before switching to EMPTY so that the empty view shows them as
        // soon as it appears.
        multiStateView.setEmptyIcon(getString(R.string.icon_growth_jilu));
        multiStateView.setEmptyMsg("暂无个性发展记录");
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
    }

    private void updateList() {
        // Hides the faxianTop title row on every call. Later calls only notify the existing
        // adapter, so its anonymous binder keeps reading the same listBeans instance.
        faxianTitle.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new NormalAdapter<growthListModel.ListBean>(listBeans, R.layout.item_growth_profile) {
                @Override
                protected void bindView(BaseViewHolder holder, final int position) {
                    final SimpleDraweeView avatarView = holder.getView(R.id.rlvAvatar);
                    TextView nameView = holder.getView(R.id.tvName);
                    TextView dateView = holder.getView(R.id.tvDate);
                    final TextView contentView = holder.getView(R.id.tvCollapseContent);
                    final TextView ckButton = holder.getView(R.id.tvClick);
                    TextView deleteView = holder.getView(R.id.tvDelete);
                    TextView faxiantuijianView = holder.getView(R.id.tvTuijian);
                    NineGridlayout gridView = holder.getView(R.id.gridLayout);
                    final RecyclerView attachmentList = holder.getView(R.id.recycleDoc);
                    TextView pinglunView = holder.getView(R.id.pinglun);
                    TextView zanView = holder.getView(R.id.zan);
                    View viewZan = holder.getView(R.id.zanView);
                    TextView zanNameView = holder.getView(R.id.zanName);

                    // Avatar reads data while the rest reads listBeans; they are the same
                    // items, since listBeans is what the adapter was given.
                    Utils.loadAvatar(avatarView.getContext(), data.get(position).getStudent_name(), data.get(position).getSex() + "", avatarView, data.get(position).getAvatar(), 24);

                    nameView.setText(listBeans.get(position).getStudent_name());

                    /*时间戳转换*/
                    String dateTime = listBeans.get(position).getCreated();
                    // A new formatter is created on every bind. The server time text is parsed to
                    // epoch milliseconds for Utils.formatTime; if parsing throws, time stays 0 and
                    // that value is formatted instead.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    long time = 0;
                    try {
                        time = sdf.parse(dateTime).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    dateView.setText(Utils.formatTime(String.valueOf(time), 6) + " 来自 " + listBeans.get(position).getSource());

                    /*是否推荐*/
                    if (listBeans.get(position).getRecommend() == 1) {
                        faxiantuijianView.setVisibility(View.VISIBLE);
                    } else {
                        faxiantuijianView.setVisibility(View.GONE);
                    }

                    /*删除记录的显示和隐藏*/
                    if (listBeans.get(position).getStudent_id() == Utils.getUserInfo(getActivity()).getDetails().getStudent_id()) {
                        deleteView.setVisibility(View.VISIBLE);
                    } else {
                        deleteView.setVisibility(View.GONE);
                    }

                    // Content starts with a hashtag of the label, plus the sub-label in brackets
                    // when there is one; for example, label Art with sub-label Draw gives
                    // "#Art[Draw]#  " in front of the text.
                    String content = "";
                    if (!TextUtils.isEmpty(listBeans.get(position).getSub_label_name())) {
                        content = content + "#" + listBeans.get(position).getLabel_name() + "[" + listBeans.get(position).getSub_label_name() + "]#  ";
                    } else {
                        content = content + "#" + listBeans.get(position).getLabel_name() + "#  ";
                    }
                    content = content + listBeans.get(position).getContent();
                    SpannableString styledText = new SpannableString(content);
                    // Bold length is label + sub-label + 4, which matches "#label[sub]#" exactly;
                    // e.g. label "Art" and sub "Draw" give 3+4+4=11 characters. Without a
                    // sub-label it covers "#label#" and the two spaces after it.
                    styledText.setSpan(new StyleSpan(Typeface.BOLD), 0, (listBeans.get(position).getLabel_name() + (TextUtils.isEmpty(listBeans.get(position).getSub_label_name()) ? "" : listBeans.get(position).getSub_label_name())).length() + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    contentView.setText(styledText);
                    // Line count is only known after layout, so the check runs in a posted
                    // runnable. Content longer than four lines is collapsed or expanded according
                    // to the bean's expand flag, which keeps the user's choice when the row is
                    // rebound.
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (contentView.getLineCount() <= 4) {
                                ckButton.setVisibility(View.GONE);
                            } else {
                                ckButton.setVisibility(View.VISIBLE);
                                if (!listBeans.get(position).isExpand()) {
                                    contentView.setMaxLines(4);
                                    ckButton.setText("全文");
                                } else {
                                    contentView.setMaxLines(contentView.getLineCount());
                                    ckButton.setText("收起");
                                }
                                ckButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The toggle switches between four lines and the full line
                                        // count, and stores the new state on the bean so a rebind
                                        // restores it.
                                        if (listBeans.get(position).isExpand()) {
                                            contentView.setMaxLines(4);
                                            ckButton.setText("全文");
                                            listBeans.get(position).setExpand(false);
                                        } else {
                                            contentView.setMaxLines(contentView.getLineCount());
                                            ckButton.setText("收起");
                                            listBeans.get(position).setExpand(true);
                                        }
                                    }
                                });
                            }
                        }
                    });

                    /*图片的地址转换*/
                    final List<String> photoUrls = new ArrayList<String>();
                    // The comma-separated pics string is split by hand: "a.jpg,b.jpg" gives
                    // [a.jpg, b.jpg], and "a.jpg," gives [a.jpg, ""]. Null pics leaves photoUrls
                    // empty.
                    String pic = listBeans.get(position).getPics();
                    while (pic != null) {
                        if (pic.contains(",")) {
                            photoUrls.add(pic.substring(0, pic.indexOf(",")));
                            pic = pic.substring(pic.indexOf(",") + 1, pic.length());
                        } else {
                            photoUrls.add(pic);
                            pic = null;
                        }
                    }
                    /*九宫格图片*/
                    if (TextUtils.isEmpty(listBeans.get(position).getPics())) {
                        gridView.setVisibility(View.GONE);
                    } else {
                        gridView.setVisibility(View.VISIBLE);
                        gridView.setAdapter(new PhotoGridAdapter(getActivity(), photoUrls));

                        gridView.setOnItemClickListerner(new NineGridlayout.OnGridItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // The position here is the tapped grid index, which shadows the
                                // row position, so the pager opens at that photo in photoUrls.
                                PhotoPagerActivity.start(getActivity(), photoUrls, position);
                            }
                        });

                    }

                    /*删除记录*/
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The ownership check is repeated at click time before the
                            // confirmation dialog is shown.
                            if (listBeans.get(position).getStudent_id() == Utils.getUserInfo(getActivity()).getDetails().getStudent_id()) {
                                confirmDelete(listBeans.get(position).getId());
                            }
                        }
                    });

                    /*附件*/
                    if (listBeans.get(position).getAttachment() != null && !(listBeans.get(position).getAttachment().size() == 0)) {
                        // Reached only for a non-null, non-empty attachment list. The nested list
                        // gets a vertical layout manager on every bind.
                        attachmentList.setVisibility(View.VISIBLE);
                        attachmentList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                        attachmentList.setHasFixedSize(true);
                        // Each row with attachments gets its own inner adapter; position is the
                        // outer row and attachmentIndex the attachment inside it.
                        NormalAdapter attachmentAdapter = new NormalAdapter<growthListModel.ListBean.AttachmentBean>(listBeans.get(position).getAttachment(), R.layout.item_chengzhang_fujian) {
                            @Override
                            protected void bindView(BaseViewHolder holder, int attachmentIndex) {
                                ImageView imgPic = holder.getView(R.id.img_pic);
                                TextView tvName = holder.getView(R.id.tv_name);
                                tvName.setText(listBeans.get(position).getAttachment().get(attachmentIndex).getName());
                                // The file type picks the icon: word, ppt and pdf each have their
                                // own, and any other value, including null, falls back to the
                                // default file icon.
                                if ("word".equals(listBeans.get(position).getAttachment().get(attachmentIndex).getFile_type())) {
                                    imgPic.setImageResource(R.mipmap.docword);
                                } else if ("ppt".equals(listBeans.get(position).getAttachment().get(attachmentIndex).getFile_type())) {
                                    imgPic.setImageResource(R.mipmap.docppt);
                                } else if ("pdf".equals(listBeans.get(position).getAttachment().get(attachmentIndex).getFile_type())) {
                                    imgPic.setImageResource(R.mipmap.docpdf);
                                } else {
                                    imgPic.setImageResource(R.mipmap.default_file_img);
                                }
                            }
                        };
                        attachmentAdapter.setOnItemClickListener(new ItemClickListener() {
                            @Override
                            public void onItemClick(int attachmentIndex) {
                                openAttachment(listBeans.get(position).getAttachment().get(attachmentIndex));
                            }
                        });
                        attachmentList.setAdapter(attachmentAdapter);
                    } else {
                        attachmentList.setVisibility(View.GONE);
                    }

                    // Counts appear inside the labels; for example, 3 comments show as 评论(3).
                    pinglunView.setText("评论(" + listBeans.get(position).getComment_total() + ")");
                    zanView.setText("赞(" + listBeans.get(position).getPraise_total() + ")");
                    // With zero likes, both the divider and the names line are hidden. Otherwise
                    // the names are joined with 、 and followed by a fixed suffix, so names A and B
                    // give "A、B觉得很赞".
                    if (listBeans.get(position).getPraise_total() == 0) {
                        viewZan.setVisibility(View.GONE);
                        zanNameView.setVisibility(View.GONE);
                    } else {
                        viewZan.setVisibility(View.VISIBLE);
                        zanNameView.setVisibility(View.VISIBLE);
                        // praiseNames is shared across rows, so it is emptied before this row's
                        // names are copied in.
                        if (praiseNames.size() != 0) {
                            praiseNames.clear();
                        }
                        praiseNames.addAll(listBeans.get(position).getPraise_names());
                        if (praiseNames != null) {
                            StringBuffer s = new StringBuffer();
                            for (int i = 0; i < praiseNames.size(); i++) {
                                if (i == praiseNames.size() - 1) {
                                    s.append(praiseNames.get(i).getName());
                                } else {
                                    s.append(praiseNames.get(i).getName() + "、");
                                }
                            }
                            zanNameView.setText(s + "觉得很赞");
                        }
                    }
                    // With no comments the click listener is removed, so a recycled row keeps no
                    // listener from an earlier item.
                    if (listBeans.get(position).getComment_total() != 0) {
                        pinglunView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The comment screen receives the record's comment_index_id as a
                                // string extra.
                                GrowthProfilePinglunActivity_.intent(getActivity()).extra("comment_index_id", String.valueOf(listBeans.get(position).getComment_index_id())).start();
                            }
                        });
                    } else {
                        pinglunView.setOnClickListener(null);
                    }
                }
            };
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            // Tells RecyclerView that adapter changes do not change its own size, so it skips
            // re-measuring itself on each notify.
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        }
    }

    private void openAttachment(growthListModel.ListBean.AttachmentBean item) {
        // Passes the attachment's key, name and uuid to Utils.openFile.
        Utils.openFile(getActivity(), item.getKey(), item.getName(), item.getUuid());
    }

    private void confirmDelete(final int id) {
        // Asks for confirmation first. Only the confirm button shows the loading indicator and
        // sends the delete.
        DialogHelper.getInstance()
                .init(getActivity(), "您确定要删除这条记录吗？", "")
                .setButtons("确认", "取消")
                .setConfirmListener(new DialogHelper.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        showLoading();
                        deleteRecord(id);
                    }
                })
                .show();
    }

    /*删除记录*/
    private void deleteRecord(final int id) {
        // A POST carrying only the record id. The list is not edited locally; it is reloaded
        // through the event posted in onAfter.
        HttpHelper.post(getActivity(), "micro_blog_new/delete")
                .addHeader("k12av", "1.1")
                .with(this)
                .addParams("id", String.valueOf(id))
                .build()
                .execute(new NormalCallBack<BaseModel<ws_ret>>() {
                    @Override
                    public void onSuccess(BaseModel<ws_ret> result) {
                        onDeleted(result);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        SnackbarUtils.show(recyclerView, result.getMsg());
                    }

                    public void onDeleted(BaseModel<ws_ret> result) {
                        SnackbarUtils.show(recyclerView, "删除记录成功");
                    }

                    @Override
                    public void onAfter() {
                        // Posted after both success and failure. This fragment's own subscriber
                        // answers 10021 by restarting the refresh, and hideLoading closes the
                        // indicator opened in confirmDelete.
                        EventBus.getDefault().post(new EventMessage(10021));
                        hideLoading();
                    }
                });
    }


    /**
     * Delivered on the main thread because the handling touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage msg) {
        switch (msg.getCode()) {
            case 10021:
                // After a delete, setupRefresh re-installs the refresh listener and schedules
                // autoRefresh, which reloads the first page.
                setupRefresh();
                break;
            case 100212:
                // A label change stores the new filter and discards the adapter, so the reload
                // builds and attaches a new one instead of notifying the old one.
                labelId = String.valueOf(msg.getBundle().getInt("label_id", 0));
                adapter = null;
                setupRefresh();
                break;
        }
    }


    /**
     * Feeds the nine-grid with one SimpleDraweeView per photo URL; a null list counts as zero
     * items.
     */
    class PhotoGridAdapter extends NineGridAdapter {
        public PhotoGridAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        public String getItemText(int position) {
            // Returns null for a null entry; otherwise it returns the entry's text form, which
            // getView uses as the image key.
            return getItem(position) == null ? null : (list.get(position)).toString();
        }

        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public View getView(int position, View convertView) {
            SimpleDraweeView iv_item;
            // A passed-in view is reused only when it already is a SimpleDraweeView; anything else
            // is replaced with a new one.
            if (convertView != null && (convertView instanceof SimpleDraweeView)) {
                iv_item = (SimpleDraweeView) convertView;
            } else {
                iv_item = new SimpleDraweeView(context);
            }
            iv_item.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv_item.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            String item = getItemText(position);
            // Empty or null items get no image request, so their tile stays blank. Otherwise the
            // URL is built for the view's current width and height and loaded through a Fresco
            // controller.
            if (!TextUtils.isEmpty(item)) {
                String uri = Utils.getImageUrl(getActivity(), item, iv_item.getWidth(), iv_item.getHeight(), Utils.IMGTYPE.WH);
                DraweeController controller = Utils.buildController(Utils.buildImageRequest(uri));
                iv_item.setController(controller);
            }
            return iv_item;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onActivityCreated, so the fragment stops receiving
        // events once it is destroyed.
        EventBus.getDefault().unregister(this);
    }


}
