/*
 * Holds a user's signing details (real name, QQ number, ID card number, bank card number, bank
 * account name, and the bank's province and city) as Gson-mapped fields. Each field starts as an
 * empty string, so a key missing from the JSON reads as "" rather than null.
 */
package com.dorrezo.writer.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * 签约信息
 */

public class ContractInfoResponse {

    /**
     * 用户真实姓名
     */
    @SerializedName("userTrueName")
    public String trueName = "";

    /**
     * 用户QQ号码
     */
    @SerializedName("userQq")
    public String qq = "";

    /**
     * 用户身份证号码
     */
    @SerializedName("userIdcard")
    public String cerId = "";

    /**
     * 银行卡卡号
     */
    @SerializedName("bankNum")
    public String bankCardID = "";

    /**
     * 银行账户名
     */
    @SerializedName("bankName")
    public String bankUName = "";

    /**
     * 開戶省份
     */
    @SerializedName("bankProvince")
    public String bankProvince = "";

    /**
     * 开户地市
     */
    @SerializedName("bankCity")
    public String bankCity = "";

    @Override
    public String toString() {
        // Lists all seven fields in declaration order, each in single quotes, so an unset field
        // prints as trueName=''.
        return "ContractInfoResponse{" +
                "trueName='" + trueName + '\'' +
                ", qq='" + qq + '\'' +
                ", cerId='" + cerId + '\'' +
                ", bankCardID='" + bankCardID + '\'' +
                ", bankUName='" + bankUName + '\'' +
                ", bankProvince='" + bankProvince + '\'' +
                ", bankCity='" + bankCity + '\'' +
                '}';
    }
}
