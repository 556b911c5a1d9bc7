/*
 * Contract to upload a list of e_2 items for a provider, and to check one item.
 */
package app.push.uploader;

import com.xiaomi.xmpush.thrift.e_2;

import java.util.List;

public interface Uploader {
    void upload(List<e_2> requests, String provider, String stat);

    boolean check(e_2 e2, String provider);
}
