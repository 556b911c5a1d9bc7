/*
 * Backs an ExpandableListView whose groups are volumes, each holding a list of chapter entries.
 * setChapterGroups swaps in the data and asks the list to refresh. The list then calls
 * getGroupView and getChildView for each visible row; these look up the group or chapter by
 * position and fill either a recycled row or a newly inflated one. Row widgets are looked up again
 * on every bind and kept in shared fields, so between calls those fields point at the last row
 * bound. Group and child ids are the raw positions.
 */
package com.dorrezo.writer.ui.chapter.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.reader.utils.TimeFormatUtils;
import com.dorrezo.reader.utils.ViewUtils;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.ChapterListBean;
import com.dorrezo.writer.api.response.ChapterResponse;

import java.util.List;

public class ChapterExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Null until setChapterGroups is first called. getGroupCount reports 0 in that state, while
     * the other position-based lookups assume the list is set.
     */
    List<ChapterListBean> chapterGroups;

    /**
     * Scratch references reassigned on every group or child bind; they do not belong to any one
     * row.
     */
    TextView titleView;
    TextView statusView;

    TextView infoView;

    TextView timeView;
    private View timeIconView;

    TextView chapterCountView;

    ImageView arrowView;

    LayoutInflater inflater;

    /**
     * The chapter most recently bound by getChildView.
     */
    ChapterResponse currentChild;

    public ChapterExpandableAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * When a different list replaces the current one, the old list is emptied first. Passing the
     * same list again skips the clear, because clearing it would also wipe the incoming data.
     */
    public void setChapterGroups(List<ChapterListBean> chapterGroups) {
        if (this.chapterGroups != null && this.chapterGroups != chapterGroups) {
            this.chapterGroups.clear();
        }
        this.chapterGroups = chapterGroups;

        // Makes the list call getGroupCount again and rebind the visible rows.
        notifyDataSetChanged();

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // A recycled row is reused as is; only a missing one is inflated, with no parent.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chapter_child, null);
        }


        titleView = (TextView) ViewUtils.findView(convertView, R.id.title);
        infoView = (TextView) ViewUtils.findView(convertView, R.id.info);
        statusView = (TextView) ViewUtils.findView(convertView, R.id.item_chapterstatus);
         timeView = (TextView) ViewUtils.findView(convertView, R.id.tv_time);
        timeIconView = ViewUtils.findView(convertView, R.id.time_icon);

        currentChild = getChild(groupPosition, childPosition);

        titleView.setText(currentChild.chapterName);

        // Status 0 hides the status label and shows the time icon only when effectedAt is set. Any
        // other status hides the icon and shows the label, which gets fixed text only for 1, 2 or
        // 3.
        if(currentChild.chapterStatus == 0){
            statusView.setText("");
            statusView.setVisibility(View.GONE);
            if(currentChild.effectedAt > 0){
                timeIconView.setVisibility(View.VISIBLE);
            } else {
                timeIconView.setVisibility(View.GONE);
            }
        }else{
            timeIconView.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            if(currentChild.chapterStatus == 1){
                statusView.setText("删除");
            }else if(currentChild.chapterStatus == 2){
                statusView.setText("审核中");
            }else if(currentChild.chapterStatus == 3){
                statusView.setText("驳回");
            }
        }

        // For example, isVip 1 with chapterSize 3200 gives the VIP label, then 3200 and the
        // word-count suffix; any other isVip value gives the free label.
        infoView.setText(((currentChild.isVip == 1 ? "VIP / " : "免费 / ") + currentChild.chapterSize + "字"));

        // Timestamps are in seconds and are multiplied by 1000 to get milliseconds for the
        // formatter. A positive effectedAt wins over publishedAt, the same check that shows the
        // time icon above.
        if(currentChild.effectedAt > 0){
            timeView.setText((TimeFormatUtils.formatMonthDayTime(currentChild.effectedAt * 1000L)));
        }else{
            timeView.setText((TimeFormatUtils.formatMonthDayTime(currentChild.publishedAt * 1000L)));
        }


        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Size of the group's chapters list; assumes chapterGroups is set and the position is in
        // range.
        return chapterGroups.get(groupPosition).chapters.size();
    }

    @Override
    public int getGroupCount() {
        return chapterGroups == null ? 0 : chapterGroups.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chapter_group,null);
        }

        titleView = convertView.findViewById(R.id.tv_group_name);
        titleView.setText(getGroup(groupPosition).volName);
        chapterCountView = (TextView) ViewUtils.findView(convertView, R.id.tv_group_chaptersize);
        // The count is the size of this group's list, so a group of 12 chapters shows 12 followed
        // by the chapter suffix.
        chapterCountView.setText(getChildrenCount(groupPosition) + "章");

        arrowView = (ImageView) ViewUtils.findView(convertView, R.id.iv_arrow);
        // The arrow follows the expanded state the list passes in, so toggling a group rebinds
        // this row with the other drawable.
        if (isExpanded) {
            arrowView.setImageResource(R.drawable.ic_exlist_up);
        } else {
            arrowView.setImageResource(R.drawable.ic_exlist_down);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public ChapterResponse getChild(int groupPosition, int childPosition) {
        return chapterGroups.get(groupPosition).chapters.get(childPosition);
    }

    @Override
    public ChapterListBean getGroup(int position) {
        return chapterGroups.get(position);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child and group ids are their positions, and hasStableIds still reports true.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


}
