/*
 * Lists the messages of one feedback conversation, showing each row's text and formatted time in a
 * left or right layout chosen by who sent it. The list is held by reference: setMessages adopts
 * the caller's list and addMessage appends to it, so a list must be set before anything can be
 * added.
 */
package com.dorrezo.writer.ui.feedback;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrezo.reader.utils.DateUtil;
import com.dorrezo.reader.utils.UserManager;
import com.dorrezo.writer.R;
import com.dorrezo.writer.storage.FeedbackMessage;

import java.util.List;

public class ZWFeedbackAdapter extends RecyclerView.Adapter<ZWFeedbackAdapter.FeedbackViewHolder> {

    List<FeedbackMessage> messages;
    FeedbackMessage cell;

    String userAvatarUrl;

    public static class FeedbackViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView contentView;

        public FeedbackViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.time);
            contentView = itemView.findViewById(R.id.feedback_text);
        }
    }

    public ZWFeedbackAdapter() {
        userAvatarUrl = "";
        if (UserManager.getUser() != null) {
            userAvatarUrl = UserManager.getUser().getAvatarUrl();
        }
    }

    public void addMessage(FeedbackMessage message) {
        // When no list has been set, the message is dropped, since there is nothing to append to.
        if (messages != null) {
            this.messages.add(message);
            notifyDataSetChanged();
        }
    }

    public void setMessages(List<FeedbackMessage> messages) {
        // The previous list is emptied only when a different list replaces it, so passing the same
        // instance again keeps its contents.
        if (this.messages != null && this.messages != messages) {
            this.messages.clear();
        }
        this.messages = messages;
        notifyDataSetChanged();
    }

    public long getLastTimestamp() {
        if (messages == null || messages.size() == 0) {
            return 0L;
        }
        // Returns the timestamp of the element at index 0, or 0 for a null or empty list; the
        // activity sends this value as the timestamp of its refresh request.
        return messages.get(0).getTimestamp();
    }

    public FeedbackViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates the left layout; any other type inflates the right one.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? R.layout.zw_feedback_item_left : R.layout.zw_feedback_item_right,
                parent, false);
        return new FeedbackViewHolder(itemView);
    }

    @Override
    public ZWFeedbackAdapter.FeedbackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // messages sent by the current user use the right-hand layout
        if ("我".equals(messages.get(position).getSender())) {
            // Type 1 is chosen only when the sender equals 我 exactly; any other sender, including
            // null, gets type 0.
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(ZWFeedbackAdapter.FeedbackViewHolder holder, int position) {
        bindMessage(holder, position);
    }

    public void bindMessage(ZWFeedbackAdapter.FeedbackViewHolder holder, int position) {
        cell = messages.get(position);

        holder.contentView.setText(cell.getContent());
        holder.timeView.setText(DateUtil.formatTime(cell.getTimestamp()));
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    public void onQuestionSubmitted(String question) {
        // the sent message is added once the server responds
    }
}
