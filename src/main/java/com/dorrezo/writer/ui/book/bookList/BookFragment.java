/*
 * Shows the author's books in a horizontally scrolling, snapping single-row list with a dot
 * indicator, and sends taps to the create, edit or chapter screens. A BookListPresenter made in
 * onCreate loads books for the id from UserUtil.getUserId(). Loading starts on swipe-to-refresh or
 * when loadBooks is called. The presenter answers through onBooksLoaded or onLoadFailed, which
 * stop the spinner and switch between the list and a lazily inflated empty view. A scroll listener
 * keeps the indicator on the first fully visible book. Edit requests must pass a status and
 * inactivity check before CreateEditBookActivity opens in edit mode.
 */
package com.dorrezo.writer.ui.book.bookList;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.common.BaseLazyFragment;
import com.dorrezo.reader.utils.ClickUtil;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.reader.utils.TimeUtil;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.UserUtil;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.chapter.ChapterMainActivity;
import com.dorrezo.writer.ui.write.CreateEditBookActivity;

import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

/**
 * 书籍界面
 */

public class BookFragment extends BaseLazyFragment implements View.OnClickListener, WriteBookAdapter.OnItemClickListener, BookListContract.View {
    private RecyclerView bookListView;
    private WriteBookAdapter bookAdapter;
    private CustomSwipeToRefresh refreshLayout;
    private View emptyView;
    private View rootView;
    /**
     * Created in onCreate and detached in onDestroy; loadBooks checks it for null because it may
     * be called outside that span.
     */
    private com.dorrezo.writer.ui.book.bookList.BookListContract.Presenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BookListPresenter(this);
        pageName = "/books";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_write, container, false);
        // The ViewStub belongs to the newly inflated layout, so a stale empty view from an earlier
        // view must be dropped to force a fresh inflate in showEmptyView.
        emptyView = null;
        initViews(view);
        rootView = view;
        return view;
    }

    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped at once and no request is made;
                // otherwise it keeps spinning until the presenter calls back.
                if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
                    stopRefreshing();
                    ToastUtil.getInstance().show("网络不给力");
                    return;
                }
                presenter.loadBooks(UserUtil.getUserId());
            }
        });
        magicIndicator = view.findViewById(R.id.magic_indicator);
        bookListView = view.findViewById(R.id.rv_book_list);
        // A grid with span 1 laid out horizontally acts as a single scrolling row, one book per
        // column.
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 1);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        bookListView.setLayoutManager(layoutManager);

        // The snap helper settles each fling on one book, so after scrolling stops one item is
        // usually fully visible for the indicator.
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        linearSnapHelper.attachToRecyclerView(bookListView);
        layoutManager.setSmoothScrollbarEnabled(true);
        bookAdapter = new WriteBookAdapter(this);
        bookListView.setAdapter(bookAdapter);

        final FragmentContainerHelper indicatorHelper = new FragmentContainerHelper(magicIndicator);

        bookListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The cast holds because GridLayoutManager extends LinearLayoutManager. The result
                // is negative when no item is fully visible, for example mid-snap, so the
                // indicator is left unchanged then.
                int position = ((LinearLayoutManager) bookListView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (position < 0) {
                    return;
                }
                indicatorHelper.handlePageSelected(position, true);
            }
        });
    }

    MagicIndicator magicIndicator;
    /**
     * Posting to the view's queue defers the change to the UI thread after any pending layout, so
     * presenter callbacks can end the spinner whenever they arrive.
     */
    private void stopRefreshing() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The stub can be inflated only once and is then replaced in the tree, so the inflated layout
     * is kept in emptyView and later calls just show it.
     */
    private void showEmptyView() {
        if (emptyView == null) {
            View vs_empty = rootView.findViewById(R.id.VS_empty);
            ((ViewStub) vs_empty).inflate();
            emptyView = rootView.findViewById(R.id.ll_empty);
            emptyView.findViewById(R.id.btn_create).setOnClickListener(this);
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

    @Override
    public void loadBooks() {
        if (presenter != null) {
            presenter.loadBooks(UserUtil.getUserId());
        }
    }


    /**
     * ClickUtil.isFastClick drops rapid repeat taps. Here only the empty view's create button is
     * handled, and it is logged as a bottom-create event with a book count of 0.
     */
    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_create) {
            reportEvent("bottomCreate", 0);
            // 创建作品
            openCreateBook();
        }
    }

    /**
     * Logs the current book count, then refuses creation while the adapter reports a book still in
     * review.
     */
    public void onCreateBookClick() {
        reportEvent("topCreate", getBookCount());
        if (bookAdapter != null && bookAdapter.hasBookInReview()) {
            showToast("有未审核通过书籍，无法创建新的作品！");
        } else {
            openCreateBook();
        }
    }

    private void reportEvent(String event, int size) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookSize", size);
        trackEvent(event, params);
    }

    private int getBookCount() {
        if (bookAdapter == null) {
            return 0;
        }
        return bookAdapter.getItemCount();
    }

    /**
     * EDIT_BOOK_FROM 0 opens the editor in create mode; openEditBook passes 1 plus the book's
     * fields for edit mode.
     */
    private void openCreateBook() {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CreateEditBookActivity.class);
        intent.putExtra("EDIT_BOOK_FROM", 0);
        startActivity(intent);
    }

    @Override
    public void onBookClick(WriteBookInfoResponse book) {
        if (ClickUtil.isFastClick()) {
            return;
        }
    }

    /**
     * Passes the book's id, name, review flag and VIP flag to the chapter screen; the activity
     * null check avoids building an Intent after the fragment is detached.
     */
    @Override
    public void openChapters(WriteBookInfoResponse book) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ChapterMainActivity.class);
        intent.putExtra("BOOK_ID", book.bookId);
        intent.putExtra("BOOK_NAME", book.bookName);
        intent.putExtra("BOOK_INREVIEW", book.inReview);
        intent.putExtra("BOOK_VIP_ENABLE", book.vipEnabled);
        startActivity(intent);
    }

    /**
     * Order matters: a completed book (fullFlag 1) is always blocked. A book in review (inReview
     * 1) may always be edited. Otherwise only statuses "00", "03" and "05" go on to the inactivity
     * check, and every other status is refused.
     */
    @Override
    public void onEditClick(WriteBookInfoResponse book, View titleView, View iv_book_cover) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (book.fullFlag == 1) {
            showToast("该书已经成为全本，您不能再进行修改");
            return;
        }
        if (book.inReview == 1) { // 预发信息可更改
            openEditBook(book, titleView, iv_book_cover);
        } else if (book.bookStatus.equals("00") || book.bookStatus.equals("03") || book.bookStatus.equals("05")) {
            long currentTime = TimeUtil.currentTimeSeconds();
            currentTime -= book.updatedAt;
            // Whole days since updatedAt, minus 60. Integer division rounds down, so 60 days and
            // 23 hours gives 60 − 60 = 0 and editing is still allowed, while 61 full days gives 1
            // and is blocked.
            currentTime = currentTime / (24 * 60 * 60) - 60l;
            if (currentTime > 0) {
                showToast("该书已经有60天没有增加新的章节了，不允许进行任何章节添加修改，请联系您的责任编辑或直接联系客服（QQ：123456789）处理，谢谢!");
            } else {
                openEditBook(book, titleView, iv_book_cover);
            }
        } else {
            showToast("该作品状态禁止作者编辑，如有问题，请联系客服人员");
        }
    }

    private void openEditBook(WriteBookInfoResponse book, View titleView, View iv_book_cover) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CreateEditBookActivity.class);

        intent.putExtra("CHOOSE_SEX", book.site);
        intent.putExtra("EDIT_BOOK_FROM", 1);
        intent.putExtra("BOOK_ID", book.bookId);
        intent.putExtra("BOOK_NAME", book.bookName);
        intent.putExtra("TYPE_ID", book.classId);
        intent.putExtra("TYPE_NAME", book.className);
        intent.putExtra("BOOK_COVER", book.bookCoverUrl);
        intent.putExtra("BOOK_INTRO", book.bookDesc);
        intent.putExtra("BOOK_INREVIEW", book.inReview);
        intent.putExtra("BOOK_INREVIEW_COVER", book.inReviewCoverUrl);
        intent.putExtra("BOOK_COVER_STATE", book.bookCoverStatus);
        // When both views are given, they are paired with shared transition names so the title and
        // cover animate into the editor; otherwise a plain start is used.
        if (titleView != null && iv_book_cover != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    android.support.v4.util.Pair.create(titleView, getResources().getString(R.string.transition_book_name)),
                    android.support.v4.util.Pair.create(iv_book_cover, getResources().getString(R.string.transition_book_img)));
            ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    /**
     * An empty or null list shows the empty view. Otherwise the adapter data is replaced and a new
     * dot navigator is built with one circle per adapter item, so the indicator count follows the
     * latest load.
     */
    @Override
    public void onBooksLoaded(List<WriteBookInfoResponse> books, boolean isLimit) {
        stopRefreshing();
        if (books == null || books.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
            bookAdapter.setData(books);

            if (getActivity() != null) {
                CircleNavigator circleNavigator = new CircleNavigator(getActivity());
                circleNavigator.setCircleCount(bookAdapter.getItemCount());
                circleNavigator.setCircleColor(Color.parseColor("#508cee"));
                circleNavigator.setStrokeWidth(0);
                magicIndicator.setNavigator(circleNavigator);
            }
        }
    }

    /**
     * A failure only shows the empty view when nothing is listed yet, so books from an earlier
     * successful load stay visible.
     */
    @Override
    public void onLoadFailed(boolean isLimit, String message) {
        stopRefreshing();
        if (bookAdapter == null || bookAdapter.getItemCount() == 0) {
            showEmptyView();
        }
    }

    @Override
    public void onDestroy() {
        // Detaching before super.onDestroy lets the presenter drop its link to this view, so later
        // results are not delivered to a destroyed fragment.
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }
}
