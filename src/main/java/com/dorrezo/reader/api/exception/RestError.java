/*
 * Unchecked exception carrying a numeric result code and message; static factories build the local
 * error kinds with codes 9902 to 9908 and fixed or prefixed Chinese messages.
 */
package com.dorrezo.reader.api.exception;

/**
 * 接口错误：服务端返回的非 0 结果码，或本地的网络、解析错误（99xx）
 */
public class RestError extends RuntimeException {

    private final int code;
    private final String msg;

    public RestError(int code, String msg) {
        // Passing msg to super makes getMessage return the same text as getMsg.
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The data text is appended after the fixed prefix, e.g. input abc gives 数据转换错误:abc.
     */
    public static RestError JSONCoverError(String data) {
        return new RestError(9902, "数据转换错误:" + data);
    }

    public static RestError ContentTypeError() {
        return new RestError(9903, "不支持的数据类型");
    }

    public static RestError JsonParseError(String detail) {
        return new RestError(9904, "数据解析错误:" + detail);
    }

    public static RestError HttpError(String msg) {
        return new RestError(9905, msg);
    }

    public static RestError SSLNetworkError() {
        return new RestError(9906, "网络安全连接失败");
    }

    public static RestError NetwokrTimeOutError() {
        return new RestError(9907, "网络连接超时");
    }

    public static RestError NetwokrError() {
        return new RestError(9908, "网络不给力");
    }
}
