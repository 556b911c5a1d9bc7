/*
 * Shows one message group's name, intro and icon, and lets the user turn its push notifications on
 * or off. onCreate restores the title and group id from the saved state or the launching intent,
 * wires the toolbar and switch, then requests the group's settings. The switch stays disabled
 * until that request answers. User touches never flip it directly: a touch sends the new value to
 * the server, and the switch is set only from the server's reply. The requesting flag stops a
 * second request from starting while one is pending, and observable holds the latest subscription
 * so onDestroy can cancel it.
 */
package com.dorrezo.writer.ui.msg

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import api.book.WriterApi
import app.ids.ViewIds
import app.net.RestSubscriber
import com.dorrezo.reader.api.exception.RestError
import com.dorrezo.reader.utils.ClickUtils
import com.dorrezo.reader.utils.GlideUtils
import com.dorrezo.reader.utils.NetworkUtil
import com.dorrezo.writer.R
import com.dorrezo.writer.ui.ZWBaseActivity
import com.dorrezo.writer.ui.msg.mode.notice.ItemInfo

import rx.Subscription

class GroupMsgSettingActivity : ZWBaseActivity(), View.OnClickListener {
    override fun onClick(v: View) {
        if (ClickUtils.isDoubleClick()) return
        when (v.id) {
            R.id.btn_top_bar_back -> finish()
        }
    }

    fun initToolBar() {
        topBar.setCenterTitle(title)
        topBar.setOnClickListener(this)
    }

    fun initView() {
        // Touches are consumed; the switch only changes once the server confirms the new setting
        findViewById<Switch>(ViewIds.sw_push).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // Every touch event calls this listener. Only DOWN may start a request; MOVE and UP
                // events are dropped, as are touches while a request is pending.
                if (requesting || event?.action != MotionEvent.ACTION_DOWN) return true
                updatePushSetting(findViewById<Switch>(ViewIds.sw_push).isChecked)
                return true
            }
        })
        // Disabled until loadGroupInfo answers, whether it succeeds or fails, so the user cannot
        // toggle before the current setting is known.
        findViewById<Switch>(ViewIds.sw_push).isEnabled = false
    }

    /**
     * The argument is the switch's checked state at the moment of the touch, so a checked switch
     * sends "0" and an unchecked one sends "1". For example, touching a checked switch posts value
     * "0" and, on success, leaves the switch unchecked.
     */
    private fun updatePushSetting(disable: Boolean) {
        if (requesting) return
        requesting = true
        showLoading(true)
        val params = HashMap<String, String>()
        params.put("groupId", groupId!!)
        val value = if (disable) {
            "0"
        } else {
            "1"
        }
        params.put("key", "push")
        params.put("value", value)
        observable = WriterApi.getInstance().setPushSetting(params).subscribe(object : RestSubscriber<Boolean>() {
            override fun onNext(msgResponses: Boolean) {
                super.onNext(msgResponses)
                requesting = false
                showLoading(false)
                // Only a successful reply flips the switch; on error it keeps its old state.
                findViewById<Switch>(ViewIds.sw_push).isChecked = !disable
            }

            override fun handleRestError(restError: RestError) {
                requesting = false
                showLoading(false)
                super.handleRestError(restError)
            }
        })
    }

    private var title: String? = null
    private var msgTitle: String? = null
    private var groupId: String? = null
    /**
     * True while a request is in flight; onTouch and updatePushSetting both check it, and every
     * callback resets it.
     */
    private var requesting = false
    /**
     * Each request overwrites this field, so onDestroy unsubscribes only the most recent
     * subscription.
     */
    internal var observable: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentLayout(R.layout.activity_msg_setting)
        // A recreated activity reads the values it stored in onSaveInstanceState; a fresh launch
        // reads them from the intent extras under the same keys.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title")
            msgTitle = savedInstanceState.getString("msg_title")
            groupId = savedInstanceState.getString("group_id")
        } else {
            title = intent.getStringExtra("title")
            msgTitle = intent.getStringExtra("msg_title")
            groupId = intent.getStringExtra("group_id")
        }
        initToolBar()
        initView()
        loadGroupInfo()
    }

    override fun onDestroy() {
        observable?.unsubscribe()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("title", title)
        outState.putString("msg_title", msgTitle)
        outState.putString("group_id", groupId)
        super.onSaveInstanceState(outState)
    }

    private fun loadGroupInfo() {
        // A missing network only shows a warning; the request is still attempted.
        if (!NetworkUtil.isNetworkAvailable()) {
            showToast("当前网络不给力，无法获取最新信息！")
        }
        if (requesting) return
        showLoading(true)
        val params = HashMap<String, String>()
        params.put("groupId", groupId!!)

        observable = WriterApi.getInstance().messageSettings(params).subscribe(object : RestSubscriber<ItemInfo>() {
            override fun onNext(msgResponses: ItemInfo) {
                super.onNext(msgResponses)
                // Enabled on both success and error, so the switch becomes usable even when the
                // current setting could not be read.
                findViewById<Switch>(ViewIds.sw_push).isEnabled = true
                requesting = false
                showLoading(false)
                bindGroupInfo(msgResponses)
            }

            override fun handleRestError(restError: RestError) {
                super.handleRestError(restError)
                findViewById<Switch>(ViewIds.sw_push).isEnabled = true
                requesting = false
                showLoading(false)
            }
        })
    }

    private fun bindGroupInfo(msgResponses: ItemInfo) {
        // A null or empty icon URL hides the image view; otherwise the view is shown and the image
        // is loaded with two placeholder drawables.
        if (msgResponses.icon.isNullOrEmpty()) {
            findViewById<ImageView>(ViewIds.iv_group_icon).visibility = View.GONE
        } else {
            findViewById<ImageView>(ViewIds.iv_group_icon).visibility = View.VISIBLE
            GlideUtils.loadImageWithPlaceholder(msgResponses.icon, findView<ImageView>(R.id.iv_group_icon), R.drawable.item_default_icon, R.drawable.ic_write_announcement)
        }
        findViewById<TextView>(ViewIds.tv_group_intro).setText(msgResponses.intro)
        findViewById<TextView>(ViewIds.tv_group_name).setText(msgResponses.title)
        // Only a push value of exactly 1 shows as checked; 0 or any other number leaves the switch
        // unchecked.
        findViewById<Switch>(ViewIds.sw_push).isChecked = msgResponses.push == 1
    }
}
