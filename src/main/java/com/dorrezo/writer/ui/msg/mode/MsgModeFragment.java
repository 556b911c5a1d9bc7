/*
 * Shows a swipe-refreshable message list whose source is picked by modeType, which the static
 * factories put in the arguments and onCreate reads back. loadData and refreshData ask a lazily
 * built MsgPresenter for messages, and the presenter answers through the MsgListView callbacks
 * onMessagesLoaded and onLoadFailed. Those callbacks update cursor and page, pass the list to the
 * adapter, hide both loading indicators and may post EventBus codes 20 and 23. Rows are drawn by
 * inner delegates chosen by each message's template id, and their clicks go to onItemClick, which
 * opens a screen or hands the item to the host's ItemClickListener. onDestroy cancels the
 * presenter and drops it.
 */
package com.dorrezo.writer.ui.msg.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.common.BaseLazyFragment;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.GlideUtils;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.reader.utils.TimeFormatUtils;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.msg.GroupMsgListActivity;
import com.dorrezo.writer.ui.msg.MainMsgFragment;
import com.dorrezo.writer.ui.msg.feedback.FeedBackMsgListActivity;
import com.dorrezo.writer.ui.msg.mode.notice.ActionMessage;
import com.dorrezo.writer.ui.msg.mode.notice.BaseMessage;
import com.dorrezo.writer.ui.msg.mode.notice.GroupMessage;
import com.dorrezo.writer.ui.msg.mode.notice.GroupSummary;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import app.event.EventBus;
import app.event.ShareData;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as its own banner callbacks: a handles a page click and b loads a page image.
 */
public class MsgModeFragment extends BaseLazyFragment implements MsgListView, BGABanner.b_2<ImageView, String>, BGABanner.d_2<ImageView, String> {

    /**
     * Taken from the "msg_type" argument and copied into pageName in onCreate.
     */
    public String msgType;
    /**
     * Set to 2 after a load with more true (always in MainMsgFragment) and raised by one after a
     * load with more false; refreshData sends it in modes 2 and 3.
     */
    public int page = 1;
    /**
     * 1 comes from newFeedbackInstance, 2 from newInstance and 3 from newCompetitionInstance;
     * without arguments it stays at the int default 0.
     */
    public int modeType;
    /**
     * Set only by newInstance; sent with group loads and copied into ShareData.url for event 20.
     */
    public String groupId;
    /**
     * Starts empty and is overwritten on every onMessagesLoaded with whatever the presenter
     * passes, null included; modes 2 and 3 send it back on the next request.
     */
    public String cursor = "";
    /**
     * Null until the first loadData or refreshData, and again after onDestroy.
     */
    protected  MsgModeView presenter;
    protected  MultiItemTypeAdapter adapter;
    protected  View loadingView;
    RecyclerView recyclerView;
    /**
     * Set in onAttach from the host context and cleared in onDetach; onItemClick uses it for
     * ActionMessage rows.
     */
    ItemClickListener listener;
    private CustomSwipeToRefresh refreshLayout;
    /**
     * Null until showEmpty first inflates the stub; later calls reuse the same view.
     */
    private View emptyView;

    /**
     * Inflated with no parent; initRecyclerView adds it to the adapter only in mode 2.
     */
    private View createFootView() {
        View view = View.inflate(getContext(), R.layout.layout_msg_foot, null);
        return view;
    }


    /**
     * Undoes showEmpty: hides the empty view if it was ever inflated and shows the list again.
     */
    private void showList() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        refreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void a(BGABanner bgaBanner, ImageView itemView, @Nullable String model, int position) {
        Toast.makeText(getActivity(), "banner 点击了第" + (position + 1) + "页", Toast.LENGTH_SHORT).show();
    }

    /**
     * Pull-to-refresh path. Modes 2 and 3 resend the current cursor and page. loadData sends page
     * 1 and opposite flags instead.
     */
    public void refreshData() {
        if (presenter == null) {
            presenter = new MsgPresenter(this);
        }
        // A modeType outside 0 to 3 matches no branch and no request is made.
        if (modeType == 0) {
            presenter.loadMainMsg(true, true);
        } else if (modeType == 2) {
            presenter.loadGroupMsg(false, groupId, cursor, page);
        } else if (modeType == 1) {
            presenter.loadFeedbackMsg(true, true);
        } else if (modeType == 3) {
            presenter.loadCompetitionMsg(false, cursor, page);
        }
    }

    @Override
    public void loadData() {
        if (presenter == null) {
            presenter = new MsgPresenter(this);
        }
        if (modeType == 0) {
            presenter.loadMainMsg(true, false);
        } else if (modeType == 2) {
            presenter.loadGroupMsg(true, groupId, cursor, 1);
        } else if (modeType == 1) {
            presenter.loadFeedbackMsg(true, false);
        } else if (modeType == 3) {
            presenter.loadCompetitionMsg(true, cursor, 1);
        }

    }

    /**
     * 形成空页面
     */
    private void showEmpty() {
        // getView is null before onCreateView and after the view is destroyed, so there is nothing
        // to show then.
        if (getView() == null) {
            return;
        }
        // A ViewStub can be inflated only once, because it removes itself from the layout. The
        // null check on emptyView therefore keeps the inflation to the first call, and the
        // inflated layout is then found by R.id.ll_empty.
        if (emptyView == null) {
            ViewStub stub = (ViewStub) getView().findViewById(R.id.VS_empty);
            stub.inflate();
            emptyView = getView().findViewById(R.id.ll_empty);
            // Only mode 0 swaps the empty-page image; other modes keep the layout's own image.
            if (modeType == 0) {
                ImageView imageView = emptyView.findViewById(R.id.empty_iv);
                imageView.setImageResource(R.mipmap.error);
            }
        }
        emptyView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }


    @Override
    public void onAttach(Context context) {
        // Every host must implement ItemClickListener unless this instance is a MainMsgFragment,
        // because ActionMessage clicks go to it; any other host fails at attach with a
        // RuntimeException.
        super.onAttach(context);
        if (!(this instanceof MainMsgFragment)) {
            if (context instanceof ItemClickListener) {
                listener = (ItemClickListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnListFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, modeType stays 0 and groupId and msgType stay null, so pageName
        // becomes null as well.
        if (getArguments() != null) {
            boolean bannerVisibility = getArguments().getBoolean("banner_visibility");
            modeType = getArguments().getInt("mode_type");
            groupId = getArguments().getString("group_id");
            msgType = getArguments().getString("msg_type");
        }
        pageName = msgType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_msg, container, false);
        loadingView = view.findViewById(R.id.ll_loading_group);
        refreshLayout = view.findViewById(R.id.refresh);
        // The refresh spinner ends 100dp below the top, converted to pixels for the screen; at
        // density 2.0 that is 200 px.
        refreshLayout.setProgressViewOffset(true, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()));
        refreshLayout = view.findViewById(R.id.refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the swipe indicator and loading overlay are hidden at once and a toast
                // is shown; no request is made.
                if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
                    hideRefreshing();
                    ToastUtil.getInstance().show("网络不给力");
                } else {
                    refreshData();
                }
            }
        });
        // Relies on onCreate having run, because the adapter's setup and footer depend on
        // modeType.
        initRecyclerView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Nulled after cancel so that a later refreshData or loadData builds a new presenter
        // rather than reusing a cancelled one.
        if (presenter != null) {
            presenter.cancel();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so the fragment holds no reference to a detached host.
        listener = null;
    }

    /**
     * Removes every span from a '<' to the next '>', so "<b>Hi</b> there" becomes "Hi there"; a
     * '<' with no later '>' stays. content must not be null, since replaceAll is called on it.
     */
    private String stripTags(String content) {
        return content.replaceAll("<[^>]*>", "");
    }

    /**
     * Feedback list: mode 1 with msg_type "feedback" and no group id.
     */
    public static MsgModeFragment newFeedbackInstance() {
        MsgModeFragment fragment = new MsgModeFragment();
        Bundle args = new Bundle();
        args.putString("msg_type", "feedback");
        args.putInt("mode_type", 1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Competition list: mode 3 with msg_type "competition" and no group id.
     */
    public static MsgModeFragment newCompetitionInstance() {
        MsgModeFragment fragment = new MsgModeFragment();
        Bundle args = new Bundle();
        args.putString("msg_type", "competition");
        args.putInt("mode_type", 3);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Group list: mode 2, the only factory that sets group_id and banner_visibility.
     */
    public static MsgModeFragment newInstance(String msgType, boolean bannerVisibility, String groupId) {
        MsgModeFragment fragment = new MsgModeFragment();
        Bundle args = new Bundle();
        args.putString("group_id", groupId);
        args.putString("msg_type", msgType);
        args.putBoolean("banner_visibility", bannerVisibility);
        args.putInt("mode_type", 2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void setRefreshing(boolean isRefreshing) {
        // loadingView is found in onCreateView, so calls before that do nothing.
        if (loadingView == null) {
            return;
        }
        if (isRefreshing) {
            if (loadingView != null) {
                // The touch listener returns true, so the overlay consumes every touch and rows
                // beneath it cannot be tapped while it is visible.
                loadingView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the list each time the view is created, with an empty item list, so rows from an
     * earlier view are not carried over.
     */
    public void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager latestOrderManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(latestOrderManager);
        List<BaseMessage> items = new ArrayList<BaseMessage>();
        adapter = new MultiItemTypeAdapter<BaseMessage>(getActivity(), items, modeType == 2);
        // Registers one delegate for each template id 0 to 7, plus FallbackItemDelegate; each
        // row's template id picks the delegate that draws it.
        adapter.a(new FallbackItemDelegate());
        adapter.a(new Mode0ItemDelegate());
        adapter.a(new Mode1ItemDelegate());
        adapter.a(new Mode2ItemDelegate());
        adapter.a(new Mode3ItemDelegate());
        adapter.a(new Mode4ItemDelegate());
        adapter.a(new Mode5ItemDelegate());
        adapter.a(new Mode6ItemDelegate());
        adapter.a(new Mode7ItemDelegate());
        // Only group lists (mode 2) get the footer view.
        if (modeType == 2) {
            View footView = createFootView();
            adapter.a(footView);
        }
        recyclerView.setAdapter(adapter);
    }


    /**
     * The fast-click guard drops repeated taps. A GroupSummary opens its group list. A
     * GroupMessage is marked read locally, then the unread total is posted again through postFeedbackUnread.
     * An ActionMessage goes to the host listener.
     */
    private void onItemClick(int position, BaseMessage groupSummary) {
        // A tap that ClickUtils counts as a repeat is dropped before any screen is opened or state
        // changes.
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        if (groupSummary instanceof GroupSummary) {
            GroupSummary item = (GroupSummary) groupSummary;
            // The group screen receives the summary's title, its group id, and its type as
            // "msg_title".
            Intent intent = new Intent(getActivity(), GroupMsgListActivity.class);
            intent.putExtra("title", item.getTitle());
            intent.putExtra("group_id", item.getGroupId());
            intent.putExtra("msg_title", item.getType());
            startActivity(intent);
        } else if (groupSummary instanceof GroupMessage) {
            GroupMessage item = (GroupMessage) groupSummary;
            // Cleared before postFeedbackUnread runs, so the posted total already leaves this item out.
            item.setHasUnread(0);
            // Rebinds every row so the mode 4 row reads the cleared unread count.
            adapter.notifyDataSetChanged();
            Intent intent = new Intent(getActivity(), FeedBackMsgListActivity.class);
            intent.putExtra("feedback_id", item.getGroupId());
            startActivity(intent);
            postFeedbackUnread();
        } else if (groupSummary instanceof ActionMessage) {
            // Only ActionMessage rows reach the host; any other item type does nothing here.
            listener.clickItem(position, (ActionMessage) groupSummary);
        }
    }

    /**
     * Sums the unread counts of the listed feedback items and posts the total.
     */
    @Override
    public void postFeedbackUnread() {
        if (adapter != null && adapter.getItems() != null) {
            if (adapter.getItems().size() > 0) {
                int num = 0;
                for (Object item : adapter.getItems()) {
                    if (item instanceof GroupMessage) {
                        GroupMessage groupMessage = (GroupMessage) item;
                        num += groupMessage.getHasUnread();
                    }
                }
                EventBus.getInstance().postWithCode(23, String.valueOf(num));
            }
        }
    }

    /**
     * Banner image callback: loads each page's model string into its ImageView through GlideUtils.
     */
    @Override
    public void b(BGABanner bgaBanner, ImageView itemView, @Nullable String model, int position) {
        GlideUtils.loadImageWithContext(getContext(), model, itemView);
    }

    /**
     * Scrolls to the adapter's last position, itemCount minus 1; with 10 rows that is 9. Does
     * nothing while no adapter is set.
     */
    private void scrollToBottom(RecyclerView listView, int position) {
        if (listView.getAdapter() == null) {
            return;
        }
        listView.scrollToPosition(listView.getAdapter().getItemCount() - 1);
    }

    @Override
    public void onMessagesLoaded(List<? extends BaseMessage> messageList, boolean more, String cursor, boolean isEvent) {
        // 接受分页位置
        this.cursor = cursor;
        if (adapter != null) {
            if (this instanceof MainMsgFragment) {
                page = 2;
                adapter.b(messageList);
            } else {
                if (more) {
                    page = 2;
                    adapter.b(messageList);
                    if (messageList.size() > 0) {
                        if (!(messageList.get(0) instanceof GroupMessage)) {
                            scrollToBottom(recyclerView, adapter.getItemCount() - 1);
                        }
                    }
                } else {
                    page += 1;
                    adapter.a(messageList);
                }
            }
        }
        // Runs after every load, even when the adapter is null, so both loading indicators always
        // end.
        hideRefreshing();
        // Competition lists stop here and never post event 20.
        if (modeType == 3) {
            return;
        }
        if (!TextUtils.isEmpty(cursor)) {
            if (messageList.size() > 0) {
                // The event carries the new cursor as name and the group id as url.
                ShareData shareData = new ShareData();
                shareData.name = this.cursor;
                shareData.url = groupId;
                // Event 20 is posted only when the cursor and the new list are both non-empty,
                // `more` is true and isEvent is false. id and token are filled only when the first
                // entry of adapter.getItems() is an ActionMessage; otherwise they keep their defaults.
                if (more) {
                    Object item = adapter.getItems().get(0);
                    if (item instanceof ActionMessage) {
                        ActionMessage actionMessage = (ActionMessage) item;
                        shareData.id = actionMessage.getTitle();
                        shareData.token = stripTags(actionMessage.getContent());
                    }
                    if (!isEvent) {
                        EventBus.getInstance().postWithCode(20, shareData);
                    }
                }
            }
        }
    }


    /**
     * Hides the loading overlay at once and posts the swipe indicator's stop to the UI thread
     * queue, so it runs after the work in progress; it is skipped while refreshLayout is null.
     */
    private void hideRefreshing() {
        setRefreshing(false);
        if (refreshLayout != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }


    /**
     * With no rows, the empty view replaces the list. After a failure that is not the first load,
     * it shows the network error text and a tap retries from page 1 through loadData. The toast
     * needs a non-empty message and an attached activity.
     */
    @Override
    public void onLoadFailed(boolean first, String msg) {
        hideRefreshing();
        // A null adapter counts as empty, so the empty page is shown.
        if (adapter == null || adapter.getItems().isEmpty()) {
            showEmpty();
            if (!first) {
                // emptyView stays null when showEmpty returned early for lack of a view, and then
                // no retry can be set.
                if (emptyView == null) {
                    return;
                }
                ((TextView) emptyView.findViewById(R.id.empty_tv)).setText(R.string.net_error_empty_info);
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        } else {
            showList();
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (getActivity() != null) {
            ToastUtil.getInstance().show(getActivity(), msg, 0);
        }
    }


    /**
     * Template 7 row: formatted time, title, HTML-rendered content, an optional icon and an action
     * label. Items that are not ActionMessage get no binding and no click listener.
     */
    public class Mode7ItemDelegate implements com.zhy.adapter.recyclerview.base.a_2<BaseMessage> {
        @Override
        public int a() {
            return R.layout.item_mode_7;
        }

        @Override
        public boolean a(BaseMessage item, int position) {
            return item.getTemplateId() == 7;
        }

        @Override
        public void a(ViewHolder holder, BaseMessage t, int position) {
            if (t instanceof ActionMessage) {
                final ActionMessage item = (ActionMessage) t;
                holder.a(R.id.tv_msg_time, TimeFormatUtils.formatTimestamp(item.getTimestamp()));
                holder.a(R.id.tv_msg_name, item.getTitle());
                TextView contentText = (TextView) holder.a(R.id.tv_msg_info);
                // Html.fromHtml turns the content's markup into styled text, unlike mode 5, which
                // writes the raw content string.
                contentText.setText(Html.fromHtml(item.getContent()));
                holder.b(R.id.iv_icon, !TextUtils.isEmpty(item.getPic()));
                // The icon is loaded only when the pic URL is non-empty, using the image view's
                // own context and the default icon as placeholder and error image.
                if (!TextUtils.isEmpty(item.getPic())) {
                    ImageView imageView = (ImageView) holder.a(R.id.iv_icon);
                    GlideUtils.loadContextImageWithTransform(imageView.getContext(), item.getPic(), imageView, R.drawable.item_default_icon, R.drawable.item_default_icon);
                }
                holder.a(R.id.tv_msg_action, item.getAction());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the one given at bind time, and the item is passed to
                        // onItemClick, which routes it by its class.
                        onItemClick(position, item);
                    }
                });
            }
        }
    }

    /**
     * Template 6 row: title, formatted timestamp as subtitle and an optional picture loaded only
     * for a non-empty URL.
     */
    public class Mode6ItemDelegate implements com.zhy.adapter.recyclerview.base.a_2<BaseMessage> {
        @Override
        public int a() {
            return R.layout.item_mode_6;
        }

        @Override
        public boolean a(BaseMessage item, int position) {
            return item.getTemplateId() == 6;
        }

        @Override
        public void a(ViewHolder holder, BaseMessage t, int position) {
            if (t instanceof ActionMessage) {
                final ActionMessage item = (ActionMessage) t;
                holder.a(R.id.tv_msg_name, item.getTitle());
                holder.a(R.id.tv_sub_title, TimeFormatUtils.formatTimestamp(item.getTimestamp()));
                holder.b(R.id.iv_pic, !TextUtils.isEmpty(item.getPic()));
                if (!TextUtils.isEmpty(item.getPic())) {
                    ImageView imageView = (ImageView) holder.a(R.id.iv_pic);
                    GlideUtils.loadImageWithPlaceholder(item.getPic(), imageView, R.drawable.item_default_icon, R.drawable.item_default_icon);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(position, item);
                    }
                });
            }
        }
    }

    /**
     * Template 5 row: title, raw content, formatted time and action label, with no image.
     */
    public class Mode5ItemDelegate implements com.zhy.adapter.recyclerview.base.a_2<BaseMessage> {
        @Override
        public int a() {
            return R.layout.item_mode_5;
        }

        @Override
        public boolean a(BaseMessage item, int position) {
            return item.getTemplateId() == 5;
        }

        @Override
        public void a(ViewHolder holder, final BaseMessage t, int position) {
            if (t instanceof ActionMessage) {
                final ActionMessage item = (ActionMessage) t;
                holder.a(R.id.tv_msg_name, item.getTitle());
                holder.a(R.id.tv_msg_info, item.getContent());
                holder.a(R.id.tv_msg_time, TimeFormatUtils.formatTimestamp(item.getTimestamp()));
                holder.a(R.id.tv_msg_action, item.getAction());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(position, item);
                    }
                });
            }
        }
    }

    /**
     * Template 4 row for GroupMessage feedback threads: title, question time and an unread flag.
     * Clicking it clears the unread count and posts the new total.
     */
    public class Mode4ItemDelegate implements com.zhy.adapter.recyclerview.base.a_2<BaseMessage> {
        @Override
        public int a() {
            return R.layout.item_mode_4;
        }


        @Override
        public boolean a(BaseMessage item, int position) {
            return item.getTemplateId() == 4;
        }

        @Override
        public void a(ViewHolder holder, BaseMessage t, int position) {
            if (t instanceof GroupMessage) {
                final GroupMessage item = (GroupMessage) t;
                holder.a(R.id.tv_back_name, item.getTitle());
                holder.a(R.id.tv_back_time, TimeFormatUtils.formatTimestamp(item.getQuestionTimestamp()));
                // Passes a boolean, true only when getHasUnread is above 0, for the unread marker
                // view.
                holder.a(R.id.tv_back_num, item.getHasUnread() > 0);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(position, item);
                    }
                });
            }
        }
    }

    /**
     * Template 3 row: title, content, action and an optional picture.
     */
    public class Mode3ItemDelegate implements com.zhy.adapter.recyclerview.base.a_2<BaseMessage> {
        @Override
        public int a() {
            return R.layout.item_mode_3;
        }


        @Override
        public boolean a(BaseMessage item, int position) {
            return item.getTemplateId() == 3;
        }

        @Override
        public void a(ViewHolder holder, BaseMessage t, int position) {
            if (t instanceof ActionMessage) {
                final ActionMessage item = (ActionMessage) t;
                holder.a(R.id.tv_msg_name, item.getTitle());
                holder.a(R.id.tv_msg_info, item.getContent());
                // Formatted once and written to both the time view and the subtitle view.
                String time = TimeFormatUtils.formatTimestamp(item.getTimestamp());
                holder.a(R.id.tv_msg_time, time);
                holder.a(R.id.tv_sub_title, time);
                holder.a(R.id.tv_msg_action, item.getAction());
                holder.b(R.id.iv_pic, !TextUtils.isEmpty(item.getPic()));
                if (!TextUtils.isEmpty(item.getPic())) {
                    ImageView imageView = (ImageView) holder.a(R.id.iv_pic);
                    GlideUtils.loadImageWithPlaceholder(item.getPic(), imageView, R.drawable.item_default_icon, R.drawable.item_default_icon);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(position, item);
                    }
                });
            }
        }
    }

    /**
     * Template 2 row: title, content and formatted time only.
     */
    public class Mode2ItemDelegate implements com.zhy.adapter.recyclerview.base.a_2<BaseMessage> {
        @Override
        public int a() {
            return R.layout.item_mode_2;
        }


        @Override
        public boolean a(BaseMessage item, int position) {
            return item.getTemplateId() == 2;
        }

        @Override
        public void a(ViewHolder holder, BaseMessage t, int position) {
            if (t instanceof ActionMessage) {
                final ActionMessage item = (ActionMessage) t;
                holder.a(R.id.tv_msg_name, item.getTitle());
                holder.a(R.id.tv_msg_info, item.getContent());
                holder.a(R.id.tv_msg_time, TimeFormatUtils.formatTimestamp(item.getTimestamp()));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(position, item);
                    }
                });
            }
        }
    }

    /**
     * Template 1 row: one detail line plus time and an icon.
     */
    public class Mode1ItemDelegate implements com.zhy.adapter.recyclerview.base.a_2<BaseMessage> {
        @Override
        public int a() {
            return R.layout.item_new_msg1;
        }


        @Override
        public boolean a(BaseMessage item, int position) {
            return item.getTemplateId() == 1;
        }

        @Override
        public void a(ViewHolder holder, BaseMessage t, int position) {
            if (t instanceof ActionMessage) {
                final ActionMessage item = (ActionMessage) t;
                // The detail line falls back to the title when content is null or empty.
                if (TextUtils.isEmpty(item.getContent())) {
                    holder.a(R.id.tv_detail, item.getTitle());
                } else {
                    holder.a(R.id.tv_detail, item.getContent());
                }
                holder.a(R.id.tv_msg_time, TimeFormatUtils.formatTimestamp(item.getTimestamp()));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(position, item);
                    }
                });
                // The icon load runs even for an empty pic URL, so the placeholder images apply in
                // that case.
                ImageView imageView = (ImageView) holder.a(R.id.iv_icon);
                GlideUtils.loadImageWithPlaceholder(item.getPic(), imageView, R.drawable.item_default_icon, R.drawable.item_default_icon);
            }
        }
    }

    /**
     * Template 0 row for GroupSummary items: name, preview text, relative time, unread count and
     * icon. Clicking it opens the group's message list.
     */
    public class Mode0ItemDelegate implements com.zhy.adapter.recyclerview.base.a_2<BaseMessage> {
        @Override
        public int a() {
            return R.layout.item_new_msg;
        }

        @Override
        public boolean a(BaseMessage item, int position) {
            return item.getTemplateId() == 0;
        }

        @Override
        public void a(ViewHolder holder, BaseMessage t, int position) {
            if (t instanceof GroupSummary) {
                final GroupSummary item = (GroupSummary) t;
                holder.a(R.id.tv_name, item.getTitle());
                holder.a(R.id.tv_info, item.getContent());
                // A timestamp of 0 or less hides the time. Otherwise the value is read as seconds
                // and multiplied by 1000 to get milliseconds, so 1,000 becomes 1,000,000 before it
                // is formatted against the current time.
                holder.b(R.id.tv_time, item.getTimestamp() > 0);
                if (item.getTimestamp() > 0) {
                    holder.a(R.id.tv_time, TimeFormatUtils.formatRelativeTime(item.getTimestamp() * 1000, System.currentTimeMillis()));
                }
                // The count text is set only when unread is above 0; the boolean passed just
                // before covers the zero case.
                holder.a(R.id.tv_num, item.getUnread() > 0);
                if (item.getUnread() > 0) {
                    holder.a(R.id.tv_num, String.valueOf(item.getUnread()));
                }
                ImageView imageView = (ImageView) holder.a(R.id.iv_icon);
                GlideUtils.loadImageWithPlaceholder(item.getIcon(), imageView, R.drawable.item_default_icon, R.drawable.item_default_icon);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(position, item);
                    }
                });
            }
        }
    }

    /**
     * Implemented by the host activity; it receives the bind-time position and the ActionMessage
     * that was tapped.
     */
    public interface ItemClickListener {
        void clickItem(int position, ActionMessage item);
    }

    /**
     * Generic ActionMessage row: title, content and formatted time. Its match method returns false
     * for every item.
     */
    public class FallbackItemDelegate implements com.zhy.adapter.recyclerview.base.a_2<BaseMessage> {
        @Override
        public int a() {
            return R.layout.item_mode_default;
        }

        @Override
        public boolean a(BaseMessage item, int position) {
            return false;
        }

        @Override
        public void a(ViewHolder holder, BaseMessage t, int position) {
            if (t instanceof ActionMessage) {
                final ActionMessage item = (ActionMessage) t;
                holder.a(R.id.tv_msg_name, item.getTitle());
                holder.a(R.id.tv_msg_info, item.getContent());
                holder.a(R.id.tv_msg_time, TimeFormatUtils.formatTimestamp(item.getTimestamp()));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(position, item);
                    }
                });
            }
        }
    }

}
