package app.push.uploader;

import java.util.Map;

/** Holds the uploaders by provider name; UploadTask adds to it. */
public interface UploadHost {
    Map<String, Uploader> getUploaderMap();

    void log(String msg);
}
