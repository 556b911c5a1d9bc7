/*
 * Confirmation dialog configured through bundle arguments written by newInstance and copied to
 * fields in onCreate. onCreateView inflates confirm_dialog, fills the icon, title and message, and
 * shows each button only when its label is non-empty. A click is debounced by ClickUtils, reported
 * to the host's ConfirmDialogListener with userTag, and then the dialog closes with state loss
 * allowed. The host must implement the listener or onAttach throws, and onDetach clears it again.
 */
package com.dorrezo.reader.ui.dialogFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.writer.R;

public class ConfirmDialogFragment extends DialogFragment {

    private View contentView;
    private String message;
    /**
     * Set in onAttach and nulled in onDetach; both notify methods check it for null.
     */
    ConfirmDialogListener listener;
    private String negativeText;
    private String positiveText;
    private String title;
    private int iconResId;
    public interface ConfirmDialogListener extends BaseDialogInteraction {
        void confirmDialogNegativeEvent(String userTag);
        void confirmDialogPositiveEvent(String userTag);
    }
    /**
     * Read from "rootResId", which newInstance never writes, so it stays 0 and the message and
     * button texts are always read for dialogs made that way.
     */
    private int rootResId;
    private String userTag;

    /**
     * Defaults to true in onCreate when the "cancel" key is absent; onCreateView applies it to
     * back presses and outside touches alike.
     */
    private boolean cancelable;


    private void dismissSafely() {
        // Does nothing once the activity is gone or finishing. dismissAllowingStateLoss avoids the
        // exception a normal dismiss throws after the state has been saved.
        if (getActivity() != null && !getActivity().isFinishing()) {
            super.dismissAllowingStateLoss();
        }
    }

    public void notifyNegative() {
        if (this.listener != null) {
            this.listener.confirmDialogNegativeEvent(this.userTag);
        }
    }

    public void notifyPositive() {
        if (this.listener != null) {
            this.listener.confirmDialogPositiveEvent(this.userTag);
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement ConfirmDialogListener; any other host fails immediately
        // with a RuntimeException.
        if (context instanceof ConfirmDialogListener) {
            this.listener = (ConfirmDialogListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement ConfirmDialogInteractionListener");
    }

    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.rootResId = getArguments().getInt("rootResId", 0);
            this.title = getArguments().getString("title");
            this.userTag = getArguments().getString("usertag");
            this.iconResId = getArguments().getInt("icon", 0);
            this.cancelable = getArguments().getBoolean("cancel",true);
            if (this.rootResId <= 0) {
                this.message = getArguments().getString("message");
                this.negativeText = getArguments().getString("negative");
                this.positiveText = getArguments().getString("positive");
            }
        }
        // STYLE_NO_TITLE removes the window title, so tv_confirm_title is the only title shown.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setCancelable(cancelable);
        getDialog().setCanceledOnTouchOutside(cancelable);

        this.contentView = inflater.inflate(R.layout.confirm_dialog, container, false);

        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.addView(this.contentView);

        //提示图标
        ImageView confirm_icon = this.contentView.findViewById(R.id.iv_confirm_icon);
        // An iconResId of 0, as the short showConfirmDialog overload passes, hides the icon
        // entirely.
        if (this.iconResId > 0) {
            confirm_icon.setVisibility(View.VISIBLE);
            confirm_icon.setImageResource(this.iconResId);
        } else {
            confirm_icon.setVisibility(View.GONE);
        }

        //提示标题
        TextView title = this.contentView.findViewById(R.id.tv_confirm_title);
        title.setText(this.title);

        //提示内容
        if (!TextUtils.isEmpty(this.message)) {
            TextView content = this.contentView.findViewById(R.id.tv_confirm_content);

            // Only a tag exactly equal to "user_tag_push_chapter_check" has its message rendered
            // as HTML; every other tag gets plain text.
            if("user_tag_push_chapter_check".equals(this.userTag)) {
                content.setText(Html.fromHtml(message));
            } else {
                content.setText(this.message);
            }
        }
        //提示正向按钮
        TextView posBtn = this.contentView.findViewById(R.id.tv_confirm_posBtn);
        if(!TextUtils.isEmpty(this.positiveText)) {
            posBtn.setText(this.positiveText);
            posBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The listener is told first, so it still runs if the dialog is no longer
                    // visible. Disabling the button blocks a second tap while the dismissal is
                    // pending.
                    if (!ClickUtils.isDoubleClick()) {
                        notifyPositive();
                        if (isVisible()) {
                            v.setEnabled(false);
                            dismissSafely();
                        }
                    }
                }
            });
            posBtn.setVisibility(View.VISIBLE);
        } else {
            posBtn.setVisibility(View.GONE);
        }

        //提示负向按钮
        TextView negBtn = this.contentView.findViewById(R.id.tv_confirm_nevBtn);
        if(!TextUtils.isEmpty(this.negativeText)) {
            negBtn.setText(this.negativeText);
            negBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!ClickUtils.isDoubleClick()) {
                        notifyNegative();
                        if (isVisible()) {
                            v.setEnabled(false);
                            dismissSafely();
                        }
                    }
                }
            });
            negBtn.setVisibility(View.VISIBLE);

            // This color check uses contains, while the HTML check above uses an exact match.
            if (!TextUtils.isEmpty(this.userTag)) {
                if(this.userTag.contains("user_tag_push_chapter_check")) {
                    negBtn.setTextColor(getResources().getColor(R.color.color_999999));
                }
            }
        } else {
            // INVISIBLE keeps the negative button's space, unlike the GONE used for a missing
            // positive label.
            negBtn.setVisibility(View.INVISIBLE);
        }

        return frameLayout;
    }



    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void show(FragmentManager manager, String tag) {
        // A fragment that is already added is not shown again. Otherwise a remove transaction is
        // committed first, and the dialog is shown only when no dialog of this fragment is
        // visible; any exception from these steps is caught.
        if (isAdded()){
            return;
        }
        try {
            final FragmentTransaction ft = manager.beginTransaction();
            ft.remove(this).commit();
            if ((manager != null) && ((getDialog() == null) || (!getDialog().isShowing()))) {
                super.show(manager, tag);
            }
        } catch (Exception e) {
        }

    }

    /**
     * The keys must match those read in onCreate; cansel is stored under "cancel" and userTag
     * under "usertag".
     */
    public static ConfirmDialogFragment newInstance(int iconResId, String title, String msg, String neggative, String positive, boolean cansel, String userTag) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putInt("icon", iconResId);
        args.putString("title", title);
        args.putString("message", msg);
        args.putString("usertag", userTag);
        args.putBoolean("cancel", cansel);
        args.putString("negative", neggative);
        args.putString("positive", positive);
        fragment.setArguments(args);

        return fragment;
    }
}
