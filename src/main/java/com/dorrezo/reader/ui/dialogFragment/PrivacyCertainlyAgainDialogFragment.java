/*
 * Shows a confirmation dialog that the user cannot cancel, whose message turns two resource
 * phrases into tappable links that open web pages through an ACTION_VIEW intent. The host activity
 * must implement PrivacyInterface. onAttach stores it as the listener and onDetach clears it, and
 * the two buttons reach it through notifyAgree and notifyDisable. Confirming notifies the host and
 * then closes the dialog, while cancelling only notifies, so the host decides what happens next.
 * onStart gives the window a transparent background, a fixed height and centered placement each
 * time the dialog starts.
 */
package com.dorrezo.reader.ui.dialogFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.writer.R;

public class PrivacyCertainlyAgainDialogFragment extends DialogFragment {

    /**
     * Set in onAttach and nulled in onDetach; the notify methods check for null, so button taps
     * after detach reach no one.
     */
    private PrivacyInterface listener;
    /**
     * Runs only while the host activity exists and is not finishing; allowing state loss lets the
     * dismiss go through even after the activity has saved its state.
     */
    private void dismissSafely() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            super.dismissAllowingStateLoss();
        }
    }
    /**
     * Styles only the first occurrence of each of two resource phrases, because indexOf returns
     * the earliest match; a phrase that is absent gives -1 and stays plain. For example, a
     * 6-character phrase at index 10 gets all its spans over the range 10 to 16, end exclusive.
     */
    private SpannableString buildAgreementText(String text) {
        SpannableString spannableString = new SpannableString(text);
        String aboutUsAgreementSymbol = getResources().getString(R.string.about_us_agreement_symbol);
        int aboutUsAgreementIndex = text.indexOf(aboutUsAgreementSymbol);
        if (aboutUsAgreementIndex >= 0) {
            spannableString.setSpan(new UnderlineSpan(),
                    aboutUsAgreementIndex, aboutUsAgreementIndex + aboutUsAgreementSymbol.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The tap only reaches this span because warnTextView is given LinkMovementMethod in
            // onCreateView.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    Uri uri = Uri.parse("https://about.novel-site.example/policies/agreement.writer.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }, aboutUsAgreementIndex, aboutUsAgreementIndex + aboutUsAgreementSymbol.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK),
                    aboutUsAgreementIndex, aboutUsAgreementIndex + aboutUsAgreementSymbol.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                    aboutUsAgreementIndex, aboutUsAgreementIndex + aboutUsAgreementSymbol.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new BackgroundColorSpan(Color.TRANSPARENT),
                    aboutUsAgreementIndex, aboutUsAgreementIndex + aboutUsAgreementSymbol.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String privacyAgreementSymbol = getResources().getString(R.string.about_us_copyright_symbol);
        int privacyAgreementIndex = text.indexOf(privacyAgreementSymbol);
        if (privacyAgreementIndex >= 0) {
            spannableString.setSpan(new UnderlineSpan(),
                    privacyAgreementIndex, privacyAgreementIndex + privacyAgreementSymbol.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    Uri uri = Uri.parse("https://about.novel-site.example/policies/privacy.writer.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }, privacyAgreementIndex, privacyAgreementIndex + privacyAgreementSymbol.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK),
                    privacyAgreementIndex, privacyAgreementIndex + privacyAgreementSymbol.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                    privacyAgreementIndex, privacyAgreementIndex + privacyAgreementSymbol.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new BackgroundColorSpan(Color.TRANSPARENT),
                    privacyAgreementIndex, privacyAgreementIndex + privacyAgreementSymbol.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
    /**
     * No arguments bundle is attached, so the fragment carries no configuration.
     */
    public static PrivacyCertainlyAgainDialogFragment newInstance() {
        PrivacyCertainlyAgainDialogFragment fragment = new PrivacyCertainlyAgainDialogFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement PrivacyInterface makes attach throw, so the dialog can
        // only be shown from an implementing activity.
        if (context instanceof PrivacyInterface) {
            listener =  (PrivacyInterface)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement PrivacyInterface");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        // Theme 0 keeps the default dialog theme and only removes the title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Back presses and taps outside cannot close the dialog, so the confirm button is the only
        // way it dismisses itself.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        View rootView = inflater.inflate(R.layout.dialog_fragment_certainly_again, container, false);

        TextView zl_ok = rootView.findViewById(R.id.zl_ok);
        zl_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps only act while ClickUtils.isDoubleClick() returns false.
                if (!ClickUtils.isDoubleClick()) {
                    // The host is told about agreement before the dialog is dismissed.
                    notifyAgree();
                    // Dismisses only while the fragment is actually on screen.
                    if (isVisible()) {
                        dismissSafely();
                    }
                }
            }
        });
        zl_ok.setVisibility(View.VISIBLE);
        TextView zl_cancel = rootView.findViewById(R.id.zl_cancel);
        zl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isDoubleClick()) {
                    // Cancel notifies the host and leaves the dialog open; closing it is up to the
                    // host.
                    notifyDisable();
                }
            }
        });
        zl_cancel.setVisibility(View.VISIBLE);

        TextView warnTextView = rootView.findViewById(R.id.warn_content);
        warnTextView.setText(buildAgreementText(getResources().getString(R.string.privacy_second_content_tips)));
        // A transparent highlight stops a link tap from painting a colored background behind the
        // phrase.
        warnTextView.setHighlightColor(Color.TRANSPARENT);
        // Without this movement method, touches never reach the ClickableSpans and the links do
        // nothing.
        warnTextView.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        getDialog().getWindow().setBackgroundDrawableResource(
                R.color.transparent);

        // The window height is fixed to the pixel size of the dp_220 dimension.
        getDialog().getWindow().getAttributes().height = getResources().getDimensionPixelSize(R.dimen.dp_220);

        final Window window = this.getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        // Removing decor padding lets the inflated layout fill the transparent window edge to
        // edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getAttributes().gravity = Gravity.CENTER;
    }

    public void notifyDisable() {
        if (listener != null) {
            listener.onDisable();
        }
    }

    public void notifyAgree() {
        if (listener != null) {
            listener.onAgree();
        }
    }


    /**
     * Implemented by the host activity: onAgree runs after a confirm tap and onDisable after a
     * cancel tap.
     */
    public interface PrivacyInterface {
        void onAgree();

        void onDisable();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If the fragment is already added, a repeated call returns early and does not stack a
        // second dialog.
        if (isAdded()) {
            return;
        }
        // The fragment is removed first and then shown only when no dialog is currently showing;
        // any exception in either step is caught and the call simply returns.
        try {
            // Drop any stale instance before showing again
            manager.beginTransaction().remove(this).commit();
            if (manager != null && (getDialog() == null || !getDialog().isShowing())) {
                super.show(manager, tag);
            }
        } catch (Exception ignored) {
        }
    }
}
