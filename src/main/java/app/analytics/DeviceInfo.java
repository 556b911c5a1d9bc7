/*
 * Holds hardware and identity details of the device and renders them as one JSON object, which
 * EventTracker writes into the last column of each session line. Its analyticId is set apart from
 * the constructor and also names the directory that log files are written to.
 */
package app.analytics;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    // rom 系统版本
    private String rom ;
    // brand 品牌
    private String brand;
    // model 型号
    private String model;
    // mac 网卡mac地址
    private String mac;
    // imei 设备唯一编号
    private String imei;
    //androidId
    private String androidId;
    // resolution 分辨率
    private String resolution;
    /**
     * The constructor does not set this field. Until setAnalyticId supplies a non-empty value,
     * EventTracker's appendToFile returns early and no lines are written.
     */
    private String analyticId;
    private String wifiSdkId;

    public String getAnalyticId() {
        return analyticId;
    }

    public void setAnalyticId(String analyticId) {
        this.analyticId = analyticId;
    }

    public DeviceInfo(String rom, String brand, String model, String mac, String imei, String androidId, String resolution, String wifiSdkId) {
        this.rom = rom;
        this.brand = brand;
        this.model = model;
        this.mac = mac;
        this.imei = imei;
        this.androidId = androidId;
        this.resolution = resolution;
        this.wifiSdkId = wifiSdkId;

    }

    public boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }
    
    /**
     * Null and empty values both become "-", so each of these JSON keys holds a non-empty string.
     */
    public String valueOrDash(String str) {
        return isEmpty(str) ? "-" : str;
    }

    public String toString() {

        JSONObject jsonObject = new JSONObject();
        
        try {
            jsonObject.put("ROM", valueOrDash(rom));
            jsonObject.put("Brand", valueOrDash(brand));
            jsonObject.put("Model", valueOrDash(model));
            jsonObject.put("MAC", valueOrDash(mac));
            jsonObject.put("IMEI", valueOrDash(imei));
            jsonObject.put("AndroidID", valueOrDash(androidId));
            jsonObject.put("Resolution", valueOrDash(resolution));
            // wifiSdkId is put as given, without the "-" substitution; org.json removes the key
            // when the value is null.
            jsonObject.put("WIFISdkId", wifiSdkId);
            
        } catch (JSONException e) {
            // Any fields that were put before a failure stay in the returned JSON.
            e.printStackTrace();
        }

        return jsonObject.toString();

    }
}
