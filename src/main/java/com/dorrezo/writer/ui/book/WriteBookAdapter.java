/*
 * A RecyclerView adapter that lists a writer's books. Each row shows the title, a cover loaded
 * through GlideUtils with a default-cover placeholder, a status label and a notice view. The
 * status label is worked out from inReview, fullFlag and bookStatus. onBindViewHolder stores the
 * row position as a tag on the row and on its edit and setting buttons. The click handlers in
 * ViewHolder parse that tag back and look the book up in bookList, then pass it to the
 * BookActionListener given to the constructor. setBooks supplies the list, and getItemCount treats
 * a null list as zero rows.
 */
package com.dorrezo.writer.ui.Book;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.reader.utils.GlideUtils;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import app.editor.TextHelper;

import java.util.List;

public class WriteBookAdapter extends RecyclerView.Adapter<WriteBookAdapter.ViewHolder> {
    /**
     * Callbacks that receive the book looked up from bookList at click time, not the book that was
     * bound.
     */
    public interface BookActionListener {
        void onItemClick(WriteBookInfoResponse book);
        void onEditClick(WriteBookInfoResponse book);
        void onSettingClick(WriteBookInfoResponse book);
    }

    /**
     * May be null; every click handler checks it first, so with no listener all clicks are
     * ignored.
     */
    BookActionListener listener;
    /**
     * Null until setBooks is first called; getItemCount then reports 0, so no row is bound against
     * it.
     */
    List<WriteBookInfoResponse> bookList;
    /**
     * Overwritten on every bind with the book at the bound position, so it holds the most recently
     * bound row rather than a user choice.
     */
    WriteBookInfoResponse selectedBook;

    public WriteBookAdapter(BookActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return (bookList == null) ? 0 : bookList.size();
    }

    /**
     * Replaces the shown list and redraws every row. The list handed in on the previous call is
     * emptied first, unless the same list is handed in again, so anyone still holding a replaced
     * list sees it empty.
     */
    public void setBooks(List<WriteBookInfoResponse> books) {
        if (bookList != null && bookList != books)
            bookList.clear();

        bookList = books;
        notifyDataSetChanged();
    }

    /**
     * Returns true at the first book whose inReview is exactly 1. A null or empty list gives
     * false. For inReview values [0, 2] the result is false, because only the value 1 counts.
     */
    public boolean hasReviewingBook() {
        if (bookList == null || bookList.size() == 0)
            return false;

        for (WriteBookInfoResponse book : bookList)
            if (book.inReview == 1)
                return true;

        return false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false: the parent only supplies layout params, and
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_write_book, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // position is below getItemCount, which is bookList.size(), so this lookup stays in range.
        selectedBook = bookList.get(position);

        holder.titleText.setText(selectedBook.bookName);
        GlideUtils.loadImageWithPlaceholder(selectedBook.bookCoverUrl, holder.coverImage,
                R.mipmap.ic_default_book_cover, R.mipmap.ic_default_book_cover);

        // With inReview 0 the label comes from fullFlag and bookStatus. Otherwise bookStatus is
        // read as a review code from "00" to "02"; any other code clears the text.
        if (selectedBook.inReview == 0) {
            if (selectedBook.fullFlag == 1)
                holder.statusText.setText("完本");
            else {
                // bookStatus is dereferenced here and in the inReview branch, so it must be
                // non-null whenever fullFlag is not 1 or inReview is not 0.
                if (selectedBook.bookStatus.equals("00"))
                    holder.statusText.setText("连载中");
                else if (selectedBook.bookStatus.equals("01"))
                    holder.statusText.setText("删除状态");
                else if (selectedBook.bookStatus.equals("02"))
                    holder.statusText.setText("没审核");
                else if (selectedBook.bookStatus.equals("03"))
                    holder.statusText.setText("屏蔽");
                else if (selectedBook.bookStatus.equals("04"))
                    holder.statusText.setText("锁屏");
                else if (selectedBook.bookStatus.equals("05"))
                    holder.statusText.setText("APP可读");
                else if (selectedBook.bookStatus.equals("06"))
                    holder.statusText.setText("下架处理");
            }
        }
        else {
            if (selectedBook.bookStatus.equals("00"))
                holder.statusText.setText("正在审核");
            else if (selectedBook.bookStatus.equals("01"))
                holder.statusText.setText("审核通过");
            else if (selectedBook.bookStatus.equals("02"))
                holder.statusText.setText("审核未通过");
            else
                holder.statusText.setText("");
        }

        // The notice shows only when charSize is above 3000 and TextHelper.isPlaceholder accepts classId. At
        // 3000 it stays hidden; at 3001 it can show. Both branches set visibility because holders
        // are reused.
        if (selectedBook.charSize > 3000 && TextHelper.isPlaceholder(selectedBook.classId))
            holder.noticeView.setVisibility(View.VISIBLE);
        else
            holder.noticeView.setVisibility(View.GONE);

        // 设置tag
        holder.itemView.setTag(position);
        // The click handlers in ViewHolder read these tags back with Integer.parseInt(toString()).
        // Each tag must therefore be the Integer position from this bind.
        holder.editButton.setTag(position);
        holder.settingButton.setTag(position);
    }

    /**
     * A non-static inner class, so its click handlers reach the adapter's listener and bookList
     * when the click happens.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView titleText;
        public TextView statusText;
        public View noticeView;
        public View editButton;
        public View settingButton;

        public ViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.iv_bookl);
            titleText = view.findViewById(R.id.tvhavebooktitle);
            statusText = view.findViewById(R.id.tv_checkstatus);
            noticeView = view.findViewById(R.id.v_notice);

            editButton = view.findViewById(R.id.btneditchapt);
            // The book comes from bookList at click time, using the position tagged in the latest
            // bind of this holder.
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        int position = Integer.parseInt(v.getTag().toString());
                        listener.onEditClick(bookList.get(position));
                    }
                }
            });

            settingButton = view.findViewById(R.id.btn_setting);
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        int position = Integer.parseInt(v.getTag().toString());
                        listener.onSettingClick(bookList.get(position));
                    }
                }
            });

            // A click on the whole row reports onItemClick. The two buttons have their own
            // listeners and report edit or setting instead.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        int position = Integer.parseInt(v.getTag().toString());
                        listener.onItemClick(bookList.get(position));
                    }
                }
            });
        }
    }
}
