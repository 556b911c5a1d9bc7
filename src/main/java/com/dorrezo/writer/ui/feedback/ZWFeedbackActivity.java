/*
 * Shows one feedback conversation, identified by a feedback id taken from saved state or the
 * launching intent, and lets the user reply. Messages are read from local FeedbackMessage storage
 * into ZWFeedbackAdapter. Pulling to refresh fetches up to 50 messages from ChapterApi, saves them
 * and reads local storage again, so the list always shows what storage holds. Sending posts the
 * text, saves the server's reply locally, appends it to the list and posts bus event 10 so the
 * group list can reload. Both requests are kept in fields so that a new request, or onDestroy, can
 * cancel the previous one.
 */
package com.dorrezo.writer.ui.feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.bus.RxBus;
import com.dorrezo.reader.subscriber.ApiSubscriber;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.ScreenUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.TrackUtils;
import com.dorrezo.reader.utils.UserManager;
import com.dorrezo.reader.utils.WindowUtil;
import com.dorrezo.reader.widget.ZLTopBar;
import com.dorrezo.reader.widget.scrollview.ZLObservableRecyclerView;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.ChapterApi;
import com.dorrezo.writer.api.response.ZWMsgResponse;
import com.dorrezo.writer.storage.FeedbackMessage;

import java.util.HashMap;
import java.util.List;

/**
 * 用户反馈
 */

public class ZWFeedbackActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.zl_top_bar)
    ZLTopBar zlTopBar;

    @BindView(R.id.question_answer_list)
    ZLObservableRecyclerView zlObservableRecyclerView;

    @BindView(R.id.edit_question)
    EditText editQuestion;

    @BindView(R.id.btn_feedback)
    Button btnFeedback;

    /**
     * Not bound by ButterKnife; it is looked up in setupRecyclerView, so it stays null until that
     * method runs.
     */
    SwipeRefreshLayout refreshLayout;

    ZWFeedbackAdapter adapter;

    /**
     * Id of the conversation shown; onSaveInstanceState writes it to the bundle and onCreate reads
     * it back, so it survives recreation.
     */
    private String feedbackId;
    /**
     * Current refresh and send requests; each is unsubscribed before it is replaced and again in
     * onDestroy, so no callback reaches the activity after that.
     */
    ApiSubscriber loadSubscription;
    ApiSubscriber sendSubscription;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so any read of it during the base class setup already sees
        // true.
        isFeedbackPage = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zw_activity_feedback_list);
        pagePath = "/messages/feedback/detail";
        ButterKnife.bind(this);
        // A saved bundle takes priority over the intent extra; both use the same key, which
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            feedbackId = savedInstanceState.getString("feedback_id");
        } else {
            feedbackId = getIntent().getStringExtra("feedback_id");
        }
        // Order matters: setupRecyclerView creates the adapter that loadLocalMessages fills, so
        // swapping these calls would hit a null adapter.
        initViews();

        setupRecyclerView();

        loadLocalMessages();
    }


    protected void initViews() {
        View fakeStatusBar = findViewById(R.id.fake_status_bar);
        // On Marshmallow and later the status bar is painted white and switched to dark icons. On
        // Lollipop only the colour is set, with a different last argument, and the light-icon call
        // is not made.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.white), 0);
            WindowUtil.setLightStatusBar(this);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.white), 0x40);
        }

        // When the layout has the placeholder view, it is collapsed to zero height.
        if (fakeStatusBar != null) {
            ViewGroup.LayoutParams p = fakeStatusBar.getLayoutParams();
            p.height = 0;
            fakeStatusBar.setLayoutParams(p);
        }
        zlTopBar.setOnClickListener(this);
        zlTopBar.setCenterTitle("用户反馈");
    }

    //加载本地数据
    private void loadLocalMessages() {
        // Reads this user's messages for the current feedback id. When any exist, they replace the
        // adapter list, the list jumps to the last row and the conversation is marked read. An
        // empty result only shows a toast and leaves the adapter untouched.
        List<FeedbackMessage> messages = FeedbackMessage.queryMessages(UserManager.getUserId(), feedbackId);
        if (messages.size() > 0) {
            adapter.setMessages(messages);
            zlObservableRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
            FeedbackMessage.markAsRead(UserManager.getUserId(), feedbackId);
        } else {
            showToast("还没有您的反馈数据！");
        }
    }


    protected void setupRecyclerView() {
        adapter = new ZWFeedbackAdapter();
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this);
        zlObservableRecyclerView.setLayoutManager(recyclerViewLayoutManager);
        zlObservableRecyclerView.setAdapter(adapter);

        btnFeedback.setOnClickListener(this);

        // Reports an estimated scroll offset to the top bar on every scroll. The estimate treats
        // each row as being as tall as the first visible one: with position 3, row height 100, its
        // top at -40 and padding 0, scrollY is 3*100+40+0 = 340.
        zlObservableRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int position = -1;
                if (layoutManager instanceof LinearLayoutManager) {
                    position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    position = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                }
                // -1 means no row is visible, for example in an empty list, so there is no child
                // to measure.
                if (position == -1) {
                    return;
                }

                View topChild = layoutManager.findViewByPosition(position);
                int scrollY = position * topChild.getHeight() - topChild.getTop() + recyclerView.getPaddingTop();
                zlTopBar.onContentScrolled(scrollY);
            }
        });

        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the spinner is stopped at once because no request will finish it;
                // otherwise the callbacks of loadRemoteMessages stop it.
                if (!NetworkUtils.isConnected(App.getInstance())) {
                    stopRefreshing();
                    ToastUtils.getInstance().show("网络不给力");
                } else {
                    loadRemoteMessages();
                }
            }
        });
    }

    private void stopRefreshing() {
        // Posted to the view's message queue rather than called directly, so the change runs on
        // the UI thread.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadRemoteMessages() {
        cancelLoadSubscription();
        loadSubscription = new ApiSubscriber() {
            @Override
            public void onNext(Object object) {
                // The API delivers the list of ZWMsgResponse as a plain Object, so it is cast
                // here.
                List<ZWMsgResponse> messageResponses = (List<ZWMsgResponse>) object;
                this.handleMessages(messageResponses);
            }

            @Override
            public void onRestError(RestError error) {
                super.onRestError(error);
                stopRefreshing();
                pdDismisLoadingDialog();
                ToastUtils.getInstance().show(error.getMsg());
            }

            public void handleMessages(List<ZWMsgResponse> messageResponses) {
                super.onNext(messageResponses);
                stopRefreshing();
                pdDismisLoadingDialog();
                // Fetched messages are saved first, and the list is then rebuilt from local
                // storage rather than from the response; going through loadLocalMessages also
                // marks them read.
                if (messageResponses != null && messageResponses.size() > 0) {
                    FeedbackMessage.saveAll(messageResponses, UserManager.getUserId(), true);
                    loadLocalMessages();
                } else {
                    showToast("无历史消息");
                }
            }
        };
        HashMap<String, Object> params = new HashMap<>();
        params.put("feedbackId", feedbackId);
        // Sends the timestamp of the adapter's first message, or 0 when it has none, together with
        // a page size of 50.
        params.put("timestamp", adapter == null ? 0L : adapter.getLastTimestamp());
        params.put("num", 50);
        ChapterApi.getInstance().getFeedbackDetail(params).subscribe(loadSubscription);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feedback:
                // Blank input is ignored. The text is read again for each use, and the field is
                // cleared only after sendFeedback has received its copy.
                if (TextUtils.isEmpty(editQuestion.getText().toString())) {
                    return;
                }
                adapter.onQuestionSubmitted(editQuestion.getText().toString());
                zlObservableRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
                sendFeedback(editQuestion.getText().toString());
                editQuestion.setText("");
                editQuestion.setFocusable(true);
                break;
            case R.id.btn_top_bar_back:
                finish();
                break;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("feedback_id", feedbackId);
        super.onSaveInstanceState(outState);
    }


    private void sendFeedback(String content) {
        // A send still in flight is unsubscribed first, so only the latest reply reaches the list.
        cancelSendSubscription();
        TrackUtils.track(this);
        showLoadingDialog();
        HashMap<String, Object> params = new HashMap<>();
        params.put("content", content);
        params.put("feedbackId", feedbackId);
        sendSubscription = new ApiSubscriber() {
            @Override
            public void onNext(Object object) {
                ZWMsgResponse messageResponse = (ZWMsgResponse) object;
                this.handleResponse(messageResponse);
            }

            public void handleResponse(ZWMsgResponse messageResponse) {
                super.onNext(messageResponse);
                // The reply is saved locally before the bus post, so the group list, which reloads
                // from storage on event 10, already sees it.
                FeedbackMessage.save(messageResponse, UserManager.getUserId(), true);
                pdDismisLoadingDialog();

                RxBus.getInstance().post(10, "");

                // The reply is converted and appended directly instead of storage being read
                // again; addMessage drops it when the adapter never received a list.
                FeedbackMessage message = FeedbackMessage.fromResponse(messageResponse);
                if (adapter != null) {
                    adapter.addMessage(message);
                    zlObservableRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any failure closes the dialog and shows a generic toast; the input already
                // cleared in onClick is not restored.
                super.onError(e);
                pdDismisLoadingDialog();
                ToastUtils.getInstance().show("反馈失败");
            }
        };
        ChapterApi.getInstance().postFeedback(params).subscribe(sendSubscription);
    }


    @Override
    protected void onDestroy() {
        // Both requests are cancelled before the activity goes away, so their callbacks cannot
        // touch released views.
        cancelLoadSubscription();
        cancelSendSubscription();
        super.onDestroy();
    }

    /**
     * Unsubscribes only a request that exists and is still active; with nothing pending, the call
     * does nothing.
     */
    private void cancelLoadSubscription() {
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
    }

    private void cancelSendSubscription() {
        if (sendSubscription != null && !sendSubscription.isUnsubscribed()) {
            sendSubscription.unsubscribe();
        }
    }

}
