/*
 * Lets the user write a new forum post or a reply, or edit an existing post or reply, with up to
 * nine images, and sends the result through ImagePresenter. postType comes from the launch intent
 * or from saved state, and it decides which inputs are shown, which detail is loaded for editing
 * and which parameters are sent. Picked images are compressed by the presenter and uploaded when
 * the user publishes. The post itself is submitted only after every selected image has a server
 * URL. From then on, presenter callbacks and UploadHandler messages drive the screen, while
 * several path-keyed collections track compressed files, view tags, server URLs and progress and
 * must be kept in step.
 */
package com.dorrezo.writer.ui.bbs;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.event.EventBus;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.CacheUtils;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.GlideUtils;
import com.dorrezo.reader.utils.ActivityBinder;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.FileUrlResponse;
import com.dorrezo.writer.api.response.PostDetailResponse;
import com.dorrezo.writer.api.response.PostReplyDetailResponse;
import com.dorrezo.writer.api.response.PostResultResponse;
import com.dorrezo.writer.ui.ZWBaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Receives presenter results through PostView and handles top bar, image picker and plate clicks
 * as its own OnClickListener.
 */
public class BBSPostActivity extends ZWBaseActivity implements View.OnClickListener, PostView {
    private EditText titleInput;
    private EditText contentInput;


    /** 最近选择的图片列表 */
    ArrayList<String> selectedImages;
    /** 选择的图片路径对应的压缩后路径 */
    LinkedHashMap<String, String> imageFiles;
    /** 图片视图的tag */
    LinkedHashMap<String, String> imageTags;
    /** 上传后的url */
    LinkedHashMap<String, String> uploadedUrls;
    /**
     * Per compressed path: a percent while uploading, 200 once uploaded, -1 after a failed upload.
     */
    LinkedHashMap<String, Integer> uploadProgress;
    ImagePresenter imagePresenter;
    /** 发帖子的模块 */
    String plateId;
    /** 模块的名称 */
    String plateName;
    // 发布类型
    int postType;
    String postId;
    String replyId;
    // 引用动态id
    String refId;
    String refContent;
    // 编辑帖子标题
    String editTitle;
    //　编辑帖子内容
    String editContent;
    /** 编辑帖子图片 */
    String[] imageUrls;
    /** 发布类型：发布帖子 */
    public static final int BBS_POST_TYPE_CREATE = 1;
    /** 发布类型：回复动态 */
    public static final int BBS_POST_TYPE_REPLY = 2;
    /** 发布类型：编辑动态 */
    public static final int BBS_POST_TYPE_POST_EDIT = 3;
    /** 发布类型：编辑回复 */
    public static final int BBS_POST_TYPE_REPLY_EDIT = 4;
    /***************** 添加图片 ********************/
    HorizontalScrollView imageScroll;
    LinearLayout imageContainer;
    ScrollView rootScroll;
    /** 选择模块 */
    TextView plateView;
    /**
     * An entry whose value is null or empty (stored after a failed upload) counts as not uploaded.
     */
    private boolean isUploaded(String filepath) {
        return uploadedUrls.containsKey(filepath) && !TextUtils.isEmpty(uploadedUrls.get(filepath));
    }

    /**
     * A title is required only when creating a post; any post type needs either text or at least
     * one image.
     */
    private boolean checkInput() {
        if (postType == BBS_POST_TYPE_CREATE && TextUtils.isEmpty(titleInput.getText().toString())) {
            showToast("请输入标题！");
            return false;
        }
        if (selectedImages.size() == 0 && TextUtils.isEmpty(contentInput.getText().toString())) {
            showToast("您还没有输入内容或者选择图片！");
            return false;
        }
        return true;
    }

    /**
     * Deletes only local compressed copies whose name contains the temp marker; remote URLs and
     * the user's own files are left alone. An exception, for example a missing compressed path,
     * ends the loop and is ignored.
     */
    private void deleteTempImages() {
        Iterator<String> iterator;
        File file;
        try {
            iterator = selectedImages.iterator();
            while (iterator.hasNext()) {
                String s = iterator.next();
                String filepath = imageFiles.get(s);
                if (!AppUtil.isHttpUrl(filepath) && filepath.contains("zlwriter_temp_")) {
                    file = new File(filepath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Decides whether the back button asks for confirmation before leaving.
     */
    private boolean hasUnsavedContent() {
        // 标题没有保存
        return !TextUtils.isEmpty(titleInput.getText().toString())
                // 内容是没有保存
                || !TextUtils.isEmpty(contentInput.getText().toString())
                // 图片没有保存
                || selectedImages.size() > 0;
    }

    protected void initView() {
        this.titleInput = (EditText) findView(R.id.et_title);
        this.plateView = (TextView) findView(R.id.tv_plate);
        // The plate selector row is shown and clickable only when creating a post; the other types
        // post into a fixed post or reply.
        if (postType == BBS_POST_TYPE_CREATE) {
            findViewById(R.id.ll_plate).setVisibility(View.VISIBLE);
            plateView.setText(plateName);
            plateView.setOnClickListener(this);
            if (TextUtils.isEmpty(plateId)) {

                plateView.setText("选择模块");
            }
        }
        this.contentInput = (EditText) findView(R.id.et_input);
        this.imageScroll = (HorizontalScrollView) findView(R.id.hs_imgs);
        this.rootScroll = (ScrollView) findView(R.id.sl_root);
        this.imageContainer = (LinearLayout) findView(R.id.ll_imgs);
        findView(R.id.choose_img).setOnClickListener(this);
        setThemeColor(getResources().getColor(R.color.white));
        // 发布
        if (postType == BBS_POST_TYPE_CREATE || postType == BBS_POST_TYPE_POST_EDIT) {
            // 编辑
            if (postType == BBS_POST_TYPE_POST_EDIT) {
                this.titleInput.setText(editTitle);
                this.contentInput.setText(editContent);
            }
        } else {
            titleInput.setVisibility(View.GONE);
            if (postType == BBS_POST_TYPE_REPLY_EDIT) {
                this.contentInput.setText(editContent);
            }
        }
        // When a reply quotes another entry, the quoted text is shown as the hint.
        this.contentInput.setHint(TextUtils.isEmpty(refContent) ? "来吧，尽情发挥吧" : refContent);
        if (imageUrls != null && imageUrls.length > 0) {
            showImages(imageUrls);
        }
    }

    /**
     * 添加编辑内容中已有的图片
     */
    private void addImages(List<String> imageList) {

        // Entries from an existing post are remote URLs, so the same string serves as original
        // path, compressed path, view tag and server URL. Because it is stored as already
        // uploaded, it is not uploaded again.
        if (imageList != null && imageList.size() > 0) {
            for (String img : imageList) {
                if (!imageTags.containsKey(img)) {
                    // 添加视图
                    addImageView(img);
                    imageTags.put(img, img);
                    imageFiles.put(img, img);
                    // 已上传
                    uploadedUrls.put(img, img);
                    // 选中的图片
                    selectedImages.add(img);
                    // 加载图片
                    showImages(img);
                }
            }
        }
    }

    /**
     * Both reply types share one title and the post types share another; the right button is the
     * publish action handled in onClick.
     */
    protected void initToolBar() {
        if (postType == BBS_POST_TYPE_REPLY || postType == BBS_POST_TYPE_REPLY_EDIT) {
            topBar.setCenterTitle("回复帖子");
        } else {
            topBar.setCenterTitle("发表帖子");
        }
        topBar.setRightButtonText2("发布");
        topBar.setRightText2Color(getResources().getColor(R.color.color_508cee));
        topBar.setOnClickListener(this);
    }

    /**
     * 发布回复或者帖子
     */
    private void submitPost() {
        // Image ids follow selectedImages order and are looked up through the compressed path. For
        // example, picked "/a.jpg" → imageFiles "/tmp/zlwriter_temp_a.jpg" → uploadedUrls server
        // URL.
        HashMap<String, Object> parameters = new HashMap<>();
        if (selectedImages != null && selectedImages.size() > 0) {
            ArrayList<String> imageIds = new ArrayList<>();
            for (String filepath : selectedImages) {
                imageIds.add(uploadedUrls.get(imageFiles.get(filepath)));
            }
            parameters.put("image", imageIds);
        }
        if (postType == BBS_POST_TYPE_CREATE) {
            parameters.put("title", titleInput.getText().toString());
            parameters.put("content", contentInput.getText().toString());
            // For a new post with no plate, the category falls back to "1", though checkAndSubmit
            // already blocks that case.
            parameters.put("categoryId", TextUtils.isEmpty(plateId) ? "1" : plateId);
        } else if (postType == BBS_POST_TYPE_REPLY) {
            parameters.put("post_id", postId);
            parameters.put("content", contentInput.getText().toString());
            if (!TextUtils.isEmpty(refId)) {
                parameters.put("ref_id", refId);
            }
        } else if (postType == BBS_POST_TYPE_POST_EDIT) {
            parameters.put("title", titleInput.getText().toString());
            parameters.put("content", contentInput.getText().toString());
            parameters.put("id", postId);
        } else if (postType == BBS_POST_TYPE_REPLY_EDIT) {
            parameters.put("id", replyId);
            parameters.put("content", contentInput.getText().toString());
        }
        // The publish button stays disabled until postResult reports a failure or
        // areAllImagesUploaded finds a failed image.
        findViewById(R.id.tv_top_bar_right_title2).setEnabled(false);
        imagePresenter.postContent(parameters, postType);
    }

    /**
     * Checks run in this order: plate chosen, input valid, first-publish notice, then either
     * submit directly or upload the pending images. The upload path finishes in uploadImageResult,
     * which calls submitPost once the last image succeeds.
     */
    private void checkAndSubmit() {
        if (postType == BBS_POST_TYPE_CREATE && TextUtils.isEmpty(plateId)) {
            showToast("请选择分类再发布！");
            return;
        }
        if (!checkInput()) {
            return;
        }
        // The dialog returns here through confirmDialogPositiveEvent. That method clears the
        // stored flag before calling checkAndSubmit again, so the second pass skips this branch.
        if (isFirstPublish(postType)) { // 首次发布，提示审核
            String message = "发布的内容暂时无法立刻看到，需要通过审核后才能正常展示。审核中及审核不通过内容至“我的“->“我的发布“中查看。给您带来的不便敬请谅解。";
            showConfirmDialog(0, null, message, null, "确认并发布", true, postType == BBS_POST_TYPE_CREATE ? "user_tag_bbs_first_create" : "user_tag_bbs_first_reply");
            return;
        }
        // Remote images from an edit are already in uploadedUrls, so an edit that adds no new
        // images is submitted without any upload.
        if (selectedImages == null || selectedImages.size() == 0 || areAllImagesUploaded()) {
            submitPost();
        } else {
            // The presenter is given compressed paths, not original ones, matching the keys used
            // in uploadedUrls.
            ArrayList<String> arrayList = new ArrayList<>();
            for (String filepath : selectedImages) {
                arrayList.add(imageFiles.get(filepath));
            }
            // True for replies (reply images endpoint), false for post create and post edit.
            boolean majority = (postType == BBS_POST_TYPE_CREATE || postType == BBS_POST_TYPE_POST_EDIT) ? false : true;
            imagePresenter.uploadImages(arrayList, uploadedUrls, uiHandler, majority);
        }
    }

    private void confirmQuit() {
        showConfirmDialog(0, null, "现在退出内容会丢失，确认退出吗？", "取消", "确定", true, "user_tag_bbs_edit_quit");
    }

    /**
     * Tags are matched with contains, so each branch responds to the tag given to the matching
     * showConfirmDialog call.
     */
    @Override
    public void confirmDialogPositiveEvent(String tag) {
        if (tag.contains("user_tag_bbs_edit_quit")) {
            this.finish();
        } else if (tag.contains("user_tag_bbs_first_create")) {
            CacheUtils.getInstance().putBoolean("first_post_create", false);
            checkAndSubmit();
        } else if (tag.contains("user_tag_bbs_first_reply")) {
            CacheUtils.getInstance().putBoolean("first_post_reply", false);
            checkAndSubmit();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including back, is dropped when it follows another too quickly.
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_top_bar_back:
                AppUtil.hideKeyboardForActivity(this);
                if (hasUnsavedContent()) { // 有未保存的内容，不能直接退出
                    confirmQuit();
                } else {
                    finish();
                }
                break;
            case R.id.tv_top_bar_right_title2:
                AppUtil.hideKeyboardForActivity(this);
                checkAndSubmit();
                break;
            case R.id.choose_img:
                // Nine is the image limit. The count already selected is passed to the presenter
                // before the picker opens with request code 2001.
                if (selectedImages != null && selectedImages.size() >= 9) {
                    // 图片数量达到了9个
                    showToast("无法添加更多图片");
                } else {
                    imagePresenter.setMaxSelectCount(selectedImages.size());
                    startActivityForResult(new Intent(this, ImageGridActivity.class), 2001);
                }
                break;
            case R.id.tv_plate:
                // Plate choice is allowed only for a new post; the chooser answers with request
                // code 2002.
                if (postType != BBS_POST_TYPE_CREATE) {
                    return;
                }
                Intent intent = new Intent(this, BBSPostPlateChooseActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 2002);
                break;
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_bbs_post);
        // Only the ids relevant to the restored type are read back; any other type falls into the
        // create branch and reads the plate.
        if (savedInstanceState != null) {
            postType = savedInstanceState.getInt("bbs_type", BBS_POST_TYPE_CREATE);
            if (postType == BBS_POST_TYPE_REPLY) {
                postId = savedInstanceState.getString("bbs_post_id");
                refId = savedInstanceState.getString("bbs_ref_id");
                refContent = savedInstanceState.getString("bbs_refcontent");
            } else if (postType == BBS_POST_TYPE_POST_EDIT) {
                postId = savedInstanceState.getString("bbs_post_id");
            } else if (postType == BBS_POST_TYPE_REPLY_EDIT) {
                replyId = savedInstanceState.getString("bbs_reply_id");
            } else {
                plateId = savedInstanceState.getString("plateId");
                plateName = savedInstanceState.getString("plateName");
            }
        } else {
            Intent intent = getIntent();
            postType = intent.getIntExtra("bbs_type", BBS_POST_TYPE_CREATE);
            if (postType == BBS_POST_TYPE_REPLY) {
                postId = intent.getStringExtra("bbs_post_id");
                refId = intent.getStringExtra("bbs_ref_id");
                refContent = intent.getStringExtra("bbs_refcontent");
            } else if (postType == BBS_POST_TYPE_POST_EDIT) {
                postId = intent.getStringExtra("bbs_post_id");
            } else if (postType == BBS_POST_TYPE_REPLY_EDIT) {
                replyId = intent.getStringExtra("bbs_reply_id");
            } else {
                plateId = intent.getStringExtra("plateId");
                plateName = intent.getStringExtra("plateName");
            }
        }
        // The maps and the image list are created before the presenter and the views are set up,
        // because the later methods read them without null checks.
        if (imageFiles == null) {
            imageFiles = new LinkedHashMap<>();
        }
        if (imageTags == null) {
            imageTags = new LinkedHashMap<>();
        }
        if (uploadedUrls == null) {
            uploadedUrls = new LinkedHashMap<>();
        }
        if (uploadProgress == null) {
            uploadProgress = new LinkedHashMap<>();
        }
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }
        this.uiHandler = new UploadHandler(BBSPostActivity.this);
        imagePresenter = new ImagePresenterImpl(BBSPostActivity.this);
        // In edit mode, loadPostSuccess or loadReplySuccess fills the fields asynchronously after
        // initView has already run.
        if (postType == BBS_POST_TYPE_POST_EDIT || postType == BBS_POST_TYPE_REPLY_EDIT) {
            if (postType == BBS_POST_TYPE_POST_EDIT) {
                imagePresenter.loadDetail(postId, postType);
            } else {
                imagePresenter.loadDetail(replyId, postType);
            }
        }
        initView();
        initToolBar();
        ActivityBinder.bind(this, null);
    }

    private Handler uiHandler;

    /**
     * Applies presenter messages on the main thread, and drops them once the activity reference
     * has been cleared.
     */
    public class UploadHandler extends Handler {

        private WeakReference<BBSPostActivity> activityRef;

        public UploadHandler(BBSPostActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BBSPostActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // 300：上传进度，100/101：图片加载或压缩完成
            if (msg.what == 300) {
                Bundle bundle = msg.getData();
                int index = bundle.getInt("index");
                int value = bundle.getInt("percent");
                String key = bundle.getString("filepath");
                // Progress is keyed by the file path sent in the bundle, the same key
                // uploadImageResult later overwrites with 200 or -1.
                activity.uploadProgress.put(key, new Integer(value));
            } else if (msg.what == 100 || msg.what == 101) {
                // msg.obj is passed to showImages, which uses imageTags to find the thumbnail view
                // for that path.
                activity.showImages(msg.obj.toString());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Temp files are deleted before the presenter is released, while imageFiles still holds
        // the compressed paths.
        this.deleteTempImages();
        // 释放图片选择器
        imagePresenter.releaseImagePicker();
        // 释放压缩线程池
        imagePresenter.shutdownExecutor();
        // 释放图片上传工具类
        imagePresenter.cancel();
        // 释放Handler
        if (uiHandler != null) {
            // Nulling the field makes later uses of uiHandler in this class see null.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The ids are saved regardless of type; onCreate reads back only the ones that match the
        // restored type.
        outState.putInt("bbs_type", postType);
        outState.putString("bbs_post_id", postId);
        outState.putString("bbs_reply_id", replyId);
        outState.putString("bbs_ref_id", refId);
        outState.putString("bbs_refcontent", refContent);
        if (postType == BBS_POST_TYPE_CREATE) {
            outState.putString("plateId", plateId);
            outState.putString("plateName", plateName);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showViewLoading(boolean loading) {
        super.showLoading(loading);
    }

    @Override
    public void postResult(PostResultResponse data, int type, boolean success, String message) {
        showLoading(false);
        if (success) {
            if (type == BBS_POST_TYPE_CREATE) {
                showToast("发表帖子成功");
                // Maps the plate id to a type code for event 300. For example, plateId "3" gives
                // 1, "4" gives 2, and empty, "1", "2" or any other id gives 0.
                int plateType = 0;
                if (!TextUtils.isEmpty(plateId) && !plateId.equals("1") && !plateId.equals("2")) {
                    if (plateId.equals("3")) {
                        plateType = 1;
                    } else if (plateId.equals("4")) {
                        plateType = 2;
                    }
                }
                // Event codes 300 to 303 tell listeners which kind of submission succeeded; codes
                // 301 to 303 carry the returned id.
                EventBus.getInstance().postWithCode(300, String.valueOf(plateType));
                finish();
            } else if (type == BBS_POST_TYPE_REPLY) {
                showToast("发表回复成功");
                EventBus.getInstance().postWithCode(301, data.id);
                finish();
            } else if (type == BBS_POST_TYPE_POST_EDIT) {
                showToast("修改成功");
                EventBus.getInstance().postWithCode(302, data.id);
                finish();
            } else if (type == BBS_POST_TYPE_REPLY_EDIT) {
                showToast("修改成功");
                EventBus.getInstance().postWithCode(303, data.id);
                finish();
            }
        } else {
            showToast(message);
            findViewById(R.id.tv_top_bar_right_title2).setEnabled(true);
        }
    }

    /**
     * filepath is the compressed path handed to uploadImages, which is the same key used in
     * uploadedUrls.
     */
    @Override
    public void uploadImageResult(FileUrlResponse data, String filepath, boolean success, String message) {
        // 成功上传
        if (success) {
            if (data != null) {
                // 保存服务器返回的图片地址
                uploadedUrls.put(filepath, data.url);
                // 200表示为上传图片成功
                uploadProgress.put(filepath, new Integer(200));
                // Only the callback for the last outstanding image finds every entry present and
                // submits. Earlier callbacks see fewer entries than selected images and return
                // false.
                if (areAllImagesUploaded()) { // 全部上传成功后提交
                    submitPost();
                }
            }
        } else {
            // A null value keeps the key, so the size comparison in areAllImagesUploaded still counts
            // this image, while isUploaded treats it as not uploaded.
            uploadedUrls.put(filepath, null);
            showToast("图片上传失败");
            uploadProgress.put(filepath, new Integer(-1));
            // Called here for its side effect: once every image has an entry, it re-enables the
            // publish button because this image is not uploaded.
            areAllImagesUploaded();
            // Loading is hidden only when every image has reported back. For example, with 3
            // images and this being the second result, the spinner stays on.
            if (uploadedUrls.size() == selectedImages.size()) {
                showLoading(false);
            }
        }
    }

    @Override
    public void loadDetailFailure(String message, boolean success) {
        // A failed detail load closes the screen, because the edit has nothing to start from.
        showLoading(false);
        showToast(message);
        finish();
    }

    @Override
    public void loadPostSuccess(PostDetailResponse data) {
        showLoading(false);
        if (data != null) {
            titleInput.setText(data.title);
            contentInput.setText(data.content);
            // Moves the cursor to the end of the loaded text.
            contentInput.setSelection(contentInput.getText().toString().length());
            addImages(data.image);
        }
    }

    @Override
    public void loadReplySuccess(PostReplyDetailResponse data) {
        showLoading(false);
        if (data != null) {
            contentInput.setText(data.content);
            contentInput.setSelection(contentInput.getText().toString().length());
            addImages(data.image);
        }
    }
    /**
     * 显示选中的图片
     *
     * @param urls
     */
    private void showImages(final String... urls) {
        // Marking remote URLs as uploaded here covers images shown through initView as well as
        // addImages.
        for (String s : urls) {
            if (!TextUtils.isEmpty(s)) {
                // 网络地址是编辑时已上传的图片
                if (AppUtil.isHttpUrl(s)) {
                    // Remote URLs count as uploaded, so areAllImagesUploaded accepts them without an
                    // upload.
                    uploadedUrls.put(s, s);
                }
                imageScroll.setVisibility(View.VISIBLE);
                // imageTags maps the displayed path to the original path used as the view tag; if
                // no view exists yet, the image is skipped.
                View frameLayout = imageScroll.findViewWithTag(imageTags.get(s));
                if (frameLayout == null) {
                    continue;
                }
                GlideUtils.loadImage(s, (ImageView) frameLayout.findViewById(R.id.iv_img));
                // The 100 ms delay lets the new thumbnail be laid out before both scroll views
                // move to the end, showing the newest image.
                imageScroll.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        imageScroll.fullScroll(View.FOCUS_RIGHT);
                        rootScroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 100);
            }
        }
    }
    /**
     * Sizes are compared first, so any image that has not reported back yields false without the
     * loop. For example, with 3 selected and 2 entries, it returns false at once.
     */
    private boolean areAllImagesUploaded() {
        if (uploadedUrls.size() == selectedImages.size()) {
            for (String filepath : selectedImages) {
                if (!isUploaded(imageFiles.get(filepath))) {

                    findViewById(R.id.tv_top_bar_right_title2).setEnabled(true);
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * 添加选中图片
     *
     * @param filepath
     */
    private void addImageView(String filepath) {
        View frameLayout = View.inflate(BBSPostActivity.this, R.layout.item_bbs_post_img, null);
        frameLayout.setTag(filepath);
        GlideUtils.loadImage(filepath, (ImageView) frameLayout.findViewById(R.id.iv_img));
        ImageView deleteImage = (ImageView) (frameLayout.findViewById(R.id.iv_del));
        // The "d" prefix keeps the delete button's tag different from the thumbnail's tag, which
        // is the bare path; substring(1) removes the prefix again. For example, "d/sdcard/a.jpg"
        // becomes "/sdcard/a.jpg".
        deleteImage.setTag("d" + filepath);
        deleteImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 双击排除
                if (ClickUtils.isDoubleClick()) {
                    return;
                }
                // 删除图片

                removeImage(v.getTag().toString().substring(1));
            }
        });
        imageContainer.addView(frameLayout);
    }

    /**
     * 从列表删除图片
     *
     * @param filepath
     */
    private void removeImage(String filepath) {
        // 帧布局
        View frameLayout = imageContainer.findViewWithTag(filepath);
        // The thumbnail is removed first, and the strip is hidden once it is empty.
        if (frameLayout != null) {
            imageContainer.removeView(frameLayout);
        }
        if (imageContainer.getChildCount() == 0) {
            imageScroll.setVisibility(View.GONE);
        }

        String item = imageFiles.get(filepath);
        // When no compressed path is recorded yet, only the view is removed and the collections
        // are left unchanged.
        if (TextUtils.isEmpty(item)) {
            return;
        }
        selectedImages.remove(filepath);
        if (uploadedUrls != null) {
            // The uploaded URL is dropped, so areAllImagesUploaded compares against the reduced
            // selection.
            uploadedUrls.remove(item);
            if (!AppUtil.isHttpUrl(item) && item.contains("zlwriter_temp_")) {
                File file = new File(item);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        // The compressed path leads back through imageTags to the original path, which is the
        // imageFiles key to remove.
        if (imageTags.containsKey(item)) {
            String key = imageTags.get(item);
            if (imageFiles.containsKey(key)) {
                imageFiles.remove(key);
            }
            imageTags.remove(item);
            uploadProgress.remove(item);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2002 is the plate chooser; request 2001 is the image picker, which reports
        // success with result code 1004.
        if (requestCode == 2002) {
            if (resultCode == RESULT_OK) {
                plateId = data.getStringExtra("plateId");
                plateName = data.getStringExtra("plateName");
                if (postType == BBS_POST_TYPE_CREATE) {
                    plateView.setText(plateName);
                }
            }
        } else if (resultCode == 1004 && data != null) {
            //添加图片返回
            if (requestCode == 2001) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images == null || images.isEmpty()) {
                    showToast("未选择图片");
                    return;
                }
                // 添加图片到容器里面
                for (int i = 0; i < images.size(); i++) {
                    ImageItem imageItem = images.get(i);
                    String filepath = imageItem.path;
                    // 不存在于已选图片的路径中
                    if (!selectedImages.contains(filepath)) {
                        // 添加到选中列表
                        selectedImages.add(filepath);
                        // 添加选中图片视图
                        addImageView(filepath);
                        // 异步压缩图片
                        imagePresenter.compressImageAsync(filepath, imageFiles, imageTags, uiHandler);
                    }
                }
            } else {
                showToast("未选择图片");
            }
        }
    }

    /**
     * 是否首次发帖或回复
     */
    private boolean isFirstPublish(int type) {
        // Only new posts and replies show the review notice; a missing stored flag counts as the
        // first time.
        if (type != BBS_POST_TYPE_CREATE && type != BBS_POST_TYPE_REPLY) {
            return false;
        }
        if (type == BBS_POST_TYPE_CREATE) {
            return CacheUtils.getInstance().getBoolean("first_post_create", true);
        } else {
            return CacheUtils.getInstance().getBoolean("first_post_reply", true);
        }
    }
}
