package com.dorrezo.writer.ui.msg;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import badge.BadgeHelper;
import app.net.RestSubscriber;
import api.book.WriterApi;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.utils.Preferences;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.writer.ui.main.MainNavigator;
import com.dorrezo.writer.ui.msg.mode.MsgModeFragment;
import com.dorrezo.writer.ui.msg.mode.notice.BaseMessage;
import com.dorrezo.writer.ui.msg.mode.notice.GroupSummary;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

/**
 * Message list on the main screen. It keeps the host's unread indicator and the launcher badge in
 * step with the unread totals of the group summaries.
 */
public class MainMsgFragment extends MsgModeFragment {

    private MainNavigator navigator;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement MainNavigator; attaching to any other context throws.
        if (context instanceof MainNavigator) {
            navigator = (MainNavigator) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    private Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "/messages";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending group update so its callback cannot reach the adapter after the
        // fragment is destroyed.
        cancelGroupUpdate();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        navigator = null;
    }

    /**
     * Needs the fragment attached, because onDetach clears navigator. The host gets 0 for any
     * count of zero or less, while the badge gets the raw value.
     */
    private void updateBadge(int unread) {
        if (unread > 0) {
            navigator.showMsgAlert(unread);
        } else {
            navigator.showMsgAlert(0);
        }
        setBadgeNumber(unread);
    }

    private void cancelGroupUpdate() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * 获取当前Fragment的实例
     *
     * @return 实例
     */
    public static MainMsgFragment newMainInstance() {
        MainMsgFragment fragment = new MainMsgFragment();
        Bundle args = new Bundle();
        args.putBoolean("banner_visibility", true);
        args.putInt("mode_type", 0);
        fragment.setArguments(args);
        return fragment;
    }

    public void updateGroupMessage(String key, String position, String content, String defaultContent) {
        // Only one group update is kept; a new call cancels the previous one.
        cancelGroupUpdate();
        HashMap<String, Object> params = new HashMap<>();
        params.put("groupId", key);
        params.put("dateline", position);
        subscription = WriterApi.getInstance().markGroupRead(params)
                .subscribe(new RestSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);
                        // Only the first summary whose group id equals key is changed, and the
                        // loop stops there.
                        if (aBoolean && adapter != null && adapter.getItems().size() > 0) {
                            boolean b = false;
                            for (Object o : adapter.getItems()) {
                                if (o instanceof GroupSummary) {
                                    GroupSummary groupSummary = (GroupSummary) o;
                                    if (groupSummary.getGroupId().equals(key)) {
                                        // Announcement and college groups show the passed content
                                        // as their preview; every other type gets defaultContent.
                                        if (groupSummary.getType().equals("announcement") || groupSummary.getType().equals("college")) {
                                            groupSummary.setContent(content);
                                        } else {
                                            groupSummary.setContent(defaultContent);
                                        }
                                        groupSummary.setUnread(0);
                                        adapter.notifyDataSetChanged();
                                        b = true;
                                        if (presenter != null) {
                                            presenter.saveMainMsg(adapter.getItems());
                                        }
                                        break;
                                    }
                                }
                            }
                            // The badge is recounted only when a matching group was found.
                            if (b) {
                                updateBadge(countUnread(adapter.getItems()));
                            }
                        }
                    }

                    @Override
                    public void handleRestError(RestError e) {
                        super.handleRestError(e);
                    }
                });
    }

    /**
     * Only GroupSummary items add to the total. For example, summaries with 3 and 2 unread plus
     * one other message give 5.
     */
    private int countUnread(List<? extends BaseMessage> data) {
        int unread = 0;
        for (BaseMessage message : data) {
            if (message instanceof GroupSummary) {
                unread += ((GroupSummary) message).getUnread();
            }
        }
        return unread;
    }

    @Override
    public void onMessagesLoaded(List<? extends BaseMessage> data, boolean hasNext, String next, boolean refresh) {
        super.onMessagesLoaded(data, hasNext, next, refresh);
        // Skips the badge update while detached, since updateBadge needs navigator.
        if (navigator != null) {
            updateBadge(countUnread(data));
        }
    }

    /**
     * 设置应用桌面消息数量
     *
     * @param num 桌面消息数量
     */
    public void setBadgeNumber(int num) {
        // 应用消息数桌面上的显示
        Preferences.putInt(getContext(), "badgeNumber", num);
        BadgeHelper.getInstance(getContext()).setBadgeCount(num);
    }

    @Override
    public void onLoadFailed(boolean refresh, String message) {
        super.onLoadFailed(refresh, message);
        // An empty failure message shows no toast.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (getActivity() != null) {
            ToastUtil.getInstance().show(getActivity(), message, Toast.LENGTH_SHORT);
        }
    }
}
