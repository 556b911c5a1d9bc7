/*
 * Computes MD5 digests of strings (as UTF-8) or whole files and renders them as 32-character
 * lowercase hex; hash is another name for md5.
 */
package com.dorrezo.reader.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要（小写十六进制），用于缓存文件名与文件校验
 */
public class HashUtils {

    private static final HashUtils instance = new HashUtils();

    public static HashUtils getInstance() {
        return instance;
    }

    public String md5(String text) {
        MessageDigest digest = newDigest();
        digest.update(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return toHex(digest.digest());
    }

    public String hash(String text) {
        return md5(text);
    }

    public static String getFileMd5(String path) throws IOException {
        MessageDigest digest = newDigest();
        try (InputStream in = new FileInputStream(path)) {
            // The file is hashed in 8192-byte chunks, so memory use stays flat for large files;
            // try-with-resources closes the stream even when reading fails.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Wraps the checked exception so callers need not handle it.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops sign extension, so byte -1 becomes 255 and prints as ff
            // rather than a negative value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
