/*
 * Declares the Retrofit endpoints the writer client calls: login and account, app configuration,
 * books, volumes, chapters and drafts, messages, feedback, contracts, account balance, posts and
 * replies, and push settings. Most methods are POSTs whose body is an untyped Object serialised by
 * the converter that RetrofitFactory registers. Their replies are wrapped in BaseResponse and
 * emitted through an RxJava Observable. The multipart uploads, the raw RequestBody image uploads,
 * and the URL-addressed download and upload calls are the exceptions. Each request runs through
 * the client HttpClientProvider builds, which adds the common query parameters and the token
 * header. The interface holds no state, and the host comes from the Retrofit instance it is
 * created on.
 */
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

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import rx.Observable;

/**
 * Every call on the base host except login is sent with the Authorization header when a token exists. /user/login
 * is the path HttpClientProvider.shouldAddAuth exempts, so renaming it there or here must be done
 * in both places.
 */
public interface ApiService {

    // App Login & Auth
    @POST("/user/login")
    Observable<BaseResponse<LoginResponse>> login(@Body Object param);


    /**
     * There are no parameters, so Retrofit posts an empty body. The request carries only the
     * interceptor-added query parameters, the Authorization header and any stored cookies.
     */
    @POST("/user/getAccountInfo")
    Observable<BaseResponse<UserInfoResponse>> getAccountInfo();


    // App Configurations
    @POST("/app/checkUpdate")
    Observable<BaseResponse<AppUpdateResponse>> checkAppUpdate();

    /**
     * This is a bodiless POST like getAccountInfo, so whatever the reply depends on can only come
     * from the appended query parameters and the header.
     */
    @POST("/app/conf")
    Observable<BaseResponse<AppConfResponse>> getAppConf();

    @POST("/app/tipoff")
    Observable<BaseResponse<Object>> tipOff(@Body Object param);

    @POST("/user/recommendSetting")
    Observable<BaseResponse<Object>> recommendSetting(@Body Object param);

    @POST("/user/smsCode")
    Observable<BaseResponse<Object>>
    sendSmsCode(@Body Object param);

    /**
     * Unlike getChapterList and getVolumes, this takes no body. Any filtering of the book list
     * therefore rests on the token, not on a parameter.
     */
    @POST("/book/list")
    Observable<BaseResponse<List<WriteBookInfoResponse>>> getBookList();

    @POST("/book/create")
    Observable<BaseResponse<WriteBookInfoResponse>> createBook(@Body Object param);

    @POST("/book/edit")
    Observable<BaseResponse<WriteBookInfoResponse>> editBook(@Body Object param);

    @POST("/chapter/list")
    Observable<BaseResponse<List<ChapterListBean>>> getChapterList(@Body Object param);

    /**
     * The reply is a list of ChapterResponse, the same type that getChapterContent and
     * getDraftContent return for a single item.
     */
    @POST("/draft/sync")
    Observable<BaseResponse<List<ChapterResponse>>> syncDrafts(@Body Object param);

    @POST("/book/createVolume")
    Observable<BaseResponse<VolumeResponse>> createVolume(@Body Object param);

    @POST("/book/editVolume")
    Observable<BaseResponse<VolumeResponse>> editVolume(@Body Object param);

    /**
     * The reply type is the same VolumeResponse that createVolume and editVolume return, here as a
     * list.
     */
    @POST("/book/volumes")
    Observable<BaseResponse<List<VolumeResponse>>> getVolumes(@Body Object param);

    @POST("/book/deleteVolume")
    Observable<BaseResponse<Object>> deleteVolume(@Body Object param);

    @POST("/chapter/content")
    Observable<BaseResponse<ChapterResponse>> getChapterContent(@Body Object param);

    @POST("/draft/content")
    Observable<BaseResponse<ChapterResponse>> getDraftContent(@Body Object param);
    // 保存草稿
    @POST("/chapter/save")
    Observable<BaseResponse<ChapterResponse>> saveChapter(@Body Object param);


    // 上传封面
    @Multipart
    @POST("/book/uploadCover")
    Call<BaseResponse<BookCoverResponse>> uploadBookCover(@Part("bookId") RequestBody bookId, @Part("token") RequestBody token, @Part MultipartBody.Part response);

    // 获取书籍类型
    @POST("/book/classes")
    Observable<BaseResponse<List<BookTypeBean>>> getBookClasses(@Body Object param);


    @GET
    Observable<DownloadFileResponse> downloadFile(@Url String videoUrl);
    /**
     * Returns Call rather than Observable, as uploadBookCover does, so callers cannot chain it like
     * the other calls.
     */
    @Headers("Accept-Encoding: gzip, deflate")
    @POST
    @Multipart
    Call<ResponseBody> uploadFile(@Url String videoUrl, @Part MultipartBody.Part file);


    // 删除草稿章节
    @POST("/draft/delete")
    Observable<BaseResponse<DelDraftChapterResponse>> deleteDraft(@Body Object param);
    // 发布草稿
    @POST("/draft/publish")
    Observable<BaseResponse<ChapterResponse>> publishDraft(@Body Object param);

    /**
     * Common interface
     */
    // 上传图片
    @Multipart
    @POST("/upload/image")
    Observable<BaseResponse<FileUrlResponse>> uploadImage(@Part("width") RequestBody width, @Part("height") RequestBody height, @Part MultipartBody.Part file);

    /**
     * The reply is a list of DraftTrashResponse, while the recover and remove calls below reply
     * with DelDraftChapterResponse, as deleteDraft does.
     */
    @POST("/draft/trash")
    Observable<BaseResponse<List<DraftTrashResponse>>> getDraftTrash(@Body Object param);

    // 恢复草稿
    @POST("/draft/recover")
    Observable<BaseResponse<DelDraftChapterResponse>> recoverDraft(@Body Object param);
    /**
     * This shares DelDraftChapterResponse with deleteDraft and recoverDraft, so a change to that
     * model class affects all three calls.
     */
    @POST("/draft/remove")
    Observable<BaseResponse<DelDraftChapterResponse>> removeDraft(@Body Object param);

    @POST("/user/account")
    Observable<BaseResponse<AccountResponse>> getAccount();

    /**
     * This returns ItemSection, the same type as getCompetition, so changing that model class
     * changes the parsing of both.
     */
    @POST("/message/group")
    Observable<BaseResponse<ItemSection>> getMessageGroup(@Body Object parame);

    @POST("/message")
    Observable<BaseResponse<List<GroupSummary>>> getMessages(@Body Object parame);

    /**
     * The payload is typed Object, so it is not mapped to a model class. A caller that needs
     * fields from it must change the type here.
     */
    @POST("/message/groupRead")
    Observable<BaseResponse<Object>> markGroupRead(@Body Object object);

    // 获取联赛中枢信息
    @POST("/competition")
    Observable<BaseResponse<ItemSection>> getCompetition(@Body Object param);
    // 获取账户信息
    @POST("/account")
    Observable<BaseResponse<InviteAccountResponse>> getInviteAccount(@Body Object param);
    // 获取合同URL
    @POST("/contract/url")
    Observable<BaseResponse<CommisionContractUrlResponse>> getContractUrl(@Body Object param);
    // 获取合同状态
    @POST("/user/commisionStatus")
    Observable<BaseResponse<ContractStatusResponse>> getCommisionStatus(@Body Object param);

    /**
     * The reply is typed BaseResponse<Object>, so only the envelope is modelled.
     */
    @POST("/user/applyWriter")
    Observable<BaseResponse<Object>> applyWriter(@Body Object param);

    /**
     * This reuses UserInfoResponse from getAccountInfo but calls a contract path, so that model
     * class must fit both replies.
     */
    @POST("/contract/getUserInfo")
    Observable<BaseResponse<UserInfoResponse>> getContractUserInfo(@Body Object param);
    @POST("/contract/sign")
    Observable<BaseResponse<Object>> signContract(@Body Object param);

    @POST("/contract/preview")
    Observable<BaseResponse<FileUrlResponse>> previewContract(@Body Object param);

    /**
     * The reply type is InviteMoneyDetailResponse, the detail counterpart of getInviteAccount's
     * InviteAccountResponse.
     */
    @POST("/account/bill")
    Observable<BaseResponse<InviteMoneyDetailResponse>> getBill(@Body Object param);
    @POST("/account/withdraw")
    Observable<BaseResponse<Object>> withdraw(@Body Object param);
    @POST("/account/exchange")
    Observable<BaseResponse<Object>> exchangeAccount(@Body Object param);

    /**
     * The unread flag comes back as UnreadStatus, a class from the message UI package rather than
     * the api response package.
     */
    @POST("/feedback/hasUnread")
    Observable<BaseResponse<UnreadStatus>> getFeedbackUnread(@Body Object param);
    @POST("/feedback/group")
    Observable<BaseResponse<List<PersonalMessage>>> getFeedbackGroups(@Body Object param);
    /**
     * getFeedbackGroups returns PersonalMessage items and this returns GroupMessage items, though
     * both paths sit under /feedback.
     */
    @POST("/feedback")
    Observable<BaseResponse<List<GroupMessage>>> getFeedback(@Body Object param);

    @POST("/post/create")
    Observable<BaseResponse<PostResultResponse>> createPost(@Body Object param);
    @POST("/post/edit")
    Observable<BaseResponse<PostResultResponse>> editPost(@Body Object param);
    /**
     * This takes a ready-made RequestBody, which Retrofit sends as-is instead of passing it to the
     * Gson converter. The caller therefore sets the content type and builds any multipart body
     * itself.
     */
    @POST("/post/image")
    Observable<BaseResponse<FileUrlResponse>> uploadPostImage(@Body RequestBody body);
    /**
     * This has the same contract as uploadPostImage, for images attached to replies.
     */
    @POST("/postReply/image")
    Observable<BaseResponse<FileUrlResponse>> uploadPostReplyImage(@Body RequestBody body);
    @POST("/post/view")
    Observable<BaseResponse<PostDetailResponse>> getPostDetail(@Body Object param);
    @POST("/postReply/create")
    Observable<BaseResponse<PostResultResponse>> createPostReply(@Body Object param);
    @POST("/postReply/edit")
    Observable<BaseResponse<PostResultResponse>> editPostReply(@Body Object param);
    @POST("/postReply/view")
    Observable<BaseResponse<PostReplyDetailResponse>> getPostReplyDetail(@Body Object param);
    /**
     * This is the book-level counterpart of getCommisionStatus, with a different path and reply
     * type: CommisionStatusResponse rather than ContractStatusResponse.
     */
    @POST("/book/commisionStatus")
    Observable<BaseResponse<CommisionStatusResponse>> getBookCommisionStatus(@Body Object param);
    @POST("/book/applyCommision")
    Observable<BaseResponse<Object>> applyCommision(@Body Object param);

    @POST("/user/setAccountInfo")
    Observable<BaseResponse<Object>> setAccountInfo(@Body Object param);

    /**
     * The path is /messages/feedback, plural, and separate from /feedback. The reply is
     * ZWMsgResponse, not the GroupMessage list that getFeedback returns.
     */
    @POST("/messages/feedback")
    Observable<BaseResponse<ZWMsgResponse>> getFeedbackMessages(@Body Object param);

    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root. While the base URL has no path suffix, both forms reach the same
     * address.
     */
    @POST("push/binding")
    Observable<BaseResponse<Object>> bindPush(@Body Object param);
    @POST("push/unbind")
    Observable<BaseResponse<Object>> unbindPush(@Body Object param);

    @POST("/user/checkMobileNum")
    Observable<BaseResponse<CheckMobileNumResponse>> checkMobileNum(@Body Object param);

    /**
     * Like push/binding, this path is relative to the base URL's path rather than the host root.
     */
    @POST("message/settings")
    Observable<BaseResponse<ItemInfo>> getMessageSettings(@Body Object param);

    @POST("message/pushSetting")
    Observable<BaseResponse<Object>> setPushSetting(@Body Object param);

    /**
     * The reply is PenNameRespone, while editWriterInfo below replies with EditUserInfoResponse.
     */
    @POST("/user/editWriter")
    Observable<BaseResponse<PenNameRespone>> editWriter(@Body Object param);

    @POST("/user/editWriterInfo")
    Observable<BaseResponse<EditUserInfoResponse>> editWriterInfo(@Body Object param);

}
