/*
 * Borderless, titleless loading dialog that inflates view_tips_loading on a transparent window.
 * The host must implement the empty LoadingDialogListener interface or onAttach throws. Arguments
 * carry the user tag and an optional "cancel" flag, which defaults to false. Tapping outside never
 * closes it, and back closes it only when cancelable is set. setConfig and setInfo let the host
 * change the cancel setting of a dialog that is already shown.
 */
package com.dorrezo.reader.ui.dialogFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dorrezo.writer.R;

public class LoadingDialogFragment extends DialogFragment {

    /**
     * Marker interface with no methods; onAttach uses it only to check the host's type.
     */
    public interface LoadingDialogListener {
    }

    private boolean cancelable;
    private String userTag;

    /**
     * Writes no "cancel" key, so onCreate reads false and back presses cannot cancel the dialog.
     */
    public static LoadingDialogFragment newInstance(String info, String useTag) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString("info", info);
        args.putString("usertag", useTag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Variant that stores an explicit cancel flag for onCreate to read.
     */
    public static LoadingDialogFragment newInstanceWithCancel(String info, String useTag, boolean cancel) {
        Bundle args = new Bundle();
        args.putString("info", info);
        args.putString("usertag", useTag);
        args.putBoolean("cancel", cancel);

        LoadingDialogFragment fragment = new LoadingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoadingDialogListener) {
            LoadingDialogListener listener = (LoadingDialogListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement LoadingDialogInteractionListener");
    }

    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("info");
            this.userTag = getArguments().getString("usertag");
            this.cancelable = getArguments().getBoolean("cancel",false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested here, before the dialog's content is set, and
        // the transparent background leaves only the inflated layout visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCancelable(cancelable);
        getDialog().setCanceledOnTouchOutside(false);  // 外部不可点击
        return inflater.inflate(R.layout.view_tips_loading, container, false);
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void show(FragmentManager manager, String tag) {
        // The same guarded show as ConfirmDialogFragment: an added fragment returns early, a
        // remove is committed before showing, and exceptions are caught.
        if (isAdded()) {
            return;
        }
        try {
            FragmentTransaction ft = manager.beginTransaction();

            ft.remove(this).commit();

            if ((manager != null) && ((getDialog() == null) || (!getDialog().isShowing()))) {
                super.show(manager, tag);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Stores the tag and cancel flag and calls setCancelable at once, so the change affects a
     * dialog that is already shown.
     */
    public void setConfig(String info, String userTag, boolean cancel) {
        this.userTag = userTag;
        this.cancelable = cancel;
        setCancelable(cancel);
    }

    public void setInfo(String info) {
        // Keeps the current tag and cancel flag and passes them back through setConfig.
        setConfig(info, this.userTag, this.cancelable);
    }
}
