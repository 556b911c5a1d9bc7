/*
 * Shows the signed-in author's books as pages of a ViewPager under a pull-to-refresh layout, and
 * routes page actions to the chapter screen or the create/edit screen. The presenter is built in
 * onCreate and asks for the user's books from loadData or a pull; it answers through showBooks or
 * onLoadFailed. Those answers either fill the adapter and return to the remembered book, or show
 * an empty view inflated from a ViewStub. The selected book name is kept across swipes, reloads
 * and saved state so the same page comes back.
 */
package com.dorrezo.writer.ui.book.bookList

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v4.util.Pair
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import com.dorrezo.reader.app.App
import com.dorrezo.reader.ui.common.BaseLazyFragment
import com.dorrezo.reader.utils.ClickUtils
import com.dorrezo.reader.utils.NetworkUtil
import com.dorrezo.reader.utils.TimeFormatUtils
import com.dorrezo.reader.utils.ToastUtil
import com.dorrezo.reader.utils.UserSessionUtil
import com.dorrezo.reader.widget.CustomSwipeToRefresh
import com.dorrezo.writer.R
import com.dorrezo.writer.api.response.WriteBookInfoResponse
import com.dorrezo.writer.ui.chapter.ChapterMainActivity
import com.dorrezo.writer.ui.write.CreateEditBookActivity

/**
 * 作者中心 作品列表页面 viewpager+fragment
 */
class NewBookFragment : BaseLazyFragment(), View.OnClickListener, WriteBookListView, NewWriteBookAdapter.BookItemListener {
    private lateinit var refreshLayout: CustomSwipeToRefresh
    private lateinit var viewPager: ViewPager
    private lateinit var adapter: NewWriteBookAdapter
    private lateinit var presenter: WriteBookPresenter
    private lateinit var emptyView: View
    private lateinit var rootView: View
    /**
     * Name of the book on the current page, set by onPageSelected and by saved state.
     * restoreSelectedPage uses it after each reload; null means page 0.
     */
    private var selectedBookName: String? = null

    /**
     * Returns 0 until initViews has built the adapter, so createBook can report a count at any
     * time.
     */
    private fun getItemCount(): Int {
        return if (this::adapter.isInitialized) {
            adapter.count
        } else 0
    }

    /**
     * 创建新书
     */
    private fun openCreateBook() {
        var activity = activity
        if (activity != null) {
            val intent = Intent(activity, CreateEditBookActivity::class.java)
            // The same activity is opened from openEditBook with 1 and the book's fields. Here
            // only the 0 flag is passed, with no book data.
            intent.putExtra("EDIT_BOOK_FROM", 0)
            startActivity(intent)
        }
    }

    private fun showContent() {
        if (this::emptyView.isInitialized) {
            emptyView.visibility = View.GONE
        }
        if (this::refreshLayout.isInitialized) {
            refreshLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Stopping is posted to the layout's message queue, so it runs after the current callback
     * returns rather than inside it.
     */
    private fun postStopRefreshing() {
        if (this::refreshLayout.isInitialized) {
            refreshLayout.post(RefreshStopRunnable(refreshLayout))
        }
    }

    /**
     * A ViewStub inflates only once, so the stub is inflated and its create button wired to
     * onClick only on the first call. Later calls just swap visibility with the refresh layout.
     */
    private fun showEmptyView() {
        if (!this::rootView.isInitialized) return
        if (!this::emptyView.isInitialized) {
            var empty = rootView.findViewById<ViewStub>(R.id.VS_empty)
            empty.inflate()
            emptyView = rootView.findViewById(R.id.ll_empty)
            var create = emptyView.findViewById<View>(R.id.btn_create)
            create.setOnClickListener(this)
        }
        emptyView.visibility = View.VISIBLE
        refreshLayout.visibility = View.GONE
    }

    /**
     * The presenter is set in onCreate; the guard lets this run harmlessly if that has not
     * happened.
     */
    override fun loadData() {
        if (this::presenter.isInitialized) presenter.loadBooks(UserSessionUtil.getUserIdString())
    }

    /**
     * 创建新书
     */
    fun createBook() {
        // The event is reported before the review check, so it is logged even when creation is
        // refused.
        reportCreateEvent("topCreate", getItemCount())
        if (this::adapter.isInitialized && adapter.hasInReview()) {
            showToast2("有未审核通过书籍，无法创建新的作品！")
            return
        }
        openCreateBook()
    }

    override fun onClick(v: View) {
        // Repeated taps inside the ClickUtils window are dropped so only one screen opens.
        if (ClickUtils.isDoubleClick()) return
        when (v.id) {
            R.id.btn_create -> {
                // Reports bookSize 0, since this button sits in the empty view.
                reportCreateEvent("bottomCreate", 0)
                openCreateBook()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before any view exists, so the presenter callbacks check view fields with
        // isInitialized.
        presenter = WriteBookPresenterImpl(this)
        pageName = "/books"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_book, container, false)
    }

    override fun onDestroy() {
        if (this::presenter.isInitialized) {
            // Cancels pending loading so no callback arrives after the fragment is gone.
            presenter.cancel()
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved so the same book's page can be reselected after the fragment is recreated.
        outState.putString("bookName", selectedBookName)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before rootView is assigned; showEmptyView returns early until rootView is set.
        initViews(view)
        rootView = view
        if (savedInstanceState != null) {
            selectedBookName = savedInstanceState.getString("bookName")
        }
    }

    override fun onEditClick(item: WriteBookInfoResponse) {
        if (ClickUtils.isDoubleClick()) {
            return
        }
        // The fragment may be detached, in which case nothing opens.
        val activity = activity ?: return
        val intent = Intent(activity, ChapterMainActivity::class.java)
        intent.putExtra("BOOK_ID", item.bookId)
        intent.putExtra("BOOK_NAME", item.bookName)
        intent.putExtra("BOOK_INREVIEW", item.inReview)
        intent.putExtra("BOOK_VIP_ENABLE", item.vipEnabled)
        startActivity(intent)
    }

    protected fun initViews(rootView: View) {
        refreshLayout = rootView.findViewById<CustomSwipeToRefresh>(R.id.refresh)
        refreshLayout.setColorSchemeResources(R.color.colorPrimary)
        refreshLayout.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Offline, the spinner is stopped and a toast shown without calling the presenter.
                if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
                    postStopRefreshing()
                    ToastUtil.getInstance().show("网络不给力")
                    return
                }
                presenter.loadBooks(UserSessionUtil.getUserIdString())
            }

        })
        viewPager = rootView.findViewById(R.id.vp_book_list)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Records the book on the newly selected page so later reloads return to it.
                var item = adapter.getItem(position)!!
                selectedBookName = item.bookName
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        val inflater = LayoutInflater.from(activity)
        // This fragment is the item listener, so page actions arrive at onEditClick,
        // onSettingClick and onBookClick.
        adapter = NewWriteBookAdapter(inflater, this)
        viewPager.adapter = adapter
    }

    /**
     * 开启编辑图书界面
     *
     * @param mStateView 与之配对的view 做转场动画
     */
    private fun openEditBook(item: WriteBookInfoResponse, mStateView: View?, mCover: View?) {
        val activity = activity ?: return
        val intent = Intent(activity, CreateEditBookActivity::class.java)
        intent.putExtra("CHOOSE_SEX", item.site)
        intent.putExtra("EDIT_BOOK_FROM", 1)
        intent.putExtra("BOOK_ID", item.bookId)
        intent.putExtra("BOOK_NAME", item.bookName)
        intent.putExtra("TYPE_ID", item.classId)
        intent.putExtra("TYPE_NAME", item.className)
        intent.putExtra("BOOK_COVER", item.bookCoverUrl)
        intent.putExtra("BOOK_INTRO", item.bookDesc)
        intent.putExtra("BOOK_INREVIEW", item.inReview)
        intent.putExtra("BOOK_INREVIEW_COVER", item.inReviewCoverUrl)
        intent.putExtra("BOOK_COVER_STATE", item.bookCoverStatus)
        // A shared-element transition runs only when both views are given, pairing each with a
        // transition name from resources; otherwise the activity starts plainly.
        if (mStateView != null && mCover != null) {
            var options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, Pair.create(mStateView, resources.getString(R.string.transition_book_name)), Pair.create(mCover, resources.getString(R.string.transition_book_img)))
            ContextCompat.startActivity(activity, intent, options.toBundle())
        } else {
            startActivity(intent)
        }
    }

    private fun reportCreateEvent(control: String, bookSize: Int) {
        val map = HashMap<String, String>()
        // The book count is sent as a string under bookSize with the control name.
        map.put("bookSize", bookSize.toString())
        trackClickEvent(control, map)
    }

    override fun onBookClick(item: WriteBookInfoResponse) {
        if (ClickUtils.isDoubleClick()) {
            return
        }
    }

    override fun onSettingClick(item: WriteBookInfoResponse, mStateView: View?, mCover: View?) {
        if (ClickUtils.isDoubleClick()) return
        // Order of checks: a book with fullFlag 1 is refused first. One with inReview 1 opens for
        // editing with no status or age check. Any other book must pass both the status and the
        // age test.
        if (item.fullFlag == 1) {//图书不能编辑
            showToast2("该书已经成为全本，您不能再进行修改")
            return
        }
        if (item.inReview == 1) { //编辑图书
            openEditBook(item, mStateView, mCover)
        } else {
            // Only status "00", "03" or "05" may be edited; any other value shows a toast and
            // stops.
            if (item.bookStatus != "00" && item.bookStatus != "03" && item.bookStatus != "05") {
                showToast2("该作品状态禁止作者编辑，如有问题，请联系客服人员")
                return
            }
            // The difference in seconds is divided by 86,400 (60 * 60 * 24) and truncated, so a
            // difference of 129,600 gives day 1, and anything under 86,400 gives 0.
            val day = (TimeFormatUtils.currentTimeSeconds() - item.updatedAt) / (60 * 60 * 24)
            // Day 60 still passes; 61 or more is refused. For example, 61 days since updatedAt
            // gives 61 - 60 = 1 > 0, so a toast is shown.
            if (day - 60 > 0) {
                showToast2("该书已经有60天没有增加新的章节了，不允许进行任何章节添加修改，请联系您的责任编辑或直接联系客服（QQ：123456789）处理，谢谢!")
                return
            }
            //编辑图书
            openEditBook(item, mStateView, mCover)
        }
    }

    override fun showBooks(books: List<WriteBookInfoResponse>?, hasMore: Boolean) {
        postStopRefreshing()
        // A null or empty list shows the empty view and leaves the adapter's old pages in place.
        if (books?.isNotEmpty() == true) {
            showContent()
            if (this::adapter.isInitialized) {
                adapter.updateBooks(books)
                // Reselection runs after updateBooks so the page index refers to the new list.
                restoreSelectedPage(books)
            }
        } else {
            showEmptyView()
        }
    }

    private fun restoreSelectedPage(books: List<WriteBookInfoResponse>) {
        val bookName = selectedBookName
        val page = if (bookName != null) {
            // indexOfFirst gives -1 when the name is gone, for example after a book is removed;
            // coerceAtLeast turns that into page 0.
            books.indexOfFirst { it.bookName == bookName }.coerceAtLeast(0)
        } else 0
        // Skipping an unchanged page avoids a redundant jump; false moves without animation.
        if (viewPager.currentItem != page) {
            viewPager.setCurrentItem(page, false)
        }
    }

    override fun onLoadFailed(isLoadMore: Boolean, message: String) {
        postStopRefreshing()
        // A failed load keeps any pages already shown; the empty view appears only when nothing is
        // loaded.
        if (!this::adapter.isInitialized || adapter.count == 0) {
            showEmptyView()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Holds the layout it was built with and only clears its refreshing state when run.
     */
    private class RefreshStopRunnable(private val refresh: CustomSwipeToRefresh) : Runnable {
        override fun run() {
            refresh.isRefreshing = false
        }
    }
}
