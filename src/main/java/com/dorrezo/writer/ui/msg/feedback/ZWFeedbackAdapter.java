package com.dorrezo.writer.ui.msg.feedback;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrezo.reader.utils.TimeFormatUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.msg.mode.notice.PersonalMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Items are held newest first and shown in reverse, so the oldest message is at the top.
 */
public class ZWFeedbackAdapter extends RecyclerView.Adapter<ZWFeedbackAdapter.FeedbackViewHolder> {
    List<PersonalMessage> items;
    PersonalMessage currentItem;

    public static class FeedbackViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView contentView;

        public FeedbackViewHolder(View view) {
            super(view);
            timeView = view.findViewById(R.id.time);
            contentView = view.findViewById(R.id.feedback_text);
        }
    }

    public void setKeyword(String keyword) {
    }

    public ZWFeedbackAdapter() {
        if (UserSessionUtil.getCurrentUser() != null) {
            UserSessionUtil.getCurrentUser().getAvatarUrl();
        }
        items = new ArrayList<>();
    }

    public void addItem(PersonalMessage message) {
        if (items != null) {
            // Index 0 is rendered as the last row, so a new message appears at the bottom.
            items.add(0, message);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 items, row 0 shows items[4] and row 4 shows items[0].
        int realPosition = items.size() - position - 1;
        // Type 1 selects the right-hand layout for messages whose sender is "我"; type 0 selects
        // the left-hand layout for all others.
        if ("我".equals(items.get(realPosition).getSender())) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public FeedbackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? R.layout.zw_feedback_item_left : R.layout.zw_feedback_item_right, parent, false);
        return new FeedbackViewHolder(view);
    }

    public void setItems(List<PersonalMessage> items) {
        if (this.items != null && this.items != items) {
            this.items.clear();
        }
        // A different old list is cleared before it is replaced, which also empties it for any caller
        // still holding it. The new list is kept, not copied.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FeedbackViewHolder holder, int position) {
        int realPosition = items.size() - position - 1;
        currentItem = items.get(realPosition);
        holder.contentView.setText(currentItem.getContent());
        holder.timeView.setText(TimeFormatUtils.formatTimestamp(currentItem.getTimestamp()));
    }
}
