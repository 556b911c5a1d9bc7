/*
 * A RecyclerView adapter that works in one of two modes, fixed by the constructor. It shows either
 * a book's draft chapters or its trashed chapters. The mode picks the row layout, the holder
 * class, the list that getItemCount counts and the list that bind and click read. setDrafts and
 * setTrashChapters supply the two lists. Each bind tags the row with its position, and clicks read
 * the tag back. A draft click goes to draftItemClick, and a trash click goes to
 * onListFragmentInteraction with type 2.
 */
package com.dorrezo.writer.ui.chapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrezo.reader.utils.DateUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.ChapterResponse;
import com.dorrezo.writer.api.response.DraftTrashResponse;
import com.dorrezo.writer.api.response.SynChapterResponse;

import java.util.List;

public class DraftRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SynChapterResponse> drafts;
    /**
     * Overwritten on every draft bind, so it holds the last bound draft.
     */
    public SynChapterResponse selectedDraft;
    private List<ChapterResponse> trashChapters;
    /**
     * Overwritten on every trash bind with the bound item, cast to DraftTrashResponse.
     */
    public DraftTrashResponse selectedTrash;
    /**
     * Shown when a chapter name is null or empty, in both modes.
     */
    final String defaultTitle = "无标题章节";

    private ChapterListFragment.ChapterListInteractionListener listener;
    /**
     * Fixed at construction; nothing here changes it, so all created holders match the mode.
     */
    boolean trashMode;

    /**
     * Set on every bind to the holder being bound and used only within that bind.
     */
    DraftViewHolder draftHolder;
    TrashViewHolder trashHolder;

    public DraftRecyclerViewAdapter(ChapterListFragment.ChapterListInteractionListener listener, boolean trash) {
        this.listener = listener;
        this.trashMode = trash;
    }

    /**
     * Replaces the list and redraws. The list from the previous call is emptied first, unless it is
     * the same list.
     */
    public void setDrafts(List<SynChapterResponse> drafts) {
        if (this.drafts != null && this.drafts != drafts)
            this.drafts.clear();

        this.drafts = drafts;
        notifyDataSetChanged();
    }

    /**
     * Follows the same rule as setDrafts: a different previous list is emptied before it is
     * replaced.
     */
    public void setTrashChapters(List<ChapterResponse> chapters) {
        if (trashChapters != null && trashChapters != chapters)
            trashChapters.clear();
        trashChapters = chapters;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single view type is used; the mode picks the holder, so the casts in onBindViewHolder
        // always match.
        if(trashMode) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_draft_trash_chapter, parent, false);
            return (new TrashViewHolder(view));
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_draft_chapter, parent, false);
            return (new DraftViewHolder(view));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (trashMode) {
            // Every trash item must actually be a DraftTrashResponse, or this cast throws
            // ClassCastException.
            selectedTrash = (DraftTrashResponse) trashChapters.get(position);
            trashHolder = ((TrashViewHolder)holder);

            trashHolder.titleText.setText((selectedTrash.chapterName == null || selectedTrash.chapterName.length() == 0) ?
                    defaultTitle : selectedTrash.chapterName);

            // For example, a remainDays of 3 shows "3天后删除".
            trashHolder.infoText.setText(selectedTrash.remainDays + "天后删除");
            trashHolder.itemView.setTag(position);
        } else {
            selectedDraft = drafts.get(position);
            draftHolder = ((DraftViewHolder) holder);
            draftHolder.titleText.setText((selectedDraft.chapterName == null || selectedDraft.chapterName.length() == 0) ?
                    defaultTitle : selectedDraft.chapterName);
            // A conflict (force 3) wins over unsynced; a draft with force 3 and sysced 0 shows
            // "冲突". The status is hidden otherwise, which is set every time because holders are
            // reused.
            if (selectedDraft.force == 3) {
                draftHolder.statusText.setText("冲突");
                draftHolder.statusText.setVisibility(View.VISIBLE);
            } else if (selectedDraft.sysced == 0) {
                 draftHolder.statusText.setText("未同步");
                draftHolder.statusText.setVisibility(View.VISIBLE);
            } else
                draftHolder.statusText.setVisibility(View.GONE);

            // For example, isVip 1 with chapterSize 2000 gives "VIP/2000字"; any other isVip value
            // gives the "免费/" prefix.
            draftHolder.infoText.setText((selectedDraft.isVip == 1 ? "VIP/" : "免费/") + selectedDraft.chapterSize + "字");
            // locTime is treated as seconds and scaled to milliseconds. The 1000L makes this long
            // arithmetic, so an int of 1,600,000,000 does not overflow.
            draftHolder.timeText.setText(DateUtil.formatDate(selectedDraft.locTime * 1000L));
            draftHolder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the list for the current mode, and a null list gives 0.
        if (trashMode)
            return (trashChapters != null) ? trashChapters.size() : 0;
        else
            return (drafts != null) ? drafts.size() : 0;
    }

    public class DraftViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView infoText;
        public TextView statusText;
        public TextView timeText;

        public DraftViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.title);
            infoText = view.findViewById(R.id.info);
            statusText = view.findViewById(R.id.item_chapterstatus);
            timeText = view.findViewById(R.id.tv_time);

            // Reads the position tagged in the latest bind and fetches the draft from drafts at
            // click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = Integer.parseInt(v.getTag().toString());
                        listener.draftItemClick(drafts.get(position));
                    }
                }
            });
        }
    }

    public class TrashViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView infoText;

        public TrashViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.title);
            infoText = view.findViewById(R.id.info);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = Integer.parseInt(v.getTag().toString());
                        // Type 2 marks a trash click, where the chapter list uses type 1.
                        listener.onListFragmentInteraction(trashChapters.get(position), 2);
                    }
                }
            });
        }
    }
}
