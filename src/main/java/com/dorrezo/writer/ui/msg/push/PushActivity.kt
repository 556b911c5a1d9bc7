/*
 * Routes the intent behind a push notification. onCreate reads a PushBean from the intent extras
 * and cancels that notification. If the app is not in the foreground, it passes the bean on to the
 * splash screen; otherwise it calls openPush directly. openPush opens the scheme's screen through
 * openScheme, then posts the group and message ids on the EventBus. The activity finishes itself
 * straight away in every case.
 */
package com.dorrezo.writer.ui.msg.push

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import app.event.EventBus
import app.event.MessageKey
import app.web.client.UrlUtils
import com.dorrezo.reader.ui.webstore.WebStoreUrlBuilder
import com.dorrezo.reader.utils.AppUtil
import com.dorrezo.writer.ui.main.MainActivity
import com.dorrezo.writer.ui.msg.GroupMsgListActivity
import com.dorrezo.writer.ui.msg.feedback.FeedBackGroupActivity
import com.dorrezo.writer.ui.splash.SplashActivity

class PushActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        val bundle = intent.extras
        // Without this extra nothing is opened or cancelled, and the activity only finishes.
        if (bundle != null && bundle.containsKey("push_extra_bundle")) {
            val bean = bundle.getSerializable("push_extra_bundle") as PushBean
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The bean's noticeId is the id of the notification to remove from the tray.
            notificationManager.cancel(bean.noticeId)
            // When the app is in the background, the splash screen gets the bean and the message
            // tab index instead of a screen being opened here.
            if (!AppUtil.isAppInForeground(this, AppUtil.getPackageName())) {
                val splashIntent = Intent(this, SplashActivity::class.java)
                splashIntent.putExtra("MAIN_TAB_INDEX", MainActivity.TAB_MSG)
                splashIntent.putExtra("push_extra_bundle", bean)
                startActivity(splashIntent)
            } else {
                openPush(this, bean, true)
            }
        }
        // Runs on every path, so this activity never stays on screen after routing.
        finish()
    }


    companion object {
        fun openPush(context: Context, pushBean: PushBean, isFromNotice: Boolean) {
            val scheme = pushBean.scheme
            if (scheme != null) {
                openScheme(context, scheme, isFromNotice)
            }
            val eventBus: EventBus = EventBus.getInstance()
            // Posted even when the scheme is null, so EventBus listeners for code 21 still get the
            // group and message ids.
            eventBus.postWithCode(21, MessageKey(pushBean.groupId, pushBean.msgId))
        }

        fun openScheme(context: Context, scheme: String, isFromNotice: Boolean) {
            val params: Map<String, String> = UrlUtils.parseQueryParams(scheme)
            if (scheme.startsWith("zlwriter://message/noticeList")) {
                val intent = Intent(context, GroupMsgListActivity::class.java)
                intent.putExtra("title", params["groupName"])
                intent.putExtra("group_id", params["groupId"])
                intent.putExtra("msg_title", params["type"])
                // SINGLE_TOP together with CLEAR_TOP reuses a GroupMsgListActivity already in the
                // task and clears the screens above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("from_notice", isFromNotice)
                context.startActivity(intent)
            } else if (scheme.startsWith("zlwriter://message/advisory")) {
                context.startActivity(Intent(context, FeedBackGroupActivity::class.java))
            } else {
                val url = params["url"]
                // Only daily reports and announcements open the url query param through
                // WebStoreUrlBuilder; any other scheme opens nothing.
                if (scheme.startsWith("zlwriter://message/dailyReport") ||
                        scheme.startsWith("zlwriter://message/announcement")) {
                    context.startActivity(
                            WebStoreUrlBuilder.getInstance().createIntentWithTitle(context, url, true, ""))
                }
            }
        }
    }
}
