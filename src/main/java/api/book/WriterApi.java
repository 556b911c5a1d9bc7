/*
 * Wraps the writer-side endpoints of ApiService behind one lazily created singleton and turns each
 * raw call into an Observable that subscribes on a background scheduler and delivers on the
 * Android main thread. Most methods take a parameter map and map the BaseResponse envelope down to
 * its data payload. Others reduce it to a Boolean, either by comparing the code to 0 or by
 * throwing RestError so a nonzero code reaches onError. login also stores the returned token
 * through AuthHelper and builds a User, and inviteMoneyDetail fills a display string on each bill
 * item before emitting. Callers reach every method through getInstance, and the two upload methods
 * returning a Retrofit Call are run by the caller with no scheduler applied.
 */
package api.book;

import android.text.TextUtils;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.AuthHelper;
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
import com.dorrezo.writer.api.response.InviteMoneyItemResponse;
import com.dorrezo.writer.api.response.LoginResponse;
import com.dorrezo.writer.api.response.PenNameRespone;
import com.dorrezo.writer.api.response.PostDetailResponse;
import com.dorrezo.writer.api.response.PostReplyDetailResponse;
import com.dorrezo.writer.api.response.PostResultResponse;
import com.dorrezo.writer.api.response.UserInfoResponse;
import com.dorrezo.writer.api.response.VolumeResponse;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.api.response.ZWMsgResponse;
import com.dorrezo.writer.ui.msg.mode.notice.ItemInfo;
import com.dorrezo.writer.ui.msg.mode.notice.GroupSummary;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WriterApi {
    /**
     * Holds the single shared instance. It is volatile so the unlocked null check in getInstance
     * can't see a partly constructed object published by another thread before its constructor and
     * the mApiService initializer have finished.
     */
    private volatile static WriterApi instance;
    /**
     * Built once, during construction of the singleton, from the RetrofitFactory and
     * HttpClientProvider instances, so every method below shares one Retrofit service and one HTTP
     * client. Because the initializer runs on the first getInstance call, that call pays the cost
     * of building the client.
     */
    private ApiService mApiService = RetrofitFactory.getInstance().createRetrofit(HttpClientProvider.getInstance().createClient()).create(ApiService.class);

    /**
     * Private so that getInstance is the only way to create the object, which keeps mApiService
     * built just once.
     */
    private WriterApi() {}

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check, done while holding the class lock, stops two threads that both saw null from
     * each creating an instance.
     */
    public static WriterApi getInstance() {
        if (instance == null) {
            synchronized (WriterApi.class) {
                // Re-checked under the lock because another thread may have created the instance
                // between the outer check and acquiring the monitor.
                if (instance == null) {
                    instance = new WriterApi();
                }
            }
        }
        return instance;
    }

    public Observable<User> login(HashMap<String, Object> params) {
        // Mutates the caller's map. It adds "wxid" only when the caller did not supply one and
        // AppUtil.getEmptyValue() is non-empty. A caller-provided "wxid" always wins, even if its
        // value is null.
        if (!params.containsKey("wxid") && !TextUtils.isEmpty(AppUtil.getEmptyValue())) {
            params.put("wxid", AppUtil.getEmptyValue());
        }
        // The mapping runs before the observeOn switch, so the token is written and the User
        // assembled off the main thread. Only the finished User is delivered to the subscriber on
        // the main thread.
        return mApiService.login(params).map(new Func1<BaseResponse<LoginResponse>, User>() {
            @Override
            public User call(BaseResponse<LoginResponse> response) {
                // The response code is not checked here. If getData is null, the
                // NullPointerException thrown from the next calls inside map is routed by RxJava
                // to the subscriber's onError instead of crashing.
                LoginResponse loginResponse = response.getData();
                loginResponse.getUserId();
                // The token is stored before the User is emitted, so by the time onNext runs on
                // the main thread, code reacting to the login can already read it from AuthHelper.
                AuthHelper.setToken(loginResponse.getToken());
                User user = new User();
                user.setUserId(loginResponse.getUserId());
                user.setUserName(loginResponse.getUserName());
                user.setNickName(loginResponse.getNickName());
                user.setAvatarUrl(loginResponse.getAvatarUrl());
                user.setMobileNum(loginResponse.getMobileNum());
                user.setIsAuthor(loginResponse.getIsAuthor());
                user.setRejected(loginResponse.getRejected());
                user.setPenName(loginResponse.getPenName());
                user.setBooksCount(loginResponse.getBooksCount());
                user.setQq(loginResponse.getQq());
                // The same token is kept both in AuthHelper and on the returned User, so the User
                // object carries it independently of the stored copy.
                user.setToken(loginResponse.getToken());
                user.setMobileCheck(loginResponse.getMobileCheck());
                // charsSize and accountStatus are read as fields directly rather than through
                // getters, unlike the properties above.
                user.setCharsSize(loginResponse.charsSize);
                user.setAccountStatus(loginResponse.accountStatus);

                return user;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
    /**
     * Like most methods below, this unwraps the envelope: the subscriber receives only getData(),
     * and the code and message are dropped. A null payload is emitted as a null onNext value,
     * which RxJava 1 permits, so subscribers must handle null themselves.
     */
    public Observable<PenNameRespone> penName(HashMap<String, Object> params) {
        return mApiService.editWriter(params).map(new Func1<BaseResponse<PenNameRespone>, PenNameRespone>() {
            @Override
            public PenNameRespone call(BaseResponse<PenNameRespone> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes no parameters. The account request is identified only by whatever the shared HTTP
     * client attaches.
     */
    public Observable<UserInfoResponse> userInfo() {
        return mApiService.getAccountInfo().map(new Func1<BaseResponse<UserInfoResponse>, UserInfoResponse>() {
            @Override
            public UserInfoResponse call(BaseResponse<UserInfoResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Passes the three multipart pieces to uploadImage in the same order they are received. The
     * emitted FileUrlResponse is the payload of the upload envelope.
     */
    public Observable<FileUrlResponse> uploadFileUrl(RequestBody description,
                                               RequestBody requestBody, MultipartBody.Part part){
        return mApiService.uploadImage(description, requestBody, part)
                .map(new Func1<BaseResponse<FileUrlResponse>, FileUrlResponse>() {
                    @Override public FileUrlResponse call(BaseResponse<FileUrlResponse> response) {
                        return response.getData();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reports the outcome as a value rather than an error. Code 0 emits true and any other code
     * emits false with the server message discarded, while transport or parsing failures still
     * arrive through onError.
     */
    public Observable<Boolean> inviteExtract(HashMap<String, Object> params) {
        return mApiService.withdraw(params).map(new Func1<BaseResponse<Object>, Boolean>() {
            @Override
            public Boolean call(BaseResponse<Object> response) {
                return response.getCode() == 0;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike inviteExtract, a nonzero code is turned into an error, so a subscriber only ever sees
     * true in onNext.
     */
    public Observable<Boolean> applyCommision(HashMap<String, Object> params) {
        return mApiService.applyCommision(params)
                .map(new Func1<BaseResponse<Object>, Boolean>() {
                    @Override public Boolean call(BaseResponse<Object> response) {
                        // Throwing inside map makes RxJava 1 deliver RestError, carrying the
                        // server's code and message, to onError on the main thread. For example,
                        // code 1001 with message "x" surfaces as RestError(1001, "x") and onNext
                        // is never called.
                        if (response.getCode() != 0) {
                            throw new RestError(response.getCode(), response.getMessage());
                        }
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the edited-info payload from editWriterInfo. A null payload is passed through as
     * null.
     */
    public Observable<EditUserInfoResponse> editUserInfo(HashMap<String, Object> params) {
        return mApiService.editWriterInfo(params).map(new Func1<BaseResponse<EditUserInfoResponse>, EditUserInfoResponse>() {
            @Override
            public EditUserInfoResponse call(BaseResponse<EditUserInfoResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the whole book list as one item. The list object is whatever the payload holds, so it
     * may be null or empty.
     */
    public Observable<List<WriteBookInfoResponse>> writeBookList() {
        return mApiService.getBookList().map(new Func1<BaseResponse<List<WriteBookInfoResponse>>, List<WriteBookInfoResponse>>() {
            @Override
            public List<WriteBookInfoResponse> call(BaseResponse<List<WriteBookInfoResponse>> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes a String-valued map rather than the Object-valued map most other methods use, matching
     * the signature of getVolumes.
     */
    public Observable<List<VolumeResponse>> volumeListByString(HashMap<String, String> params) {
        return mApiService.getVolumes(params).map(new Func1<BaseResponse<List<VolumeResponse>>, List<VolumeResponse>>() {
            @Override
            public List<VolumeResponse> call(BaseResponse<List<VolumeResponse>> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Named for book info but sends the parameters to editBook and emits the returned
     * WriteBookInfoResponse payload.
     */
    public Observable<WriteBookInfoResponse> writeBookInfo(HashMap<String, Object> params) {
        return mApiService.editBook(params).map(new Func1<BaseResponse<WriteBookInfoResponse>, WriteBookInfoResponse>() {

            @Override
            public WriteBookInfoResponse call(BaseResponse<WriteBookInfoResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns a Retrofit Call rather than an Observable. No scheduler is applied and nothing is
     * unwrapped, so the caller chooses execute or enqueue, checks the envelope code itself, and
     * must clone the Call to retry because a Retrofit Call runs only once.
     */
    public Call<BaseResponse<BookCoverResponse>> uploadCoverCall(RequestBody description,
                                                                 RequestBody requestBody, MultipartBody.Part part){
        return mApiService.uploadBookCover(description, requestBody, part);
    }

    /**
     * Emits the saved chapter as returned by the server. Callers needing the new id or state
     * should read it from this payload.
     */
    public Observable<ChapterResponse> saveChapter(HashMap<String, Object> params) {
        return mApiService.saveChapter(params).map(new Func1<BaseResponse<ChapterResponse>, ChapterResponse>() {
            @Override
            public ChapterResponse call(BaseResponse<ChapterResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * createVolume returns the created volume as the payload, and editVolume below uses the same
     * payload type.
     */
    public Observable<VolumeResponse> createVolume(HashMap<String, Object> params) {
        return mApiService.createVolume(params).map(new Func1<BaseResponse<VolumeResponse>, VolumeResponse>() {
            @Override
            public VolumeResponse call(BaseResponse<VolumeResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the new book's WriteBookInfoResponse, the same type writeBookInfo and writeBookList
     * use for existing books.
     */
    public Observable<WriteBookInfoResponse> createBook(HashMap<String, Object> params) {
        return mApiService.createBook(params).map(new Func1<BaseResponse<WriteBookInfoResponse>, WriteBookInfoResponse>() {
            @Override
            public WriteBookInfoResponse call(BaseResponse<WriteBookInfoResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * recoverDraft, removeDraft and deleteDraft all emit a DelDraftChapterResponse payload and
     * differ only in the ApiService endpoint called.
     */
    public Observable<DelDraftChapterResponse> recoverDraft(HashMap<String, Object> params) {
        return mApiService.recoverDraft(params).map(new Func1<BaseResponse<DelDraftChapterResponse>, DelDraftChapterResponse>() {
            @Override
            public DelDraftChapterResponse call(BaseResponse<DelDraftChapterResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the trash listing as one list item. Empty or null lists are passed through unchanged.
     */
    public Observable<List<DraftTrashResponse>> draftTrashList(HashMap<String, Object> params) {
        return mApiService.getDraftTrash(params).map(new Func1<BaseResponse<List<DraftTrashResponse>>, List<DraftTrashResponse>>() {
            @Override
            public List<DraftTrashResponse> call(BaseResponse<List<DraftTrashResponse>> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Draft content and published chapter content (chapterContent) share the ChapterResponse
     * payload type but come from different endpoints.
     */
    public Observable<ChapterResponse> draftContent(HashMap<String, Object> params) {
        return mApiService.getDraftContent(params).map(new Func1<BaseResponse<ChapterResponse>, ChapterResponse>() {
            @Override
            public ChapterResponse call(BaseResponse<ChapterResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<VolumeResponse> editVolume(HashMap<String, Object> params) {
        return mApiService.editVolume(params).map(new Func1<BaseResponse<VolumeResponse>, VolumeResponse>() {
            @Override
            public VolumeResponse call(BaseResponse<VolumeResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same contract as applyCommision: true only for code 0; any other code reaches onError as
     * RestError.
     */
    public Observable<Boolean> applyWriter(HashMap<String, Object> params) {
        return mApiService.applyWriter(params)
                .map(new Func1<BaseResponse<Object>, Boolean>() {
                    @Override public Boolean call(BaseResponse<Object> response) {
                        if (response.getCode() != 0) {
                            throw new RestError(response.getCode(), response.getMessage());
                        }
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike the others, the envelope is not unwrapped: subscribers get the whole BaseResponse, so
     * they must check the code themselves and can read the message.
     */
    public Observable<BaseResponse<AppConfResponse>> appConfig() {
        return mApiService.getAppConf().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same envelope unwrapping as deleteDraft and recoverDraft. Only the endpoint differs.
     */
    public Observable<DelDraftChapterResponse> removeDraft(HashMap<String, Object> params) {
        return mApiService.removeDraft(params)
                 .map(new Func1<BaseResponse<DelDraftChapterResponse>, DelDraftChapterResponse>() {
                    @Override public DelDraftChapterResponse call(BaseResponse<DelDraftChapterResponse> response) {
                         return response.getData();
                    }
                 })
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the full chapter list as a single item rather than one item per chapter.
     */
    public Observable<List<ChapterListBean>> chapterList(HashMap<String, Object> params) {
        return mApiService.getChapterList(params)
                .map(new Func1<BaseResponse<List<ChapterListBean>>, List<ChapterListBean>>() {
                    @Override public List<ChapterListBean> call(BaseResponse<List<ChapterListBean>> response) {
                        return response.getData();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ChapterResponse> chapterContent(HashMap<String, Object> params) {
        return mApiService.getChapterContent(params).map(new Func1<BaseResponse<ChapterResponse>, ChapterResponse>() {
            @Override
            public ChapterResponse call(BaseResponse<ChapterResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the chapter returned after publishing, using the same payload type as saveChapter and
     * draftContent.
     */
    public Observable<ChapterResponse> publishDraft(HashMap<String, Object> params) {
        return mApiService.publishDraft(params).map(new Func1<BaseResponse<ChapterResponse>, ChapterResponse>() {
            @Override
            public ChapterResponse call(BaseResponse<ChapterResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the server's list of synced drafts as one item. Subscribers receive null if the
     * payload is absent.
     */
    public Observable<List<ChapterResponse>> syncDrafts(HashMap<String, Object> params) {
        return mApiService.syncDrafts(params)
                .map(new Func1<BaseResponse<List<ChapterResponse>>, List<ChapterResponse>>() {
                    @Override public List<ChapterResponse> call(BaseResponse<List<ChapterResponse>> response) {
                        return response.getData();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Follows the throwing contract: code 0 emits true, and anything else becomes a RestError in
     * onError, so a failed delete can't be mistaken for a success.
     */
    public Observable<Boolean> deleteVolume(HashMap<String, Object> map) {
        return mApiService.deleteVolume(map).map(new Func1<BaseResponse<Object>, Boolean>() {
            @Override
            public Boolean call(BaseResponse<Object> response) {
                if (response.getCode() != 0) {
                    throw new RestError(response.getCode(), response.getMessage());
                }
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes no parameters and emits the update payload.
     */
    public Observable<AppUpdateResponse> appUpdate() {
        return mApiService.checkAppUpdate().map(new Func1<BaseResponse<AppUpdateResponse>, AppUpdateResponse>() {
            @Override
            public AppUpdateResponse call(BaseResponse<AppUpdateResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike uploadCoverCall, the target URL is given by the caller, and the raw ResponseBody is
     * returned with no envelope parsing. The caller owns running, reading and closing it.
     */
    public Call<ResponseBody> uploadFileCall(String url, MultipartBody.Part part) {
        return mApiService.uploadFile(url, part);
    }

    /**
     * Same mapping as removeDraft and recoverDraft against the deleteDraft endpoint.
     */
    public Observable<DelDraftChapterResponse> deleteDraft(HashMap<String, Object> map) {

        return mApiService.deleteDraft(map).map(new Func1<BaseResponse<DelDraftChapterResponse>, DelDraftChapterResponse>() {
            @Override
            public DelDraftChapterResponse call(BaseResponse<DelDraftChapterResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * createPost, editPost, createPostReply and editPostReply all emit a PostResultResponse
     * payload. They differ only in the endpoint, so callers tell them apart by the method they
     * called.
     */
    public Observable<PostResultResponse> createPost(HashMap<String, Object> params) {
        return mApiService.createPost(params)
                 .map(new Func1<BaseResponse<PostResultResponse>, PostResultResponse>() {
                     @Override public PostResultResponse call(BaseResponse<PostResultResponse> response) {
                         return response.getData();
                     }
                 }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the post detail payload. Reply detail has its own method and type below.
     */
    public Observable<PostDetailResponse> postDetail(HashMap<String, Object> params) {
        return mApiService.getPostDetail(params)
                .map(new Func1<BaseResponse<PostDetailResponse>, PostDetailResponse>() {

                    @Override
                    public PostDetailResponse call(BaseResponse<PostDetailResponse> response) {
                        return response.getData();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<PostResultResponse> editPost(HashMap<String, Object> params) {
        return mApiService.editPost(params).map(new Func1<BaseResponse<PostResultResponse>, PostResultResponse>() {
            @Override
            public PostResultResponse call(BaseResponse<PostResultResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // postReply selects the reply image upload instead of the post image upload
    public Observable<FileUrlResponse> uploadPostImage(RequestBody description, boolean postReply) {
        // Both branches build the same chain and differ only in the ApiService upload method. Only
        // the single description body is sent, with no separate file part.
        if (postReply) {
            return mApiService.uploadPostReplyImage(description)
                      .map(new Func1<BaseResponse<FileUrlResponse>, FileUrlResponse>() {
                          @Override public FileUrlResponse call(BaseResponse<FileUrlResponse> fileUrlResponseBaseResponse) {
                              return fileUrlResponseBaseResponse.getData();
                          }
                      })
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread());
        } else {
            return mApiService.uploadPostImage(description)
                    .map(new Func1<BaseResponse<FileUrlResponse>, FileUrlResponse>() {
                        @Override public FileUrlResponse call(BaseResponse<FileUrlResponse> fileUrlResponseBaseResponse) {
                            return fileUrlResponseBaseResponse.getData();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Emits the result of creating a reply, sharing the payload type used for posts.
     */
    public Observable<PostResultResponse> createPostReply(HashMap<String, Object> params) {
        return mApiService.createPostReply(params).map(new Func1<BaseResponse<PostResultResponse>, PostResultResponse>() {
            @Override public PostResultResponse call(BaseResponse<PostResultResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<PostResultResponse> editPostReply(HashMap<String, Object> params) {
        return mApiService.editPostReply(params).map(new Func1<BaseResponse<PostResultResponse>, PostResultResponse>() {
            @Override public PostResultResponse call(BaseResponse<PostResultResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the reply detail payload from getPostReplyDetail.
     */
    public Observable<PostReplyDetailResponse> postReplyDetail(HashMap<String, Object> params) {
        return mApiService.getPostReplyDetail(params).map(new Func1<BaseResponse<PostReplyDetailResponse>, PostReplyDetailResponse>() {
            @Override public PostReplyDetailResponse call(BaseResponse<PostReplyDetailResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Follows the non-throwing contract: a nonzero code emits false. It takes a String-valued map.
     */
    public Observable<Boolean> setPushSetting(HashMap<String, String> params) {
        return mApiService.setPushSetting(params)
                .map(new Func1<BaseResponse<Object>, Boolean>() {
                    @Override public Boolean call(BaseResponse<Object> response) {
                        return response.getCode() == 0;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Non-throwing: code 0 emits true and any other code emits false.
     */
    public Observable<Boolean> setAccountInfo(HashMap<String, Object> params) {
        return mApiService.setAccountInfo(params)
                .map(new Func1<BaseResponse<Object>, Boolean>() {
                    @Override public Boolean call(BaseResponse<Object> response) {
                        return response.getCode() == 0;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the report through tipOff. It emits false on a nonzero code rather than erroring.
     */
    public Observable<Boolean> postReport(HashMap<String, Object> params) {
        return mApiService.tipOff(params)
                .map(new Func1<BaseResponse<Object>, Boolean>() {
                    @Override public Boolean call(BaseResponse<Object> response) {
                        return response.getCode() == 0;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Non-throwing Boolean result from recommendSetting.
     */
    public Observable<Boolean> updateRecommendSetting(HashMap<String, Object> params) {
        return mApiService.recommendSetting(params)
                .map(new Func1<BaseResponse<Object>, Boolean>() {
                    @Override public Boolean call(BaseResponse<Object> response) {
                        return response.getCode() == 0;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Calls the same getFeedbackMessages endpoint as zwMessage but keeps only whether the code was
     * 0, discarding the ZWMsgResponse payload.
     */
    public Observable<Boolean> submitFeedback(HashMap<String, Object> params) {
        return mApiService.getFeedbackMessages(params)
                .map(new Func1<BaseResponse<ZWMsgResponse>, Boolean>() {
                    @Override public Boolean call(BaseResponse<ZWMsgResponse> response) {
                        return response.getCode() == 0;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reduces the payload to one flag. A null payload makes getRegistered throw inside map, which
     * ends in onError rather than false.
     */
    public Observable<Boolean> checkMobileRegistered(HashMap<String, Object> params) {
        return mApiService.checkMobileNum(params)
                .map(new Func1<BaseResponse<CheckMobileNumResponse>, Boolean>() {
                    @Override public Boolean call(BaseResponse<CheckMobileNumResponse> response) {
                        // Only the exact value 1 counts as registered. For example,
                        // getRegistered() of 0 or 2 both emit false.
                        return response.getData().getRegistered() == 1;
                    }
                })
                .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Subscribes on Schedulers.newThread, which starts a fresh thread for each subscription
     * instead of reusing the io pool. The message methods below that also use newThread behave the
     * same way.
     */
    public Observable<com.dorrezo.writer.ui.msg.mode.notice.UnreadStatus> feedbackUnread(HashMap<String, String> params) {
        return mApiService.getFeedbackUnread(params).map(new Func1<BaseResponse<com.dorrezo.writer.ui.msg.mode.notice.UnreadStatus>, com.dorrezo.writer.ui.msg.mode.notice.UnreadStatus>() {
            @Override
            public com.dorrezo.writer.ui.msg.mode.notice.UnreadStatus call(BaseResponse<com.dorrezo.writer.ui.msg.mode.notice.UnreadStatus> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the message settings payload. It runs on a new thread per subscription like the other
     * message methods.
     */
    public Observable<ItemInfo> messageSettings(HashMap<String, String> params) {
        return mApiService.getMessageSettings(params).map(new Func1<BaseResponse<ItemInfo>, ItemInfo>() {
            @Override
            public ItemInfo call(BaseResponse<ItemInfo> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * messageGroup and competition both emit an ItemSection payload from different endpoints.
     */
    public Observable<com.dorrezo.writer.ui.msg.mode.notice.ItemSection> messageGroup(HashMap<String, String> params) {
        return mApiService.getMessageGroup(params).map(new Func1<BaseResponse<com.dorrezo.writer.ui.msg.mode.notice.ItemSection>, com.dorrezo.writer.ui.msg.mode.notice.ItemSection>() {
            @Override
            public com.dorrezo.writer.ui.msg.mode.notice.ItemSection call(BaseResponse<com.dorrezo.writer.ui.msg.mode.notice.ItemSection> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the feedback group list as one item. Null payloads pass through.
     */
    public Observable<List<com.dorrezo.writer.ui.msg.mode.notice.PersonalMessage>> feedbackGroups(HashMap<String, String> params) {
        return mApiService.getFeedbackGroups(params).map(new Func1<BaseResponse<List<com.dorrezo.writer.ui.msg.mode.notice.PersonalMessage>>, List<com.dorrezo.writer.ui.msg.mode.notice.PersonalMessage>>() {
            @Override
            public List<com.dorrezo.writer.ui.msg.mode.notice.PersonalMessage> call(BaseResponse<List<com.dorrezo.writer.ui.msg.mode.notice.PersonalMessage>> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<com.dorrezo.writer.ui.msg.mode.notice.ItemSection> competition(HashMap<String, String> params) {
        return mApiService.getCompetition(params).map(new Func1<BaseResponse<com.dorrezo.writer.ui.msg.mode.notice.ItemSection>, com.dorrezo.writer.ui.msg.mode.notice.ItemSection>() {
            @Override
            public com.dorrezo.writer.ui.msg.mode.notice.ItemSection call(BaseResponse<com.dorrezo.writer.ui.msg.mode.notice.ItemSection> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Emits the GroupMessage list from getFeedback as one item.
     */
    public Observable<List<com.dorrezo.writer.ui.msg.mode.notice.GroupMessage>> feedback(HashMap<String, String> params) {
        return mApiService.getFeedback(params).map(new Func1<BaseResponse<List<com.dorrezo.writer.ui.msg.mode.notice.GroupMessage>>, List<com.dorrezo.writer.ui.msg.mode.notice.GroupMessage>>() {
            @Override
            public List<com.dorrezo.writer.ui.msg.mode.notice.GroupMessage> call(BaseResponse<List<com.dorrezo.writer.ui.msg.mode.notice.GroupMessage>> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Same endpoint as submitFeedback, but emits the full ZWMsgResponse payload on the io
     * scheduler.
     */
    public Observable<ZWMsgResponse> zwMessage(HashMap<String, Object> params) {
        return mApiService.getFeedbackMessages(params).map(new Func1<BaseResponse<ZWMsgResponse>, ZWMsgResponse>() {
            @Override
            public ZWMsgResponse call(BaseResponse<ZWMsgResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> bindPush(HashMap<String, Object> params, boolean bind) {
        // The flag picks the endpoint: true calls bindPush and false calls unbindPush. Both
        // branches throw RestError on a nonzero code, so onNext only ever sees true.
        if (bind) {
            return mApiService.bindPush(params)
                      .map(new Func1<BaseResponse<Object>, Boolean>() {
                          @Override public Boolean call(BaseResponse<Object> response) {
                              if (response.getCode() != 0) {
                                  throw new RestError(response.getCode(), response.getMessage());
                              }
                              return true;
                          }
                      })
                      .subscribeOn(Schedulers.newThread())
                      .observeOn(AndroidSchedulers.mainThread());
        } else {
            return mApiService.unbindPush(params)
                      .map(new Func1<BaseResponse<Object>, Boolean>() {
                          @Override public Boolean call(BaseResponse<Object> response) {
                              if (response.getCode() != 0) {
                                  throw new RestError(response.getCode(), response.getMessage());
                              }
                              return true;
                          }
                      })
                      .subscribeOn(Schedulers.newThread())
                      .observeOn(AndroidSchedulers.mainThread());
        }

    }

    /**
     * Non-throwing: a failed mark-as-read emits false rather than erroring.
     */
    public Observable<Boolean> markGroupRead(HashMap<String, Object> params) {
        return mApiService.markGroupRead(params)
                .map(new Func1<BaseResponse<Object>, Boolean>() {
                    @Override public Boolean call(BaseResponse<Object> response) {
                        return response.getCode() == 0;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the parameters to exchangeAccount and emits true only for code 0.
     */
    public Observable<Boolean> inviteExchange(HashMap<String, Object> params) {
        return mApiService.exchangeAccount(params)
                .map(new Func1<BaseResponse<Object>, Boolean>() {
                    @Override public Boolean call(BaseResponse<Object> response) {
                        return response.getCode() == 0;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the list of book categories from getBookClasses as one item.
     */
    public Observable<List<BookTypeBean>> bookTypeList(HashMap<String, Object> params) {
        return mApiService.getBookClasses(params).map(new Func1<BaseResponse<List<BookTypeBean>>, List<BookTypeBean>>() {

            @Override
            public List<BookTypeBean> call(BaseResponse<List<BookTypeBean>> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes no parameters and emits the AccountResponse payload, which is a different endpoint and
     * type from userInfo.
     */
    public Observable<AccountResponse> account() {
        return mApiService.getAccount()
                .map(new Func1<BaseResponse<AccountResponse>, AccountResponse>() {
                    @Override public AccountResponse call(BaseResponse<AccountResponse> response) {
                        return response.getData();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the message group summaries as one list, subscribing on a new thread.
     */
    public Observable<List<GroupSummary>> messageList(HashMap<String, String> params) {
        return mApiService.getMessages(params).map(new Func1<BaseResponse<List<GroupSummary>>, List<GroupSummary>>() {
            @Override
            public List<GroupSummary> call(BaseResponse<List<GroupSummary>> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Passes the ApiService Observable through without mapping, so subscribers receive
     * DownloadFileResponse exactly as the service emits it.
     */
    public Observable<DownloadFileResponse> downloadFile(String fileUrl) {
        return mApiService.downloadFile(fileUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Non-throwing: a rejected SMS request emits false and the server message is lost. Use a
     * throwing variant if the message is needed.
     */
    public Observable<Boolean> sendSmsCode(HashMap<String, Object> params) {
        return mApiService.sendSmsCode(params).map(new Func1<BaseResponse<Object>, Boolean>() {
            @Override
            public Boolean call(BaseResponse<Object> response) {
                return response.getCode() == 0;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Calls getCommisionStatus but emits a ContractStatusResponse. commisionStatus below uses
     * getBookCommisionStatus for its own payload type.
     */
    public Observable<ContractStatusResponse> contractStatus(HashMap<String, Object> params) {
        return mApiService.getCommisionStatus(params)
                .map(new Func1<BaseResponse<ContractStatusResponse>, ContractStatusResponse>() {
                    @Override
                    public ContractStatusResponse call(BaseResponse<ContractStatusResponse> response) {
                        return response.getData();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same payload type as userInfo but a different endpoint, and it takes parameters.
     */
    public Observable<UserInfoResponse> contractUserInfo(HashMap<String, Object> params) {
        return mApiService.getContractUserInfo(params)
                .map(new Func1<BaseResponse<UserInfoResponse>, UserInfoResponse>() {
                    @Override
                    public UserInfoResponse call(BaseResponse<UserInfoResponse> response) {
                        return response.getData();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the CommisionStatusResponse payload from getBookCommisionStatus.
     */
    public Observable<CommisionStatusResponse> commisionStatus(HashMap<String, Object> params) {
        return mApiService.getBookCommisionStatus(params)
                .map(new Func1<BaseResponse<CommisionStatusResponse>, CommisionStatusResponse>() {
                    @Override
                    public CommisionStatusResponse call(BaseResponse<CommisionStatusResponse> response) {
                        return response.getData();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits a FileUrlResponse payload, the same type returned by the upload methods.
     */
    public Observable<FileUrlResponse> previewContract(HashMap<String, Object> params) {
        return mApiService.previewContract(params)
                .map(new Func1<BaseResponse<FileUrlResponse>, FileUrlResponse>() {
                    @Override
                    public FileUrlResponse call(BaseResponse<FileUrlResponse> response) {
                        return response.getData();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Throwing contract: a nonzero code is raised as RestError, so a subscriber treats
     * onNext(true) as a completed signing.
     */
    public Observable<Boolean> signContract(HashMap<String, Object> params) {
        return mApiService.signContract(params)
                .map(new Func1<BaseResponse<Object>, Boolean>() {
                    @Override public Boolean call(BaseResponse<Object> response) {
                        if (response.getCode() != 0) {
                            throw new RestError(response.getCode(), response.getMessage());
                        }
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the contract URL payload from getContractUrl.
     */
    public Observable<CommisionContractUrlResponse> commisionContractUrl(HashMap<String, Object> params) {
        return mApiService.getContractUrl(params)
                .map(new Func1<BaseResponse<CommisionContractUrlResponse>, CommisionContractUrlResponse>() {
                    @Override
                    public CommisionContractUrlResponse call(BaseResponse<CommisionContractUrlResponse> response) {
                        return response.getData();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the invite account payload from getInviteAccount.
     */
    public Observable<InviteAccountResponse> inviteAccount(HashMap<String, Object> params) {
        return mApiService.getInviteAccount(params).map(new Func1<BaseResponse<InviteAccountResponse>, InviteAccountResponse>() {

            @Override
            public InviteAccountResponse call(BaseResponse<InviteAccountResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Decorates each bill item before emitting, on a new thread per subscription, so subscribers
     * receive items with amountStr already filled.
     */
    public Observable<InviteMoneyDetailResponse> inviteMoneyDetail(HashMap<String, Object> params) {
        return mApiService.getBill(params).map(new Func1<BaseResponse<InviteMoneyDetailResponse>, InviteMoneyDetailResponse>() {

            @Override
            public InviteMoneyDetailResponse call(BaseResponse<InviteMoneyDetailResponse> response) {
                // Skips decoration when items is null or empty. A null payload makes
                // getData().items throw, which ends in onError.
                if (response.getData().items != null && response.getData().items.size() > 0) {
                    for (InviteMoneyItemResponse itemResponse:response.getData().items) {
                        // Type 1 is shown as income and every other type as a deduction. For
                        // example, type 1 with amount 30 gives "+¥30", and type 2 with amount 30
                        // gives "-¥30". The amount is concatenated as is, with no formatting.
                        itemResponse.amountStr = (itemResponse.type == 1) ? "+¥" + itemResponse.amount : "-¥" + itemResponse.amount;
                    }
                }
                return response.getData();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }
}
