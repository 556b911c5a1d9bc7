/*
 * A fragment that shows one of three lists for a book: chapters, drafts or trash. The list is
 * chosen by the chapter_type argument that newInstance stores. Chapters use an ExpandableListView
 * with a ChapterExpandableListAdapter, while drafts and trash share a RecyclerView with a
 * DraftRecyclerViewAdapter. onCreate reads the arguments, fills the inherited params and
 * requestPath, and creates the presenter. loadData and pull-to-refresh ask the presenter for the
 * matching list, and the presenter answers through the show* methods, which stop the spinner, swap
 * in the empty view when nothing came back and hand the data to the adapter. The host Context must
 * implement ChapterListInteractionListener; it is kept from onAttach until onDetach.
 */
package com.dorrezo.writer.ui.chapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ExpandableListView;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.home.BaseLazyFragment;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.ChapterListBean;
import com.dorrezo.writer.api.response.ChapterResponse;
import com.dorrezo.writer.api.response.SynChapterResponse;

import java.util.HashMap;
import java.util.List;

public class ChapterListFragment extends BaseLazyFragment implements ChapterContract.ChapterView {
    /**
     * Keeps the default 1 (chapters) when no arguments are set.
     */
    private int chapterType = 1;        // 传递过来的是哪一类型

    private String bookId;
    /**
     * Passed to every presenter call and put into params as a string.
     */
    private int bookInReview;
    private ChapterContract.ChapterPresenter presenter;

    private ChapterListInteractionListener listener;
    private ExpandableListView chapterListView;
    private ChapterExpandableListAdapter chapterAdapter;
    private RecyclerView draftRecyclerView;
    private DraftRecyclerViewAdapter draftAdapter;
    private CustomSwipeToRefresh swipeRefresh;

    private View rootView;
    private View loadingView;
    private View emptyView;
    /**
     * selectedGroup and selectedChild are written when a child is clicked, and selectedGroup again
     * when a group expands; they are only written in this class.
     */
    private int selectedGroup;
    private int selectedChild;

    /**
     * The keys here must match those read in onCreate. With a missing key, getInt returns 0, which
     * would select drafts.
     */
    public static ChapterListFragment newInstance(int mode, String bookId, int inReview) {
        ChapterListFragment fragment = new ChapterListFragment();
        Bundle args = new Bundle();
        args.putInt("chapter_type", mode);
        args.putString("BOOK_ID", bookId);
        args.putInt("BOOK_INREVIEW", inReview);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            chapterType = getArguments().getInt("chapter_type");
            bookInReview = getArguments().getInt("BOOK_INREVIEW");
            bookId = getArguments().getString("BOOK_ID");
        }

        // bookId can still be null here if no arguments were set; HashMap stores a null value
        // without complaint.
        params = new HashMap<String, String>();
        params.put("bookId", bookId);
        params.put("inReview", String.valueOf(bookInReview));

        // 0: draft, 1: chapters, otherwise trash
        if (chapterType == 0)
            requestPath = "/draft";
        else if (chapterType == 1)
            requestPath = "/chapters";
        else
            requestPath = "/trash";

        // The presenter gets this fragment as its view, so its results come back through
        // showChapterList, showDraftList, showTrashList, showError and showLoading.
        presenter = new ChapterListPresenter(this);
    }

    @Override
    public void loadData() {
        // Returns early if called before onCreate has created the presenter.
        if (presenter == null)
            return;

        if (chapterType == 0)
            presenter.loadDrafts(bookId, bookInReview, false);
        else if (chapterType == 1)
            loadChapters(0);
        else
            presenter.loadTrash(bookId, bookInReview, false);
    }

    /**
     * The mode is forwarded to the presenter: the first load passes 0 and pull-to-refresh passes
     * 1.
     */
    public void loadChapters(int mode) {
        presenter.loadChapters(bookId, bookInReview, mode);
    }

    /**
     * Chapters have their own layout, and drafts and trash share one. Both layouts must contain
     * chapter_list, refresh, ll_loading_group and the VS_empty stub used by the code below.
     */
    private int getLayoutResId() {
        if (chapterType == 1)
            return R.layout.fragment_write_chapter_list;
        else
            return R.layout.fragment_write_draft_list;
    }

    /**
     * Builds only the widgets for the current type, so either chapterAdapter or draftAdapter stays
     * null; the show* methods check this before using them.
     */
    private void initViews(View view, final LayoutInflater inflater) {
        if (chapterType == 1) {
            chapterListView = view.findViewById(R.id.chapter_list);
            chapterListView.setGroupIndicator(null);
            chapterAdapter = new ChapterExpandableListAdapter(inflater);

            chapterListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // The selection is recorded before the listener is told. Type 1 marks a
                    // chapter-list click, while trash clicks use type 2.
                    selectedGroup = groupPosition;
                    selectedChild = childPosition;

                    ChapterResponse chapter = chapterAdapter.getChapter(groupPosition, childPosition);
                    // listener is set from onAttach until onDetach, and a click can only arrive
                    // while the view is attached.
                    listener.onListFragmentInteraction(chapter, 1);

                    // Returning false leaves the ExpandableListView to finish its default
                    // child-click handling.
                    return false;
                }
            });

            chapterListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // The group is toggled by hand without animation, and returning true consumes
                    // the click so the default toggle does not undo it.
                    if (parent.isGroupExpanded(groupPosition))
                        parent.collapseGroup(groupPosition);
                    else
                        parent.expandGroup(groupPosition, false);
                    return true;
                }
            });

            chapterListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    if (chapterAdapter == null)
                        return;

                    // Every other group is collapsed, so at most one group stays open. With groups
                    // 0 to 3 and group 2 expanded, groups 0, 1 and 3 are collapsed.
                    selectedGroup = groupPosition;
                    // 只能展开一个
                    int groupCount = chapterAdapter.getGroupCount();
                    for (int i = 0; i < groupCount; ++i)
                        if (groupPosition != i)
                            chapterListView.collapseGroup(i);

                    // Moves the list so the newly expanded group's header is selected.
                    chapterListView.setSelectedGroup(groupPosition);
                }
            });

            chapterListView.setAdapter(chapterAdapter);
        }
        else {
            draftRecyclerView = view.findViewById(R.id.chapter_list);
            draftRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            // Trash mode is on only when chapterType is exactly 2; type 0 gets draft rows.
            draftAdapter = new DraftRecyclerViewAdapter(listener, chapterType == 2);
            draftRecyclerView.setAdapter(draftAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept so showEmptyView can find the ViewStub later.
        View view = inflater.inflate(getLayoutResId(), container, false);
        rootView = view;
        loadingView = rootView.findViewById(R.id.ll_loading_group);

        swipeRefresh = view.findViewById(R.id.refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the spinner is stopped and a toast shown, and the presenter is not
                // called.
                if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                    hideRefreshing();
                    ToastUtils.getInstance().showToast("网络不给力");
                    return;
                }

                // These mirror loadData, but pass true or mode 1 so the presenter knows the load
                // comes from a refresh.
                if (chapterType == 0)
                    presenter.loadDrafts(bookId, bookInReview, true);
                else if (chapterType == 1)
                    loadChapters(1);
                else
                    presenter.loadTrash(bookId, bookInReview, true);
            }
        });

        // Runs after the swipe layout is wired up; the adapters exist only from this point.
        initViews(view, inflater);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach with a RuntimeException if the host does not implement the listener
        // interface.
        if (context instanceof ChapterListInteractionListener) {
            listener = (ChapterListInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that late presenter results do not reach a detached host; showDraftList and
        // showError check it for null.
        listener = null;
    }

    @Override
    public void onDestroy() {
        // Tells the presenter which list type is going away, before the superclass teardown.
        if (presenter != null)
            presenter.onChapterListDestroyed(chapterType);
        super.onDestroy();
    }

    private void hideRefreshing() {
        // Also hides the loading overlay. setRefreshing(false) is posted to the view's message
        // queue instead of being called inside the current callback.
        showLoading(false);
        if(swipeRefresh != null) {
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                }
            });
        }
    }

    private void showEmptyView() {
        // A ViewStub can be inflated only once, and it leaves the hierarchy afterwards. Caching
        // emptyView keeps later calls from looking the stub up again.
        if (emptyView == null) {
            ViewStub button = rootView.findViewById(R.id.VS_empty);
            button.inflate();

            emptyView = rootView.findViewById(R.id.ll_empty);
        }
        emptyView.setVisibility(View.VISIBLE);
        // The empty view and the swipe layout are shown in turn; hideEmptyView reverses both.
        swipeRefresh.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);

        swipeRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false as soon as the running total of chapters is positive. For groups holding 0, 0
     * and 3 chapters it stops at the third group; if every group holds 0, it returns true. Each
     * group's chapters list must be non-null.
     */
    private boolean isChaptersEmpty(List<ChapterListBean> groups) {
        if (groups == null || groups.size() == 0)
            return true;

        int size = 0;
        for (int i = 0; i < groups.size(); ++i) {
            size += groups.get(i).chapters.size();
            if (size > 0)
                return false;
        }

        return true;
    }

    /**
     * Implemented by the host and also handed to DraftRecyclerViewAdapter, which calls
     * draftItemClick and onListFragmentInteraction.
     */
    public interface ChapterListInteractionListener {
        void showToast(String message);
        void onListFragmentInteraction(ChapterResponse item, int type);
        void draftItemClick(SynChapterResponse chapter);
        void updateDraftChapterCount(int count);
    }

    @Override
    public void showChapterList(List<ChapterListBean> groups, int mode) {
        // Runs before the adapter check, so the spinner stops even when this fragment shows drafts
        // or trash.
        hideRefreshing();
        if (chapterAdapter == null)
            return;

        if (isChaptersEmpty(groups)) {
            showEmptyView();
            return;
        }

        hideEmptyView();
        chapterAdapter.setChapterGroups(groups);
        // Modes 0 and 2 expand the first group without animation, and mode 2 also scrolls to the
        // top. Any other mode, such as the refresh mode 1, leaves expansion and scroll as they
        // were.
        if (mode == 0 || mode == 2) {
            if (chapterListView == null)
                return;

            chapterListView.expandGroup(0, false);
            if (mode == 2)
                chapterListView.setSelectionFromTop(0, 0);
        }
    }

    @Override
    public void showDraftList(List<SynChapterResponse> drafts, boolean onlyOne, boolean refresh) {
        hideRefreshing();

        // draftAdapter is null in chapter mode, so there only the spinner is stopped.
        if (draftAdapter != null) {
            if (drafts == null || drafts.size() == 0) {
                showEmptyView();
            } else {
                hideEmptyView();
                draftAdapter.setDrafts(drafts);

                // A refresh puts the newest first page back at the top.
                if (refresh)
                    draftRecyclerView.scrollToPosition(0);
            }
        }

        // The count is reported whenever drafts is non-null, even with no adapter. An empty list
        // reports 0, and a null list reports nothing.
        if (listener != null && drafts != null)
            listener.updateDraftChapterCount(drafts.size());
    }

    @Override
    public void showTrashList(List<ChapterResponse> chapters, boolean refresh) {
        hideRefreshing();
        // Uses the same empty-view rule as drafts, but trash mode sends no count to the listener.
        if (draftAdapter != null) {
            if (chapters == null || chapters.size() == 0)
                showEmptyView();
            else {
                hideEmptyView();
                draftAdapter.setTrashChapters(chapters);
            }
        }
    }

    @Override
    public void showError(boolean fromNetwork, String msg) {
        hideRefreshing();
        // A null or empty message only stops the spinner, and no toast is shown.
        if (TextUtils.isEmpty(msg))
            return;

        if (listener != null)
            listener.showToast(msg);
    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            // The overlay consumes every touch, so the list underneath cannot be scrolled or
            // tapped while loading.
            if (loadingView != null)
                loadingView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            loadingView.setVisibility(View.VISIBLE);
        } else
            loadingView.setVisibility(View.GONE);
    }
}
