/*
 * Shows the invite money records as a paged list inside a pull-to-refresh RecyclerView. onCreate
 * and every pull-down call loadPage(true), which asks for 20 rows from offset 0 and replaces the
 * adapter contents. Stopping a scroll on the last row calls loadPage(false), which asks for 10
 * more rows using the timestamp and offset cursor from the previous response, and appends them. A
 * refresh that returns no rows hides the list and shows a lazily inflated empty view. Leaving by
 * either back path returns RESULT_OK with an empty Intent, so a caller that checks for non-null
 * result data gets one.
 */
package com.dorrezo.writer.ui.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import app.net.RestSubscriber;
import api.book.WriterApi;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.InviteMoneyDetailResponse;
import com.dorrezo.writer.api.response.InviteMoneyItemResponse;
import com.dorrezo.writer.ui.ZWBaseActivity;

import java.util.HashMap;
import java.util.List;

public class InviteAccountDetailActivity extends ZWBaseActivity implements View.OnClickListener {
    RecyclerView rv_list;
    private CustomSwipeToRefresh refreshLayout;
    /**
     * Cleared when a response is null or has no rows, which stops further scroll-triggered loads
     * until a refresh returns rows again.
     */
    private boolean hasMore = true;
    /**
     * Updated on every scroll callback and compared with the last adapter index when scrolling
     * stops.
     */
    private int lastVisiblePosition;
    private View emptyView;
    MoneyAdapter adapter;
    /**
     * Cursor values copied from each non-null response and sent back on the next append request; a
     * refresh sends 0 for both instead.
     */
    private long timestamp;
    private int offset;

    protected void initToolBar() {
        setThemeColor(getResources().getColor(R.color.white));
        topBar.setCenterTitle("账户明细");
        topBar.setOnClickListener(this);
    }

    protected void initView() {
        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Converts 24dp to pixels for the end offset of the refresh spinner, for example 72px on a
        // 3.0-density screen.
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        adapter = new MoneyAdapter();
        rv_list = findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        rv_list.setLayoutManager(layoutManager);
        rv_list.setAdapter(adapter);
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // loadPage sets the refreshing state as soon as it starts, so this also skips a
                // second page load while one is still pending.
                if (refreshLayout.isRefreshing()) return;
                // Loads only when the last visible row is the adapter's last index, for example
                // position 19 of 20 rows.
                if (hasMore
                        && newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition == adapter.getItemCount() -1) {
                    loadPage(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The scroll listener has no access to the layout manager's result at idle time,
                // so the position is cached here and read when the state changes.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network the spinner that the pull gesture started is turned off without
                // sending a request.
                if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
                    ToastUtil.getInstance().show("网络不给力");
                    stopRefreshing();
                    return;
                }
                loadPage(true);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("time", timestamp);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // A non-null Intent is returned deliberately; InviteIncomeActivity reloads the account
        // only when result data is non-null.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isDoubleClick()) return;
        switch (v.getId()) {
            case R.id.btn_top_bar_back:
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_refresh_recycler_view);
        if (savedInstanceState != null) {
            timestamp = savedInstanceState.getLong("time");
        }
        initToolBar();
        initView();
        // The first load is always a refresh, so it starts from offset 0 whatever cursor was
        // restored above.
        loadPage(true);
    }

    private void stopRefreshing() {
        if (refreshLayout == null) {
            return;
        }
        // Cleared through post, so the refreshing flag stays true until the queued runnable runs
        // on the UI thread.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void showEmptyView() {
        // A ViewStub can be inflated only once, so the stub is inflated and the tips text set only
        // on the first call; later calls just toggle visibility.
        if (emptyView == null) {
            ViewStub stub = findViewById(R.id.VS_empty);
            stub.inflate();

            emptyView = findViewById(R.id.ll_empty);
            TextView emptyTipsText = emptyView.findViewById(R.id.tv_empty_tips);
            emptyTipsText.setText("暂无记录");
        }
        emptyView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        refreshLayout.setVisibility(View.VISIBLE);
    }

    private void loadPage(final boolean refresh) {
        // The spinner doubles as the busy flag checked in onScrollStateChanged.
        refreshLayout.setRefreshing(true);
        HashMap<String, Object> params = new HashMap<>();
        // A refresh sends count 20, timestamp 0 and offset 0. After a response with offset 20 and
        // timestamp T, the next append sends count 10, timestamp T and offset 20.
        params.put("count", refresh ? 20 : 10);
        params.put("timestamp", refresh ? 0L : timestamp);
        params.put("offset", refresh ? 0 : offset);

        subscription = WriterApi.getInstance().inviteMoneyDetail(params)
            .subscribe(new RestSubscriber<InviteMoneyDetailResponse>() {
                @Override
                public void handleRestError(RestError error) {
                    super.handleRestError(error);
                    showToast(error.getMsg());
                    stopRefreshing();
                }

                @Override
                public void onNext(InviteMoneyDetailResponse response) {
                    super.onNext(response);

                    stopRefreshing();
                    if (refresh) {
                        // An empty first page hides the whole list. An empty appended page below
                        // only stops paging and leaves the shown rows in place.
                        if (response == null || response.items.size() == 0) {
                            showEmptyView();
                            hasMore = false;
                        } else {
                            hasMore = true;
                            hideEmptyView();
                            updateList(response.items, refresh);
                        }
                    } else {
                        if (response == null ||
                            response.items.size() == 0) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                            updateList(response.items, refresh);
                        }
                    }

                    // The cursor is updated even when the page is empty, as long as the response
                    // object exists.
                    if (response != null) {
                        timestamp = response.timestamp;
                        offset = response.offset;
                    }
                }
            });
    }

    private void updateList(List<InviteMoneyItemResponse> items, boolean refresh) {
        if (refresh) {
            adapter.replaceItems(items);
        } else {
            adapter.appendItems(items);
        }
    }

    /**
     * Holds no list until the first page arrives; getItemCount reports 0 until then.
     */
    class MoneyAdapter extends RecyclerView.Adapter<MoneyHolder> {
        InviteMoneyItemResponse currentItem;
        List<InviteMoneyItemResponse> items;

        @Override
        public MoneyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MoneyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_money, parent, false));
        }

        @Override
        public void onBindViewHolder(MoneyHolder holder, int position) {
            currentItem = items.get(position);
            holder.titleView.setText(currentItem.title);
            holder.amountView.setText(currentItem.amountStr);
            holder.timeView.setText(currentItem.created_at);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void appendItems(List<InviteMoneyItemResponse> other) {
            if (items == null) {
                // The first appended list is adopted by reference and later pages are added to it
                // with addAll.
                items = other;
            } else {
                items.addAll(other);
            }
            notifyDataSetChanged();
        }
        public void replaceItems(List<InviteMoneyItemResponse> other) {
            // The previous list is emptied before the adapter switches to the new one.
            if (items != null) {
                items.clear();
            }
            items = other;
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the title, time and amount views once per inflated row so binding does not repeat
     * findViewById.
     */
    public class MoneyHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView titleView;
        TextView amountView;
        public MoneyHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.tv_title);
            timeView = v.findViewById(R.id.tv_time);
            amountView = v.findViewById(R.id.money);
        }
    }
}
