/*
 * Shows a paged, pull-to-refresh feed of growth records for the user's class and grade, fetched
 * from "micro_blog_new/list_app" and bound into a RecyclerView through an anonymous NormalAdapter
 * over listItems. onActivityCreated registers with EventBus, loads the first page and wires the
 * refresh layout. Refresh resets the lastId cursor and loads with type 1, which replaces the rows;
 * load-more sends the cursor with type 2, which appends them. Each row shows an avatar, a date, a
 * bold label prefix, collapsible text, an image grid, attachments, comment and like counts, and a
 * delete action on the user's own records. EventBus messages for a chosen label, a filter reset or
 * a finished delete change the filter state and call setupRefresh again to reload.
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
public  class GrowthProfileClassFragment extends BaseFragment{

    @ViewById(R.id.multiStateView)
    MultiStateView stateView;
    @ViewById(R.id.mRefresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.rlvGrowth)
    RecyclerView recyclerView;
    @ViewById(R.id.faxianTuijian)
    TextView summaryText;
    @ViewById(R.id.faxianCheckBox)
    ImageView checkBox;
    /**
     * Built lazily by the first refreshList and then only notified; the label and reset events set
     * it to null so the next refreshList builds a new adapter and attaches it again.
     */
    private NormalAdapter<growthListModel.ListBean> adapter;

    /**
     * Cursor sent as last_id. It is 0 for a first page, the pagination last_id after each
     * non-empty page, and -1 once a next page came back empty, which stops load-more.
     */
    private int lastId;
    /**
     * Backing list handed to the adapter; first-page results clear it and every page's rows are
     * appended before refreshList notifies the adapter.
     */
    private List<growthListModel.ListBean> listItems = new ArrayList<>();

    private int filterIndex = 0; //筛选内容的索引
    /**
     * Totals from the pagination of the latest successful response, shown through summaryFormat.
     */
    private int showTotal;
    private int recommendTotal;

    private boolean recommendChecked = false;    //是否选中
    private String labelId = "";              //标签id


    /**
     * Positional arguments: 12 records with 3 recommended give "共12条，推荐3条".
     */
    private String summaryFormat = "共%1$s条，推荐%2$s条";
    /**
     * Scratch list reused by every bindView call: it is cleared and refilled with one row's praise
     * names before they are joined.
     */
    private List<growthListModel.ListBean.PraiseNamesBean> praiseNames = new ArrayList<>();


    /**
     * Returns the generated subclass, since only it binds the views; the argument bundle is empty.
     */
    public static GrowthProfileClassFragment_ newInstance() {
        GrowthProfileClassFragment_ fragment = new GrowthProfileClassFragment_();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroy, so label, reset and delete events reach this
        // fragment for its whole lifetime.
        EventBus.getDefault().register(this);
        // Loads the first page with the initial cursor 0; the delayed autoRefresh scheduled by
        // setupRefresh then loads page one again through onRefresh.
        loadList(1);
        setupRefresh();
    }

    /**
     * Also called by every handled event; each call schedules another auto refresh and installs a
     * fresh listener on the same layout.
     */
    private void setupRefresh() {
        // The auto refresh is delayed 500 ms, presumably until the layout is attached. It triggers
        // onRefresh and so loads the first page again, unless the view is destroyed meanwhile.
        refreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (refreshLayout != null) refreshLayout.autoRefresh();

            }
        }, 500);
        // Load-more is switched off once the last page is reached and switched back on by every
        // first-page load in onAfter.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // Without resetting the cursor the refresh would continue after the previous
                // last_id instead of returning the newest records.
                lastId = 0;
                loadList(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // lastId is -1 only after handleSuccess or onNoData saw an empty next page, so the
                // spinner is closed here without any request.
                if(lastId==-1){
                    SnackbarUtils.show(refreshLayout,"没有更多数据");
                    refreshLayout.finishRefreshLoadMore();
                    refreshLayout.setLoadMore(false);
                }else {
                    loadList(2);
                }
            }
        });
    }

    /**
     * loadType 1 replaces the rows with a first page, 2 appends the page after lastId. class_id
     * and grade_id (sent as term) come from the stored user details, label_id is empty until a
     * label event sets it, and recommend is always 1.
     */
    private void loadList(final int loadType) {

        HttpHelper.get(getActivity(), "micro_blog_new/list_app")
                .addHeader("k12av","1.1")
                .with(this)
                .addParams("class_id",String.valueOf(Utils.getUserInfo(getActivity()).getDetails().getClass_id()))
                .addParams("term", String.valueOf(Utils.getUserInfo(getActivity()).getDetails().getGrade_id()))
                .addParams("label_id", labelId)
                .addParams("recommend", String.valueOf(1))
                .addParams("last_id", String.valueOf(lastId))
                .notConvert(false)
                .build()
                .execute(new NormalCallBack<BaseModel<growthListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<growthListModel> result) {
                        handleSuccess(result);
                    }

                    @Override
                    public void onAfter() {
                        // Closes the spinner that started the load; after a first page, load-more
                        // is enabled again so paging can resume after -1 had disabled it.
                        hideLoading();
                        if(loadType==2){
                            refreshLayout.finishRefreshLoadMore();
                        }else{
                            refreshLayout.finishRefresh();
                            refreshLayout.setLoadMore(true);
                        }
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        // A failed next page keeps the rows already shown and only reports it.
                        if (loadType == 1) {
                            // A failed first page replaces the list with the error view.
                            stateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            SnackbarUtils.show(refreshLayout, wsRet.getMsg());
                        }
                    }

                    // Applies a page to listItems, lastId and the totals, then redraws.
                    public void handleSuccess(BaseModel<growthListModel> result) {
                        if (loadType == 1) {
                            // Clearing before the add makes a refresh replace the rows rather than
                            // append duplicates of them.
                            if (!listItems.isEmpty()) {
                                listItems.clear();
                            }
                            // Leaves an earlier error or empty view, so the reloaded rows become
                            // visible.
                            if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                        }
                        // An empty first page shows the empty state and an empty next page ends
                        // the paging, but the totals are still read from pagination below.
                        if (result.getData().getList() == null || result.getData().getList().size() == 0) {
                            if (loadType == 1) {
                                showEmpty();
                            } else {
                                lastId = -1;
                            }
                        } else {
                            // The next load-more continues after this record id.
                            lastId = result.getData().getPagenation().getLast_id();
                            listItems.addAll(result.getData().getList());
                        }
                        showTotal = result.getData().getPagenation().getShow_total();
                        recommendTotal = result.getData().getPagenation().getRecommend_total();
                        // On an empty first page showEmpty has just written 0 and 0, but this call
                        // overwrites the summary with the response totals.
                        refreshList();
                        // Code 100213 falls to the default branch of this fragment's own receiver,
                        // so the message only matters to other subscribers.
                        Bundle data = new Bundle();
                        data.putInt("changes_biaoqian", 1);
                        EventBus.getDefault().post(new EventMessage(100213, data));
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        // An empty next page ends the paging and keeps the rows already shown.
                        if (loadType == 1) {
                            showEmpty();
                        } else {
                            lastId = -1;
                        }
                    }
                });
    }

    /**
     * Shows the empty view with its icon and message and a zero summary; listItems is not cleared
     * here.
     */
    private void showEmpty() {
        summaryText.setText(String.format(summaryFormat, 0, 0));
        stateView.setEmptyIcon(getString(R.string.icon_growth_jilu));
        stateView.setEmptyMsg("暂无个性发展记录");
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
    }

    /**
     * The summary is rewritten on every call; the RecyclerView gets its layout manager and adapter
     * only when no adapter exists yet.
     */
    private void refreshList() {
        summaryText.setText(String.format(summaryFormat, showTotal, recommendTotal));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new NormalAdapter<growthListModel.ListBean>(listItems, R.layout.item_growth_profile) {

                @Override
                protected void bindView(final BaseViewHolder holder, final int position) {

                    final SimpleDraweeView rlvAvatar = holder.getView(R.id.rlvAvatar);
                    final TextView tvName = holder.getView(R.id.tvName);
                    final TextView tvDate = holder.getView(R.id.tvDate);
                    final TextView tvCollapseContent = holder.getView(R.id.tvCollapseContent);
                    final TextView tvClick = holder.getView(R.id.tvClick);
                    final TextView tvDelete = holder.getView(R.id.tvDelete);
                    final TextView tvTuijian = holder.getView(R.id.tvTuijian);
                    NineGridlayout simplePicGridView = holder.getView(R.id.gridLayout);
                    RecyclerView recycleFujian = holder.getView(R.id.recycleDoc);
                    TextView pinglun = holder.getView(R.id.pinglun);
                    TextView zan = holder.getView(R.id.zan);
                    View zanView = holder.getView(R.id.zanView);
                    TextView zanName = holder.getView(R.id.zanName);

                    // Sex is passed as text; the last argument is the avatar size.
                    Utils.loadAvatar(rlvAvatar.getContext(), data.get(position).getStudent_name(),
                            data.get(position).getSex() + "",
                            rlvAvatar, data.get(position).getAvatar(), 24);
                    tvName.setText(listItems.get(position).getStudent_name());

                    // created must match "yyyy-MM-dd HH:mm:ss"; when parsing fails, timestamp
                    // stays 0 and that value is formatted.
                    String created = listItems.get(position).getCreated();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    long timestamp = 0L;//转换后获得的时间戳

                    try {
                        timestamp = sdf.parse(created).getTime();

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    // formatTime receives the millisecond value as a decimal string.
                    tvDate.setText(Utils.formatTime(String.valueOf(timestamp), 6));

                    // The badge shows only for recommend equal to 1; any other value hides it.
                    if (listItems.get(position).getRecommend() == 1) {
                        tvTuijian.setVisibility(View.VISIBLE);
                    } else {
                        tvTuijian.setVisibility(View.GONE);
                    }

                    // Owner check against the logged-in student id; the click handler checks it
                    // again before deleting.
                    if (listItems.get(position).getStudent_id() == Utils.getUserInfo(getActivity()).getDetails().getStudent_id()) {
                        tvDelete.setVisibility(View.VISIBLE);                                                   //是自己才可删除
                    } else {
                        tvDelete.setVisibility(View.GONE);
                    }

                    // The prefix ends in two spaces so the bold span, which stops at the closing
                    // "#" when a sub-label exists, leaves a gap before the content.
                    String content;
                    if (!TextUtils.isEmpty(listItems.get(position).getSub_label_name())) {
                        content = "#" + listItems.get(position).getLabel_name() + "["
                                + listItems.get(position).getSub_label_name() + "]#  ";
                    } else {
                        content = "#" + listItems.get(position).getLabel_name() + "#  ";
                    }
                    content = content + listItems.get(position).getContent();
                    SpannableString styledText = new SpannableString(content);
                    // The bold span covers the "#label[sub]#" prefix: label plus sub-label plus
                    // four characters for "#", "[", "]" and "#". With label "Art" and sub "Draw"
                    // that is 3+4+4 = 11 characters, exactly "#Art[Draw]#". When the sub-label is
                    // empty or null the prefix is "#Art#  ", and 3+0+4 = 7 covers "#Art#" plus both
                    // spaces.
                    styledText.setSpan(new StyleSpan(Typeface.BOLD), 0,
                            (listItems.get(position).getLabel_name()
                                    + (TextUtils.isEmpty(listItems.get(position).getSub_label_name())
                                    ? "" : listItems.get(position).getSub_label_name())).length() + 4,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    tvCollapseContent.setText(styledText);

                    // Line count is only known after the text has been laid out, so the check runs
                    // in a posted runnable.
                    tvCollapseContent.post(new Runnable() {
                        @Override
                        public void run() {
                            // Up to 4 lines are shown whole and need no toggle.
                            if (tvCollapseContent.getLineCount() <= 4) {
                                tvClick.setVisibility(View.GONE);
                            } else {
                                //大于4行的显示文字

                                tvClick.setVisibility(View.VISIBLE);
                                // The expanded flag lives on the bean, so a row keeps its state
                                // when its holder is recycled and bound again.
                                if (!listItems.get(position).isExpand()) {
                                    tvCollapseContent.setMaxLines(4);
                                    tvClick.setText("全文");
                                } else {
                                    tvCollapseContent.setMaxLines(tvCollapseContent.getLineCount());
                                    tvClick.setText("收起");
                                }

                                // Each click flips both the visible line limit and the bean flag
                                // so the next bind restores the same state.
                                tvClick.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (listItems.get(position).isExpand()) {
                                            tvCollapseContent.setMaxLines(4);
                                            tvClick.setText("全文");
                                            listItems.get(position).setExpand(false);
                                        } else {
                                            tvCollapseContent.setMaxLines(tvCollapseContent.getLineCount());
                                            tvClick.setText("收起");
                                            listItems.get(position).setExpand(true);
                                        }
                                    }
                                });
                            }
                        }
                    });


                    // 按逗号拆分图片地址
                    final List<String> picList = new ArrayList<String>();
                    // Splits on commas in order: "a,b,c" gives a, b and c, and a trailing comma as
                    // in "a," adds an empty last entry. A null value skips the loop.
                    String url = listItems.get(position).getPics();
                    while (url != null) {
                        if (url.contains(",")) {
                            picList.add(url.substring(0, url.indexOf(",")));
                            url = url.substring(url.indexOf(",") + 1, url.length());
                        } else {
                            picList.add(url);
                            url = null;
                            break;
                        }
                    }
                    // A null or empty pics value hides the grid.
                    if (TextUtils.isEmpty(listItems.get(position).getPics())) {
                        simplePicGridView.setVisibility(View.GONE);
                    } else {
                        simplePicGridView.setVisibility(View.VISIBLE);
                        // A new grid adapter is built on every bind of the row.
                        GridImageAdapter mGridAdapter = new GridImageAdapter(getActivity(), picList);
                        simplePicGridView.setAdapter(mGridAdapter);

                        // The listener's position parameter shadows the row position: it is the
                        // tapped image's index, passed with the whole URL list to the pager.
                        simplePicGridView.setOnItemClickListerner(new NineGridlayout.OnGridItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                PhotoPagerActivity.start(getActivity(), picList, position);
                            }
                        });
                    }


                    // Reads listItems at click time, so the id sent is that of the row currently
                    // at this position.
                    tvDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listItems.get(position).getStudent_id() == Utils.getUserInfo(getActivity()).getDetails().getStudent_id()) {
                                confirmDelete(listItems.get(position).getId());
                            }
                        }
                    });

                    // Rows without attachments hide the nested list; others get a fresh vertical
                    // adapter over the row's attachment list.
                    if (listItems.get(position).getAttachment() == null || listItems.get(position).getAttachment().size() == 0) {
                        recycleFujian.setVisibility(View.GONE);
                    } else {
                        recycleFujian.setVisibility(View.VISIBLE);
                        recycleFujian.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                        recycleFujian.setHasFixedSize(true);
                        NormalAdapter<growthListModel.ListBean.AttachmentBean> normalAdapter = new NormalAdapter<growthListModel.ListBean.AttachmentBean>(listItems.get(position).getAttachment(), R.layout.item_chengzhang_fujian) {
                            @Override
                            protected void bindView(BaseViewHolder holder, int attachmentIndex) {

                                ImageView iconView = holder.getView(R.id.img_pic);

                                ((TextView) holder.getView(R.id.tv_name)).setText(listItems.get(position).getAttachment().get(attachmentIndex).getName());

                                // Types are matched exactly against "word", "ppt" and "pdf"; any
                                // other value, including null, gets the default icon.
                                if ("word".equals(listItems.get(position).getAttachment().get(attachmentIndex).getFile_type())) {
                                    iconView.setImageResource(R.mipmap.docword);
                                } else if ("ppt".equals(listItems.get(position).getAttachment().get(attachmentIndex).getFile_type())) {
                                    iconView.setImageResource(R.mipmap.docppt);
                                } else if ("pdf".equals(listItems.get(position).getAttachment().get(attachmentIndex).getFile_type())) {
                                    iconView.setImageResource(R.mipmap.docpdf);
                                } else {
                                    iconView.setImageResource(R.mipmap.default_file_img);
                                }
                            }
                        };

                        normalAdapter.setOnItemClickListener(new ItemClickListener() {

                            @Override
                            public void onItemClick(int attachmentIndex) {
                                openAttachment(listItems.get(position).getAttachment().get(attachmentIndex));
                            }
                        });

                        recycleFujian.setAdapter(normalAdapter);
                    }

                    pinglun.setText("评论(" + listItems.get(position).getComment_total() + ")");
                    zan.setText("赞(" + listItems.get(position).getPraise_total() + ")");

                    // The like row is hidden when praise_total is 0, whatever praise_names holds.
                    if (listItems.get(position).getPraise_total() == 0) {
                        zanView.setVisibility(View.GONE);
                        zanName.setVisibility(View.GONE);
                    } else {
                        zanView.setVisibility(View.VISIBLE);
                        zanName.setVisibility(View.VISIBLE);

                        // With names A, B and C the loop below joins them as "A、B、C", and the
                        // label reads "A、B、C觉得很赞".
                        if (praiseNames.size() != 0) {
                            praiseNames.clear();
                        }
                        praiseNames.addAll(listItems.get(position).getPraise_names());
                        if (praiseNames != null) {
                            StringBuffer sb = new StringBuffer();
                            for (int i = 0; i < praiseNames.size(); i++) {
                                if (i == praiseNames.size() - 1) {
                                    sb.append(praiseNames.get(i).getName());
                                } else {
                                    sb.append(praiseNames.get(i).getName() + "、");
                                }

                            }
                            zanName.setText(sb + "觉得很赞");
                        }
                    }

                    // The comment-list click handler is only attached when there are comments;
                    // otherwise a recycled holder's listener from an earlier row is removed.
                    if (listItems.get(position).getComment_total() != 0) {
                        pinglun.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GrowthProfilePinglunActivity_.intent(getActivity())
                                        .extra("comment_index_id",
                                                String.valueOf(listItems.get(position).getComment_index_id())).start();
                            }
                        });
                    } else {
                        pinglun.setOnClickListener(null);
                    }
                }
            };


            // Runs once per adapter; the fixed-size flag lets the RecyclerView skip relayout when
            // items change.
            LinearLayoutManager layout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layout);
            recyclerView.setHasFixedSize(true);

            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Passes the attachment's key, name and uuid to Utils.openFile.
     */
    private void openAttachment(growthListModel.ListBean.AttachmentBean attachment) {
        Utils.openFile(getActivity(), attachment.getKey(), attachment.getName(), attachment.getUuid());
    }


    /**
     * Only the confirm button shows the loading view and sends the delete.
     */
    private void confirmDelete(final int id) {
        DialogHelper.getInstance().init(getActivity(), "您确定要删除这条记录吗？", "")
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

    /**
     * Sends the record id to "micro_blog_new/delete"; the list reloads through the 10021 event
     * rather than by removing the row locally.
     */
    private void deleteRecord(int microId) {
        HttpHelper.post(getActivity(), "micro_blog_new/delete")
                .addHeader("k12av", "1.1")
                .with(this)
                .addParams("id", String.valueOf(microId))
                .build()
                .execute(new NormalCallBack<BaseModel<ws_ret>>() {

                    @Override
                    public void onSuccess(BaseModel<ws_ret> result) {
                        handleDeleted(result);
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        SnackbarUtils.show(recyclerView, wsRet.getMsg());
                    }

                    public void handleDeleted(BaseModel<ws_ret> result) {
                        SnackbarUtils.show(recyclerView, "删除记录成功");
                    }

                    @Override
                    public void onAfter() {
                        // Posted from onAfter, not onSuccess, so receiverEventBus reloads the list
                        // once the request has ended, whatever its result.
                        EventBus.getDefault().post(new EventMessage(10021));
                        hideLoading();
                    }
                });
    }

    /**
     * Delivered on the main thread, so the handlers can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        switch (eventMessage.getCode()) {
            case 10021:
                setupRefresh();
                break;
            case 100211:                                      //就是接收标签id
                // A missing label_id becomes "0", and later list requests are filtered by it until
                // the filter reset.
                labelId = String.valueOf(eventMessage.getBundle().getInt("label_id", 0));
                // Dropping the adapter makes the next successful load build and attach a new one
                // over the same listItems.
                adapter = null;
                setupRefresh();
                break;
            // Clears the recommend flag and its checkbox image, the filter index and the label,
            // then reloads without a label filter.
            case 100214:                                      //筛选重置
                recommendChecked = false;
                checkBox.setBackgroundResource(R.mipmap.check);
                filterIndex = 0;
                labelId = "";
                adapter = null;
                setupRefresh();
                break;
            default:
                break;
        }

    }

    /**
     * Adapts the list of image URL strings to the grid, creating or reusing one SimpleDraweeView
     * per cell.
     */
    class GridImageAdapter extends NineGridAdapter {

        public GridImageAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        public String getItemText(int position) {
            // Returns null when the entry is null, and otherwise its toString.
            return getItem(position) == null ? null : list.get(position).toString();
        }

        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public View getView(int position, View convertView) {
            SimpleDraweeView simpleDraweeView;
            // Reuses a recycled view only when it already is a SimpleDraweeView.
            if (convertView == null || !(convertView instanceof SimpleDraweeView)) {
                simpleDraweeView = new SimpleDraweeView(context);
            } else {
                simpleDraweeView = (SimpleDraweeView) convertView;
            }

            simpleDraweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            simpleDraweeView.setBackgroundColor(
                    context.getResources().getColor(android.R.color.transparent));
            // 加载网络图片
            String url = getItemText(position);
            // Empty URLs, such as the one left by a trailing comma, get no image request.
            if (!TextUtils.isEmpty(url)) {
                // The requested size uses the view's current width and height, which are 0 for a
                // view that has not been laid out yet.
                String urlPath = Utils.getImageUrl(getActivity(), url,
                        simpleDraweeView.getWidth(),
                        simpleDraweeView.getHeight(), Utils.IMGTYPE.WH);
                DraweeController controller = Utils.buildController(Utils.buildImageRequest(urlPath));
                simpleDraweeView.setController(controller);
            }


            return simpleDraweeView;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }

}
