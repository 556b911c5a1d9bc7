// Stand-in for the WiFi Master push SDK (com.lantern.push): start options.
package com.lantern.push;

public class PushOption {
    public void setAesiv(String aesiv) {
    }

    public void setAeskey(String aeskey) {
    }

    public void setMd5key(String md5key) {
    }

    public void setAppId(String appId) {
    }

    public void setChannel(String channel) {
    }
}
