/*
 * Shows outline names in a RecyclerView and tracks a multi-selection for OutlineActivity.
 * Selection state is the public selectionMode flag plus selectedIds, which maps each selected
 * outline id to its row position as a string; onBindViewHolder reads both to pick a checked,
 * unchecked or manage icon. Each row stores its position as a string tag, and the click handlers
 * parse it back and report through OnItemActionListener, leaving the activity to call
 * setSelectionMode or toggleSelection.
 */
package com.dorrezo.writer.ui.outline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.model.Outline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class OutlineAdapter extends RecyclerView.Adapter<OutlineAdapter.ViewHolder> {
    List<Outline> outlines;
    /**
     * Only set and read during binding.
     */
    Outline currentOutline;

    public boolean selectionMode;

    OnItemActionListener listener;
    /**
     * Keys are outline ids, values the row position as a string; getSelectedOutline relies on
     * those positions matching the current list.
     */
    HashMap<String, String> selectedIds;

    public OutlineAdapter(OnItemActionListener listener) {
        this.listener = listener;
        selectedIds = new HashMap<>();
    }

    public interface OnItemActionListener {
        void onItemToggled(int position);
        void onOutlineOpened(Outline outline);
    }

    private void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Clears the previous list before taking the new one, then redraws all rows.
     */
    public void setOutlines(List<Outline> outlines) {
        if (this.outlines != null)
            this.outlines.clear();

        this.outlines = outlines;
        refresh();
    }

    /**
     * Copies the selected ids into a new list; their order follows the HashMap and is unspecified.
     */
    public List<String> getSelectedIds() {
        List<String> selected = new ArrayList<>();
        if (selectedIds != null) {
            Set<String> keys = selectedIds.keySet();
            for (String k : keys)
                selected.add(k);
        }

        return selected;
    }

    /**
     * Returns null unless exactly one row is selected; otherwise it looks up the stored position.
     * Example: selectedIds {a: "2"} returns outlines.get(2).
     */
    public Outline getSelectedOutline() {
        String id = getSingleSelectedId();
        if (!TextUtils.isEmpty(id)) {
            int pos = Integer.parseInt(selectedIds.get(id).toString());
            return outlines.get(pos);
        } else
            return null;
    }

    /**
     * Returns the only selected id, or null when none or more than one is selected, since the loop
     * runs only when the size is at most one.
     */
    public String getSingleSelectedId() {
        String singleId = null;
        if (selectedIds != null && selectedIds.size() <= 1) {
            Set<String> keys = selectedIds.keySet();
            for (String id : keys) {
                singleId = id;
            }
        }

        return singleId;
    }

    public int getSelectedCount() {
        int cnt = 0;
        if (selectedIds != null)
            cnt = selectedIds.size();
        return cnt;
    }

    @Override
    public int getItemCount() {
        return outlines == null ? 0 : outlines.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View outlineView = inflater.inflate(R.layout.item_outline, parent, false);

        return new ViewHolder(outlineView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView editButton;

        public ViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            editButton = itemView.findViewById(R.id.btn_edit);
            // The icon button toggles selection whether or not selection mode is on.
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickUtils.isDoubleClick())
                        return;

                    if (listener != null) {
                        int pos = Integer.parseInt(view.getTag().toString());
                        listener.onItemToggled(pos);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Outside selection mode a tap opens the outline; inside, it toggles the row.
                    if (listener != null) {
                        int pos = Integer.parseInt(view.getTag().toString());
                        if (!selectionMode) {
                            listener.onOutlineOpened(outlines.get(pos));
                            return;
                        }

                        listener.onItemToggled(pos);
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press only starts selection and is ignored in selection mode;
                    // returning true consumes it so no click follows.
                    if (!selectionMode && listener != null) {
                        int pos = Integer.parseInt(view.getTag().toString());
                        listener.onItemToggled(pos);
                    }
                    return true;
                }
            });
        }
    }

    private String getOutlineIdAt(int pos) {
        // Returns an empty id for an empty list, which toggleSelection treats as nothing to
        // toggle.
        if (outlines == null || outlines.size() == 0)
            return "";

        Outline outline = outlines.get(pos);
        return outline.id;
    }

    /**
     * Disabling clears the selection. A position outside 0 to getItemCount()-1, such as the -1 the
     * activity passes, selects nothing and skips the redraw. Example: enabling with pos 3 in a
     * five-row list maps the id at row 3 to "3".
     */
    public void setSelectionMode(boolean enable, int pos) {
        selectionMode = enable;
        if (selectedIds == null) {
            selectedIds = new HashMap<>();
        } else if (!enable) {
            if (selectedIds != null)
                selectedIds.clear();
        }

        if (pos < 0 || pos >= getItemCount()) {
           return;
        }

        String id = getOutlineIdAt(pos);
        selectedIds.put(id, String.valueOf(pos));
        refresh();
    }

    public void clearSelection() {
        if (selectedIds != null)
            selectedIds.clear();
        selectionMode = false;
        notifyDataSetChanged();
    }

    /**
     * Adds or removes the row's id; removing the last one turns selection mode off. Example: with
     * only a selected, toggling a leaves the map empty and selectionMode false.
     */
    public void toggleSelection(int pos) {
        if (selectedIds == null) {
            selectedIds = new HashMap<>();
        }

        String id = getOutlineIdAt(pos);
        if (TextUtils.isEmpty(id))
            return;

        if (selectedIds.containsKey(id)) {
            selectedIds.remove(id);
            if (selectedIds.size() == 0)
                selectionMode = false;
        } else {
            selectedIds.put(id, String.valueOf(pos));
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        currentOutline = outlines.get(position);

        holder.nameView.setText(currentOutline.name);
        if (selectionMode) {
            if (selectedIds.containsKey(currentOutline.id)) {
                holder.editButton.setImageResource(R.drawable.ic_outline_checked);
            } else {
                holder.editButton.setImageResource(R.drawable.ic_outline_unchecked);
            }
        } else {
            holder.editButton.setImageResource(R.drawable.ic_outline_manager);
        }
        holder.editButton.setTag(String.valueOf(position));
        holder.itemView.setTag(String.valueOf(position));
    }
}
