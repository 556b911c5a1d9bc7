/*
 * Lets the user pick one of four forum posting plates. Each plate's id ("1" to "4") is paired with
 * the text shown on its TextView. The "type" intent extra sets mType in onCreate, and that value
 * decides what happens after a pick. The default type opens BBSPostActivity with the chosen plate.
 * Any other type returns the plate to the caller as a RESULT_OK result.
 */
package com.dorrezo.writer.ui.bbs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.ids.ViewIds
import com.dorrezo.reader.utils.ClickUtils
import com.dorrezo.writer.R
import com.dorrezo.writer.ui.ZWBaseActivity

class BBSPostPlateChooseActivity:ZWBaseActivity(),View.OnClickListener{
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentLayout(R.layout.activity_bbspost_plate_choose)
        // Read before any click can happen. A missing extra falls back to TYPE_DEFAULT.
        mType = intent.getIntExtra("type",TYPE_DEFAULT)
        initToolBar()
        initView()
    }

    protected fun initToolBar() {
        topBar.setCenterTitle("选择发布板块")
        topBar.setOnClickListener(this)
    }

    protected fun initView() {
        findViewById<TextView>(ViewIds.tv_p1).setOnClickListener(this)
        findViewById<TextView>(ViewIds.tv_p2).setOnClickListener(this)
        findViewById<TextView>(ViewIds.tv_p3).setOnClickListener(this)
        findViewById<TextView>(ViewIds.tv_p4).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (ClickUtils.isDoubleClick()) {
            return
        }
        val id = view!!.id
        // The back button just finishes, with no result set. Each plate item sends its fixed id
        // plus its current label text.
        when(id) {
            R.id.btn_top_bar_back ->finish()
            R.id.tv_p1 -> {
                val v = findViewById<TextView>(ViewIds.tv_p1)
                finishWithPlate("1", v.getText().toString())
            }
            R.id.tv_p2 -> {val v =  findViewById<TextView>(ViewIds.tv_p2)
                finishWithPlate("2", v.getText().toString())}
            R.id.tv_p3 ->{val v = findViewById<TextView>(ViewIds.tv_p3)
                finishWithPlate("3", v.getText().toString())}
            R.id.tv_p4 ->{val v =  findViewById<TextView>(ViewIds.tv_p4)
                finishWithPlate("4", v.getText().toString())}
        }

    }

    /**
     * info is the plate id and info1 is the plate name. For example, tapping tv_p3 with
     * TYPE_WITH_RESULT returns plateId "3" and that view's text. Both branches finish this screen.
     */
    private fun finishWithPlate(info: String, info1: String) {

        if (mType == TYPE_DEFAULT) {
            val intent = Intent(context, BBSPostActivity::class.java)
            intent.putExtra("plateId", info)
            intent.putExtra("plateName", info1)
            startActivity(intent)
            finish()
        }else{
            val intentR = Intent()
            intentR.putExtra("plateId", info)
            intentR.putExtra("plateName", info1)
            setResult(Activity.RESULT_OK,intentR)
            finish()
        }
    }
    /**
     * Starts at 0, which equals TYPE_DEFAULT, and is overwritten in onCreate from the intent.
     */
    var mType : Int=0
    companion object {
        const val TYPE_DEFAULT = 0
        /**
         * Only TYPE_DEFAULT is compared against, so this value and any other non-zero value take
         * the result-returning branch.
         */
        const val TYPE_WITH_RESULT = 1
    }

}
