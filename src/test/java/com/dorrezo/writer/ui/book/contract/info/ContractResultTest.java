package com.dorrezo.writer.ui.book.contract.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import api.book.WriterApi;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.book.contract.ContractInfo;
import java.util.HashMap;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import testsupport.Await;
import testsupport.Books;
import testsupport.Session;
import testsupport.TestServer;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class ContractResultTest {
  @BeforeClass public static void server() { TestServer.start(); }

  static String upload() {
    RequestBody size = RequestBody.create(MediaType.parse("multipart/form-data"), "10");
    MultipartBody.Part file = MultipartBody.Part.createFormData("file", "a.jpg",
        RequestBody.create(MediaType.parse("image/jpg"), new byte[] {1, 2, 3}));
    return Await.call(WriterApi.getInstance().uploadFileUrl(size, size, file)).data.url;
  }

  /** A book whose contract the writer signed (the calls the signing screen makes) and staff approved: status 8. */
  static WriteBookInfoResponse signedBook() {
    Session.loginWriter();
    WriteBookInfoResponse book = Books.accepted("已签之书", 3000);
    HashMap<String, Object> q = new HashMap<>();
    q.put("bookId", book.bookId);
    Await.call(WriterApi.getInstance().submitSuccess(q));
    TestServer.server().advance(600);
    ContractInfo info = new ContractInfo();
    info.trueName = info.bankUName = "张三";
    info.qq = "12345";
    info.cerId = "11010519491231002X";
    info.bankCardID = "6222020200112233445";
    info.bankProvince = "河北省";
    info.bankCity = "唐山市";
    q.put("userinfo", info.toMap());
    HashMap<String, Object> idcard = new HashMap<>();
    idcard.put("frontUrl", upload());
    idcard.put("backUrl", upload());
    q.put("idcard", idcard);
    HashMap<String, Object> sign = new HashMap<>();
    sign.put("nameUrl", upload());
    sign.put("penNameUrl", upload());
    q.put("signinfo", sign);
    Await.call(WriterApi.getInstance().checkResult(q));
    TestServer.server().advance(600);
    return book;
  }

  static ContractInfoResultActivity open(int status, String bookId) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractInfoResultActivity.class)
        .putExtra("sign_status", status).putExtra("BOOK_ID", bookId);
    return Robolectric.buildActivity(ContractInfoResultActivity.class, intent).setup().get();
  }

  /** Signed (8): success and the editor's QQ link; signed (1): the contract downloads from /contract/url. */
  @Test
  public void resultDownloadAndContactEditor() {
    WriteBookInfoResponse book = signedBook();
    ContractInfoResultActivity done = open(8, book.bookId);
    assertEquals(done.getString(R.string.book_sign_result_success), ((TextView) done.findViewById(R.id.tv_result)).getText().toString());
    TextView tips = done.findViewById(R.id.tv_tips);
    assertEquals(book.bookName, ((TextView) done.findViewById(R.id.tv_bookname)).getText().toString());
    ((Spanned) tips.getText()).getSpans(0, tips.length(), ClickableSpan.class)[0].onClick(tips);
    assertEquals("亲，你还没有安装QQ客户端哦~", ShadowToast.getTextOfLatestToast());

    ContractInfoResultActivity signed = open(1, book.bookId);
    View download = signed.findViewById(R.id.tv_download);
    Await.idleUntil(() -> download.getVisibility() == View.VISIBLE);
    Ui.click(download);
    Intent browser = shadowOf(signed).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertTrue(browser.getDataString().endsWith("/f/contract-" + book.bookId + ".pdf"));
  }
}
