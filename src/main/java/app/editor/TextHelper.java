/*
 * Static helpers for text and images: scaling a bitmap by one width-based factor, counting
 * characters, testing user names against placeholder values, and reading a token from the
 * clipboard. The clipboard read gets the system service from the App singleton.
 */
package app.editor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.dorrezo.reader.app.App;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHelper {
    /**
     * 缩放Bitmap
     *
     * @param bitmap 原位图
     * @param width  新图片宽
     * @param height 新图片高
     * @return 新的位图
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Only the width sets the factor, so the aspect ratio is kept and the height argument does
        // not affect the result; a 200x100 bitmap with width 100 gives b = 0.5 and a 100x50
        // result.
        float b = (float) width / oldWidth;
        matrix.postScale(b, b); // 长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);
        // At a scale of one an immutable source comes back as it is, and must not be recycled.
        if (resizeBmp != bitmap) bitmap.recycle();
        return resizeBmp;
    }

    /**
     * 统计字数
     *
     * @param text
     * @return
     */
    public static int countChars(String text) {
        // text must be non-null; a null text throws NullPointerException here.
        String result = text.replaceAll("", "");
        String trimmed = result.trim();
        if (result != null) {
            Pattern pattern = Pattern.compile("");
            Matcher matcher = pattern.matcher(result);
            result = matcher.replaceAll("");
            return result.length();
        }
        return trimmed.length();
    }

    public static boolean isPlaceholder(String userName) {
        // True for null, for empty, or for either of the two fixed literal names.
        return TextUtils.isEmpty(userName) || "0000".equals(userName) || "2000"
            .equals(userName);
    }

    public static String readClipboardToken() {
        String token = null;
        ClipboardManager clipboardManager = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        // Returns null when the clipboard is empty or holds no clip.
        if (clipData == null || clipData.getItemCount() <= 0) {
            return token;
        }
        CharSequence text;
        for (int i = 0; i < clipData.getItemCount(); i++) {
            text = clipData.getItemAt(i).getText();
            if (!TextUtils.isEmpty(text)
                    && text.toString().startsWith("zlwriter#")
                    && text.toString().endsWith("#zlwriter")) {
                // Returns the text between the first and second '#'; for the prefix, then abc,
                // then the suffix, split gives three parts and parts[1] is abc. A token that
                // itself contains '#' comes back cut at that '#'.
                String[] parts = text.toString().split("#");
                return parts[1];
            }
        }
        return null;
    }

}
