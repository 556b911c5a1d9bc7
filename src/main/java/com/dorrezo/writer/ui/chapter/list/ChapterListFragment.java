/*
 * Shows one book's chapters in one of three modes, fixed by the chapter_type argument: published
 * chapters in a grouped expandable list, or drafts or trash in a RecyclerView that shares
 * DraftRecyclerViewAdapter. onCreate reads the arguments, sets the page-tracking fields and
 * creates the presenter; onCreateView then builds the layout for the mode and wires
 * pull-to-refresh. Loading goes through the presenter, which calls back through the
 * ChapterListView methods to show data, an empty placeholder or an error. Each of those callbacks
 * first stops the refresh spinner and the loading overlay. Clicks are forwarded to the host
 * activity through ChapterListInteractionListener.
 */
package com.dorrezo.writer.ui.chapter.list;

import android.content.Context;
import android.os.Build;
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
import com.dorrezo.reader.ui.common.BaseLazyFragment;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.ChapterListBean;
import com.dorrezo.writer.api.response.ChapterResponse;
import com.dorrezo.writer.api.response.SynChapterResponse;

import java.util.HashMap;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link ChapterListInteractionListener}
 * interface.
 */
public class ChapterListFragment extends BaseLazyFragment implements ChapterListView {

    // 0: drafts, 1: published chapters, 2: trash
    private int chapterType = 1;

    /**
     * Read from the arguments in onCreate and passed to every presenter fetch.
     */
    private String bookId;
    private int inReview;

    /**
     * Depending on chapterType, only expandableList and chapterAdapter, or only recyclerView and
     * draftAdapter, are created; the other pair stays null.
     */
    private ExpandableListView expandableList;
    private RecyclerView recyclerView;
    private ChapterExpandableAdapter chapterAdapter;
    private DraftRecyclerViewAdapter draftAdapter;
    private ChapterListInteractionListener listener;
    private ChapterListPresenter presenter;

    private CustomSwipeToRefresh refreshLayout;
    /**
     * Inflated from a ViewStub the first time a list comes back empty.
     */
    private View emptyView;
    private View loadingView;
    private View rootView;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ChapterListFragment() {
    }

    @SuppressWarnings("unused")
    public static ChapterListFragment newInstance(int type, String bookId, int inReview) {
        ChapterListFragment fragment = new ChapterListFragment();
        Bundle args = new Bundle();
        args.putInt("chapter_type", type);
        args.putString("BOOK_ID", bookId);
        args.putInt("BOOK_INREVIEW", inReview);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once when the host does not implement the listener, since clicks and the draft
        // count are forwarded to it.
        if (context instanceof ChapterListInteractionListener) {
            listener = (ChapterListInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, chapterType keeps its default of 1 and bookId stays null, and that
        // null is still put into pageParams.
        if (getArguments() != null) {
            chapterType = getArguments().getInt("chapter_type");
            inReview = getArguments().getInt("BOOK_INREVIEW");
            bookId = getArguments().getString("BOOK_ID");
        }

        // pageParams and pageName are fields of the base fragment. The page name follows
        // chapterType, and any value other than 0 or 1 is treated as trash.
        pageParams = new HashMap<>();
        pageParams.put("bookId", bookId);
        pageParams.put("inReview", String.valueOf(inReview));
        if (chapterType == 0) {
            pageName = "/draft";
        } else if (chapterType == 1) {
            pageName = "/chapters";
        } else {
            pageName = "/trash";
        }
        // The presenter is created before any view exists, so loadData and refresh can use it.
        // loadData still returns early when it is null.
        presenter = new ChapterListPresenter2(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        loadingView = rootView.findViewById(R.id.ll_loading_group);
        refreshLayout = rootView.findViewById(R.id.refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network, the spinner is stopped at once and a toast is shown instead
                // of fetching.
                if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
                    stopRefreshing();
                    ToastUtil.getInstance().show("网络不给力");
                    return;
                }
                // Pull-to-refresh passes toTop true for drafts and trash and sort type 1 for
                // published chapters, where loadData passes false and 0.
                if (chapterType == 0) {
                    presenter.fetchDrafts(bookId, inReview, true);

                } else if (chapterType == 1) {
                    loadChapters(1);
                } else {
                    presenter.fetchTrash(bookId, inReview, true);
                }
            }
        });
        setupList(rootView, inflater);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels the presenter's pending requests for this mode before the fragment is destroyed.
        if (presenter != null) {
            presenter.cancelRequests(chapterType);
        }

        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach skip the host; onLoadError and
        // showDraftChapters check it for null.
        listener = null;
    }

    private int getLayoutId() {
        // Published chapters use their own layout, while drafts and trash share one. Each layout
        // must hold a chapter_list view of the type that setupList assigns it to.
        if (chapterType == 1) {
            return R.layout.fragment_write_chapter_list;
        } else {
            return R.layout.fragment_write_draft_list;
        }
    }

    private void showContent() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        refreshLayout.setVisibility(View.VISIBLE);
    }

    private void stopRefreshing() {

        // Also hides the loading overlay. setRefreshing(false) is posted, so it runs on the UI
        // thread after the work already queued there.
        setLoading(false);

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
     * 显示缺省页的时候不能下拉刷新
     */
    private void showEmptyView() {
        // A ViewStub can be inflated only once, so a non-null emptyView serves as the record that
        // inflation already happened.
        if (emptyView == null) {
            ViewStub viewStub = rootView.findViewById(R.id.VS_empty);
            viewStub.inflate();
            emptyView = rootView.findViewById(R.id.ll_empty);

        }
        emptyView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);

    }

    @Override
    public void loadData() {
        if (presenter == null) {
            return;
        }
        // The first load passes toTop false for drafts and trash and sort type 0 for published
        // chapters; showChapterGroups handles sort type 0 by expanding the first group.
        if (chapterType == 0) {

            presenter.fetchDrafts(bookId, inReview, false);
        } else if (chapterType == 1) {
            loadChapters(0);

        } else {
            presenter.fetchTrash(bookId, inReview, false);

        }
    }

    /**
     * Public so a caller can reload with a different sort type; it relies on the presenter created
     * in onCreate.
     */
    public void loadChapters(int sortType) {
        presenter.fetchChapters(bookId, inReview, sortType);
    }

    private void setupList(View view, LayoutInflater inflater) {
        if (chapterType == 1) {
            expandableList = view.findViewById(R.id.chapter_list);
            // Removes the default group indicator, since getGroupView draws its own arrow.
            expandableList.setGroupIndicator(null);

            chapterAdapter = new ChapterExpandableAdapter(inflater);
            expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    ChapterResponse ChapterResponse = chapterAdapter.getChild(groupPosition, childPosition);

                    // Above KITKAT_WATCH the row's title and info views are handed to the host;
                    // older API levels get null for both. Returning false leaves the click to the
                    // list's default handling.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                        listener.onListFragmentInteraction(ChapterResponse, 1, v.findViewById(R.id.title), v.findViewById(R.id.info));
                    } else {
                        listener.onListFragmentInteraction(ChapterResponse, 1, null, null);
                    }
                    return false;
                }
            });
            expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Toggles the group here without animation and returns true to consume the
                    // click, so the list's own toggle does not run as well.
                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition);
                    } else {
                        parent.expandGroup(groupPosition, false);

                    }
                    return true;
                }
            });
            expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Collapses every other group so that at most one stays open, then selects the
                    // opened group so it scrolls into view.
                    if (chapterAdapter == null) {
                        return;
                    }
                    int count = chapterAdapter.getGroupCount();

                    for (int i = 0; i < count; i++) {
                        if (groupPosition != i) {
                            expandableList.collapseGroup(i);
                        }
                    }
                    expandableList.setSelectedGroup(groupPosition);
                }
            });

            expandableList.setAdapter(chapterAdapter);
        } else {
            recyclerView = view.findViewById(R.id.chapter_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

            boolean isTrash = chapterType == 2;
            draftAdapter = new DraftRecyclerViewAdapter(listener, isTrash);
            recyclerView.setAdapter(draftAdapter);
        }
    }

    /**
     * Counts as empty when the list is null or empty, or when every group holds zero chapters. It
     * returns false at the first group that has any chapter; for group sizes 0, 0, 3 the count
     * first turns positive at the third group.
     */
    private boolean hasNoChapters(List<ChapterListBean> chapters) {
        if (chapters == null || chapters.size() == 0) {
            return true;
        }

        int count = 0;
        for (int i = 0; i < chapters.size(); i++) {
            count += chapters.get(i).chapters.size();
            if (count > 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void showChapterGroups(List<ChapterListBean> chapterGroups, int sortType) {
        stopRefreshing();
        // Does nothing for drafts and trash, since chapterAdapter is null in those modes.
        if (chapterAdapter != null) {
            if (hasNoChapters(chapterGroups)) {

                showEmptyView();
            } else {
                showContent();
                chapterAdapter.setChapterGroups(chapterGroups);
                // Sort types 0 and 2 open the first group, and type 2 also scrolls to the top; any
                // other sort type leaves the expanded state as it is.
                if (sortType == 0 || sortType == 2) {
                    if (expandableList == null) {
                        return;
                    }
                    expandableList.expandGroup(0, false);
                    if (sortType == 2) {
                        expandableList.setSelectionFromTop(0, 0);
                    }
                }
            }
        }

    }

    @Override
    public void showDraftChapters(List<SynChapterResponse> draftChapters, boolean isCloseable, boolean toTop) {
        stopRefreshing();
        if (draftAdapter != null) {
            if (draftChapters == null || draftChapters.size() == 0) {
                showEmptyView();
            } else {
                showContent();
                draftAdapter.setDraftChapters(draftChapters);
                // toTop scrolls back to the first draft after the data swap.
                if (toTop) {
                    recyclerView.scrollToPosition(0);
                }
            }
        }

        // 更新主界面上草稿箱数量
        if (listener != null && draftChapters != null) {
            // Reported even when the list is empty, which gives 0, but skipped when it is null.
            listener.updateDraftChapterCount(draftChapters.size());
        }
    }

    @Override
    public void showTrashChapters(List<ChapterResponse> trashChapters, boolean isCloseable) {
        stopRefreshing();
        // Same flow as drafts, without scrolling to the top or reporting a count.
        if (draftAdapter != null) {
            if (trashChapters == null || trashChapters.size() == 0) {
                showEmptyView();
            } else {
                showContent();
                draftAdapter.setTrashChapters(trashChapters);
            }
        }

    }

    @Override
    public void onLoadError(boolean isCloseable, String msg) {
        stopRefreshing();
        // An empty or null message only stops the spinner, with no toast.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        if (listener != null) {
            listener.showToast(msg);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            if (loadingView != null) {
                // Consumes every touch on the overlay so the rows beneath cannot be tapped while
                // loading.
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface ChapterListInteractionListener {
        /**
         * itemType is 1 for published chapters and 2 for trash items. The two views are null on
         * API levels at or below KITKAT_WATCH.
         */
        void onListFragmentInteraction(ChapterResponse item, int itemType, View titleView, View infoView);

        void draftItemClick(SynChapterResponse item, View titleView, View infoView);

        void showToast(String msg);

        void updateDraftChapterCount(int count);
    }
}
