/*
 * Feeds a RecyclerView with either draft chapters or trashed chapters, chosen once by the isTrash
 * constructor flag. The flag picks the row layout, the view holder type, the item count and the
 * binding branch. The fragment replaces the data through setDraftChapters or setTrashChapters.
 * Each bound row stores its position as the view tag, and the holders' click listeners read it
 * back to fetch the item and pass it to the interaction listener.
 */
package com.dorrezo.writer.ui.chapter.list;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrezo.reader.utils.TimeFormatUtils;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.ChapterResponse;
import com.dorrezo.writer.api.response.DraftTrashResponse;
import com.dorrezo.writer.api.response.SynChapterResponse;

import java.util.List;

public class DraftRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only the list that matches isTrash is ever read; the other stays null.
     */
    private List<ChapterResponse> trashChapters;
    private List<SynChapterResponse> draftChapters;

    private ChapterListFragment.ChapterListInteractionListener listener;
    boolean isTrash;

    /**
     * The item and holder most recently bound, reassigned on every onBindViewHolder call.
     */
    public SynChapterResponse currentDraft;
    public DraftTrashResponse currentTrash;

    TrashViewHolder trashHolder;
    DraftViewHolder draftHolder;

    public DraftRecyclerViewAdapter(ChapterListFragment.ChapterListInteractionListener listener, boolean isTrash) {
        this.listener = listener;
        this.isTrash = isTrash;
    }

    @Override
    public int getItemCount() {
        // A list that has not been set yet counts as zero items.
        if (isTrash) {
            return trashChapters == null ? 0 : trashChapters.size();

        } else {
            return draftChapters == null ? 0 : draftChapters.size();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (isTrash) {
            // Trash items are cast to DraftTrashResponse to reach remainDays, so the list must
            // hold that subtype.
            currentTrash = (DraftTrashResponse) trashChapters.get(position);
            trashHolder = (TrashViewHolder) holder;

            // A null or empty name shows a placeholder title. The info line is remainDays followed
            // by a fixed suffix, so 7 shows as 7 plus that suffix.
            trashHolder.titleView.setText(currentTrash.chapterName == null || currentTrash.chapterName .length() == 0 ? "无标题章节" : currentTrash.chapterName );
            trashHolder.infoView.setText(currentTrash.remainDays + "天后删除");
            // The tag holds the bound position; the click listener parses it back to an int.
            trashHolder.itemView.setTag(position);
        } else {
            currentDraft = draftChapters.get(position);
            draftHolder = (DraftViewHolder) holder;

            draftHolder.titleView.setText(currentDraft.chapterName == null || currentDraft.chapterName.length() == 0 ? "无标题章节" : currentDraft.chapterName);
            // A force value of 3 takes precedence over sysced 0, so a draft with both shows only
            // the first label. A draft matching neither case hides the status label.
            if (currentDraft.force == 3) {
                draftHolder.statusView.setText("冲突");
                draftHolder.statusView.setVisibility(View.VISIBLE);
            } else if (currentDraft.sysced == 0) {
                draftHolder.statusView.setText("未同步");
                draftHolder.statusView.setVisibility(View.VISIBLE);
            } else {
                draftHolder.statusView.setVisibility(View.GONE);
            }
            draftHolder.infoView.setText((currentDraft.isVip == 1 ? "VIP" : "免费") + "/" + currentDraft.chapterSize + "字");
            // locTime is in seconds; multiplying by 1000 gives milliseconds for the formatter.
            draftHolder.timeView.setText((TimeFormatUtils.formatMonthDayTime(currentDraft.locTime * 1000L)));
            draftHolder.itemView.setTag(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (isTrash) {
            // Inflated against the parent but not attached, so the parent's layout params apply
            // and RecyclerView adds the row itself.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_draft_trash_chapter, parent, false);
            return new DraftRecyclerViewAdapter.TrashViewHolder(view);

        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_draft_chapter, parent, false);
            return new DraftRecyclerViewAdapter.DraftViewHolder(view);
        }
    }

    public void setTrashChapters(List<ChapterResponse> trashChapters) {
        // The previous list is cleared before the new one replaces it, and then every row is
        // rebound.
        if (this.trashChapters != null) {
            this.trashChapters.clear();
        }
        this.trashChapters = trashChapters;
        notifyDataSetChanged();

    }

    public void setDraftChapters(List<SynChapterResponse> draftChapters) {
        if (this.draftChapters != null) {
            this.draftChapters.clear();
        }
        this.draftChapters = draftChapters;

        notifyDataSetChanged();
    }

    public class DraftViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView statusView;

        public TextView infoView;
        public TextView timeView;

        public DraftViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            infoView = view.findViewById(R.id.info);
            statusView = view.findViewById(R.id.item_chapterstatus);
            timeView = view.findViewById(R.id.tv_time);


            // Set once per holder. The item is looked up at click time from the tag, so it matches
            // whichever position was last bound to this row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int pos = Integer.parseInt(view.getTag().toString());
                        // The title and info views are passed only above KITKAT_WATCH; older API
                        // levels get null.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                            listener.draftItemClick(draftChapters.get(pos), titleView, infoView);
                        } else {
                            listener.draftItemClick(draftChapters.get(pos), null, null);
                        }
                    }
                }
            });
        }

    }

    public class TrashViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView infoView;

        public TrashViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            infoView = view.findViewById(R.id.info);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int pos = Integer.parseInt(view.getTag().toString());
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                            // Trash items go to onListFragmentInteraction with item type 2, while
                            // drafts go to draftItemClick.
                            listener.onListFragmentInteraction(trashChapters.get(pos), 2, titleView, infoView);

                        } else {
                            listener.onListFragmentInteraction(trashChapters.get(pos), 2, null, null);
                        }
                    }
                }
            });
        }
    }
}
