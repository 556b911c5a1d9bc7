/*
 * Generic wrapper of a server reply with getters only. getMessage returns the msg field.
 */
package com.dorrezo.writer.api.response;

/**
 * 接口响应外层：code 为 0 表示成功，msg 为提示，data 为数据
 */
public class BaseResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
