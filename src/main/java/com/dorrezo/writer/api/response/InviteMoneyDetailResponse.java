/*
 * One page of InviteMoneyItemResponse entries with an int offset and a long timestamp.
 */
package com.dorrezo.writer.api.response;

import java.util.List;

public class InviteMoneyDetailResponse {
    public List<InviteMoneyItemResponse> items;
    public int offset;
    public long timestamp;
}
