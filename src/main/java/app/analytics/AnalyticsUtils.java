/*
 * Static helpers for the event logger: a local timestamp for each log line, a lowercase hex MD5
 * digest used to derive session ids, and a recursive byte count of a directory tree used to decide
 * when logs should be uploaded.
 */
package app.analytics;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AnalyticsUtils {
    /**
     * 生成时间戳
     * 将Date转换，sdf.format后返回
     */
    public static String getTimestamp() {
        Date date = new Date();
        // The pattern uses the default time zone and locale, and Z renders the numeric offset such
        // as +0800, so each line carries its own offset.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        String timestamp = sdf.format(date);
        return  timestamp;
    }

    /**
     * 创建md5字符串
     */
    public static String md5(String s) {
        try {
            // 创建具有指定算法名称的信息摘要
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            //重置摘要
            md5.reset();
            //使用指定的字节进行更新
            md5.update(s.getBytes());
            //完成哈希计算，获得摘要
            byte[] messageDigest = md5.digest();
            //摘要字节数组的大小
            int byteArrayLength = messageDigest.length;
            //定义一个StringBuider用来组装保存的字节数组数据
            StringBuilder md5StrBuff = new StringBuilder(byteArrayLength << 1);
            //转换为十六进制
            for (int i = 0; i < byteArrayLength; i++) {

                // Each byte becomes two lowercase hex digits, high nibble first, so 0x3A gives '3'
                // then 'a'. The mask before the shift stops a negative byte from sign-extending.
                // The 16-byte digest yields 32 characters.
                char first_num_string =  Character.forDigit((messageDigest[i] & 0xf0) >> 4, 16);
                char second_num_string =  Character.forDigit(messageDigest[i] & 0xf, 16);
                md5StrBuff.append(first_num_string);
                md5StrBuff.append(second_num_string);
            }
            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the runtime offers no MD5 algorithm, in which case callers receive
        // null.
        return null;
    }

    /**
     * 获得子目录大小
     */
    public static long getDirSize(File dir) {
        long size = 0;
        // A plain file or a missing path is not a directory, so it counts as 0 rather than as its
        // own length.
        if (dir.isDirectory()) {
            File[] fileList = dir.listFiles();
            // listFiles returns null when a directory cannot be read, and that subtree then counts
            // as 0.
            if (fileList == null) {
                return size;
            }
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getDirSize(fileList[i]);

                } else {
                    size = size + fileList[i].length();

                }
            }
        }
        return size;
    }
}
