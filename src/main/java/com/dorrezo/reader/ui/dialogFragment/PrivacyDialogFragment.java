/*
 * Privacy consent dialog that shows a bundled HTML page in a ProgressBarWebView. A RadioGroup
 * switches between the privacy policy and the service agreement and moves the two tab indicator
 * views. Agree reports action 1 to the host's PrivacyListener and closes the dialog; refuse
 * reports 0 and leaves it open. Back and outside touches cannot close it. The host must implement
 * PrivacyListener or onAttach throws.
 */
package com.dorrezo.reader.ui.dialogFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.writer.R;

public class PrivacyDialogFragment extends DialogFragment {
    /**
     * Assigned in onCreateView; loadAgreement dereferences it, so it must not run before the view
     * exists.
     */
    ProgressBarWebView webView;

    PrivacyListener listener;

    public interface PrivacyListener extends BaseDialogInteraction {
        void privacyAction(int action);
    }

    private void dismissSafely() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            super.dismissAllowingStateLoss();
        }
    }

    public static PrivacyDialogFragment newInstance() {
        return new PrivacyDialogFragment();
    }

    /**
     * Action codes sent to the host: 0 for refuse, 1 for agree.
     */
    public void notifyRefuse() {
        if (this.listener != null) {
            this.listener.privacyAction(0);
        }
    }

    public void notifyAgree() {
        if (this.listener != null) {
            this.listener.privacyAction(1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PrivacyListener) {
            this.listener = (PrivacyListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement PrivacyInterface");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back and outside touches are both disabled, so only the agree button closes the dialog
        // from inside it.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        View root = inflater.inflate(R.layout.dialog_fragment_privacy, container, false);

        webView = root.findViewById(R.id.progress_web_view);
        // Pull-to-refresh is turned off because the pages are local assets.
        webView.setPullRefreshEnable(false);

        final View tab1 = root.findViewById(R.id.v_tab1);
        final View tab2 = root.findViewById(R.id.v_tab2);

        RadioGroup radioGroup = root.findViewById(R.id.rg_type);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // rb_service shows the second indicator; any other id, including rb_privacy, shows
                // the first.
                if (checkedId == R.id.rb_service) {
                    tab1.setVisibility(View.INVISIBLE);
                    tab2.setVisibility(View.VISIBLE);
                } else {
                    tab1.setVisibility(View.VISIBLE);
                    tab2.setVisibility(View.INVISIBLE);
                }

                loadAgreement(checkedId);
            }
        });

        TextView posBtn = root.findViewById(R.id.tv_confirm_posBtn);
        posBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The host hears the agreement before the dialog closes, and the dismissal is
                // skipped when the dialog is not visible.
                if (!ClickUtils.isDoubleClick()) {
                    notifyAgree();
                    if (isVisible()) {
                        dismissSafely();
                    }
                }
            }
        });
        posBtn.setVisibility(View.VISIBLE);

        TextView negBtn = root.findViewById(R.id.tv_confirm_nevBtn);
        negBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Refusing only notifies the host; the dialog stays open for the host to close or
                // keep.
                if (!ClickUtils.isDoubleClick()) {
                    notifyRefuse();
                }
            }
        });
        negBtn.setVisibility(View.VISIBLE);

        // The first page is the privacy policy. The radio listener does not fire for this initial
        // load, so the tab visibility at start comes from the layout.
        loadAgreement(R.id.rb_privacy);

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The same guarded show as the other dialogs: an added fragment returns early, a remove is
        // committed first, and exceptions are caught.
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

    public void loadAgreement(int which) {
        String url;
        // Only rb_service selects the agreement page; every other id falls back to the privacy
        // page.
        if (which == R.id.rb_service) {
            url = "file:///android_asset/html/agreement.writer.html";
        } else {
            url = "file:///android_asset/html/privacy.writer.html";
        }

        webView.getNovelWebView().loadUrlWithFlag(true, url);
    }
}
