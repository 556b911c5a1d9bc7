/*
 * Carries out a share requested through ShareView via ShareHelper and reports the outcome back to
 * the view. share records the request, then shares at once or, when an image is wanted, posts
 * loadImageAndShare to a Handler; that step skips loading for WeChat types 2 and 3 and otherwise
 * loads the icon with Glide into the thumbnail field before calling shareByType. One AuthListener
 * is passed to every ShareHelper call; it turns SDK results into toasts and view.shareSuccess
 * calls carrying the stored shareType, and saves a valid Weibo token.
 */
package com.dorrezo.writer.ui.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.dorrezo.m.thirdloginshare.AuthListener;
import com.dorrezo.m.thirdloginshare.WeiboAccessTokenKeeper;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.writer.R;

/**
 * The last requested item and type are kept in fields. shareByType reads the share text and links
 * from the field, which it first sets from its item parameter.
 */
public class SharePresenter implements ShareContract{
    private ShareView view;
    /**
     * Set just before each Weibo or WeChat share, from the Glide result or the launcher icon.
     */
    private Bitmap thumbnail;
    private ShareItemBean shareItem;
    /**
     * Kept so the result callbacks can tell the view which platform the finished share was for.
     */
    private int shareType;

    public SharePresenter(ShareView view){
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void share(final Activity activity, final ShareItemBean item, final int type) {
        this.shareType = type;
        this.shareItem = item;
        if (item.isWithImage) {
            // new Handler() binds to the calling thread's Looper, so share must run on a Looper
            // thread and the image path starts only after share returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    loadImageAndShare(item.iconUrl, activity, item, type);
                }
            });
        } else {
            shareByType(activity, item, type);
        }
    }
    /**
     * On Weibo authorization the stored token is cleared and replaced only when the parsed one is
     * valid; every callback passes on to the base class after its own handling.
     */
    AuthListener authListener = new AuthListener() {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                // 保存 Token
                WeiboAccessTokenKeeper.clear(App.getInstance().getApplicationContext());
                WeiboAccessTokenKeeper.writeAccessToken(App.getInstance().getApplicationContext(),mAccessToken);
                ToastUtil.getInstance().show("授权成功");
            }
            super.onComplete(values);
        }

        @Override
        public void onSuccess(Object result) {
            showShareSuccess();
            super.onSuccess(result);
        }

        @Override
        public void onCancel() {
            showCancelToast();
            super.onCancel();
        }

        @Override
        public void onError(Exception e) {
            showShareFailure();
            super.onError(e);
        }
    };

    private void shareByType(Activity activity, ShareItemBean item, int type) {
        this.shareItem = item;
        switch (type) {
            case 1://新浪微博
                if (!item.isWithImage) {
                    thumbnail = decodeDrawable(activity, R.mipmap.ic_launcher);
                }
                ShareHelper.shareToWeibo(activity, shareItem.title, shareItem.content, shareItem.shareUrl,
                        thumbnail, authListener);
                break;
            case 2: //微信朋友圈
                // isWithImage is always false for types 2 and 3 here, because loadImageAndShare
                // clears it before calling in, so WeChat shares always use the launcher icon.
                if (!item.isWithImage) {
                    thumbnail = decodeDrawable(activity, R.mipmap.ic_launcher);
                }
                if (!TextUtils.isEmpty(shareItem.imagePath)) {
                    ShareHelper.shareToWechatFriends(activity, shareItem.title, shareItem.content, shareItem.shareUrl,
                            thumbnail, authListener);
                } else {
                    ShareHelper.shareToWechatFriends(activity, shareItem.title, shareItem.content, shareItem.shareUrl,
                            thumbnail, authListener);
                }
                break;
            case 3: //微信
                if (!item.isWithImage) {
                    thumbnail = decodeDrawable(activity, R.mipmap.ic_launcher);
                }
                // A non-empty imagePath picks the variant that also forwards the file path.
                if (!TextUtils.isEmpty(shareItem.imagePath)) {
                    ShareHelper.shareToWechatWithImage(activity, shareItem.title, shareItem.content, shareItem.shareUrl,
                            thumbnail, shareItem.imagePath, authListener);
                } else {
                    ShareHelper.shareToWechat(activity, shareItem.title, shareItem.content, shareItem.shareUrl,
                            thumbnail, authListener);
                }
                break;
            case 4: //QQ
                ShareHelper.shareToQq(activity, shareItem.title,
                        shareItem.content, shareItem.iconUrl, shareItem.shareUrl, authListener);
                break;
            case 5://QQ空间
                ShareHelper.shareToQqZone(activity, shareItem.title, shareItem.content,
                        shareItem.shareUrl, authListener, shareItem.iconUrl);
                break;
            // Unknown types share nothing, so the view gets no result callback.
            default:
                break;

        }
    }
    private void showCancelToast() {
        ToastUtil.getInstance().show("取消分享");
    }

    /**
     * Above Lollipop the drawable is drawn onto an ARGB_8888 bitmap of its intrinsic size, which
     * also covers drawables such as vectors that BitmapFactory cannot decode; older levels decode
     * the resource directly.
     */
    private Bitmap decodeDrawable(Context context, int resId) {
        Bitmap bitmap;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = context.getDrawable(resId);
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return bitmap;
    }
    private int getImageWidth(ShareItemBean data) {
        if (data != null && data.width != 0) {
            return data.width;
        }
        return 60;
    }

    private void showShareFailure() {
        ToastUtil.getInstance().show("分享失败");
        // Used both by the SDK error callback and by a failed Glide load.
        view.shareSuccess(shareType, false);
    }

    private int getImageHeight(ShareItemBean data) {
        if (data != null && data.height != 0) {
            return data.height;
        }
        return 80;
    }

    private void loadImageAndShare(String shareImageUrl, final Activity activity,
                                   final ShareItemBean item, final int type) {
        // WeChat types skip the download; the caller's item is modified and keeps isWithImage
        // false afterwards.
        if (type == 3 || type == 2) {
            item.isWithImage = false;
            shareByType(activity, item, type);
        } else {
            // Loads through the application context with full disk caching, sized from the item or
            // 60x80, e.g. width 0 and height 120 requests 60x120.
            Glide.with(App.getInstance().getApplicationContext()).load(shareImageUrl).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(getImageWidth(item), getImageHeight(item))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap>
                                glideAnimation) {
                            thumbnail = resource;
                            if (thumbnail == null) {
                                thumbnail = decodeDrawable(activity, R.mipmap.ic_launcher);
                            }
                            shareByType(activity, item, type);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // A failed load reports failure and shares nothing.
                            showShareFailure();
                        }
                    });
        }
    }

    private void showShareSuccess() {
        ToastUtil.getInstance().show("分享成功");
        view.shareSuccess(shareType, true);
    }
}
