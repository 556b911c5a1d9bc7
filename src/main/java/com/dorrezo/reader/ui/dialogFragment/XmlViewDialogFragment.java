/*
 * Shows a dialog whose body is any layout resource passed in, filling chosen text and image views
 * from parallel arrays and reporting taps to the host activity. A newInstance overload packs the
 * arguments bundle, onCreate unpacks it into fields, onCreateView inflates and wires buttons, and
 * onStart adjusts the window. The user tag selects special behaviour: share tags wire five share
 * targets and pin the dialog to the bottom, an exchange tag carries numbers inside itself, and
 * update or cer_pos tags get a transparent background. Results go through
 * XmlViewDialogInteractionListener and the dialog closes through dismissSafely.
 */
package com.dorrezo.reader.ui.dialogFragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.GlideUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.writer.R;

/**
 * 传入一个xml 视图，显示不同的样式
 */
public class XmlViewDialogFragment extends DialogFragment {
    /**
     * Host activity cast in onAttach and cleared in onDetach; every button result is sent through
     * it.
     */
    XmlViewDialogInteractionListener listener;
    /**
     * Kept only so dismissSafely can check the activity is still alive; stays null when the
     * attaching context is not an activity.
     */
    private Activity activity;
    int themeId;
    /**
     * Parallel to textViewIds: entry i becomes the text of the view with id i, so it needs at
     * least as many entries.
     */
    private String[] textViewStrings;
    private int[] textViewIds;
    private int[] editTextIds;
    /**
     * Layout inflated as the dialog body; read from the "rootResId" argument, so a missing
     * argument gives 0.
     */
    private int rootResId;
    private boolean cancelable;
    private String[] imageUrls;
    private int[] imageIds;
    /**
     * Matched by substring in onCreateView and onStart to pick behaviour, and used as the prefix
     * of every event sent to the listener; must be non-null once the view is created.
     */
    private String userTag;

    private View rootView;

    public XmlViewDialogFragment() {
        // 该监听器创建后未被使用
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.XmlViewDialogEventString(userTag + "," + v.getId());
                dismissSafely();
            }
        };
    }

    /**
     * Used only for share tags; each target view must exist in the layout, or findViewById returns
     * null and setOnClickListener fails. Each target sends "userTag,code" with a fixed code per
     * view and then closes the dialog.
     */
    private void bindShareButtons() {
        /* 微信*/
        rootView.findViewById(R.id.llWeixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // llWeixin sends code 3, so with tag "user_tag_invite_share" the listener receives
                // "user_tag_invite_share,3".
                listener.XmlViewDialogEventString(userTag + "," + 3);
                dismissSafely();

            }
        });
        rootView.findViewById(R.id.llWeixinFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // llWeixinFriend sends 2; llSinaWeibo, llQQ and llQQZone send 1, 4 and 5.
                listener.XmlViewDialogEventString(userTag + "," + 2);
                dismissSafely();
            }
        });
        rootView.findViewById(R.id.llSinaWeibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.XmlViewDialogEventString(userTag + "," + 1);
                dismissSafely();
            }
        });
        rootView.findViewById(R.id.llQQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.XmlViewDialogEventString(userTag + "," + 4);
                dismissSafely();
            }
        });
        rootView.findViewById(R.id.llQQZone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.XmlViewDialogEventString(userTag + "," + 5);
                dismissSafely();

            }
        });
    }

    /**
     * Called by the ok button. With edit-text ids it collects the trimmed text of each field in id
     * order, hands the array over and hides the keyboard; without them it sends only the user tag.
     * The dialog is dismissed in both cases, even when no listener is attached.
     */
    private void onConfirm() {

        if (listener != null) {
            if (editTextIds != null) {
                String[] values = new String[editTextIds.length];
                for (int index = 0, count = editTextIds.length; index < count; index++) {
                    // Each id must name an EditText in the inflated layout; any other view type
                    // makes the cast throw.
                    View et = rootView.findViewById(editTextIds[index]);
                    values[index] = ((EditText) et).getText().toString().trim();
                }
                listener.XmlViewDialogEditEventString(userTag, values);
                AppUtil.hideKeyboardForDialog(getDialog());
            } else {
                listener.XmlViewDialogEventString(userTag);
            }
        }
        dismissSafely();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A non-activity context leaves activity null, which later turns dismissSafely into a
        // no-op.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        // Fails at attach time, so button handlers can rely on a listener while the fragment is
        // attached.
        if (context instanceof XmlViewDialogInteractionListener) {
            this.listener = (XmlViewDialogInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement XmlViewDialogInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            rootResId = getArguments().getInt("rootResId");
            userTag = getArguments().getString("usertag");
            // Defaults to true, so a dialog built without the "cancel" argument can be closed by
            // back press and outside taps.
            cancelable = getArguments().getBoolean("cancel", true);
            editTextIds = getArguments().getIntArray("edittext_ids");
            textViewIds = getArguments().getIntArray("textview_ids");
            imageIds = getArguments().getIntArray("img_ids");
            textViewStrings = getArguments().getStringArray("textview_strings");
            imageUrls = getArguments().getStringArray("img_urls");
            // An absent theme reads as 0, which setStyle takes as the default theme for the chosen
            // style.
            themeId = getArguments().getInt("themeid");
            getArguments().getBoolean("isLocalBook");
        }
        // Must run in onCreate, before the dialog is built, for the no-title style and the theme
        // to apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, themeId);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Covers both back press and taps outside the dialog; the value was read from the
        // arguments in onCreate.
        setCancelable(cancelable);

        // Inflating with attachToRoot false keeps the layout's own params; the FrameLayout wrapper
        // then gives those params a parent to apply against.
        rootView = inflater.inflate(rootResId, container, false);

        FrameLayout layout = new FrameLayout(getContext());
        layout.addView(rootView);

        // Substring match, so a tag carrying extra comma-separated data such as
        // "user_tag_excharge,12,500" still selects its branch.
        if (userTag.contains("user_tag_invite_share") || userTag.contains("user_tag_zhengwen_share")) {  // 三方分享
            bindShareButtons();

        } else if (userTag.contains("user_tag_cer_pos")) { // 无需额外处理

        } else if (userTag.contains("user_tag_excharge")) {
            setupExchangeInput();
        }
        // Only textViewIds is checked; textViewStrings must be non-null and at least as long, or
        // the indexing fails.
        if (textViewIds != null && textViewIds.length > 0) {
            for (int i = 0, count = textViewIds.length; i < count; i++) {
                TextView tView = rootView.findViewById(textViewIds[i]);
                tView.setText(textViewStrings[i]);
            }
        }
        if (imageIds != null && imageIds.length > 0) {
            for (int i = 0, count = imageIds.length; i < count; i++) {
                ImageView imgView = rootView.findViewById(imageIds[i]);
                // imageUrls is indexed in parallel with imageIds, and the same default image
                // serves as placeholder and error image for every slot.
                GlideUtils.loadFragmentImage(this, imageUrls[i],
                        imgView, R.mipmap.ic_default_img, R.mipmap.ic_default_img);

            }
        }

        // Close and ok buttons are optional: a layout without btn_close or btn_ok simply gets no
        // handler for them.
        View closeView = rootView.findViewById(R.id.btn_close);

        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops rapid repeat taps so a single tap cannot dismiss or confirm twice.
                    if (ClickUtils.isDoubleClick()) {
                        return;
                    }
                    if (isVisible()) {
                        dismissSafely();
                    }
                }
            });
        }

        View okView = rootView.findViewById(R.id.btn_ok);
        if (okView != null) {
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isDoubleClick()) {
                        return;
                    }
                    if (isVisible()) {
                        onConfirm();
                    }
                }
            });
        }
        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both references stops the fragment holding the activity after detach;
        // dismissSafely then does nothing.
        this.listener = null;
        this.activity = null;
    }


    @Override
    public void onStart() {

        // Window changes happen before super.onStart shows the dialog. Share dialogs are set to
        // the full screen width in pixels and sit at the bottom; update and cer_pos dialogs drop
        // the window background so the layout's own shape shows.
        if (userTag.contains("user_tag_invite_share") || userTag.contains("user_tag_zhengwen_share")) { // 分享。占全屏宽度。
            Window dialogWindow = getDialog().getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = getResources().getDisplayMetrics(); // 获取屏幕尺寸
            lp.width = d.widthPixels;
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
        } else if (userTag.contains("user_tag_update") || userTag.contains("user_tag_cer_pos")) {
            getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        }

        super.onStart();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // An already-added fragment is not shown again, so repeated show calls do not stack
        // copies.
        if (isAdded()) {
            return;
        }

        // Any exception thrown while removing or showing is swallowed, and the dialog then simply
        // does not appear.
        try {
            // Removes any earlier instance of this fragment from the manager in a committed
            // transaction before showing it afresh.
            FragmentTransaction ft = manager.beginTransaction();
            ft.remove(this);
            ft.commit();
            if (manager == null || (getDialog() != null && getDialog().isShowing())) {
                return;
            }
            super.show(manager, tag);
        } catch (Exception ignore) {
        }
    }

    /**
     * Plain dialog with only layout, tag, cancelable flag and theme; onConfirm will send just the
     * tag.
     */
    public static XmlViewDialogFragment newInstance(int rootResId, String usertag, boolean cancel, int themeid) {
        XmlViewDialogFragment f = new XmlViewDialogFragment();
        Bundle args = new Bundle();
        args.putInt("rootResId", rootResId);
        args.putBoolean("cancel", cancel);
        args.putString("usertag", usertag);
        args.putInt("themeid", themeid);
        f.setArguments(args);
        return f;
    }


    /**
     * Form dialog: editIds make onConfirm return the trimmed contents of those fields.
     */
    public static XmlViewDialogFragment newInstance(int rootResId, int[] editIds, String usertag, boolean cancel, int themeid) {
        XmlViewDialogFragment f = new XmlViewDialogFragment();
        Bundle args = new Bundle();
        args.putInt("rootResId", rootResId);
        args.putIntArray("edittext_ids", editIds);
        args.putBoolean("cancel", cancel);
        args.putString("usertag", usertag);
        args.putInt("themeid", themeid);
        f.setArguments(args);
        return f;
    }

    /**
     * Text dialog: textViewStrings[i] becomes the text of the view with id textViewIds[i].
     */
    public static XmlViewDialogFragment newInstance(int rootResId, int[] textViewIds, String[] textViewStrings,
                                                    String usertag, boolean cancel, int themeid) {
        XmlViewDialogFragment f = new XmlViewDialogFragment();
        Bundle args = new Bundle();
        args.putInt("rootResId", rootResId);
        args.putIntArray("textview_ids", textViewIds);
        args.putStringArray("textview_strings", textViewStrings);
        args.putBoolean("cancel", cancel);
        args.putString("usertag", usertag);
        args.putInt("themeid", themeid);
        f.setArguments(args);
        return f;
    }

    /**
     * Delegates to the full overload with isLocalBook false.
     */
    public static XmlViewDialogFragment newInstance(int rootResId, int[] textViewIds, String[] textViewStrings,
                                                    int[] imgIds, String[] imgUrls, String usertag,
                                                    boolean cancel, int themeid) {

        return newInstance(rootResId, textViewIds, textViewStrings, imgIds, imgUrls, usertag, cancel, themeid, false);
    }

    public static XmlViewDialogFragment newInstance(int rootResId, int[] textViewIds, String[] textViewStrings,
                                                    int[] imgIds, String[] imgUrls, String usertag,
                                                    boolean cancel, int themeid, boolean isLocalBook) {


        XmlViewDialogFragment f = new XmlViewDialogFragment();
        Bundle args = new Bundle();
        args.putInt("rootResId", rootResId);
        args.putIntArray("textview_ids", textViewIds);
        args.putStringArray("textview_strings", textViewStrings);
        args.putIntArray("img_ids", imgIds);
        args.putStringArray("img_urls", imgUrls);
        args.putBoolean("cancel", cancel);
        args.putString("usertag", usertag);
        args.putInt("themeid", themeid);
        args.putBoolean("isLocalBook", isLocalBook);
        f.setArguments(args);
        return f;
    }

    /**
     * Dismisses only while an activity is attached and not finishing; the state-loss variant
     * avoids an exception when dismissal comes after the activity has saved its state.
     */
    private void dismissSafely() {
        if (activity != null && !activity.isFinishing()) {
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * The first callback receives "tag" or "tag,code", the second the tag plus the edited values
     * in edit-text id order.
     */
    public interface XmlViewDialogInteractionListener extends BaseDialogInteraction {
        public void XmlViewDialogEventString(String usertag);

        public void XmlViewDialogEditEventString(String usertag, String[] editResult);
    }

    /**
     * Expects userTag shaped "tag,bookId,total": "user_tag_excharge,12,500" splits into three
     * parts and shows 500 in tv_tips, while fewer than three parts makes the array index throw.
     * The input field then keeps tv_exchange_tips up to date.
     */
    private void setupExchangeInput() {

        String[] tags = userTag.split(",");
        int bookId = NumberUtils.parseInt(tags[1]);
        int userTotalMoney = NumberUtils.parseInt(tags[2]);
        String totalMoneyTips = App.getInstance().getResources().getString(R.string.user_money_total, String.valueOf(userTotalMoney));
        TextView tv_tips = rootView.findViewById(R.id.tv_tips);
        tv_tips.setText(totalMoneyTips);
        final TextView exchange_tips = rootView.findViewById(R.id.tv_exchange_tips);
        EditText editText = rootView.findViewById(R.id.et_exchange);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "30" shows the exchange_money text formatted with "30"; any parsed value
                // of zero or below clears the tip.
                int money = NumberUtils.parseInt(s.toString());
                if (money > 0) {
                    String exchangeTips = App.getInstance().getResources().getString(R.string.exchange_money, String.valueOf(money));
                    exchange_tips.setText(exchangeTips);
                } else {
                    exchange_tips.setText("");
                }
            }
        });
    }
}
