/*
 * Shows the signed-in author's books as a horizontal, snapping carousel with a dot indicator, and
 * sends taps to book creation, chapter management or book editing. A BookPresenter is made in
 * onCreate and asked for the user's books on lazy load or pull-to-refresh. It answers through
 * onBooksLoaded or onLoadError, which stop the spinner and switch between the list and a lazily
 * inflated empty view. The setting action checks the completion, review and status fields and the
 * time since the last update before it opens the edit screen. The presenter is detached in
 * onDestroy.
 */
package com.dorrezo.writer.ui.Book;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.dorrezo.reader.ui.home.BaseLazyFragment;
import com.dorrezo.reader.utils.ClickGuard;
import com.dorrezo.reader.utils.DateUtil;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserManager;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.chapter.ChapterMainActivity;
import com.dorrezo.writer.ui.write.CreateEditBookActivity;

import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

public class BookFragment extends BaseLazyFragment implements View.OnClickListener, WriteBookAdapter.BookActionListener, BookContract.BookView {

    /**
     * Inflated from the VS_empty stub the first time it is needed, and stays null until
     * showEmptyView runs.
     */
    private View emptyView;
    private CustomSwipeToRefresh refreshLayout;
    private RecyclerView recyclerView;
    private WriteBookAdapter adapter;
    MagicIndicator magicIndicator;
    /**
     * Created in onCreate, before any view exists, so loadData can use it.
     */
    private BookContract.Presenter presenter;
    /**
     * Kept from onCreateView so showEmptyView can find the stub later.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BookPresenter(this);
        pagePath = "/books";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_write, container, false);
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
                // With no network the request is skipped and the spinner is stopped at once, so a
                // pull never leaves it spinning.
                if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                    stopRefresh();
                    ToastUtils.getInstance().showToast("网络不给力");
                    return;
                }
                presenter.loadBooks(UserManager.getUserId());
            }
        });
        magicIndicator = view.findViewById(R.id.magic_indicator);
        recyclerView = view.findViewById(R.id.rv_book_list);
        // A one-span GridLayoutManager laid out horizontally gives a single row of books. The
        // LinearSnapHelper below makes the row settle on one book after a fling.
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 1);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        linearSnapHelper.attachToRecyclerView(recyclerView);
        layoutManager.setSmoothScrollbarEnabled(true);
        adapter = new WriteBookAdapter(this);
        recyclerView.setAdapter(adapter);


        // The indicator helper is captured by the scroll listener. It drives whatever navigator
        // onBooksLoaded later sets on magicIndicator.
        final FragmentContainerHelper navigatorHelper = new FragmentContainerHelper(magicIndicator);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // keep the page indicator in sync with the first fully visible book
                LinearLayoutManager linearmanager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = linearmanager.findFirstCompletelyVisibleItemPosition();
                // The layout manager reports a negative position when no item is fully visible,
                // for example partway between two cards. In that case the indicator keeps its
                // current dot.
                if (firstVisibleItem < 0) return;
                navigatorHelper.handlePageSelected(firstVisibleItem,true);
            }
        });
    }

    private void stopRefresh() {
        // Posting queues the change on the view's message queue, so setRefreshing(false) runs on
        // the UI thread.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void showEmptyView() {
        // A ViewStub can be inflated only once, so the inflated ll_empty view is cached and later
        // calls only toggle its visibility.
        if (emptyView == null) {
            ViewStub viewStub = ((ViewStub) rootView.findViewById(R.id.VS_empty));
            viewStub.inflate();
            emptyView = rootView.findViewById(R.id.ll_empty);
            // The tabtwo_w button inside the empty view leads to book creation through onClick.
            emptyView.findViewById(R.id.tabtwo_w).setOnClickListener(this);
        }

        emptyView.setVisibility(View.VISIBLE);
        // The refresh layout, which holds the list, is hidden while the empty view shows.
        // hideEmptyView reverses both.
        refreshLayout.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        refreshLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Override of the lazy-load hook that fetches the user's books. The null check covers a call
     * made before onCreate has created the presenter.
     */
    @Override
    public void loadData() {
        if (presenter != null) {
            presenter.loadBooks(UserManager.getUserId());
        }
    }


    @Override
    public void onClick(View view) {
        // ClickGuard drops taps that come too close together, so the create screen is not launched
        // twice.
        if (ClickGuard.isFastClick()) {
            return;
        }

        int id = view.getId();

         if (id == R.id.tabtwo_w) {
            startCreateBook();
        }
    }

    public void onCreateBookClick() {
        // Creation is refused with a toast while the adapter reports any book still under review.
        if (adapter != null && adapter.hasReviewingBook()) {
            showToast("有未审核通过书籍，无法创建新的作品！");
        } else {
            startCreateBook();
        }
    }

    private void startCreateBook() {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CreateEditBookActivity.class);
        // EDIT_BOOK_FROM is 0 for a new book. openEditBook sends 1 together with the book's
        // current fields.
        intent.putExtra("EDIT_BOOK_FROM", 0);
        startActivity(intent);
    }

    @Override
    public void onItemClick(WriteBookInfoResponse book) {
        if (ClickGuard.isFastClick()) {
            return;
        }
    }

    @Override
    public void onEditClick(WriteBookInfoResponse book) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        logEvent("edit_button", book.bookId, book.inReview);
        // ChapterMainActivity receives the id, name, review flag and VIP flag of the tapped book.
        Intent intent = new Intent(getActivity(), ChapterMainActivity.class);
        intent.putExtra("BOOK_ID", book.bookId);
        intent.putExtra("BOOK_NAME", book.bookName);
        intent.putExtra("BOOK_INREVIEW", book.inReview);
        intent.putExtra("BOOK_VIP_ENABLE", book.vipEnabled);
        startActivity(intent);
    }

    @Override
    public void onSettingClick(WriteBookInfoResponse book) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        logEvent("setttings_button", book.bookId, book.inReview);
        // Order of checks: a book with fullFlag 1 is refused. Otherwise a book with inReview 1
        // opens directly. Otherwise only status 00, 03 or 05 may go on, and then only if it was
        // updated recently enough.
        if (book.fullFlag == 1) {
            showToast("该书已经成为全本，您不能再进行修改");
        } else {
            // book.inReview:未审核通过的书籍也能编辑。审核通过的只有bookStatus为00,03,05的书能后续操作。
            if (book.inReview == 1) {
                openEditBook(book);
            } else {
                // bookStatus is dereferenced here, so books not under review must carry a non-null
                // status.
                if (book.bookStatus.equals("00") || book.bookStatus.equals("03") || book.bookStatus.equals("05")) {
                    // The time since updatedAt is divided by 86400, truncated, and reduced by 60,
                    // so editing stays open through day 60. For example, an elapsed 5,270,400
                    // gives 61 - 60 = 1 and the book is blocked, while 5,183,999 gives 59 - 60 =
                    // -1 and the editor opens.
                    long termDay = (DateUtil.now() - book.updatedAt) / 86400L - 60L;
                    if (termDay > 0) {
                        showToast("该书已经有60天没有增加新的章节了，不允许进行任何章节添加修改，请联系您的责任编辑或直接联系客服（QQ：123456789）处理，谢谢!");
                    } else {
                        openEditBook(book);
                    }
                } else {
                    showToast("该作品状态禁止作者编辑，如有问题，请联系客服人员");
                }
            }
        }
    }

    /**
     * Opens CreateEditBookActivity in edit mode, filled in with the book's site, category, cover,
     * description and cover review state. Returns early if the fragment is detached.
     */
    private void openEditBook(WriteBookInfoResponse book) {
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
        startActivity(intent);
    }

    private void logEvent(String actionName, String bookId, int inReview) {
    }

    @Override
    public void onBooksLoaded(List<WriteBookInfoResponse> books, boolean isCache) {
        // The spinner is stopped first on every result, empty or not.
        stopRefresh();
        // A null or empty list shows the empty view and leaves the adapter and indicator
        // unchanged.
        if (books == null || books.size() == 0) {
            showEmptyView();
            return;
        }
        hideEmptyView();
        adapter.setBooks(books);
        if (getActivity() != null) {
            // A new CircleNavigator is built on each load so the dot count matches
            // adapter.getItemCount() after setBooks. It is skipped when the fragment has no
            // activity, since the navigator is built from that context.
            CircleNavigator circleNavigator = new CircleNavigator(getActivity());
            circleNavigator.setCircleCount(adapter.getItemCount());
            circleNavigator.setCircleColor(Color.parseColor("#508cee"));
            circleNavigator.setStrokeWidth(0);
            magicIndicator.setNavigator(circleNavigator);
        }
    }

    @Override
    public void onLoadError(boolean isLoadMore, String msg) {
        stopRefresh();
        // On failure, a list already on screen is kept. The empty view appears only when nothing
        // is shown.
        if (adapter == null || adapter.getItemCount() == 0) {
            showEmptyView();
        }
    }


    @Override
    public void onDestroy() {
        // The presenter is detached before the fragment's own teardown in super.onDestroy.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

}
