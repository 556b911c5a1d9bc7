/*
 * GZIP-compresses a file into a sibling file with a .gzip suffix added, and can delete the
 * original afterwards. gzipStream does the streaming and can also be used on its own.
 */
package com.dorrezo.reader.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public abstract class GzipUtils {

    public static void gzipFile(File f, boolean del) throws Exception {
        //对存在的文件进行压缩
        FileInputStream fis = new FileInputStream(f);
        try {
            //命名要压缩的名字
            FileOutputStream fos = new FileOutputStream(f.getPath() + ".gzip");
            try {
                gzipStream(fis, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } finally {
            fis.close();
        }

        // The original is deleted only after compression and both closes finish without an
        // exception.
        if (del)
            f.delete();
    }


    public static void gzipStream(InputStream is, OutputStream os)
            throws Exception {
        //将传过来的输入流压缩到输出流
        GZIPOutputStream gos = new GZIPOutputStream(os);
        int count;
        //设置缓存字节字符串的长度
        byte data[] = new byte[1024];
        while ((count = is.read(data, 0, 1024)) != -1) {
            gos.write(data, 0, count);
        }
        // finish writes the GZIP trailer. close also closes the caller's OutputStream but leaves
        // the InputStream open.
        gos.finish();
        gos.flush();
        gos.close();
    }
}
