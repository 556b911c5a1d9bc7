/*
 * Dialog for entering or changing an outline's name. newInstance stores the id and name in the
 * arguments, and onCreate reads them back. onCreateView fills the edit box and a character
 * counter. The host activity must implement RenameResultListener, or onAttach throws. Pressing OK
 * sends the id and the trimmed text to the host and closes the dialog. onDetach drops the host
 * references, so any later dismissDialog only hides the keyboard.
 */
package com.dorrezo.writer.ui.outline;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.writer.R;

public class RenameDialogFragment extends DialogFragment implements View.OnClickListener {


    private EditText editName;
    private TextView countText;

    String outlineName;
    String outlineId;
    RenameResultListener listener;
    private Activity activity;

    public interface RenameResultListener {
        void dialogResultName(String outlineId, String outlineName);
    }

    /**
     * Registers a touch listener on the whole dialog window. On ACTION_DOWN it hides the soft
     * keyboard if a focused view with a window token exists. It returns false so the touch still
     * reaches the view underneath.
     */
    private void setupTouchToHideKeyboard() {
        // Set up touch listener for non-text box views to hide keyboard.
        getDialog().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) RenameDialogFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (event.getAction() == MotionEvent.ACTION_DOWN && getDialog().getCurrentFocus() != null && getDialog().getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
    }

    /**
     * The keyboard is hidden first. The dismissal runs only while an attached, non-finishing
     * activity is held. State loss is allowed, so dismissal works even after the host has saved
     * its state.
     */
    public void dismissDialog() {
        AppUtil.hideKeyboardForDialog(getDialog());
        if(null != activity && !activity.isFinishing()) {
            super.dismissAllowingStateLoss();

        }
    }

    /**
     * The context must implement RenameResultListener, otherwise attaching fails with a
     * RuntimeException. The Activity reference is kept for the finishing check in dismissDialog.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if(!(context instanceof RenameResultListener)) {
            throw new RuntimeException(context.toString() + " must implement Rename DialogListener");
        }
        this.listener = (RenameResultListener) context;
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeated taps, so OK cannot report the same result twice.
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_close:
                dismissDialog();
                break;

            // The trimmed text is passed on as is, even when empty. The dialog closes whether or
            // not a listener is set.
            case R.id.btn_ok:
                if(listener != null) {
                    listener.dialogResultName(outlineId, editName.getText().toString().trim());
                }
                dismissDialog();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the keys written by newInstance. Without arguments, both fields stay null.
        if (getArguments() != null) {
            outlineName = getArguments().getString("outline_name");
            outlineId = getArguments().getString("outline_id");
        }
        // Theme 0 keeps the default dialog theme and drops the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setCancelable(true);
        View view = inflater.inflate(R.layout.dialog_outline_rename, container, false);
        editName = view.findViewById(R.id.et_name);
        countText = view.findViewById(R.id.tv_count);
        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows current length over a fixed 20. For example, a 5-character
                // name shows "5/20". The watcher only displays this; no limit is applied here.
                countText.setText(s.length() + "/20");
            }
        });
        // The text is set after the watcher is registered, so the counter is filled right away. A
        // null name gives an empty box and "0/20".
        editName.setText(outlineName);

        // A title change happens only when an existing name was passed in; otherwise the layout's
        // own title stays.
        if (! TextUtils.isEmpty(outlineName)) {
            TextView titleTv = view.findViewById(R.id.tv_title);
            titleTv.setText("修改属性名称");
        }

        // Moves the cursor to the end of the prefilled name.
        if (!TextUtils.isEmpty(outlineName)) {
            editName.setSelection(editName.getText().toString().length());
        }
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        setupTouchToHideKeyboard();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing these prevents clicks and dismissDialog from reaching a detached host.
        this.listener = null;
        this.activity = null;
    }


    @Override
    public void onStart() {
        // The background is set before super.onStart, which shows the dialog.
        getDialog().getWindow()
                .setBackgroundDrawableResource(R.color.transparent);
        super.onStart();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A null manager or an already-showing dialog makes this a no-op. Any exception from
        // super.show is caught and ignored, and no dialog appears.
        if (manager == null) {
            return;
        }
        if (getDialog() == null || !getDialog().isShowing()) {
            try {
                super.show(manager, tag);
            } catch (Exception e) {

            }
        }
    }

    /**
     * The id and name go into the fragment arguments, so they are restored after recreation.
     */
    public static RenameDialogFragment newInstance(String outlineId, String outlineName) {
        RenameDialogFragment fragment = new RenameDialogFragment();
        Bundle args = new Bundle();
        args.putString("outline_name", outlineName);
        args.putString("outline_id", outlineId);
        fragment.setArguments(args);
        return fragment;
    }

}
