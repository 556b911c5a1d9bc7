// Stand-in for the WiFi Master login SDK (com.lantern.auth.openapi): build settings.
package com.lantern.auth.openapi;

public class BuildInfo {
    public static void setDebuggable(boolean debuggable) {
    }
}
