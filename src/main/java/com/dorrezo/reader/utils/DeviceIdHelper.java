/*
 * Derives one UUID per installation and keeps it in a static field and in a private preferences
 * file, so later constructions and later launches return the same value. The first construction
 * reads the stored string. If nothing is stored, it hashes the Android ID, or else the telephony
 * device ID, or else a MAC address, into a name-based UUID, with a random UUID as the last
 * fallback. hasPermission guards the telephony and Wi-Fi lookups. getMacAddress chooses between
 * network-interface enumeration and WifiManager according to API level.
 */
package com.dorrezo.reader.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

public class DeviceIdHelper {
    /**
     * Shared by all instances. The first constructor call sets it, and getDeviceUuid reads it.
     */
    protected static UUID deviceUuid;

    public DeviceIdHelper(Context context) {
        // Double-checked locking: the outer check skips the lock once a value is set, and the
        // inner check stops two threads that both saw null from computing it twice.
        if (deviceUuid == null) {
            synchronized (DeviceIdHelper.class) {
                if (deviceUuid == null) {

                    final SharedPreferences prefs = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
                    final String id = prefs.getString("device_id", null);

                    // A stored value takes priority over every other source, so the ID stays the
                    // same even if the sources below change.
                    if (id != null) {
                        // Use the ids previously computed and stored in the prefs file
                        deviceUuid = UUID.fromString(id);

                    } else {

                        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                        // Use the Android ID unless it's broken, in which case fallback on deviceId or the MAC address,
                        // unless neither is available, then fallback on a random number which we store
                        // to a prefs file
                        try {
                            // The Android ID is used only when it is non-empty and is not the one
                            // fixed value the code rejects.
                            if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
                                deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                String deviceId = null;

                                // Without READ_PHONE_STATE the telephony lookup is skipped and
                                // deviceId stays null.
                                if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                                    deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                }

                                if (TextUtils.isEmpty(deviceId)) {
                                    String macAddress = getMacAddress(context);
                                    if (!TextUtils.isEmpty(macAddress)) {
                                        deviceId = macAddress;
                                    }
                                }

                                // The same input bytes always give the same name-based UUID. A
                                // random UUID is used only when no source has set deviceId.
                                deviceUuid = (deviceId != null) ? UUID.
                                        nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();

                            }
                        } catch (UnsupportedEncodingException e) {
                            // Keeps deviceUuid non-null if encoding the source string fails.
                            deviceUuid = UUID.randomUUID();
                        }

                        // Write the value out to the prefs file
                        prefs.edit().putString("device_id", deviceUuid.toString()).commit();
                    }
                }
            }
        }
    }

    /**
     * Returns the shared static value, which is set once any constructor call has finished.
     */
    public UUID getDeviceUuid() {
        return deviceUuid;
    }

    @SuppressWarnings("all")
    private static String getWifiMacAddress(Context context) {
        if (context == null) {
            return "";
        }
        // Returns an empty string, not null, when the context is null, the permission is missing
        // or the lookup throws.
        String macAddress = "";
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            //  先判断有没有权限
            if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                macAddress = wifi.getConnectionInfo().getMacAddress();
            }
        } catch (Throwable e) {

        }
        return macAddress;
    }

    /**
     * Api level 23（Android 6.0）起通过反射调用 Context.checkSelfPermission，之前用 PackageManager.checkPermission
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null) return false;
        // From API 23, Context.checkSelfPermission is called through reflection. Any reflection
        // failure falls through to the final return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> contextClass = Class.forName("android.content.Context");
                Method method = contextClass.getMethod("checkSelfPermission", String.class);
                int result = (int) method.invoke(context, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                } else {
                    //权限是否已 授予 true
                    return true;
                }
            } catch (Throwable e) {
            }
        } else {
            // Older versions ask PackageManager whether this app's own package holds the
            // permission.
            return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    /**
     * 获取第一个 wlan0 或 eth0 网络接口的mac地址
     *
     * @return
     */
    @TargetApi(9)
    private static String getInterfaceMacAddress() {
        String macAddress = null;
        try {
            Enumeration<NetworkInterface> enumInterface = NetworkInterface.getNetworkInterfaces();
            while (enumInterface.hasMoreElements()) {
                NetworkInterface nif = enumInterface.nextElement();
                // Only the first interface named wlan0 or eth0 is checked. The loop stops there
                // even if that interface has no hardware address, which leaves the result null.
                if (TextUtils.equals(nif.getName(), "wlan0") || TextUtils.equals(nif.getName(), "eth0")) {
                    byte[] mac = nif.getHardwareAddress();
                    if (mac != null && mac.length != 0) {
                        StringBuilder buf = new StringBuilder();
                        for (byte b : mac) {
                            // Each byte becomes two uppercase hex digits followed by a colon. The
                            // trailing colon is then removed and the text lowercased, so bytes
                            // 0x0A and 0x1B give "0a:1b".
                            buf.append(String.format("%02X:", b)); // 十六进制
                        }
                        if (buf.length() > 0) {
                            buf.deleteCharAt(buf.length() - 1);
                        }
                        macAddress = buf.toString().toLowerCase(Locale.getDefault());
                    }
                    break;
                }
            }
        } catch (Throwable e) {
        }
        return macAddress;
    }

    public static String getMacAddress(Context context) {
        if (context == null) {
            return "";
        }
        String mac = "";
        // Below API 23 only WifiManager is asked. From API 23 the network interfaces are tried
        // first, and WifiManager only when that gives null or empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mac = getWifiMacAddress(context);
        } else {
            mac = getInterfaceMacAddress();
            if (TextUtils.isEmpty(mac)) {
                mac = getWifiMacAddress(context);
            }
        }
        return mac;
    }
}
