/*
 * Runnable that registers uploader under provider in the host's uploader map and logs the
 * addition.
 */
package app.push.uploader;

public class UploadTask implements Runnable {
    Uploader uploader;
    String provider;
    UploadHost host;

    public UploadTask(UploadHost h) {
        host = h;
    }

    @Override
    public void run() {
        // The constructor sets only host, so package code must set provider and uploader before
        // run is called.
        host.getUploaderMap().put(provider, uploader);
        host.log("Add mUploader, provider is " + provider);
    }
}
