/*
 * A ViewPager adapter that shows one page per entry in books and reuses page views through a pool.
 * instantiateItem takes a pooled view or inflates a new one with a ViewHolder stored in its tag,
 * adds it to the container, then fills it through bindItem. destroyItem detaches the view and
 * returns it to the pool. bindItem writes the page position into the tags of the clickable views,
 * and the ViewHolder click handlers read that position back to find the book and pass it to
 * BookItemListener.
 */
package com.dorrezo.writer.ui.book.bookList

import android.os.Build
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.editor.TextHelper
import com.dorrezo.reader.utils.GlideUtils
import com.dorrezo.writer.R
import com.dorrezo.writer.api.response.WriteBookInfoResponse
import java.util.LinkedList

/**
 * 作者作品列表的 ViewPager 适配器
 */
class NewWriteBookAdapter(mInflater: LayoutInflater,var listener: BookItemListener?) : PagerAdapter() {
    val books = mutableListOf<WriteBookInfoResponse>()

    /**
     * Returns true as soon as any book has inReview equal to 1. An empty list returns false.
     */
    fun hasInReview(): Boolean {
        if (books.size != 0)
            for (i in books) {
                if (i.inReview == 1) {
                    return true
                }
            }
        return false
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        // The detached view keeps its ViewHolder in its tag, so instantiateItem can reuse it
        // without another findViewById pass.
        viewPool.offer(obj)
    }

    override fun getCount(): Int {
        return books.size
    }

    override fun getItemPosition(o: Any): Int {
        // Reporting every page as gone makes ViewPager destroy and re-create all pages on
        // notifyDataSetChanged, so each page is bound again against the new list.
        return POSITION_NONE
    }

    fun getItem(position: Int): WriteBookInfoResponse? {
        // A position at or beyond books.size returns null instead of throwing.
        return if (position < books.size) {
            books[position]
        } else {
            null
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View
        // Only a freshly inflated view needs a new ViewHolder created and attached. A pooled view
        // already carries one.
        var holder = if (viewPool.size > 0) {
            view = viewPool.poll()
            view.tag as ViewHolder
        }else{
            view = View.inflate(container.context, R.layout.item_write_book, null)
            ViewHolder(view).run {
                view.tag = this
                this
            }
        }
        container.addView(view)
        bindItem(holder,position)
        return view
    }

    /**
     * Views are added with offer and taken with poll, so the view released earliest is reused
     * first.
     */
    private val viewPool = LinkedList<View>()
    fun updateBooks(data: List<WriteBookInfoResponse>) {
        this.books.clear()
        books.addAll(data)
        // With the pool emptied, the pages rebuilt after this notify are inflated fresh.
        viewPool.clear()
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) {
        var cover: ImageView = itemView.findViewById<ImageView>(R.id.iv_bookl)
        var title: TextView = itemView.findViewById<TextView>(R.id.tvhavebooktitle)
        var checkStatus: TextView = itemView.findViewById<TextView>(R.id.tv_checkstatus)
        var contributeStatus: TextView = itemView.findViewById<TextView>(R.id.tv_contributestatus)
        var editButton = itemView.findViewById<View>(R.id.btneditchapt)
        var settingButton = itemView.findViewById<View>(R.id.btn_setting)
        var bookNotice = itemView.findViewById<View>(R.id.book_notice)
        var llId: View = itemView.findViewById<View>(R.id.ll_id)

        init {
            editButton.setOnClickListener {
                if (listener != null) {
                    // The tag holds the position set in bindItem. For example, tag 2 selects
                    // books[2].
                    val parseInt = it.tag.toString().toInt()
                    listener!!.onEditClick(books[parseInt])
                }
            }
            settingButton.setOnClickListener {
                if (listener != null) {
                    val parseInt = it.tag.toString().toInt()
                    // Above KITKAT_WATCH, meaning API 21 and later, the title and cover views are
                    // passed along. On older versions both are null.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                        listener!!.onSettingClick(books[parseInt],
                                title, cover)
                    }else{
                        listener!!.onSettingClick(books[parseInt],null,null)
                    }
                }
            }
            llId.setOnClickListener {
                if (listener != null) {
                    val parseInt = it.tag.toString().toInt()
                    listener!!.onBookClick(books[parseInt])
                }
            }
        }
    }

    override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
        return arg0 === arg1
    }

    fun bindItem(holder: ViewHolder, position: Int) {
        // When getItem returns null, the view is left exactly as it was.
        val item = getItem(position)?:return
        holder.title.setText(item.bookName)
        GlideUtils.loadImageWithPlaceholder(
                item.bookCoverUrl, holder.cover, R.mipmap.ic_default_book_cover, R.mipmap.ic_default_book_cover)
        // The label is cleared first, so a reused view shows nothing stale when no branch below
        // matches.
        holder.checkStatus.setText("")
        // When inReview is 0, a fullFlag of 1 or 2 picks a fixed label, and otherwise the
        // bookStatus codes "00" to "07" choose one. For any other inReview value, only the codes
        // "00" to "02" have labels.
        if (item.inReview == 0) {
            val fullFlag = item.fullFlag
            if (fullFlag == 1) {
                holder.checkStatus.setText("完本")
            } else if (fullFlag == 2) {
                holder.checkStatus.setText("封笔")
            } else {
                when {
                    item.bookStatus == "00" -> holder.checkStatus.setText("连载中")
                    item.bookStatus == "01" -> holder.checkStatus.setText("删除状态")
                    item.bookStatus == "02" -> holder.checkStatus.setText("没审核")
                    item.bookStatus == "03" -> holder.checkStatus.setText("屏蔽")
                    item.bookStatus == "04" -> holder.checkStatus.setText("锁定")
                    item.bookStatus == "05" -> holder.checkStatus.setText("APP可读")
                    item.bookStatus == "06" -> holder.checkStatus.setText("下架处理")
                    item.bookStatus == "07" -> holder.checkStatus.setText("APP不可读")
                }
            }
        } else {
            when {
                item.bookStatus == "00" -> holder.checkStatus.setText("正在审核")
                item.bookStatus == "01" -> holder.checkStatus.setText("审核通过")
                item.bookStatus == "02" -> holder.checkStatus.setText("审核未通过")
            }
        }
        if (item.isCompetition == 1) {
            holder.contributeStatus.visibility = View.VISIBLE
        } else {
            holder.contributeStatus.visibility = View.GONE
        }
        // The notice shows only when charSize is over 3000 and TextHelper.isPlaceholder(classId)
        // is true. For example, a charSize of 3000 keeps it hidden, while 3001 shows it if the
        // check passes.
        if ((item.charSize > 3000) && TextHelper.isPlaceholder(item.classId)) {
            holder.bookNotice.visibility = View.VISIBLE
        } else {
            holder.bookNotice.visibility = View.GONE
        }
        // The click handlers in ViewHolder read these positions back.
        holder.llId.tag = position
        holder.editButton.tag = position
        holder.settingButton.tag = position
    }

    interface BookItemListener {
        fun onEditClick(book:WriteBookInfoResponse)
        /**
         * titleView and coverView are null on API 20 and below.
         */
        fun onSettingClick(book:WriteBookInfoResponse,titleView:View?, coverView: View?)
        fun onBookClick(book:WriteBookInfoResponse)
    }

}
