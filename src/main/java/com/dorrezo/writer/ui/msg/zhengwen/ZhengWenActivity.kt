/*
 * A screen titled 征文 that hosts the competition message list fragment and opens the http links of
 * tapped messages. onCreate adds the layout, commits the fragment at once, then sets up the
 * toolbar. The fragment reports taps through clickItem.
 */
package com.dorrezo.writer.ui.msg.zhengwen

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dorrezo.reader.ui.webstore.BookStoreActivity
import com.dorrezo.reader.utils.AppUtil
import com.dorrezo.reader.utils.ClickUtils
import com.dorrezo.writer.R
import com.dorrezo.writer.ui.ZWBaseActivity
import com.dorrezo.writer.ui.msg.mode.MsgModeFragment
import com.dorrezo.writer.ui.msg.mode.notice.ActionMessage

/**
 * 征文页面
 */
class ZhengWenActivity : ZWBaseActivity(),View.OnClickListener,MsgModeFragment.ItemClickListener{
    override fun clickItem(pos: Int, message: ActionMessage?) {
            message?.apply {
                // A null message or an empty url does nothing, and a url that AppUtil.isHttpUrl
                // rejects is skipped too.
                if(url.isNullOrEmpty()){
                    return
                }
                if(AppUtil.isHttpUrl(url)){
                    startActivity(BookStoreActivity.newZhengwenIntent(context,message.url))
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentLayout(R.layout.type_msg_list_activity)
        // commitNow attaches the fragment synchronously, before the toolbar setup that follows.
        supportFragmentManager.beginTransaction().replace(R.id.container, MsgModeFragment.newCompetitionInstance()).commitNow()
        initToolBar()
        initView()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }
    protected fun initView() {

    }

    protected fun initToolBar() {
        topBar.setCenterTitle("征文")
        topBar.setOnClickListener(this)

    }

    override fun onClick(v: View) {
        // Taps that ClickUtils counts as double clicks are dropped, so a fast second tap on back
        // is ignored.
        if (ClickUtils.isDoubleClick()) {
            return
        }
        // Only the back button acts; other clicks on the top bar are ignored.
        if (v.id == R.id.btn_top_bar_back) {
            finish()
        }
    }

}
