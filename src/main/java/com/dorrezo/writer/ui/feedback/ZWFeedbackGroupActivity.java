/*
 * Lists the user's feedback conversations from local storage, each with its latest text, its time
 * and an unread badge, and opens one in ZWFeedbackActivity when tapped. A new conversation is
 * written in SingleEdittextActivity, comes back through onActivityResult and is posted with
 * feedback id 0. After a successful send, here or in the detail screen, RxBus event 10 reloads the
 * groups from storage, while onResume refreshes only the unread counts. Fast repeated taps are
 * ignored through ClickGuard.
 */
package com.dorrezo.writer.ui.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrezo.reader.bus.RxBus;
import com.dorrezo.reader.subscriber.ApiSubscriber;
import com.dorrezo.reader.utils.ClickGuard;
import com.dorrezo.reader.utils.DateUtil;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserManager;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.ChapterApi;
import com.dorrezo.writer.api.response.ZWMsgResponse;
import com.dorrezo.writer.storage.FeedbackMessage;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.write.SingleEdittextActivity;

import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 用户反馈
 */

public class ZWFeedbackGroupActivity extends ZWBaseActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    private FeedGroupAdapter adapter;
    ApiSubscriber loadSubscription;


    /**
     * Request code for the edit screen; onActivityResult sends content only for results carrying
     * this code.
     */
    private int requestCode = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_write_feedback_group_list);
        pagePath = "/messages/feedback";
        initTopBar();
        // setupViews must run before loadFeedbackGroups, which uses the adapter it creates.
        setupViews();
        loadFeedbackGroups();
        rxSubscription();
    }

    public void rxSubscription() {
        // Each event 10 reloads groups and unread counts from storage, and the payload string is
        // ignored. The subscription is kept in subscriptionList, which is inherited from the base
        // class.
        Subscription subscription = RxBus.getInstance().toObservable(10, String.class)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        onFeedbackUpdated(s);
                    }

                    public void onFeedbackUpdated(String s) {
                        loadFeedbackGroups();
                    }
                });
        subscriptionList.add(subscription);
    }

    private void loadFeedbackGroups() {
        // Groups and unread counts are read for the current user and replace the adapter's data
        // together, after which the list jumps to the last row.
        List<FeedbackMessage> messages = FeedbackMessage.queryGroups(UserManager.getUserId());

        HashMap<String, Integer> unreadCounts = FeedbackMessage.queryUnreadCounts(UserManager.getUserId());

        adapter.setData(messages, unreadCounts);
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }


    @Override
    protected void setupViews() {
        recyclerView = findViewById(R.id.rv_list);
        LinearLayoutManager mLayoutmanager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutmanager);
        adapter = new FeedGroupAdapter(new ItemClickListener() {
            @Override
            public void onItemClick(FeedbackMessage item) {
                openFeedbackDetail(item);
            }

        });
        recyclerView.setAdapter(adapter);
    }

    private void openFeedbackDetail(FeedbackMessage item) {
        // A second tap in quick succession is ignored, so only one detail screen opens.
        if (ClickGuard.isFastClick()) return;
        Intent intent = new Intent(this, ZWFeedbackActivity.class);
        // The detail screen shows the conversation named by this extra, or by its saved copy after
        // recreation.
        intent.putExtra("feedback_id", item.getFeedbackId());
        startActivity(intent);
    }


    @Override
    protected void initTopBar() {
        topBar.setCenterTitle("用户反馈");
        topBar.setRightButtonText("新增反馈");
        topBar.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick()) return;
        switch (v.getId()) {
            case R.id.btn_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right_title:
                openEditFeedback();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the unread counts are reloaded on return, since opening a conversation marks it
        // read without changing the groups.
        HashMap<String, Integer> unreadCounts = FeedbackMessage.queryUnreadCounts(UserManager.getUserId());
        adapter.setUnreadCounts(unreadCounts);
    }

    private void openEditFeedback() {
        Intent intent = new Intent(this, SingleEdittextActivity.class);
        // EDIT_TYPE 3 and an empty EDIT_INFO are passed to the edit screen, and onActivityResult
        // reads the entered text back from EDIT_INFO.
        intent.putExtra("EDIT_TYPE", 3);
        intent.putExtra("EDIT_INFO", "");
        startActivityForResult(intent, requestCode);
    }

    private void sendFeedback(String content) {
        cancelLoadSubscription();
        showLoadingDialog();
        HashMap<String, Object> params = new HashMap<>();
        params.put("content", content);
        // 0 is sent in place of an existing conversation id.
        params.put("feedbackId", 0);
        ApiSubscriber sendSubscription = new ApiSubscriber() {
            @Override
            public void onNext(Object object) {
                ZWMsgResponse messageResponse = (ZWMsgResponse) object;
                this.handleResponse(messageResponse);
            }

            public void handleResponse(ZWMsgResponse messageResponse) {
                super.onNext(messageResponse);
                // Saved before event 10 is posted, so the reload that the event triggers in this
                // same activity reads the new message from storage.
                FeedbackMessage.save(messageResponse, UserManager.getUserId(), true);
                pdDismisLoadingDialog();
                RxBus.getInstance().post(10, "");
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                pdDismisLoadingDialog();
                ToastUtils.getInstance().show("反馈失败");
            }
        };
        ChapterApi.getInstance().postFeedback(params).subscribe(sendSubscription);
    }


    private void cancelLoadSubscription() {
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Content is sent only for an OK result that carries data and this activity's request
        // code.
        if (RESULT_OK == resultCode && data != null) {
            if (requestCode == this.requestCode) {
                String content = data.getStringExtra("EDIT_INFO");
                sendFeedback(content);
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(FeedbackMessage item);
    }

    /**
     * Adapter for the group list; it holds the groups, their unread counts and the listener given
     * at construction, to which row taps are forwarded.
     */
    class FeedGroupAdapter extends RecyclerView.Adapter<FeedGroupAdapter.ViewHolder> {

        List<FeedbackMessage> groups;
        HashMap<String, Integer> unreadCounts;
        FeedbackMessage cell;
        ItemClickListener listener;

        public FeedGroupAdapter(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return groups == null ? 0 : groups.size();
        }

        /**
         * The group list and the count map are both replaced, each old one being cleared first,
         * and then every row is redrawn.
         */
        public void setData(List<FeedbackMessage> groups, HashMap<String, Integer> unreadCounts) {
            if (this.groups != null) {
                this.groups.clear();
            }
            this.groups = groups;
            if (this.unreadCounts != null) {
                this.unreadCounts.clear();
            }
            this.unreadCounts = unreadCounts;
            notifyDataSetChanged();
        }

        public void setUnreadCounts(HashMap<String, Integer> unreadCounts) {
            if (this.unreadCounts != null) {
                this.unreadCounts.clear();
            }
            this.unreadCounts = unreadCounts;
            notifyDataSetChanged();
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_write_feedback_group, parent, false);
            return new ViewHolder(itemView);
        }


        @Override
        public ZWFeedbackGroupActivity.FeedGroupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ZWFeedbackGroupActivity.FeedGroupAdapter.ViewHolder holder, int position) {
            bindGroup(holder, position);
        }

        public void bindGroup(ZWFeedbackGroupActivity.FeedGroupAdapter.ViewHolder holder, int position) {
            cell = groups.get(position);
            holder.nameView.setText(cell.getName());
            holder.infoView.setText(cell.getContent());

            holder.timeView.setText(DateUtil.formatTime(cell.getTimestamp()));
            // The badge shows only for a stored count above 0 and is hidden in every other case;
            // both branches set the visibility because recycled rows would otherwise keep a
            // previous row's badge.
            if (unreadCounts.containsKey(cell.getFeedbackId())) {
                int count = unreadCounts.get(cell.getFeedbackId());
                if (count > 0) {
                    holder.numView.setVisibility(View.VISIBLE);
                    holder.numView.setText(String.valueOf(count));
                } else {
                    holder.numView.setVisibility(View.GONE);
                }
            } else {
                holder.numView.setVisibility(View.GONE);
            }

            // The position is stored as the tag so the click listener can find the group: a row
            // bound at position 2 gets tag 2, and a tap on it opens groups.get(2).
            holder.itemView.setTag(position);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView infoView;
            public TextView timeView;
            public TextView numView;

            public ViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_back_name);
                infoView = itemView.findViewById(R.id.tv_back_info);
                timeView = itemView.findViewById(R.id.tv_back_time);
                numView = itemView.findViewById(R.id.tv_back_num);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            int position = Integer.parseInt(v.getTag().toString());
                            listener.onItemClick(groups.get(position));
                        }
                    }
                });
            }
        }
    }

}
