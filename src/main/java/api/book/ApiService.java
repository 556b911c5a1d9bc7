package api.book;

import com.dorrezo.writer.api.response.AccountResponse;
import com.dorrezo.writer.api.response.AppConfResponse;
import com.dorrezo.writer.api.response.AppUpdateResponse;
import com.dorrezo.writer.api.response.BaseResponse;
import com.dorrezo.writer.api.response.BookCoverResponse;
import com.dorrezo.writer.api.response.BookTypeBean;
import com.dorrezo.writer.api.response.ChapterListBean;
import com.dorrezo.writer.api.response.ChapterResponse;
import com.dorrezo.writer.api.response.CheckMobileNumResponse;
import com.dorrezo.writer.api.response.CommisionContractUrlResponse;
import com.dorrezo.writer.api.response.CommisionStatusResponse;
import com.dorrezo.writer.api.response.ContractStatusResponse;
import com.dorrezo.writer.api.response.DelDraftChapterResponse;
import com.dorrezo.writer.api.response.DownloadFileResponse;
import com.dorrezo.writer.api.response.DraftTrashResponse;
import com.dorrezo.writer.api.response.EditUserInfoResponse;
import com.dorrezo.writer.api.response.FileUrlResponse;
import com.dorrezo.writer.api.response.InviteAccountResponse;
import com.dorrezo.writer.api.response.InviteMoneyDetailResponse;
import com.dorrezo.writer.api.response.LoginResponse;
import com.dorrezo.writer.api.response.PenNameRespone;
import com.dorrezo.writer.api.response.PostDetailResponse;
import com.dorrezo.writer.api.response.PostReplyDetailResponse;
import com.dorrezo.writer.api.response.PostResultResponse;
import com.dorrezo.writer.api.response.UserInfoResponse;
import com.dorrezo.writer.api.response.VolumeResponse;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.api.response.ZWMsgResponse;
import com.dorrezo.writer.ui.msg.mode.notice.GroupMessage;
import com.dorrezo.writer.ui.msg.mode.notice.GroupSummary;
import com.dorrezo.writer.ui.msg.mode.notice.ItemInfo;
import com.dorrezo.writer.ui.msg.mode.notice.ItemSection;
import com.dorrezo.writer.ui.msg.mode.notice.PersonalMessage;
import com.dorrezo.writer.ui.msg.mode.notice.UnreadStatus;

import d.b_2;
import app.annotation.a_2;
import app.annotation.e_2;
import app.annotation.i;
import app.annotation.j;
import app.annotation.m;
import app.annotation.o;
import app.annotation.u;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import rx.Observable;

/**
 * Every call except login is sent with the Authorization header when a token exists. /user/login
 * is the path HttpClientProvider.shouldAddAuth exempts, so renaming it there or here must be done
 * in both places.
 */
public interface ApiService {

    // App Login & Auth
    @m("/user/login")
    Observable<BaseResponse<LoginResponse>> login(@a_2 Object param);


    /**
     * No-argument calls like this one carry only the query fields and token header that
     * HttpClientProvider adds to every request on the base host.
     */
    @m("/user/getAccountInfo")
    Observable<BaseResponse<UserInfoResponse>> getAccountInfo();


    // App Configurations
    @m("/app/checkUpdate")
    Observable<BaseResponse<AppUpdateResponse>> checkAppUpdate();

    @m("/app/conf")
    Observable<BaseResponse<AppConfResponse>> getAppConf();

    @m("/app/tipoff")
    Observable<BaseResponse<Object>> tipOff(@a_2 Object param);

    @m("/user/smsCode")
    Observable<BaseResponse<Object>>
    sendSmsCode(@a_2 Object param);

    @m("/book/list")
    Observable<BaseResponse<List<WriteBookInfoResponse>>> getBookList();

    @m("/book/create")
    Observable<BaseResponse<WriteBookInfoResponse>> createBook(@a_2 Object param);

    @m("/book/edit")
    Observable<BaseResponse<WriteBookInfoResponse>> editBook(@a_2 Object param);

    @m("/chapter/list")
    Observable<BaseResponse<List<ChapterListBean>>> getChapterList(@a_2 Object param);

    /**
     * Returns a list of ChapterResponse, the same model used by chapter and draft content, so a
     * field change there affects sync as well.
     */
    @m("/draft/sync")
    Observable<BaseResponse<List<ChapterResponse>>> syncDrafts(@a_2 Object param);

    @m("/book/createVolume")
    Observable<BaseResponse<VolumeResponse>> createVolume(@a_2 Object param);

    @m("/book/editVolume")
    Observable<BaseResponse<VolumeResponse>> editVolume(@a_2 Object param);

    @m("/book/volumes")
    Observable<BaseResponse<List<VolumeResponse>>> getVolumes(@a_2 Object param);

    @m("/book/deleteVolume")
    Observable<BaseResponse<Object>> deleteVolume(@a_2 Object param);

    @m("/chapter/content")
    Observable<BaseResponse<ChapterResponse>> getChapterContent(@a_2 Object param);

    @m("/draft/content")
    Observable<BaseResponse<ChapterResponse>> getDraftContent(@a_2 Object param);
    // 保存草稿
    @m("/chapter/save")
    Observable<BaseResponse<ChapterResponse>> saveChapter(@a_2 Object param);


    // 上传封面
    @j
    @m("/book/uploadCover")
    b_2<BaseResponse<BookCoverResponse>> uploadBookCover(@o("bookId") RequestBody bookId, @o("token") RequestBody token, @o MultipartBody.Part response);

    // 获取书籍类型
    @m("/book/classes")
    Observable<BaseResponse<List<BookTypeBean>>> getBookClasses(@a_2 Object param);


    /**
     * No path is fixed here. The caller passes a complete URL string, so the extra query fields
     * are added only if that URL contains the site host and does not end in .apk.
     */
    @e_2
    Observable<DownloadFileResponse> downloadFile(@u String videoUrl);
    /**
     * Returns b_2 rather than Observable, as uploadBookCover does, so callers cannot chain it like
     * the other calls.
     */
    @i("Accept-Encoding: gzip, deflate")
    @m
    @j
    b_2<ResponseBody> uploadFile(@u String videoUrl, @o MultipartBody.Part file);


    // 删除草稿章节
    @m("/draft/delete")
    Observable<BaseResponse<DelDraftChapterResponse>> deleteDraft(@a_2 Object param);
    // 发布草稿
    @m("/draft/publish")
    Observable<BaseResponse<ChapterResponse>> publishDraft(@a_2 Object param);

    /**
     * Common interface
     */
    // 上传图片
    @j
    @m("/upload/image")
    Observable<BaseResponse<FileUrlResponse>> uploadImage(@o("width") RequestBody width, @o("height") RequestBody height, @o MultipartBody.Part file);

    @m("/draft/trash")
    Observable<BaseResponse<List<DraftTrashResponse>>> getDraftTrash(@a_2 Object param);

    // 恢复草稿
    @m("/draft/recover")
    Observable<BaseResponse<DelDraftChapterResponse>> recoverDraft(@a_2 Object param);
    /**
     * recoverDraft and removeDraft reuse the DelDraftChapterResponse model from deleteDraft, so a
     * change to that model touches all three.
     */
    @m("/draft/remove")
    Observable<BaseResponse<DelDraftChapterResponse>> removeDraft(@a_2 Object param);

    @m("/user/account")
    Observable<BaseResponse<AccountResponse>> getAccount();

    /**
     * getMessageGroup and getCompetition both map to ItemSection.
     */
    @m("/message/group")
    Observable<BaseResponse<ItemSection>> getMessageGroup(@a_2 Object parame);

    @m("/message")
    Observable<BaseResponse<List<GroupSummary>>> getMessages(@a_2 Object parame);

    @m("/message/groupRead")
    Observable<BaseResponse<Object>> markGroupRead(@a_2 Object object);

    // 获取联赛中枢信息
    @m("/competition")
    Observable<BaseResponse<ItemSection>> getCompetition(@a_2 Object param);
    // 获取账户信息
    @m("/account")
    Observable<BaseResponse<InviteAccountResponse>> getInviteAccount(@a_2 Object param);
    // 获取合同URL
    @m("/contract/url")
    Observable<BaseResponse<CommisionContractUrlResponse>> getContractUrl(@a_2 Object param);
    // 获取合同状态
    @m("/user/commisionStatus")
    Observable<BaseResponse<ContractStatusResponse>> getCommisionStatus(@a_2 Object param);

    @m("/user/applyWriter")
    Observable<BaseResponse<Object>> applyWriter(@a_2 Object param);

    /**
     * Shares UserInfoResponse with getAccountInfo, so that model must fit both endpoints.
     */
    @m("/contract/getUserInfo")
    Observable<BaseResponse<UserInfoResponse>> getContractUserInfo(@a_2 Object param);
    @m("/contract/sign")
    Observable<BaseResponse<Object>> signContract(@a_2 Object param);

    @m("/contract/preview")
    Observable<BaseResponse<FileUrlResponse>> previewContract(@a_2 Object param);

    @m("/account/bill")
    Observable<BaseResponse<InviteMoneyDetailResponse>> getBill(@a_2 Object param);
    @m("/account/withdraw")
    Observable<BaseResponse<Object>> withdraw(@a_2 Object param);
    @m("/account/exchange")
    Observable<BaseResponse<Object>> exchangeAccount(@a_2 Object param);

    @m("/feedback/hasUnread")
    Observable<BaseResponse<UnreadStatus>> getFeedbackUnread(@a_2 Object param);
    @m("/feedback/group")
    Observable<BaseResponse<List<PersonalMessage>>> getFeedbackGroups(@a_2 Object param);
    @m("/feedback")
    Observable<BaseResponse<List<GroupMessage>>> getFeedback(@a_2 Object param);

    @m("/post/create")
    Observable<BaseResponse<PostResultResponse>> createPost(@a_2 Object param);
    @m("/post/edit")
    Observable<BaseResponse<PostResultResponse>> editPost(@a_2 Object param);
    /**
     * Takes a prebuilt RequestBody instead of a parameter object, so the caller decides the body's
     * content type.
     */
    @m("/post/image")
    Observable<BaseResponse<FileUrlResponse>> uploadPostImage(@a_2 RequestBody body);
    @m("/postReply/image")
    Observable<BaseResponse<FileUrlResponse>> uploadPostReplyImage(@a_2 RequestBody body);
    @m("/post/view")
    Observable<BaseResponse<PostDetailResponse>> getPostDetail(@a_2 Object param);
    @m("/postReply/create")
    Observable<BaseResponse<PostResultResponse>> createPostReply(@a_2 Object param);
    @m("/postReply/edit")
    Observable<BaseResponse<PostResultResponse>> editPostReply(@a_2 Object param);
    @m("/postReply/view")
    Observable<BaseResponse<PostReplyDetailResponse>> getPostReplyDetail(@a_2 Object param);
    /**
     * Returns CommisionStatusResponse, while getCommisionStatus returns ContractStatusResponse.
     * The names are close but the models differ.
     */
    @m("/book/commisionStatus")
    Observable<BaseResponse<CommisionStatusResponse>> getBookCommisionStatus(@a_2 Object param);
    @m("/book/applyCommision")
    Observable<BaseResponse<Object>> applyCommision(@a_2 Object param);

    @m("/user/setAccountInfo")
    Observable<BaseResponse<Object>> setAccountInfo(@a_2 Object param);

    @m("/messages/feedback")
    Observable<BaseResponse<ZWMsgResponse>> getFeedbackMessages(@a_2 Object param);

    /**
     * Unlike most paths here, the push and message-settings paths are written without a leading
     * slash.
     */
    @m("push/binding")
    Observable<BaseResponse<Object>> bindPush(@a_2 Object param);
    @m("push/unbind")
    Observable<BaseResponse<Object>> unbindPush(@a_2 Object param);

    @m("/user/checkMobileNum")
    Observable<BaseResponse<CheckMobileNumResponse>> checkMobileNum(@a_2 Object param);

    @m("message/settings")
    Observable<BaseResponse<ItemInfo>> getMessageSettings(@a_2 Object param);

    @m("message/pushSetting")
    Observable<BaseResponse<Object>> setPushSetting(@a_2 Object param);

    @m("/user/editWriter")
    Observable<BaseResponse<PenNameRespone>> editWriter(@a_2 Object param);

    @m("/user/editWriterInfo")
    Observable<BaseResponse<EditUserInfoResponse>> editWriterInfo(@a_2 Object param);

}
