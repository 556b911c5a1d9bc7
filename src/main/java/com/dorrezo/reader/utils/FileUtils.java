/*
 * Static helpers for local files: writing and reading whole text files, creating and deleting
 * files and directory trees, copying files, saving an HTTP response body, and creating the app's
 * directories from PathConfig paths. Most methods print or swallow I/O errors instead of throwing.
 * copyFile is the only one that declares IOException, and writeResponseBodyToFile reports failure
 * by returning false. readFileToString picks its charset with CharsetDetector before decoding.
 */
package com.dorrezo.reader.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class FileUtils {
    /**
     * 把字符串写入本地文档的接口
     *
     * @param file
     * @param data
     */
    public static void writeStringToFile(File file, String data) {
        if (file == null) {
            return;
        }
        // An existing file is removed first. It is then recreated through createFile when its
        // parent is an existing directory; otherwise FileWriter creates it.
        if (file.exists()) {
            file.delete();
        }
        if (file.getParentFile() != null && file.getParentFile().isDirectory()) {
            file = FileUtils.createFile(file.getParentFile().getAbsolutePath(), file.getName());
        }

        FileWriter fileWriter = null;
        try {
            // FileWriter uses the platform default charset. The writer is closed in finally even
            // when write fails.
            fileWriter = new FileWriter(file);
            fileWriter.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * mkdir creates only the last path element, so this does nothing if a parent is missing.
     * makeDirectoryIfAbsent uses mkdirs, which creates parents too.
     */
    public static void makeDirectory(String dirName) {
        try {
            File dirPath = new File(dirName);
            if (!dirPath.exists()) {
                dirPath.mkdir();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 从本地文档将字符串读取出来的方法
     */
    public static String readFileToString(File file) {
        StringBuilder sb = new StringBuilder();
        // A missing file gives an empty string, not null.
        if (file.exists()) {
            InputStream instream = null;
            BufferedReader reader = null;
            try {
                instream = new FileInputStream(file);
                reader = new BufferedReader(new InputStreamReader(instream, CharsetDetector.detectCharset(file.getAbsolutePath())));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line endings and a newline is added back after every line,
                    // so "a\r\nb" comes out as "a\nb\n".
                    sb.append(line + "\n");
                }
                reader.close();
                instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (instream != null) {
                        instream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public static void deleteDirectory(File file) {
        // Deletes files and subdirectories depth-first, then the directory itself. A null, missing
        // or non-directory argument, or one whose listing returns null, is ignored.
        if (file != null && file.exists() && file.isDirectory() && file.listFiles() != null) {
            for (File f : file.listFiles()) {
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    deleteDirectory(f);
                }
            }
            file.delete();
        }
    }

    /**
     * 创建文件接口
     */
    public static File createFile(String folderPath, String fileName) {

        // Creates the parent folder first, one level only. The File is returned even if
        // createNewFile fails, and is null only if constructing it threw.
        makeDirectory(folderPath);
        File file = null;
        try {

            file = new File(folderPath, fileName);
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 删除文件接口
     */
    public static void deleteFile(String folderPath) {
        if (TextUtils.isEmpty(folderPath)) {
            return;
        }
        // The path may be a file or an empty directory; File.delete does not remove a non-empty
        // directory.
        File desFile = new File(folderPath);
        if (desFile.exists()) {
            desFile.delete();
        }
    }

    public static void copyFile(File source, File dest)
            throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(source));
            bos = new BufferedOutputStream(new FileOutputStream(dest));
            // Copies in 5120-byte chunks and writes only the c bytes each read returned.
            // FileOutputStream creates dest or truncates it.
            int commonBuffSize = 5 * 1024;
            byte buff[] = new byte[commonBuffSize];
            int c;
            while ((c = bis.read(buff)) != -1) {
                bos.write(buff, 0, c);
            }
            bos.flush();
        } finally {
            if (bis != null) {
                bis.close();
            }
            if (bos != null) {
                bos.close();
            }
        }
    }

    /**
     * Unlike the other members, this is an instance method. It streams the body in 4096-byte
     * chunks into filepath/filename and returns true when the copy finishes, or false on any
     * IOException, including one from file creation.
     */
    public boolean writeResponseBodyToFile(ResponseBody body, String filepath, String filename) {
        try {
            File futureStudioIconFile = new File(filepath, filename);
            if (futureStudioIconFile.exists()) {
                // An existing file is only scheduled for deletion when the VM exits; the
                // FileOutputStream below overwrites its contents.
                futureStudioIconFile.deleteOnExit();
            }
            futureStudioIconFile.createNewFile();
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] fileReader = new byte[4096];
                body.contentLength();
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                }
                outputStream.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Every directory is made with mkdirs, which creates any missing parents, so the order of the
     * calls below does not matter.
     */
    public static void createAppDirectories() {

        File cacheDirectory = new File(PathConfig.cacheDir);
        File downloadDirectory = new File(PathConfig.downloadDir);
        File feedbackDirectory = new File(PathConfig.feedbackDir);
        File feedbackImgDirectory = new File(PathConfig.feedbackImageDir);
        File rechargeDirectory = new File(PathConfig.rechargeDir);
        File readingDirectory = new File(PathConfig.readingDir);
        File htmlDirectory = new File(PathConfig.htmlDir);
        File rankDirectory = new File(PathConfig.rankDir);
        File seriesDirectory = new File(PathConfig.seriesDir);
        File offlineDirectory = new File(PathConfig.offlineDir);
        File imgDirectory = new File(PathConfig.imageDir);

        makeDirectoryIfAbsent(cacheDirectory);
        makeDirectoryIfAbsent(feedbackImgDirectory);
        makeDirectoryIfAbsent(feedbackDirectory);
        makeDirectoryIfAbsent(rechargeDirectory);
        makeDirectoryIfAbsent(readingDirectory);
        makeDirectoryIfAbsent(htmlDirectory);
        makeDirectoryIfAbsent(rankDirectory);
        makeDirectoryIfAbsent(seriesDirectory);
        makeDirectoryIfAbsent(offlineDirectory);
        makeDirectoryIfAbsent(imgDirectory);
        makeDirectoryIfAbsent(downloadDirectory);
    }

    public static void makeDirectoryIfAbsent(File file) {
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Closes c, if there is one, ignoring a failure to close.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
