/*
 * Holds only the outer result code and message read from a response.
 */
package com.dorrezo.reader.api.converter;

/**
 * 响应外层的结果码与提示，先于完整类型解析
 */
public class ResultResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
