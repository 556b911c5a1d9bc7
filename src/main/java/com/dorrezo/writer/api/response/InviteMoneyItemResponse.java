/*
 * One money entry: an amount kept as a string, ids, a title, an int type and a separate amountStr.
 */
package com.dorrezo.writer.api.response;

public class InviteMoneyItemResponse {
    public String amount;
    public String created_at;
    public String order_id;
    public String trade_no;
    public String title;
    public int type;
    public String amountStr;
}
