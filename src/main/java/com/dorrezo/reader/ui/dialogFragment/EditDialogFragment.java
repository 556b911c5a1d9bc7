/*
 * Builds an AlertDialog with an optional custom layout and optional positive and negative buttons,
 * and reports the trimmed text of chosen EditTexts to the host. Callers supply arguments directly
 * under the keys rootResId, title, edittext_ids, usertag, negative and positive, since the class
 * has no factory method. The host must implement EditDialogListener, which receives button, cancel
 * and dismiss events, each carrying userTag.
 */
package com.dorrezo.reader.ui.dialogFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

public class EditDialogFragment extends DialogFragment {
    private View contentView;

    private int[] editTextIds;
    EditDialogListener listener;
    private int layoutResId;
    private String negativeText;
    private String positiveText;
    private String titleText;
    public interface EditDialogListener {
        void onCancelEvent(String userTag);
        void onDismissEvent(String userTag);
        void onPositiveEvent(String userTag, String[] editTexts);
        void onNegativeEvent(String userTag, String[] editTexts);
    }
    private String userTag;

    /**
     * Returns null when no ids were given. Otherwise it returns one entry per id in the same
     * order; for example, EditTexts holding " ab " and "" give {"ab", ""}. This needs contentView,
     * so layoutResId must be positive and every id must name an EditText in that layout.
     */
    private String[] collectInputTexts() {
        if (this.editTextIds == null) {
            return null;
        }
        String[] resultList = new String[this.editTextIds.length];
        int length = this.editTextIds.length;
        for (int i = 0; i < length; i++) {
            resultList[i] = ((EditText) this.contentView.findViewById(this.editTextIds[i])).getText().toString().trim();
        }
        return resultList;
    }

    /**
     * The listener is not null-checked here; these calls come only from button clicks while the
     * fragment is attached.
     */
    public void notifyNegative() {
        this.listener.onNegativeEvent(this.userTag, collectInputTexts());
    }

    public void notifyPositive() {
        this.listener.onPositiveEvent(this.userTag, collectInputTexts());
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EditDialogListener) {
            this.listener = (EditDialogListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement EditDialogInteractionListener");
    }

    /**
     * The host hears about the cancel before the base class handles it.
     */
    public void onCancel(DialogInterface dialog) {
        this.listener.onCancelEvent(this.userTag);
        super.onCancel(dialog);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key yields 0, which skips the custom view in onCreateDialog.
            this.layoutResId = getArguments().getInt("rootResId");
            this.titleText = getArguments().getString("title");
            this.editTextIds = getArguments().getIntArray("edittext_ids");
            getArguments().getBoolean("cancel", false);
            this.userTag = getArguments().getString("usertag");
            this.negativeText = getArguments().getString("negative");
            this.positiveText = getArguments().getString("positive");
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(this.titleText);

        // Without a positive layout id, contentView stays null and only the title and buttons
        // appear.
        if (this.layoutResId > 0) {
            this.contentView = getActivity().getLayoutInflater().inflate(this.layoutResId, null);
            builder.setView(this.contentView);
        }

        // A button whose label is empty or null is left out of the dialog.
        if (!TextUtils.isEmpty(this.negativeText)) {
            builder.setNegativeButton(this.negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    notifyNegative();
                }
            });
        }

        if (!TextUtils.isEmpty(this.positiveText)) {
            // AlertDialog dismisses itself after a button click, so onDismiss follows, and the
            // host receives onPositiveEvent and then onDismissEvent.
            builder.setPositiveButton(this.positiveText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    notifyPositive();
                }
            });
        }
        return builder.create();
    }

    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Runs on every dismissal, whether from a button or a cancel, so hosts may get this after
     * onCancelEvent as well.
     */
    public void onDismiss(DialogInterface dialog) {
        this.listener.onDismissEvent(this.userTag);
        super.onDismiss(dialog);
    }

    public void show(FragmentManager manager, String tag) {
        // Shows only when no dialog of this fragment is currently showing; any exception from the
        // base show is caught.
        if ((manager != null) && ((getDialog() == null) || (!getDialog().isShowing()))) {
            try {
                super.show(manager, tag);
            } catch (Exception e) {
            }
        }
    }
}
