/*
 * Two int amounts, balance and history_income, held as public fields.
 */
package com.dorrezo.writer.api.response;

public class InviteAccountResponse {
    public int balance;
    public int history_income;
}
