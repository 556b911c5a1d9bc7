/*
 * Shows one message group in a MsgModeFragment and turns taps on message actions into navigation
 * elsewhere in the writer app. onCreate reads the title, group type, group id and fromNotice flag
 * from saved state or the launching intent, hosts the fragment, and sets up the toolbar and page
 * name. Only the "notification" group shows two extra buttons: one collects feedback text from
 * SingleEdittextActivity, and onActivityResult posts it through sendFeedback; the other opens the
 * feedback group. An unread dot on that row is set both by a network query and by EventBus event
 * 23. The network calls share the single subscription field, and each one cancels the previous
 * call first.
 */
package com.dorrezo.writer.ui.msg

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.ids.ViewIds
import app.event.EventBus
import app.net.RestSubscriber
import app.web.client.UrlUtils
import api.book.WriterApi
import api.repository.BookDao
import api.repository.VolumeDao
import com.dorrezo.reader.api.exception.RestError
import com.dorrezo.reader.ui.webstore.WebStoreUrlBuilder
import com.dorrezo.reader.utils.AppUtil
import com.dorrezo.reader.utils.ClickUtils
import com.dorrezo.reader.utils.ToastUtil
import com.dorrezo.reader.utils.UserSessionUtil
import com.dorrezo.writer.R
import com.dorrezo.writer.api.response.VolumeResponse
import com.dorrezo.writer.api.response.ZWMsgResponse
import com.dorrezo.writer.ui.ZWBaseActivity
import com.dorrezo.writer.ui.bbs.BBSPostActivity
import com.dorrezo.writer.ui.chapter.ChapterMainActivity
import com.dorrezo.writer.ui.chapter.edit.CreateEditChapterActivity2
import com.dorrezo.writer.ui.main.MainActivity
import com.dorrezo.writer.ui.msg.feedback.FeedBackGroupActivity
import com.dorrezo.writer.ui.msg.mode.MsgModeFragment
import com.dorrezo.writer.ui.msg.mode.notice.ActionMessage
import com.dorrezo.writer.ui.msg.mode.notice.UnreadStatus
import com.dorrezo.writer.ui.write.CreateEditBookActivity
import com.dorrezo.writer.ui.write.SingleEdittextActivity
import rx.functions.Action1

class GroupMsgListActivity : ZWBaseActivity(), View.OnClickListener, MsgModeFragment.ItemClickListener {

    /**
     * Toolbar title, also passed on to the settings page under the key "title".
     */
    private var title: String? = null

    /**
     * When true, the chapter, draft, compose and editbook launches add SINGLE_TOP and CLEAR_TOP,
     * so an instance already in the task is reused and the activities above it are closed.
     */
    private var fromNotice = false

    /**
     * Group type read from the "msg_title" extra; it picks the fragment's content, whether the
     * feedback buttons appear, and pageName.
     */
    private var msgType: String? = null

    private var groupId: String? = null

    /**
     * Tags the SingleEdittextActivity request; onActivityResult uses this.requestCode because its
     * parameter has the same name.
     */
    private val requestCode = 10

    /** 打开编辑章节页 */
    private fun openChapterEditor(bookId: String, bookName: String, inReview: Int, vipEnable: Int, volumeId: String, volumeName: String) {
        val intent = Intent(this, CreateEditChapterActivity2::class.java)
        intent.putExtra("BOOK_INREVIEW", inReview)
        intent.putExtra("BOOK_VIP_ENABLE", vipEnable)
        intent.putExtra("BOOK_ID", bookId)
        intent.putExtra("BOOK_NAME", bookName)
        intent.putExtra("VOLUME_ID", volumeId)
        intent.putExtra("VOLUME_NAME", volumeName)
        // EDIT_BOOK_FROM is 0 here, while the editbook branch of clickItem sends 1 to
        // CreateEditBookActivity.
        intent.putExtra("EDIT_BOOK_FROM", 0)
        if (fromNotice) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
    }

    private fun loadFeedbackUnread() {
        // subscription holds one request at a time and is shared with sendFeedback and
        // fetchVolumesAndEdit. cancel() runs before each reassignment.
        cancel()
        // The unread query is sent with an empty body.
        val body = hashMapOf<String, String>()
        subscription = WriterApi.getInstance().feedbackUnread(body)
                .subscribe(object : RestSubscriber<UnreadStatus>() {
                    override fun onNext(msgResponses: UnreadStatus) {
                        super.onNext(msgResponses)
                        // A positive count shows the dot; zero or less hides it with INVISIBLE, so
                        // the row keeps its layout space.
                        if (msgResponses.hasUnread > 0) {
                            findViewById<View>(ViewIds.feedback_hasunread).visibility = View.VISIBLE
                        } else {
                            findViewById<View>(ViewIds.feedback_hasunread).visibility = View.INVISIBLE
                        }
                    }

                    // Only delegates to the base handler, so a failed query leaves the dot as it
                    // was.
                    override fun handleRestError(restError: RestError) {
                        super.handleRestError(restError)
                    }

                })
    }

    private fun isWriterScheme(url: String): Boolean {
        return url.startsWith("dorrezo://writer/")
    }

    override fun clickItem(position: Int, action: ActionMessage?) {
        // A null action, a null url or an empty url ends the method with no navigation.
        val url = action?.url.takeIf { !it.isNullOrEmpty() } ?: return

        // Links accepted by AppUtil.isHttpUrl open in the web store page. Writer-scheme and
        // forum links are matched by prefix. Any other link does nothing.
        when {
            // action is non-null here because url was read from it; the action id goes to the web
            // page together with the link.
            AppUtil.isHttpUrl(url) -> startActivity(WebStoreUrlBuilder.getInstance().createIntent(this@GroupMsgListActivity, url, action!!.id))
            isWriterScheme(url) || url.startsWith("zlwriter://forum/") -> {
                val params = UrlUtils.parseQueryParams(url)
                when {
                    url.startsWith("dorrezo://writer/chapters") -> {
                        // The book must exist in the local store for the current user; if it is
                        // absent the tap does nothing.
                        val bookInfo = BookDao.findBook(UserSessionUtil.getUserIdString(), params["bookid"])
                        if (bookInfo != null) {
                            val intent = Intent(this@GroupMsgListActivity, ChapterMainActivity::class.java)
                            intent.putExtra("BOOK_ID", params["bookid"])
                            intent.putExtra("BOOK_NAME", bookInfo.bookName)
                            // BOOK_INREVIEW is passed as the raw query string here, whereas
                            // openChapterEditor passes an Int.
                            intent.putExtra("BOOK_INREVIEW", params["inreview"])
                            intent.putExtra("BOOK_VIP_ENABLE", bookInfo.vipEnabled)
                            intent.putExtra("GO_TAB_INDEX", MainActivity.TAB_MSG)
                            if (fromNotice) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            }
                            startActivity(intent)
                        }
                    }
                    url.startsWith("dorrezo://writer/draft") -> {
                        // Builds the same ChapterMainActivity intent as the chapters branch.
                        val bookInfo = BookDao.findBook(UserSessionUtil.getUserIdString(), params["bookid"])
                        if (bookInfo != null) {
                            val intent = Intent(this@GroupMsgListActivity, ChapterMainActivity::class.java)
                            intent.putExtra("BOOK_ID", params["bookid"])
                            intent.putExtra("BOOK_NAME", bookInfo.bookName)
                            intent.putExtra("BOOK_INREVIEW", params["inreview"])
                            intent.putExtra("BOOK_VIP_ENABLE", bookInfo.vipEnabled)
                            intent.putExtra("GO_TAB_INDEX", MainActivity.TAB_MSG)
                            if (fromNotice) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            }
                            startActivity(intent)
                        }
                    }
                    url.startsWith("dorrezo://writer/compose") -> {
                        val bookId = params["bookid"]
                        // inreview must parse as an Int: "inreview=1" gives 1, while a missing or
                        // non-numeric value returns with no action.
                        val inReview = params["inreview"]?.toIntOrNull() ?: return
                        val bookInfo = BookDao.findBook(UserSessionUtil.getUserIdString(), bookId)
                        if (bookInfo != null) {
                            // If a volume is already stored locally the editor opens at once;
                            // otherwise the volume list is fetched from the server first.
                            val volume = VolumeDao.queryLatestVolume(UserSessionUtil.getUserIdString(), bookId)
                            if (volume != null) {
                                openChapterEditor(bookId!!, bookInfo.bookName, inReview, bookInfo.vipEnabled, volume.volId, volume.volName)
                            } else {
                                fetchVolumesAndEdit(inReview, bookId!!, bookInfo.bookName, bookInfo.vipEnabled)
                            }
                        }
                    }
                    url.startsWith("dorrezo://writer/editbook") -> {
                        val bookId = params["bookid"]
                        val bookInfo = BookDao.findBook(UserSessionUtil.getUserIdString(), bookId)
                        // Unlike the chapters and compose branches, a missing book here is
                        // reported with a toast.
                        if (bookInfo == null) {
                            showToast("无法找到该书籍！")
                            return
                        }
                        val intent = Intent(this@GroupMsgListActivity, CreateEditBookActivity::class.java)
                        // Every editor field is taken from the local book record rather than from
                        // the link.
                        intent.putExtra("CHOOSE_SEX", bookInfo.site)
                        intent.putExtra("EDIT_BOOK_FROM", 1)
                        intent.putExtra("BOOK_ID", bookInfo.bookId)
                        intent.putExtra("BOOK_NAME", bookInfo.bookName)
                        intent.putExtra("TYPE_ID", bookInfo.classId)
                        intent.putExtra("TYPE_NAME", bookInfo.className)
                        intent.putExtra("BOOK_COVER", bookInfo.bookCoverUrl)
                        intent.putExtra("BOOK_INTRO", bookInfo.bookDesc)
                        intent.putExtra("BOOK_INREVIEW", bookInfo.inReview)
                        intent.putExtra("BOOK_INREVIEW_COVER", bookInfo.inReviewCoverUrl)
                        intent.putExtra("BOOK_COVER_STATE", bookInfo.bookCoverStatus)

                        if (fromNotice) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }
                        startActivity(intent)
                    }
                    url.startsWith("dorrezo://writer/messages") -> {
                        // Closing this page returns to whatever is below it in the task.
                        finish()
                    }
                    url.startsWith("dorrezo://writer/booklist") -> {
                        val intent = Intent(context, MainActivity::class.java)
                        intent.putExtra("MAIN_TAB_INDEX", MainActivity.TAB_WRITE)
                        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward on the
                        // requested tab and closes the activities above it; this page then
                        // finishes. The stat and account branches repeat this with other tabs.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        finish()
                    }
                    url.startsWith("dorrezo://writer/stat") -> {
                        val intent = Intent(context, MainActivity::class.java)
                        intent.putExtra("MAIN_TAB_INDEX", MainActivity.TAB_STATIC)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        finish()
                    }
                    url.startsWith("dorrezo://writer/account") -> {
                        val intent = Intent(context, MainActivity::class.java)
                        intent.putExtra("MAIN_TAB_INDEX", MainActivity.TAB_PROFILE)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        finish()
                    }
                    url.startsWith("zlwriter://forum/reply") -> {
                        val intent = Intent(context, BBSPostActivity::class.java)
                        // bbs_type 2 opens a reply form with the post id, the referenced id and
                        // the quoted text from the query.
                        intent.putExtra("bbs_type", 2)
                        intent.putExtra("bbs_post_id", params["post_id"])
                        intent.putExtra("bbs_ref_id", params["ref_id"])
                        intent.putExtra("bbs_refcontent", params["desc"])
                        context.startActivity(intent)
                    }
                    url.startsWith("zlwriter://forum/edit/post") -> {
                        // Only this forum branch drops repeated taps.
                        if (ClickUtils.isRepeatTap()) {
                            return
                        }
                        val intent = Intent(context, BBSPostActivity::class.java)
                        intent.putExtra("bbs_type", 3)
                        intent.putExtra("bbs_post_id", params["post_id"])
                        context.startActivity(intent)
                    }
                    url.startsWith("zlwriter://forum/edit/reply") -> {
                        // bbs_type 4 opens an existing reply for editing by its reply id.
                        val intent = Intent(context, BBSPostActivity::class.java)
                        intent.putExtra("bbs_type", 4)
                        intent.putExtra("bbs_reply_id", params["reply_id"])
                        context.startActivity(intent)
                    }
                    url.startsWith("dorrezo://writer/") -> {
                        if (url.contains("url")) {
                            val value = params["url"]
                            context.startActivity(WebStoreUrlBuilder.getInstance().createIntentWithTitle(context, value, true, "103"))
                        } else {
                            val intent = Intent(this@GroupMsgListActivity, MainActivity::class.java)
                            intent.putExtra("MAIN_TAB_INDEX", MainActivity.TAB_WRITE)
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(intent)
                            finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * Clicks on the top bar go to onClick, and the right image button opens the group settings.
     */
    fun initToolBar() {
        topBar.setCenterTitle(title)
        topBar.setOnClickListener(this)
        topBar.setTopBarRightImageButton1BackgroundRes(R.drawable.ic_top_bar_more)
    }

    fun initView() {
        // Only the notification group shows the feedback row. The unread query is posted 200 ms
        // later on that row's message queue, so it runs after the current layout pass.
        if (msgType == "notification") {
            findViewById<LinearLayout>(ViewIds.ll_cos_btns).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.post_con).setOnClickListener(this)
            findViewById<TextView>(ViewIds.mine_con).setOnClickListener(this)
            findViewById<LinearLayout>(ViewIds.ll_cos_btns).postDelayed({
                loadFeedbackUnread()
            }, 200)
        } else {
            findViewById<LinearLayout>(ViewIds.ll_cos_btns).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with data for request 10 posts feedback; a cancelled edit sends
        // nothing.
        if (Activity.RESULT_OK == resultCode && data != null) {
            if (requestCode == this.requestCode) {
                val content = data.getStringExtra("EDIT_INFO")
                sendFeedback(content)
            }
        }
    }

    override fun onClick(v: View) {
        // Rapid repeat clicks are dropped before any branch runs.
        if (ClickUtils.isDoubleClick()) {
            return
        }
        val id = v.id
        when (id) {
            R.id.btn_top_bar_back -> finish()
            // The feedback button ids are read from the views on each click and compared like the
            // R.id constants.
            findViewById<TextView>(ViewIds.post_con).id -> {
                val intent = Intent(this, SingleEdittextActivity::class.java)
                intent.putExtra("EDIT_TYPE", 3)
                intent.putExtra("EDIT_INFO", "")
                // An empty EDIT_INFO opens a blank editor; its result comes back through
                // onActivityResult.
                startActivityForResult(intent, requestCode)
            }
            findViewById<TextView>(ViewIds.mine_con).id -> {
                openFeedbackGroup()
            }
            R.id.btn_top_bar_right1 -> {
                GroupMsgSettingActivity()
                // The settings page gets the same three extras under the keys this activity reads.
                val intent = Intent(this, GroupMsgSettingActivity::class.java)
                intent.putExtra("msg_title", msgType)
                intent.putExtra("title", title)
                intent.putExtra("group_id", groupId)
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentLayout(R.layout.type_msg_list_activity)
        // Saved state wins over the intent, so a recreated activity keeps values taken from a
        // later onNewIntent; the keys match onSaveInstanceState.
        if (savedInstanceState != null) {
            msgType = savedInstanceState.getString("msg_title")
            title = savedInstanceState.getString("title")
            groupId = savedInstanceState.getString("group_id")
            fromNotice = savedInstanceState.getBoolean("from_notice")
        } else {
            val intent = intent
            title = intent.getStringExtra("title")
            msgType = intent.getStringExtra("msg_title")
            groupId = intent.getStringExtra("group_id")
            fromNotice = intent.getBooleanExtra("from_notice", false)
        }
        // Listens for unread counts before the fragment and views are set up.
        rxSubscription()

        // commitNow attaches the fragment synchronously, so findFragmentById in onNewIntent can
        // find it in the container.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, MsgModeFragment.newInstance(msgType, false, groupId))
                .commitNow()

        initToolBar()
        initView()
        // Only these four types set pageName; any other type keeps the inherited value.
        when (msgType) {
            "dailyStat" -> {
                pageName = "/messages/daily"
            }

            "post" -> {
                pageName = "/messages/post"
            }

            "announcement" -> {
                pageName = "/messages/announcement"
            }

            "notification" -> {
                pageName = "/messages/notification"
            }
        }
    }

    /**
     * The fields are refreshed from the new intent, but the toolbar title is not, and the fragment
     * keeps the arguments it was created with before refreshData runs. If the container holds no
     * MsgModeFragment, the page closes.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        title = intent.getStringExtra("title")
        msgType = intent.getStringExtra("msg_title")
        groupId = intent.getStringExtra("group_id")
        fromNotice = intent.getBooleanExtra("from_notice", false)
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment is MsgModeFragment) {
            fragment?.refreshData()
        } else {
            finish()
        }
    }

    /**
     * These keys are the ones onCreate reads back when the activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("title", title)
        outState.putString("msg_title", msgType)
        outState.putString("group_id", groupId)
        outState.putBoolean("from_notice", fromNotice)
        super.onSaveInstanceState(outState)
    }

    /**
     * Kept in subscriptionList rather than the shared subscription field, so cancel() before a
     * network call does not stop it. Event 23 carries the unread count as a String, which is
     * parsed with toInt, and the dot only changes on the notification page.
     */
    fun rxSubscription() {
        subscriptionList.add(
                EventBus.getInstance().observe(23, String::class.java)
                        .subscribe(object : Action1<String> {
                            override fun call(unReadCount: String) {
                                if (msgType == "notification") {
                                    if (unReadCount.toInt() > 0)
                                        findViewById<View>(ViewIds.feedback_hasunread).visibility = View.VISIBLE
                                    else {
                                        findViewById<View>(ViewIds.feedback_hasunread).visibility = View.INVISIBLE
                                    }
                                }
                            }
                        })
        )
    }

    private fun openFeedbackGroup() {
        val intent = Intent(this, FeedBackGroupActivity::class.java)
        startActivity(intent)
    }

    /**
     * Cancels any call in flight, since this call replaces the shared subscription.
     */
    private fun sendFeedback(content: String) {
        cancel()
        showLoading(true)
        val body = hashMapOf<String, Any>()
        body["content"] = content
        // feedbackId is sent as 0 together with the text.
        body["feedbackId"] = 0

        val restSubscriber = object : RestSubscriber<ZWMsgResponse>() {
            override fun onNext(msgResponse: ZWMsgResponse) {
                super.onNext(msgResponse)
                // On success the loading view is hidden and the feedback group opens to show the
                // new message.
                showLoading(false)
                openFeedbackGroup()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                showLoading(false)
                ToastUtil.getInstance().show("反馈失败")
            }
        }

        subscription = WriterApi.getInstance().zwMessage(body)
                .subscribe(restSubscriber)
    }

    /** 拉取分卷列表并跳到编辑页 */
    private fun fetchVolumesAndEdit(inReview: Int, bookId: String, bookName: String, vipEnable: Int) {
        // Cancels any call in flight because the shared subscription is reassigned below.
        cancel()
        val body = hashMapOf<String, String>()
        body["inReview"] = inReview.toString()
        body["bookId"] = bookId
        showLoading(true)
        subscription = WriterApi.getInstance().volumeListByString(body)
                .subscribe(object : RestSubscriber<List<VolumeResponse>>() {
                    override fun onNext(volumeList: List<VolumeResponse>?) {
                        super.onNext(volumeList)
                        showLoading(false)
                        // A null list hides the loading view and opens nothing.
                        if (volumeList == null) {
                            return
                        }
                        // The server list replaces the stored volumes for this user and book
                        // before the latest volume is read back; if there is still none, no editor
                        // opens.
                        VolumeDao.replaceVolumes(volumeList, UserSessionUtil.getUserIdString(), bookId)
                        val volume = VolumeDao.queryLatestVolume(UserSessionUtil.getUserIdString(), bookId)
                        if (volume != null) {
                            openChapterEditor(bookId, bookName, inReview, vipEnable, volume.volId, volume.volName)
                        }
                    }

                    // A failure hides the loading view and shows the server's error message.
                    override fun handleRestError(restError: RestError) {
                        super.handleRestError(restError)
                        showLoading(false)
                        showToast(restError.message)
                    }
                })
    }

}
