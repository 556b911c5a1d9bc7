/*
 * Shows the outcome of a book's signing request. onCreate reads the status and book id from the
 * intent. initView then fills in the cover, title and pen name from the locally stored book and
 * picks a message by status. For status 1, loadContractUrl asks the server for the contract's
 * address, and a non-empty address reveals the download button, whose tap opens it in a browser.
 * contractSubscription holds the single pending request so it can be cancelled on reload or on
 * destroy.
 */
package com.dorrezo.writer.ui.book.contract.info;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import api.book.WriterApi;
import api.repository.BookDao;

import app.net.RestSubscriber;

import com.dorrezo.m.thirdloginshare.OpenQQChat;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.GlideUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.CommisionContractUrlResponse;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.book.util.NoUnderlineSpan;

import java.util.HashMap;

import rx.Subscription;

public class ContractInfoResultActivity extends ZWBaseActivity implements View.OnClickListener {

    /**
     * Pending contract-URL request. loadContractUrl replaces it, and cancelContract ends it,
     * including from onDestroy.
     */
    private Subscription contractSubscription;

    String bookId;
    String contractUrl;
    int signStatus;//签约状态：1、8 签约成功 6 审核中

    /**
     * Makes the download button visible and routes its taps to onClick, which opens contractUrl in
     * a browser. It is called only once a non-empty URL has arrived.
     */
    private void showDownloadButton() {
        View button = findView(R.id.tv_download);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
    }

    /**
     * Does nothing when no request was made or the request has already finished.
     */
    public void cancelContract() {
        if (contractSubscription != null && !contractSubscription.isUnsubscribed()) {
            contractSubscription.unsubscribe();
        }
    }

    protected void initToolBar() {
        topBar.setOnClickListener(this);
        topBar.setCenterTitle(getString(R.string.book_sign));
    }

    /**
     * Needs bookId and signStatus set first, which onCreate does before calling it. If the book is
     * not in local storage, cover, name and author keep their layout defaults. A status other than
     * 1, 6 or 8 sets no result text or tip.
     */
    protected void initView() {
        ImageView coverImageView = (ImageView) findView(R.id.iv_icon);
        TextView nameTextView = (TextView) findView(R.id.tv_bookname);
        TextView authorTextView = (TextView) findView(R.id.tv_author);
        TextView resultTextView = (TextView) findView(R.id.tv_result);
        TextView tv_tips = (TextView) findView(R.id.tv_tips);

        // The lookup is scoped to the signed-in user's id, so another user's copy of the same book
        // id is not used.
        WriteBookInfoResponse bookInfo = BookDao.findBook(UserSessionUtil.getUserIdString(), bookId);
        if (null != bookInfo) {
            GlideUtils.loadImageWithPlaceholder(bookInfo.bookCoverUrl, coverImageView, R.mipmap.ic_default_img, R.mipmap.ic_default_img);
            nameTextView.setText(bookInfo.bookName);
            authorTextView.setText(UserSessionUtil.getCurrentUser().getPenName());
        }

        switch (signStatus) {
            case 1:
            case 8:
                resultTextView.setTextColor(getResources().getColor(R.color.color_88cc44));
                resultTextView.setText(R.string.book_sign_result_success);
                // Status 8 shows the success tip and status 1 the finish tip. Either one gets the
                // clickable editor-contact suffix appended.
                String tip1 = signStatus == 8 ? getString(R.string.contract_result_success_tips) : getString(R.string.contract_result_finish_tips);
                // Example: if tip1 is 10 characters, tip2 is 14 and the spans cover 10 to 14,
                // exactly the four characters of the "责编QQ" suffix.
                int length = tip1.length();
                String tip2 = tip1 + "责编QQ";
                SpannableString span = new SpannableString(tip2);
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // With no book info or an empty editorQQ, openQQChat ignores the
                        // tap.
                        openQQChat(bookInfo != null ? bookInfo.editorQQ : null);
                    }
                };
                // All three spans share the same range, so the suffix is clickable, coloured and
                // not underlined. Exclusive-exclusive keeps the spans from growing if text is
                // inserted at their edges.
                span.setSpan(clickSpan, length, length + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_508cee)), length, length + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new NoUnderlineSpan(), length, length + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_tips.setText(span);
                // Without LinkMovementMethod the TextView does not deliver taps to the
                // ClickableSpan.
                tv_tips.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case 6://审核中
                resultTextView.setTextColor(getResources().getColor(R.color.color_508cee));
                resultTextView.setText(R.string.book_sign_result_checking);
                tv_tips.setText(R.string.contract_result_checking_tips);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped, so the browser is not opened twice and finish is not
        // repeated.
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.btn_top_bar_back:
                finish();
                break;
            case R.id.tv_download:
                AppUtil.openUrlInBrowser(this, contractUrl);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_contract_info_result);

        // A missing extra yields 0, which matches no case in initView and skips the URL request.
        signStatus = getIntent().getIntExtra("sign_status", 0);
        bookId = getIntent().getStringExtra("BOOK_ID");

        initToolBar();
        initView();

        // Only status 1 fetches the contract. Status 8 shows success text but never reveals the
        // download button.
        if (signStatus == 1) {
            loadContractUrl();
        }
    }

    @Override
    protected void onDestroy() {
        cancelContract();
        super.onDestroy();
    }

    private void loadContractUrl() {
        // Cancels any earlier request first, so only one subscription is live and a stale response
        // cannot overwrite contractUrl.
        cancelContract();
        showLoading(true);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("bookId", bookId);
        contractSubscription = WriterApi.getInstance().commisionContractUrl(map)
                .subscribe(new RestSubscriber<CommisionContractUrlResponse>() {
                    @Override
                    public void onNext(CommisionContractUrlResponse response) {
                        super.onNext(response);
                        showLoading(false);
                        // A null response or an empty url leaves the button hidden. The loading
                        // indicator is cleared either way.
                        if (response != null) {
                            contractUrl = response.url;
                            if (!TextUtils.isEmpty(contractUrl)) {
                                showDownloadButton();
                            }
                        }
                    }

                    @Override
                    public void handleRestError(RestError error) {
                        super.handleRestError(error);
                        showLoading(false);
                        showToast(error.getMessage());
                    }
                });
    }

    /**
     * Passes the number to OpenQQChat along with an empty string as its third argument.
     */
    private void openQQChat(String QQ) {
        if (!TextUtils.isEmpty(QQ)) {
            OpenQQChat.openQQ(this, QQ, "");
        }
    }
}
