/*
 * Shows either a signing statement or a signing-application tips page, depending on the
 * "sign_status" extra. Status 5 shows the statement with the editor contact looked up locally for
 * this book, under an agree button. Every other status shows an HTML benefits text whose links are
 * rebuilt as WebStoreLinkSpan. The ok button resubmits the application for status 4 and opens a
 * confirm dialog with "intent_msg" for status 3. For any other status it goes on to contract info,
 * or to mobile verification first when the user's mobile check value is not 1.
 */
package com.dorrezo.writer.ui.book.contract;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.event.EventBus;
import api.book.WriterApi;
import api.repository.BookDao;
import app.net.RestSubscriber;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.book.contract.info.ContractInfoTabActivity;
import com.dorrezo.writer.ui.book.util.WebStoreLinkSpan;

import java.util.HashMap;

import rx.Subscription;

public class BookSignTipsActivity extends ZWBaseActivity implements View.OnClickListener {
    int signStatus;
    /**
     * dialogMessage comes from "intent_msg" and is only used as the body of the status 3 confirm
     * dialog.
     */
    String bookId, dialogMessage;

    /**
     * On a successful resubmission it posts event code 100 with "0" and moves to the result screen
     * in its submitted state, finishing this page.
     */
    private void openSignSubmitted() {
        EventBus.getInstance().postWithCode(100, String.valueOf(0));
        Intent intent = new Intent(this, BookSignResultActivity.class);
        intent.putExtra("sign_status", 0);
        startActivity(intent);
        finish();
    }

    private void cancelApply() {
        if (applySubscription != null && !applySubscription.isUnsubscribed()) {
            applySubscription.unsubscribe();
        }
    }

    @Override
    public void confirmDialogPositiveEvent(String DialogTag) {
        if (DialogTag.contains("user_tag_contract_quit")) {
        }
    }

    protected void initToolBar() {
        if (signStatus == 5) {
            topBar.setCenterTitle("签约声明");
        } else {
            topBar.setCenterTitle("申请签约");
        }
        topBar.setOnClickListener(this);
        setTopBarColorRes(R.color.white);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    protected void initView() {
        Button button = (Button) findView(R.id.btn_ok);
        button.setOnClickListener(this);
        final TextView textView = (TextView) findView(R.id.tv_tips);
        // Status 5 gets the statement text, the agree label and its own toolbar title; every other
        // status takes the else branch.
        if (signStatus == 5) {//签约声明
            button.setText(R.string.i_agree);
            // Looks up the book stored locally under the current user's id and bookId. When the
            // book is absent or has no qyeditorQQ, an empty value is formatted into
            // book_sign_statement instead.
            WriteBookInfoResponse book = BookDao.findBook(UserSessionUtil.getUserIdString(), bookId);

            String qq = "";
            if (book != null && !TextUtils.isEmpty(book.qyeditorQQ)) {
                qq = book.qyeditorQQ;
            }
            textView.setText(Html.fromHtml(getString(R.string.book_sign_statement, qq)));
        } else {//申请签约
            button.setText(R.string.book_sign);
            // 链接改用WebStoreLinkSpan处理，需配合LinkMovementMethod
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(Html.fromHtml(getString(R.string.book_author_welfare)));
            CharSequence displayText = textView.getText();

            if (displayText instanceof Spannable) {
                int end = displayText.length();
                Spannable spannableStr = (Spannable) displayText;
                // The URLSpans and their positions are taken from the original text before the
                // copy is stripped.
                URLSpan[] urlSpans = spannableStr.getSpans(0, end, URLSpan.class);

                SpannableStringBuilder style = new SpannableStringBuilder(displayText);
                // clearSpans removes every span in the copy, not only the URL spans; only the link
                // spans are added back below.
                style.clearSpans();//裁剪URLSpan

                for (URLSpan urlSpan : urlSpans) {
                    //重新设置自己的ClickSpan
                    WebStoreLinkSpan myClickSpan = new WebStoreLinkSpan(urlSpan.getURL());
                    // Start and end come from the original Spannable, which holds the same
                    // characters as the copy, so each WebStoreLinkSpan covers exactly the range of
                    // the link it replaces.
                    style.setSpan(myClickSpan, spannableStr.getSpanStart(urlSpan), spannableStr.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                textView.setText(style);

            }
        }
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btn_top_bar_back) {
            finish();
        } else if (id == R.id.btn_ok) {
            // Status 4 resubmits directly through applySign. Status 3 shows a dialog tagged
            // "user_tag_contract_quit", which confirmDialogPositiveEvent matches by that tag.
            if (signStatus == 4) {//重新申请
                applySign();
            } else if (signStatus == 3) {
                showConfirmDialog(0, null, dialogMessage, null, "确定", true, "user_tag_contract_quit");
            } else {//同意，申请签约
                Intent intent;
                // A mobile check value of 1 goes straight to contract info. Otherwise the
                // change-mobile screen opens with type 0, which gives it the check title and a
                // quit button. Both routes carry bookId and finish this page.
                if (UserSessionUtil.getCurrentUser().getMobileCheck() == 1) {
                    intent = new Intent(this, ContractInfoTabActivity.class);
                } else {
                    intent = new Intent(this, ContractChangeMobileActivity.class);
                    intent.putExtra("mobile_change_type", 0);
                }
                intent.putExtra("BOOK_ID", bookId);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_book_contract_tips);
        signStatus = getIntent().getIntExtra("sign_status", 0);
        bookId = getIntent().getStringExtra("BOOK_ID");
        // All three extras are read before initToolBar and initView, which branch on signStatus.
        dialogMessage = getIntent().getStringExtra("intent_msg");
        initToolBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any apply request still running is cancelled so its callbacks do not act on a destroyed
        // screen.
        cancelApply();
    }

    private void applySign() {
        cancelApply();
        showLoading(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        // The request sends only bookId; the callbacks hide the loading view in both the success
        // and error paths.
        applySubscription = WriterApi.getInstance().applyCommision(params).subscribe(
                new RestSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        super.onNext(success);
                        showLoading(false);
                        if (success) {
                            openSignSubmitted();
                        }
                    }

                    @Override
                    public void handleRestError(RestError e) {
                        super.handleRestError(e);
                        showLoading(false);
                        showToast("申请签约失败：" + e.getMessage());
                    }
                }
        );
    }

    /**
     * The one outstanding apply request, replaced on each applySign call.
     */
    Subscription applySubscription;
}
