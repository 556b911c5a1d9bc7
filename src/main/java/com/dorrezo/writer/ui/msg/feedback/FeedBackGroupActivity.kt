/*
 * Hosts the feedback list: it loads the feedback variant of MsgModeFragment into the container
 * layout, titles the toolbar, hides the ll_cos_btns row and closes when the back button is
 * pressed.
 */
package com.dorrezo.writer.ui.msg.feedback

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import app.ids.ViewIds
import com.dorrezo.reader.utils.ClickUtils
import com.dorrezo.writer.R
import com.dorrezo.writer.ui.ZWBaseActivity
import com.dorrezo.writer.ui.msg.mode.MsgModeFragment
import com.dorrezo.writer.ui.msg.mode.notice.ActionMessage

class FeedBackGroupActivity : ZWBaseActivity(), View.OnClickListener, MsgModeFragment.ItemClickListener {
    override fun clickItem(position: Int, message: ActionMessage?) {
    }

    fun initToolBar() {
        topBar.setCenterTitle("我的咨询")
        topBar.setOnClickListener(this)
    }

    fun initView() {
        findViewById<LinearLayout>(ViewIds.ll_cos_btns).visibility = View.GONE
    }

    override fun onClick(v: View) {
        // Taps that ClickUtils reports as a double click are ignored.
        if (ClickUtils.isDoubleClick()) return
        when (v.id) {
            R.id.btn_top_bar_back -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fromNotice = intent.getBooleanExtra("from_notice", false)
        addContentLayout(R.layout.type_msg_list_activity)
        // commitNow runs the replace synchronously, so the fragment is attached before the toolbar
        // and views are set up.
        supportFragmentManager.beginTransaction().replace(R.id.container, MsgModeFragment.newFeedbackInstance()).commitNow()
        initToolBar()
        initView()
    }
}
