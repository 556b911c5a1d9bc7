/*
 * Implements the presenter that prepares images and sends post content on behalf of a PostView.
 * Image files are downscaled on a small thread pool, the caller's two maps record the original and
 * compressed paths, and a Handler receives each finished path. uploadImages then sends each path
 * not yet uploaded as its own multipart request. Post submission and detail loading go through
 * WriterApi observables, and their results are forwarded to the view. Each kind of request keeps
 * its Subscription, so a new call cancels the previous request of that kind, and cancel() stops
 * all of them.
 */
package com.dorrezo.writer.ui.bbs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.progress.listener.DefaultProgressListener;
import com.dorrezo.reader.api.progress.wraper.ProgressRequestBody;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.GlideImageLoader;
import com.dorrezo.reader.utils.PathConfig;
import com.dorrezo.writer.api.response.FileUrlResponse;
import com.dorrezo.writer.api.response.PostDetailResponse;
import com.dorrezo.writer.api.response.PostReplyDetailResponse;
import com.dorrezo.writer.api.response.PostResultResponse;

import api.book.WriterApi;
import app.net.RestSubscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscription;

public class ImagePresenterImpl implements ImagePresenter {

    /**
     * Created lazily by compressImageAsync and reused until it has terminated; shutdownExecutor
     * only begins its shutdown.
     */
    private ThreadPoolExecutor uploadExecutor;
    /**
     * Paths whose compression is running now, so two threads never compress the same path at once;
     * it is also the lock that guards writes to the caller's two maps.
     */
    private final HashSet<String> compressingPaths = new HashSet<>();
    ImagePicker imagePicker;
    PostView view;
    /**
     * Every upload request started so far; the list is created on the first upload and walked by
     * cancelUploadSubscriptions.
     */
    private ArrayList<Subscription> uploadSubscriptions;
    private Subscription detailSubscription;

    public ImagePresenterImpl(PostView view) {
        this.view = view;
    }

    /**
     * Runs on a pool thread and reports through the handler: what 101 with a new temp JPEG path
     * after re-encoding, or 100 with the original path when the image is kept as it is.
     */
    private void compressImageTask(String path,HashMap compressFileMap,HashMap originalFileMap,Handler handler){
        //如果已经压缩过，则不需要再压缩
        synchronized (compressingPaths) {
            // add returns false when another task already holds this path, so only the first
            // caller goes on; a path that already has a compressed entry is skipped too.
            if (compressFileMap.containsKey(path) || !compressingPaths.add(path)){
                return;
            }
        }
        File file;
        FileOutputStream fileOutputStream = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and loads no
        // pixels, so this first bitmap is not used.
        opt.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
        int heightRatio;
        int widthRatio;
        // Only images wider or taller than 900 px are resampled and re-encoded; for example,
        // 800x600 takes the else branch and is used unchanged.
        if (opt.outWidth > 900 || opt.outHeight > 900) {
            opt.inJustDecodeBounds = false;
            heightRatio = Math.round((float) opt.outHeight / (float) 900);
            widthRatio = Math.round((float) opt.outWidth / (float) 900);
            // The larger rounded ratio is used. For 4000x3000, widthRatio is round(4.44)=4 and
            // heightRatio is round(3.33)=3, so inSampleSize is 4. A 1000x950 image gives 1 and 1,
            // so it is only re-encoded at full size.
            opt.inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            bitmap = BitmapFactory.decodeFile(path, opt);
            try {
                // A temp file created per image keeps each temp name distinct.
                file = File.createTempFile("zlwriter_temp_", ".jpg", new File(PathConfig.tempDir));
                String compressImagePath = file.getPath();
                fileOutputStream = new FileOutputStream(file);
                // Saved as JPEG at quality 80. The paths are written to the maps only after the
                // file has been written and closed.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // Both maps are written under the same lock as compressingPaths. originalFileMap
                // maps the temp path back to the source, and compressFileMap maps the source to
                // the temp path.
                synchronized (compressingPaths) {
                    originalFileMap.put(compressImagePath,path);
                    compressFileMap.put(path,compressImagePath);
                }
                Message message = handler.obtainMessage();
                message.obj = compressImagePath;
                message.what = 101;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Released in finally so that a failed attempt does not leave the path blocked.
                synchronized (compressingPaths) {
                    compressingPaths.remove(path);
                }
                if (fileOutputStream != null) {
                    try {
                        // A second close of a FileOutputStream has no effect; this one matters
                        // when an exception skipped the close above.
                        fileOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else {
            // A small image maps to itself in both maps, so lookups of its compressed path still
            // succeed and no temp file is made.
            synchronized (compressingPaths) {
                originalFileMap.put(path,path);
                compressFileMap.put(path,path);
                compressingPaths.remove(path);
            }
            Message message = handler.obtainMessage();
            message.obj = path;
            message.what = 100;
            handler.sendMessage(message);
        }
    }

    private void cancelDetailSubscription(){
        if (detailSubscription != null && !detailSubscription.isUnsubscribed()){
            detailSubscription.unsubscribe();
        }
    }

    private void cancelUploadSubscriptions(){
        if (uploadSubscriptions != null) {
            for (Subscription subscription : uploadSubscriptions) {
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
        }
    }

    private void cancelPostSubscription(){
        if (postSubscription != null && !postSubscription.isUnsubscribed()){
            postSubscription.unsubscribe();
        }
    }

    /**
     * Stops all three kinds of request; once unsubscribed, their callbacks no longer reach the
     * view.
     */
    @Override
    public void cancel() {
        cancelUploadSubscriptions();
        cancelPostSubscription();
        cancelDetailSubscription();
    }

    @Override
    public void shutdownExecutor() {
        // shutdown lets running compressions finish; compressImageAsync builds a new pool only
        // after this one has fully terminated.
        if (uploadExecutor != null && !uploadExecutor.isShutdown()){
            uploadExecutor.shutdown();
        }
    }

    @Override
    public void compressImageAsync(final String path, final HashMap compressFileMap, final HashMap originalFileMap,final Handler handler) {
        // One core thread, at most nine in total. SynchronousQueue holds no tasks, so each
        // submission needs an idle or new thread; while nine compressions run, a tenth submission
        // throws RejectedExecutionException under the default policy.
        if (uploadExecutor == null || uploadExecutor.isTerminated()){
            uploadExecutor = new ThreadPoolExecutor(1,9, 30L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
            // Even the core thread exits after 30 s idle, so no thread lingers between batches.
            uploadExecutor.allowCoreThreadTimeOut(true);
        }
        File file = new File(path);
        // A missing file is dropped silently: no task runs and the handler gets no message.
        if (!file.exists()){
            return;
        }
        uploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                compressImageTask(path,compressFileMap,originalFileMap,handler);
            }
        });
    }

    /**
     * A path counts as uploaded only when its value is a non-empty string; a key mapped to null or
     * "" is uploaded again.
     */
    private boolean isUploaded(HashMap<String,String> uploadedFileMap,String path){
        return uploadedFileMap.containsKey(path) && !TextUtils.isEmpty(uploadedFileMap.get(path));
    }

    @Override
    public void uploadImages(final List<String> selectImages, final HashMap<String,String> uploadedFileMap,final Handler handler,final boolean force) {
        // Earlier upload requests are cancelled first, so every path not yet recorded as uploaded
        // starts over.
        cancelUploadSubscriptions();
        File file;
        String fileName;
        RequestBody requestBody;
        MultipartBody body;
        MultipartBody.Builder builder;
        // index follows each path's position in selectImages, skipped paths included. For [a, b,
        // c] with b already uploaded, the parts are named pic0 and pic2, and the progress
        // listeners get the same numbers.
        int index = 0;
        for (final String path : selectImages){
            if (!isUploaded(uploadedFileMap,path)){
                file = new File(path);
                fileName = file.getName();
                // The media subtype is the text after the last dot, so photo.jpg gives image/jpg.
                // For a name with no dot, lastIndexOf is -1 and the whole name is used.
                requestBody = RequestBody.create(MediaType.parse("image/" + fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length())), file);
                builder = new MultipartBody.Builder();
                // Each image is sent in its own single-part request rather than all in one
                // request.
                builder.addFormDataPart("pic" + index, file.getName(), requestBody);
                //设置类型
                builder.setType(MultipartBody.FORM);
                body = builder.build();
                ProgressRequestBody progressRequestBody = new ProgressRequestBody(body,new DefaultProgressListener(handler,index,path));
                if (uploadSubscriptions == null){
                    uploadSubscriptions = new ArrayList<>();
                }
                // force is passed to the API unchanged. Both callbacks name the path, so the view
                // can match each result to its image even when requests finish out of order.
                Subscription subscription = WriterApi.getInstance().uploadPostImage(progressRequestBody,force).subscribe(new RestSubscriber<FileUrlResponse>() {
                    @Override
                    public void onNext(FileUrlResponse response) {
                        super.onNext(response);
                        view.uploadImageResult(response,path,true,null);
                    }

                    @Override
                    public void handleRestError(RestError error) {
                        super.handleRestError(error);
                        view.uploadImageResult(null,path,false,error.getMsg());
                    }
                });
                uploadSubscriptions.add(subscription);
            }
            index++;
        }
    }

    @Override
    public void setMaxSelectCount(int selectCount) {
        // ImagePicker is a shared singleton. It is configured once per presenter, and only the two
        // calls after this block run on every call.
        if (imagePicker == null) {
            imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
            imagePicker.c(false);
            imagePicker.b(true);
            imagePicker.setStyle(CropImageView.Style.RECTANGLE);     //裁剪框的形状
            //裁切框
            Resources resources = App.getInstance().getResources();
            // COMPLEX_UNIT_DIP scales by screen density: at density 3.0, 300dp becomes 900 px and
            // 400dp becomes 1200 px.
            int widthHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300.0F, resources.getDisplayMetrics());
            int WidthHeightHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400.0F, resources.getDisplayMetrics());
            imagePicker.c(widthHeight);   //300dp
            imagePicker.b(WidthHeightHeight);  //400dp
            // COMPLEX_UNIT_PX returns the value unchanged, so outputWidth is 300 and outputHeight
            // is 400, and the values passed below are 900 and 1200 on every screen.
            int outputWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 300.0F, resources.getDisplayMetrics());
            int outputHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 400.0F, resources.getDisplayMetrics());
            imagePicker.d(outputWidth * 3);
            imagePicker.e(outputHeight * 3);
            imagePicker.f(9);
            imagePicker.c(true);
            imagePicker.e(true);
            imagePicker.a(true);
            imagePicker.d(true);
        }
        imagePicker.c(true);
        // The value passed is 9 minus the count already chosen; for example, 3 gives 6 and 9 gives
        // 0.
        imagePicker.f(9 - selectCount);
    }

    @Override
    public void releaseImagePicker(){
        if (imagePicker != null){
            imagePicker.a();
        }
    }

    /**
     * Request from the latest postContent call; each new call cancels it before replacing it.
     */
    private Subscription postSubscription;
    @Override
    public void postContent(final HashMap parmas,final int type) {
        cancelPostSubscription();
        Observable<PostResultResponse> observable = null;
        // type picks the endpoint: 1 creates a post, 2 creates a reply, 3 edits a post, 4 edits a
        // reply.
        if (type == 1){
            observable = WriterApi.getInstance().createPost(parmas);
        }else if (type == 2){
            observable = WriterApi.getInstance().createPostReply(parmas);
        }else if (type == 3){
            observable = WriterApi.getInstance().editPost(parmas);
        }else if (type == 4){
            observable = WriterApi.getInstance().editPostReply(parmas);
        }

        // Loading is shown before subscribing, and nothing here hides it again. type is handed
        // back in postResult so the view knows which action finished.
        view.showViewLoading(true);
        postSubscription = observable.subscribe(new RestSubscriber<PostResultResponse>() {
            @Override
            public void onNext(PostResultResponse response) {
                super.onNext(response);
                view.postResult(response, type,true, null);
            }

            @Override
            public void handleRestError(RestError error) {
                super.handleRestError(error);
                view.postResult(null, type,false, error.getMsg());
            }
        });
    }


    @Override
    public void loadDetail(final String postId, int businessType) {
        // Only businessType 3 (post) and 4 (reply) start a request, each sending the id as its
        // only parameter. A failure passes isPost true for a post and false for a reply.
        cancelDetailSubscription();
        view.showViewLoading(true);
        final HashMap<String,Object> params = new HashMap<>();
        params.put("id",postId);
        if (businessType == 3){
            detailSubscription = WriterApi.getInstance().postDetail(params).subscribe(new RestSubscriber<PostDetailResponse>() {
                @Override
                public void onNext(PostDetailResponse detailResponse) {
                    super.onNext(detailResponse);
                    view.loadPostSuccess(detailResponse);
                }

                @Override
                public void handleRestError(RestError error) {
                    super.handleRestError(error);
                    view.loadDetailFailure(error.getMsg(),true);
                }
            });
        }else if (businessType == 4){
            detailSubscription = WriterApi.getInstance().postReplyDetail(params).subscribe(new RestSubscriber<PostReplyDetailResponse>() {
                @Override
                public void onNext(PostReplyDetailResponse replyDetailResponse) {
                    super.onNext(replyDetailResponse);
                    view.loadReplySuccess(replyDetailResponse);
                }

                @Override
                public void handleRestError(RestError error) {
                    super.handleRestError(error);
                    view.loadDetailFailure(error.getMsg(),false);
                }
            });
        }
    }
}
