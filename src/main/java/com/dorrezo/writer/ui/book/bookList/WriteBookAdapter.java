/*
 * Binds the writer's books to list rows that show a cover, a title and a status label, and
 * forwards three kinds of row tap to a WriteBookActionListener. During binding, each row's
 * position is stored as a tag on the row and on its two buttons. The click handlers, created once
 * per holder, read that tag back to find the book in books, so recycled rows always act on the
 * book they currently show. The status text depends first on inReview, and then on fullFlag and
 * the bookStatus code.
 */
package com.dorrezo.writer.ui.book.bookList;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.reader.utils.GlideUtils;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;

import java.util.List;

public class WriteBookAdapter extends RecyclerView.Adapter<WriteBookAdapter.ViewHolder> {
    /**
     * books and listener are package-visible and never assigned in this class. When books is null
     * the list is empty, and when listener is null taps do nothing.
     */
    List<WriteBookInfoResponse> books;
    WriteBookActionListener listener;
    /**
     * Holds the book bound most recently; it is read only within onBindViewHolder.
     */
    WriteBookInfoResponse currentBook;

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        currentBook = books.get(position);

        holder.titleView.setText(currentBook.bookName);
        // The same default image is passed for both image arguments of the cover load.
        GlideUtils.loadImageWithPlaceholder(currentBook.bookCoverUrl,
                holder.coverView,
                R.mipmap.ic_default_img, R.mipmap.ic_default_img);
        // For books not in review, fullFlag 1 takes precedence over any bookStatus code, and codes
        // outside 00 to 06 set no text.
        if (currentBook.inReview == 0) {
            if (currentBook.fullFlag == 1) {
                holder.statusView.setText("完本");
            } else if (currentBook.bookStatus.equals("00")) {
                holder.statusView.setText("连载中");
            } else if (currentBook.bookStatus.equals("01")) {
                holder.statusView.setText("删除状态");
            } else if (currentBook.bookStatus.equals("02")) {
                holder.statusView.setText("没审核");
            } else if (currentBook.bookStatus.equals("03")) {
                holder.statusView.setText("屏蔽");
            } else if (currentBook.bookStatus.equals("04")) {
                holder.statusView.setText("锁屏");
            } else if (currentBook.bookStatus.equals("05")) {
                holder.statusView.setText("APP可读");
            } else if (currentBook.bookStatus.equals("06")) {
                holder.statusView.setText("下架处理");
            }
        } else {
            // For books in review only codes 00 to 02 have labels; any other code blanks the text.
            if (currentBook.bookStatus.equals("00")) {
                holder.statusView.setText("正在审核");
            } else if (currentBook.bookStatus.equals("01")) {
                holder.statusView.setText("审核通过");
            } else if (currentBook.bookStatus.equals("02")) {
                holder.statusView.setText("审核未通过");
            } else {
                holder.statusView.setText("");
            }
        }

        // The notice view is hidden on every row.
        holder.noticeView.setVisibility(View.GONE);
        holder.itemView.setTag(Integer.valueOf(position));
        holder.editChapterButton.setTag(Integer.valueOf(position));
        holder.settingButton.setTag(Integer.valueOf(position));
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_write_book, parent, false);
        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    /**
     * Row callbacks. onSettingClick also receives the title and cover views, or null for both on
     * API levels up to KITKAT_WATCH.
     */
    public interface WriteBookActionListener {
        void onBookClick(WriteBookInfoResponse book);

        void onSettingClick(WriteBookInfoResponse book, View view1, View view2);

        void onEditChapterClick(WriteBookInfoResponse book);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView;
        public TextView statusView;
        public View noticeView;
        public View editChapterButton;
        public View settingButton;

        public ViewHolder(View view) {
            super(view);

            this.coverView = view.findViewById(R.id.iv_bookl);
            this.titleView = view.findViewById(R.id.tvhavebooktitle);
            this.statusView = view.findViewById(R.id.tv_checkstatus);
            this.noticeView = view.findViewById(R.id.book_notice);
            this.editChapterButton = view.findViewById(R.id.btneditchapt);
            this.editChapterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int pos = Integer.parseInt(v.getTag().toString());
                        listener.onEditChapterClick(books.get(pos));
                    }
                }
            });
            this.settingButton = view.findViewById(R.id.btn_setting);
            this.settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int pos = Integer.parseInt(v.getTag().toString());
                        // The views are passed only above KITKAT_WATCH, that is, from Lollipop
                        // onward.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                            listener.onSettingClick(books.get(pos), titleView, coverView);
                        } else {
                            listener.onSettingClick(books.get(pos), null, null);
                        }
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int pos = Integer.parseInt(v.getTag().toString());
                        listener.onBookClick(books.get(pos));
                    }
                }
            });
        }
    }
}
