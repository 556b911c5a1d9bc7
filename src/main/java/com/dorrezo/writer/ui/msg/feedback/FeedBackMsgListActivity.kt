/*
 * Shows the messages of one feedback thread and lets the user send replies to it. onCreate takes
 * the thread id from the saved state or the intent, builds the list and toolbar, then loads the
 * messages. loadMessages replaces the adapter's items, while sendReply appends the server's echo
 * of the new reply, and both then scroll to the last item. The two requests share one subscription
 * field, and each cancels whatever is pending before it starts, so a reply sent while the list is
 * loading drops the list response. The loading overlay is shown at the start of each request and
 * hidden in both of its callbacks.
 */
package com.dorrezo.writer.ui.msg.feedback

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import api.book.WriterApi
import app.ids.ViewIds
import app.net.RestSubscriber
import com.nineoldandroids.view.ViewHelper
import com.dorrezo.reader.api.exception.RestError
import com.dorrezo.reader.app.App
import com.dorrezo.reader.ui.common.BaseActivity
import com.dorrezo.reader.utils.AppUtil
import com.dorrezo.reader.utils.NetworkUtil
import com.dorrezo.reader.utils.StatusBarUtil
import com.dorrezo.reader.utils.ToastUtil
import com.dorrezo.reader.widget.ZLTopBar
import com.dorrezo.reader.widget.scrollview.ZLObservableRecyclerView
import com.dorrezo.writer.R
import com.dorrezo.writer.api.response.ZWMsgResponse
import com.dorrezo.writer.ui.msg.mode.notice.PersonalMessage

import rx.Subscription

/**
 * 功    能：我的咨询
 */
class FeedBackMsgListActivity : BaseActivity(), View.OnClickListener {
    internal var zwFeedbackAdapter: ZWFeedbackAdapter? = null
    private var subscription: Subscription? = null
    /**
     * Thread id, sent as groupId when loading and as feedbackId when replying. It is saved in
     * onSaveInstanceState so a recreated activity reloads the same thread.
     */
    private var feedbackId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the flag already holds while the base class's onCreate
        // runs.
        isFeedbackPage = true
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zw_activity_feedback_list)

        pageName = "/messages/feedback/detail"
        if (savedInstanceState != null) {
            feedbackId = savedInstanceState.getString("feedback_id")
        } else {
            feedbackId = intent.getStringExtra("feedback_id");
        }
        initView()
        initToolBar()
        loadMessages()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("feedback_id", feedbackId);
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }

    private fun loadMessages() {
        // Any pending load or reply is unsubscribed, so its callbacks no longer reach the list.
        cancel()
        showLoading(true)
        val params = HashMap<String, String>()
        params.put("groupId", feedbackId)
        subscription = WriterApi.getInstance().feedbackGroups(params).subscribe(object : RestSubscriber<List<PersonalMessage>>() {
            override fun onNext(msgResponses: List<PersonalMessage>) {
                super.onNext(msgResponses)
                showLoading(false)
                // setItems replaces the list, and the scroll then brings the newest message into
                // view at the bottom.
                zwFeedbackAdapter?.setItems(msgResponses)
                if (zwFeedbackAdapter != null) {
                    findViewById<ZLObservableRecyclerView>(ViewIds.question_answer_list).scrollToPosition(zwFeedbackAdapter!!.itemCount - 1)
                }
            }

            override fun handleRestError(restError: RestError) {
                super.handleRestError(restError)
                showLoading(false)
            }
        })
    }

    private fun stopRefreshing() {
        // Posting defers the change to the view's message queue, so it runs after the current
        // refresh callback returns.
        findViewById<SwipeRefreshLayout>(ViewIds.refresh).post(object : Runnable {
            override fun run() {
                findViewById<SwipeRefreshLayout>(ViewIds.refresh).isRefreshing = false
            }
        })
    }

    fun cancel() {
        // Only a live subscription is unsubscribed; after cancel returns, the field still holds
        // the old reference.
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription?.unsubscribe()
        }
    }

    fun initToolBar() {
        // Light status-bar icons exist only from API 23, so there the bar is white with dark
        // icons. On API 21 and 22 the bar is white with 64 passed as the third argument, and older
        // versions leave the status bar unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setStatusBarColor(this, Color.parseColor("#FFFFFF"), 0)
            StatusBarUtil.setLightStatusBar(this)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, Color.parseColor("#FFFFFF"), 64)
        }
        val layoutParams = findViewById<View>(ViewIds.fake_status_bar)!!.layoutParams
        // The fake status bar placeholder is collapsed to zero height.
        layoutParams.height = 0
        findViewById<View>(ViewIds.fake_status_bar)!!.layoutParams = layoutParams
        findViewById<ZLTopBar>(ViewIds.zl_top_bar).setOnClickListener(this)
        findViewById<ZLTopBar>(ViewIds.zl_top_bar).setCenterTitle("我的咨询")
        findViewById<ZLTopBar>(ViewIds.zl_top_bar).backButton.setOnClickListener(this)

        ViewHelper.setAlpha(findView<View>(R.id.top_lines), 0.15f)
    }

    fun initView() {
        // The pull gesture is switched off here; the refresh listener below calls loadMessages
        // only when the network is available.
        findViewById<SwipeRefreshLayout>(ViewIds.refresh).isEnabled = false
        findViewById<Button>(ViewIds.btn_feedback).setOnClickListener(this)
        zwFeedbackAdapter = ZWFeedbackAdapter()
        val layoutManager = LinearLayoutManager(this)
        findViewById<ZLObservableRecyclerView>(ViewIds.question_answer_list).layoutManager = layoutManager
        findViewById<RecyclerView>(ViewIds.question_answer_list).adapter = zwFeedbackAdapter
        findViewById<ZLObservableRecyclerView>(ViewIds.question_answer_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                var firstVisibleItemPosition: Int = -1
                when (recyclerView.layoutManager) {
                    is LinearLayoutManager -> {
                        firstVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    }
                    is GridLayoutManager -> {
                        firstVisibleItemPosition = (recyclerView.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
                    }
                }
                // -1 means no item is laid out, for example when the list is empty, so there is
                // nothing to measure.
                if (firstVisibleItemPosition == -1) return

                val firstVisibleChildView = recyclerView.layoutManager!!.findViewByPosition(firstVisibleItemPosition)!!
                val itemHeight = firstVisibleChildView.height
                // Estimates the scroll distance by assuming every item has the first visible
                // item's height. Position 3, height 100, top -40 and top padding 10 give
                // 3*100+40+10 = 350, which drives the top bar's shadow.
                val scrollY = firstVisibleItemPosition * itemHeight - firstVisibleChildView.top + recyclerView.paddingTop
                findViewById<ZLTopBar>(ViewIds.zl_top_bar).setShadowByScroll(scrollY)
            }
        })
        findViewById<SwipeRefreshLayout>(ViewIds.refresh).setColorSchemeResources(R.color.colorPrimary)
        findViewById<SwipeRefreshLayout>(ViewIds.refresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
                    stopRefreshing()
                    ToastUtil.getInstance().show("网络不给力")
                    return
                }
                loadMessages()
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_feedback -> {
                // Only zero-length input is ignored; text made only of spaces is not empty and is
                // sent.
                if (TextUtils.isEmpty(findViewById<EditText>(ViewIds.edit_question).text.toString())) {
                    return
                }

                // The text is read before the field is cleared below, so setKeyword and sendReply
                // both receive the typed message.
                zwFeedbackAdapter!!.setKeyword(findViewById<EditText>(ViewIds.edit_question).text.toString())
                findViewById<RecyclerView>(ViewIds.question_answer_list).scrollToPosition(zwFeedbackAdapter!!.itemCount - 1)
                sendReply(findViewById<EditText>(ViewIds.edit_question).text.toString())

                findViewById<EditText>(ViewIds.edit_question).setText("")
                findViewById<EditText>(ViewIds.edit_question).isFocusable = true
            }
            R.id.btn_top_bar_back -> {
                finish()
            }
        }
    }

    fun showLoading(show: Boolean) {
        if (show) {
            findViewById<LinearLayout>(ViewIds.ll_loading_group).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(ViewIds.ll_loading_group).visibility = View.GONE
        }
    }

    private fun sendReply(msg: String) {
        // Cancelling here drops a pending load or an earlier reply, since both use the same
        // subscription field.
        cancel()
        AppUtil.hideKeyboardForActivity(this)

        showLoading(true)
        val params = HashMap<String, Any>()
        params.put("content", msg);
        params.put("feedbackId", feedbackId);
        subscription = WriterApi.getInstance().zwMessage(params).subscribe(object : RestSubscriber<ZWMsgResponse>() {
            override fun onNext(msgResponses: ZWMsgResponse) {
                super.onNext(msgResponses)
                showLoading(false)
                // The reply is appended from the server's response fields, with 0 as the sixth
                // argument, instead of reloading the whole thread.
                zwFeedbackAdapter?.addItem(PersonalMessage(msgResponses.sender, msgResponses.id, msgResponses.title, msgResponses.content, msgResponses.timestamp, 0, msgResponses.type))
                if (zwFeedbackAdapter != null) {
                    findViewById<ZLObservableRecyclerView>(ViewIds.question_answer_list).scrollToPosition(zwFeedbackAdapter!!.itemCount - 1)
                }
            }

            override fun handleRestError(restError: RestError) {
                super.handleRestError(restError)
                // On failure a toast appears and the typed text does not come back, because
                // onClick has already cleared the field.
                ToastUtil.getInstance().show("反馈失败")
                showLoading(false)
            }
        })
    }
}
