package com.dorrezo.reader.utils;

import java.util.Map;

/**
 * Joins parameters into a query string "k1=v1&k2=v2". Values go in as given (callers encode what
 * needs it, e.g. the mac address).
 */
public class QueryBuilder {

    public static String buildQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
