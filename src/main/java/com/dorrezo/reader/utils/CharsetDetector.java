/*
 * Guesses a text file's charset by feeding its bytes to juniversalchardet's UniversalDetector, and
 * returns UTF-8 when the detector names nothing or any step throws.
 */
package com.dorrezo.reader.utils;

import java.io.FileInputStream;
import java.nio.charset.Charset;

import org.mozilla.universalchardet.UniversalDetector;

public class CharsetDetector {
    public static Charset detectCharset(String path) {
        Charset charset = Charset.forName("UTF-8");
        try (FileInputStream fis = new FileInputStream(path)) {
            byte buffer[] = new byte[4096];

            UniversalDetector detector = new UniversalDetector(null);

            int nread;
            // Reads 4 KB at a time and stops early once the detector is sure, so a large file need
            // not be read to the end.
            while ((nread = fis.read(buffer)) > 0 && !detector.isDone()) {
                detector.handleData(buffer, 0, nread);
            }

            detector.dataEnd();

            String encoding = detector.getDetectedCharset();
            if (encoding != null) {
                // An unsupported charset name throws here; the catch below then keeps UTF-8.
                charset = Charset.forName(encoding);
            }

            detector.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return charset;
    }
}
