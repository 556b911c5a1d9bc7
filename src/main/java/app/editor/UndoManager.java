/*
 * Records edits to an EditText on undo and redo stacks and replays them. A TextWatcher added in
 * the constructor pushes a deletion Change in beforeTextChanged for the text about to go, and an
 * insertion Change in onTextChanged for the new text; each push clears the redo stack. undo and
 * redo each pop one change, apply it or its inverse to the Editable and move the selection. They
 * then recurse while the next change has the same group, so a replacement counts as one step. The
 * suppressed flag mutes the watcher while the manager edits the text itself, which keeps replays
 * out of the history.
 */
package app.editor;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Stack;

/**
 * UndoManager for {@link android.widget.EditText}.
 * <p>
 * Subclasses must override {@link #onAfterEdit(Editable)} and {@link #onHistoryChanged(boolean)},
 * and may override {@link #onTextChanged2(CharSequence, int, int, int)} or {@link #onEditableChanged(Editable)} if need.
 */
public class UndoManager {

    private class Change {
        public Change(CharSequence text, int start, boolean insert) {
            this.text = text;
            this.start = start;
            this.end = start;
            this.insert = insert;
        }

        /**
         * 插入还是删除的操作
         */
        boolean insert;
        CharSequence text;
        /**
         * 变化的开始位置
         */
        int start, end;

        /**
         * 用于连续的操作是一组
         */
        int group;

        public void setGroup(int group) {
            this.group = group;
        }

        public void extend(int by) {
            end += by;
        }

    }

    private Editable editable;
    private EditText editText;

    public UndoManager(@NonNull EditText editText) {
        // Throws IllegalStateException for a null EditText.
        checkNotNull(editText, "");

        // Holds the Editable current at construction; afterTextChanged swaps it when the widget
        // reports a different one.
        this.editable = editText.getText();
        this.editText = editText;

        editText.addTextChangedListener(new Watcher());
    }

    protected void onTextChanged2(CharSequence s, int start, int before, int count) {
    }

    protected void onAfterEdit(Editable editable) {
        // throw null raises a NullPointerException, so every edit fails unless a subclass
        // overrides this.
        throw null;
    }

    protected void onEditableChanged(Editable editable) {

    }

    protected void onHistoryChanged(boolean changePosition) {
        throw null;
    }

    /**
     * Supplies group ids. It is bumped for every deletion and for every pure insertion; an
     * insertion that replaces text reuses the current id.
     */
    int revision;
    Stack<Change> undoStack = new Stack<>();
    Stack<Change> redoStack = new Stack<>();

    public final void clear() {
        undoStack.clear();
        redoStack.clear();
    }

    public final void redo() {
        if (redoStack.empty()) {
            return;
        }
        // Keeps the watcher from recording the replayed edit as a new change.
        suppressed = true;

        Change range = redoStack.pop();
        undoStack.push(range);
        if (range.insert) {
            editable.insert(range.start, range.text);
            // Only extended deletions have end past start, so a redone insertion leaves the cursor
            // just after the inserted text.
            if (range.end == range.start) {
                editText.setSelection(range.start + range.text.length());
            } else {
                editText.setSelection(range.start, range.end);
            }
        } else {
            editable.delete(range.start, range.start + range.text.length());
            editText.setSelection(range.start, range.start);
        }

        suppressed = false;
        // A replacement stores a deletion and an insertion under one group, so both are redone
        // together; each recursive call also fires onHistoryChanged, once per change.
        if (!redoStack.empty() && redoStack.peek().group == range.group) {
            redo();
        }
        onHistoryChanged(true);
    }

    public final void undo() {
        if (undoStack.empty()) {
            return;
        }
        suppressed = true;
        Change range = undoStack.pop();
        redoStack.push(range);
        if (range.insert) {
            editable.delete(range.start, range.start + range.text.length());
            editText.setSelection(range.start, range.start);
        } else {
            editable.insert(range.start, range.text);
            // A single-character deletion was not extended, so restoring it puts the cursor after
            // it. Deleting "abc" at 5 set end to 8, so restoring it selects 5 to 8.
            if (range.end == range.start) {
                editText.setSelection(range.start + range.text.length());
            } else {
                editText.setSelection(range.start, range.end);
            }
        }
        suppressed = false;
        if (!undoStack.empty() && undoStack.peek().group == range.group) {
            undo();
        }
        onHistoryChanged(true);

    }

    private boolean suppressed = false;

    public boolean canUndo() {
        return undoStack.size() > 0;
    }

    public boolean canRedo() {
        return redoStack.size() > 0;
    }

    /**
     * Replaces all text without recording it and leaves both stacks as they are; setText does the
     * same but first empties the history.
     */
    public final void replaceTextSilently(CharSequence text) {
        suppressed = true;
        editable.replace(0, editable.length(), text);
        suppressed = false;
    }

    public final void setText(CharSequence text) {
        clear();
        suppressed = true;
        editable.replace(0, editable.length(), text);
        suppressed = false;
    }


    private class Watcher implements TextWatcher {

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            if (suppressed) {
                return;
            }
            int end = start + count;
            if (end > start) {
                CharSequence replaced = s.subSequence(start, end);
                if (replaced.length() > 0) {
                    Change change = new Change(replaced, start, true);
                    undoStack.push(change);
                    redoStack.clear();
                    // before > 0 means the text was replaced, so this insertion joins the deletion
                    // that beforeTextChanged just pushed under the same revision.
                    if (before > 0) {
                        change.setGroup(revision);
                    } else {
                        change.setGroup(++revision);
                    }
                }

                onHistoryChanged(false);
            }
            onTextChanged2(s, start, before, count);
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (suppressed) {
                return;
            }
            int end = start + count;
            // count is the length about to be removed. The upper bound keeps subSequence inside
            // the current text.
            if (end > start && end <= s.length()) {
                CharSequence replaced = s.subSequence(start, end);
                if (replaced.length() > 0) {
                    Change change = new Change(replaced, start, false);
                    // Extends the end for multi-character deletions and for one character replaced
                    // by one, so undo reselects the restored span; a lone deleted character keeps
                    // end equal to start.
                    if (count > 1) {
                        change.extend(count);
                    } else if (count == 1 && count == after) {//修改
                        change.extend(count);
                    }
                    undoStack.push(change);
                    redoStack.clear();
                    change.setGroup(++revision);

                    onHistoryChanged(false);
                }
            }
        }

        @Override
        public final void afterTextChanged(Editable s) {
            if (suppressed) {
                return;
            }
            // When the widget hands over a different Editable object, later undo and redo edits go
            // to that new object.
            if (s != editable) {
                editable = s;
                onEditableChanged(s);
            }
            onAfterEdit(s);
        }
    }

    private static void checkNotNull(Object o, String msg) {
        if (o == null) {
            throw new IllegalStateException(msg);
        }
    }


}
