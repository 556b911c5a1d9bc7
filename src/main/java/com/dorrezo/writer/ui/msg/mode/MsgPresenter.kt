/*
 * Loads message lists from the network and from per-user JSON cache files, and pushes the results
 * to MsgListView. There are four kinds: feedback, main, group and competition. On refresh, each
 * kind first parses its cached file with Gson and shows it, then subscribes to a WriterApi request
 * if the network is up; a non-empty reply is shown and, for refreshes, written back to the cache
 * file. The loading flag and the single subscription field are shared by all kinds, so cancel
 * stops only the most recent request. Cache reads and writes run inside runBlocking, so they
 * finish on the calling thread before the calling method returns.
 */
package com.dorrezo.writer.ui.msg.mode

import api.book.WriterApi
import app.net.RestSubscriber
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorrezo.reader.api.exception.RestError
import com.dorrezo.reader.utils.FileUtils
import com.dorrezo.reader.utils.NetworkUtil
import com.dorrezo.reader.utils.PathConfig
import com.dorrezo.reader.utils.UserSessionUtil
import com.dorrezo.writer.ui.msg.mode.notice.GroupMessage
import com.dorrezo.writer.ui.msg.mode.notice.GroupSummary
import com.dorrezo.writer.ui.msg.mode.notice.ItemSection
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import rx.Subscription

class MsgPresenter(val msgView: MsgListView) : MsgModeView {

    /**
     * Guards feedback and main loads against overlapping requests: it is set before a request and
     * cleared in each callback or offline exit. Group and competition loads neither check nor set
     * it; their callbacks only clear it.
     */
    var loading: Boolean = false

    /**
     * Holds only the latest network request; each load overwrites it, so an earlier request still
     * in flight can no longer be reached from cancel.
     */
    private var subscription: Subscription? = null

    /**
     * Each access makes sure the per-user directory under PathConfig.rootDir exists, so later
     * writes need no mkdirs; the cache file is named feedback inside that directory.
     */
    private val feedbackFilePath: String
        get() {
            val rootDir = File(PathConfig.rootDir + UserSessionUtil.getUserIdString())
            if (!rootDir.exists()) {
                rootDir.mkdirs()
            }
            return PathConfig.rootDir + UserSessionUtil.getUserIdString() + "/feedback"
        }

    /**
     * Same per-user directory rule as feedbackFilePath, with the main list cached in a file named
     * main.
     */
    private val mainFilePath: String
        get() {
            val rootDir = File(PathConfig.rootDir + UserSessionUtil.getUserIdString())
            if (!rootDir.exists()) {
                rootDir.mkdirs()
            }
            return PathConfig.rootDir + UserSessionUtil.getUserIdString() + "/main"
        }

    /**
     * Same directory rule again; all competition pages share one cache file.
     */
    private val competitionFilePath: String
        get() {

            val rootDir = File(PathConfig.rootDir + UserSessionUtil.getUserIdString())
            if (!rootDir.exists()) {
                rootDir.mkdirs()
            }
            return PathConfig.rootDir + UserSessionUtil.getUserIdString() + "/competition"
        }

    /**
     * One cache file per group, e.g. groupId 42 gives group_42 in the user's directory, so groups
     * never overwrite each other's cache.
     */
    private fun getGroupFilePath(groupId: String): String {
        val rootDir = File(PathConfig.rootDir + UserSessionUtil.getUserIdString())
        if (!rootDir.exists()) {
            rootDir.mkdirs()
        }
        return PathConfig.rootDir + UserSessionUtil.getUserIdString() + "/group_$groupId"
    }

    /**
     * Unsubscribing is skipped when the request already finished; the flag is cleared regardless,
     * so the next feedback or main load is not blocked.
     */
    override fun cancel() {
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription!!.unsubscribe()
        }
        loading = false
    }

    override fun loadFeedbackMsg(refresh: Boolean, showRefresh: Boolean) {
        // A silent refresh shows the cached feedback before the loading check, so cached data
        // appears even while a request is already running.
        if (!showRefresh && refresh) {
            loadFeedBackFromFile()
        }
        //这里是正在加载中的判断
        if (loading) {
            return
        }
        // The flag is set before the network check and cleared again when the device is offline.
        loading = true
        //这里是网络判断
        if (!NetworkUtil.isNetworkAvailable()) {
            loading = false
            msgView.onLoadFailed(false, "")
            return
        }

        if (showRefresh) {
            msgView.setRefreshing(true)
        }

        // An empty parameter map is sent; feedback requests carry no baseline or page.
        subscription = WriterApi.getInstance().feedback(HashMap())
                .subscribe(object : RestSubscriber<List<GroupMessage>>() {
                    override fun onNext(msgResponses: List<GroupMessage>) {
                        super.onNext(msgResponses)
                        loading = false
                        // An empty reply leaves the shown list and the cache untouched and reports
                        // no failure.
                        if (msgResponses.isNotEmpty()) {
                            msgView.onMessagesLoaded(msgResponses, refresh, "",false)
                            // Unread state is posted only after new feedback is shown; the cache
                            // is then replaced with this network list.
                            msgView.postFeedbackUnread()
                            runBlocking {
                                launch {
                                    saveToFile(feedbackFilePath, msgResponses)
                                }
                            }
                        }
                    }

                    override fun handleRestError(restError: RestError) {
                        super.handleRestError(restError)
                        loading = false
                        // On refresh the failure is reported with an empty text, while a
                        // non-refresh load passes the server's message to the view.
                        if (refresh) {
                            msgView.onLoadFailed(false, "")
                        } else {
                            msgView.onLoadFailed(false, restError.msg)
                        }
                    }
                })
    }

    override fun loadMainMsg(refresh: Boolean, showRefresh: Boolean) {
        // Same cache-first order as loadFeedbackMsg; the flag set below is cleared by
        // loadMainMsgFromNet when offline, or by its callbacks.
        if (!showRefresh && refresh) {
            loadMainMsgFromFile()
        }
        //这里是正在加载中的判断
        if (loading) {
            return
        }
        loading = true
        loadMainMsgFromNet(refresh, showRefresh)
    }

    override fun loadGroupMsg(refresh: Boolean, groupId: String, timestamp: String, page: Int) {
        if (refresh) {
            // runBlocking waits for the launched read, so cached group items reach the view before
            // the network check below.
            runBlocking {
                launch {
                    loadGroupFromFile(groupId)
                }
            }
            // With no network on refresh the cached items stay visible and the view gets a fixed
            // offline text; the request below is then skipped.
            if (!NetworkUtil.isNetworkAvailable()) {
                msgView.onLoadFailed(false, "当前网络不给力，无法获取最新信息！")
            }
        }
        //这里是网络判断
        if (NetworkUtil.isNetworkAvailable()) {
            loadGroupMsgFromNet(refresh, groupId, timestamp, page)
        }
    }

    override fun loadCompetitionMsg(refresh: Boolean, timestamp: String, page: Int) {
        if (refresh) {
            runBlocking {
                launch {
                    loadCompetitionFromFile()
                }
            }
            if (!NetworkUtil.isNetworkAvailable()) {
                msgView.onLoadFailed(false, "当前网络不给力，无法获取最新信息！")
            }
        }
        //这里是网络判断
        if (NetworkUtil.isNetworkAvailable()) {
            // Same flow as loadGroupMsg, using the single competition cache file and endpoint.
            loadZhengwenFromNet(refresh, timestamp, page)
        }
    }

    fun loadMainMsgFromFile() {
        runBlocking {
            launch {
                val file = File(mainFilePath)
                try {
                    // Missing or empty files are skipped and parse errors are swallowed, so a
                    // broken cache just shows nothing. The last argument true marks the data as
                    // coming from the cache.
                    if (file.exists() && file.length() > 0) {
                        val json = FileUtils.readFileToString(file)
                        val typeToken = MainMsgListTypeToken()
                        val groupSummaries = Gson().fromJson<List<GroupSummary>>(json, typeToken.type)
                        if (groupSummaries.isNotEmpty()) {
                            msgView.onMessagesLoaded(groupSummaries, true, "",true)
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    fun loadFeedBackFromFile() {
        runBlocking {
            launch {
                val file = File(feedbackFilePath)
                if (file.exists() && file.length() > 0) {
                    try {
                        val json = FileUtils.readFileToString(file)
                        val typeToken = FeedBackListTypeToken()
                        val msgResponses = Gson().fromJson<List<GroupMessage>>(json, typeToken.type)
                        if (msgResponses.isNotEmpty()) {
                            msgView.onMessagesLoaded(msgResponses, true, "",true)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    private fun loadGroupFromFile(groupId: String) {
        val file = File(getGroupFilePath(groupId))
        if (file.exists() && file.length() > 0) {
            try {
                val json = FileUtils.readFileToString(file)
                val typeToken = GroupMsgTypeToken()
                // The file holds a whole ItemSection, so its baseline is restored along with the
                // items for later paging.
                val itemSection = Gson().fromJson<ItemSection>(json, typeToken.type)
                if (itemSection !=null && itemSection.items.isNotEmpty()) {
                    msgView.onMessagesLoaded(itemSection.items, true, itemSection.baseline,true)
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun loadCompetitionFromFile() {
        // Mirrors loadGroupFromFile, reading the shared competition file instead of a per-group
        // one.
        val file = File(competitionFilePath)
        if (file.exists() && file.length() > 0) {
            try {
                val json = FileUtils.readFileToString(file)
                val typeToken = CompetitionMsgTypeToken()
                val itemSection = Gson().fromJson<ItemSection>(json, typeToken.type)
                if (itemSection !=null && itemSection.items.isNotEmpty()) {
                    msgView.onMessagesLoaded(itemSection.items, true, itemSection.baseline,true)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 请求数据
     */
    private fun loadMainMsgFromNet(refresh: Boolean, showRefresh: Boolean) {
        //判断网络
        if (!NetworkUtil.isNetworkAvailable()) {
            loading = false
            msgView.onLoadFailed(false, "")
            return
        }

        // The refresh indicator is shown only for visible refreshes; silent refreshes rely on the
        // cached list shown earlier.
        if (showRefresh) {
            msgView.setRefreshing(true)
        }
        val map = HashMap<String, String>()
        subscription = WriterApi.getInstance()
                .messageList(map)
                .subscribe(object : RestSubscriber<List<GroupSummary>>() {
                    override fun onNext(msgResponses: List<GroupSummary>) {
                        super.onNext(msgResponses)
                        loading = false
                        if (msgResponses.isNotEmpty()) {
                            // Network data is passed with false as the last argument, unlike cache
                            // loads; the reply is then stored through saveMainMsg.
                            msgView.onMessagesLoaded(msgResponses, refresh, "",false)
                            runBlocking {
                                launch {
                                    saveMainMsg(msgResponses)
                                }
                            }
                        }
                    }

                    override fun handleRestError(restError: RestError) {
                        super.handleRestError(restError)
                        loading = false
                        if (refresh) {
                            msgView.onLoadFailed(false, "")
                        } else {
                            msgView.onLoadFailed(false, restError.msg)
                        }
                    }
                })
    }

    private fun loadGroupMsgFromNet(refresh: Boolean, groupId: String, baseLine: String, page: Int) {
        //判断网络
        if (!NetworkUtil.isNetworkAvailable()) {
            msgView.onLoadFailed(false, "")
            return
        }
        val map = HashMap<String, String>()
        map["groupId"] = groupId
        // A refresh asks for the newest items with only groupId. Older pages send the baseline
        // from an earlier reply plus the page number, e.g. page 2 with that baseline.
        if (!refresh) {
            map["baseline"] = baseLine
            map["page"] = page.toString()
        }
        subscription = WriterApi.getInstance()
                .messageGroup(map)
                .subscribe(object : RestSubscriber<ItemSection>() {
                    override fun onNext(itemSection: ItemSection) {
                        super.onNext(itemSection)
                        loading = false
                        if (itemSection.items.isNotEmpty()) {
                            msgView.onMessagesLoaded(itemSection.items, refresh, itemSection.baseline,false)
                            //只有在刷新时才保存到文件
                            if (refresh) {
                                // Only refreshed results are cached, so the file keeps the newest
                                // items and baseline rather than an older page.
                                runBlocking {
                                    launch {
                                        saveToFile(getGroupFilePath(groupId), itemSection)
                                    }
                                }
                            }
                        } else {
                            // An empty reply on page 2 or later reports a fixed text, while page 1
                            // or lower passes an empty text. Both use true as the first argument,
                            // unlike network errors, which use false.
                            if (page > 1) {
                                msgView.onLoadFailed(true, "暂无更多消息")
                            } else {
                                msgView.onLoadFailed(true, "")
                            }
                        }
                    }

                    override fun handleRestError(restError: RestError) {
                        super.handleRestError(restError)
                        loading = false
                        if (refresh) {
                            msgView.onLoadFailed(false, "")
                        } else {
                            msgView.onLoadFailed(false, restError.msg)
                        }
                    }
                })
    }

    private fun loadZhengwenFromNet(refresh: Boolean, baseLine: String, page: Int) {
        //判断网络
        if (!NetworkUtil.isNetworkAvailable()) {
            msgView.onLoadFailed(false, "")
            return
        }
        val map = HashMap<String, String>()
        // Competition requests carry no id; only the baseline and page are added after the first
        // page.
        if (!refresh) {
            map["baseline"] = baseLine
            map["page"] = page.toString()
        }
        subscription = WriterApi.getInstance()
                .competition(map)
                .subscribe(object : RestSubscriber<ItemSection>() {
                    override fun onNext(itemSection: ItemSection) {
                        super.onNext(itemSection)
                        loading = false
                        if (itemSection.items.isNotEmpty()) {
                            msgView.onMessagesLoaded(itemSection.items, refresh, itemSection.baseline,false)
                            //只有在刷新时才保存到文件
                            if (refresh) {
                                runBlocking {
                                    launch {
                                        saveToFile(competitionFilePath, itemSection)
                                    }
                                }
                            }
                        } else {
                            if (page > 1) {
                                msgView.onLoadFailed(true, "暂无更多征文信息")
                            } else {
                                msgView.onLoadFailed(true, "")
                            }
                        }
                    }

                    override fun handleRestError(restError: RestError) {
                        super.handleRestError(restError)
                        loading = false
                        if (refresh) {
                            msgView.onLoadFailed(false, "")
                        } else {
                            msgView.onLoadFailed(false, restError.msg)
                        }
                    }
                })
    }

    /**
     * Exposed through MsgModeView; msgResponses is serialized as it is, so the main cache holds
     * whatever Gson makes of the given object.
     */
    override fun saveMainMsg(msgResponses: Any) {
        saveToFile(mainFilePath, msgResponses)
    }

    /**
     * The whole object becomes one JSON string and any old file is deleted before writing, so the
     * file holds only the latest snapshot. The parent directory already exists because the path
     * getters create it.
     */
    private fun saveToFile(filepath: String, msgResponses: Any) {

        val listStr = Gson().toJson(msgResponses)
        //存储到文件
        val file = File(filepath)
        if (file.exists()) {
            file.delete()
        }
        //存文件(不需要创建目录)
        FileUtils.writeStringToFile(file, listStr)
    }

    /**
     * TypeToken subclasses keep the generic type at runtime, so Gson builds ItemSection or typed
     * lists instead of raw maps. The two ItemSection tokens resolve to the same type.
     */
    private class CompetitionMsgTypeToken : TypeToken<ItemSection>()

    private class GroupMsgTypeToken : TypeToken<ItemSection>()

    private class MainMsgListTypeToken : TypeToken<List<GroupSummary>>()

    private class FeedBackListTypeToken : TypeToken<List<GroupMessage>>()
}
