/*
 * Mutable result of a file download, filled through setters: a status code, the written file and a
 * message.
 */
package com.dorrezo.writer.api.response;

import java.io.File;

/**
 * 下载结果：code 0 时 file 为写入的文件，1 时 message 为失败原因
 */
public class DownloadFileResponse {
    private int code;
    private File file;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
