/*
 * Gson-mapped personal and bank details whose JSON keys differ from the field names; for example,
 * userIdcard fills cerId.
 */
package com.dorrezo.writer.api.response;

import com.google.gson.annotations.SerializedName;

public class UserInfoResponse {
    @SerializedName("userTrueName")
    public String trueName = "";

    @SerializedName("userQq")
    public String qq = "";

    @SerializedName("userIdcard")
    public String cerId = "";

    @SerializedName("bankNum")
    public String bankCardID = "";

    @SerializedName("bankName")
    public String bankUName = "";

    @SerializedName("bankProvince")
    public String bankProvince = "";

    @SerializedName("bankCity")
    public String bankCity = "";

    /**
     * Prints all seven fields, including the id card and bank numbers.
     */
    @Override
    public String toString() {
        return "UserInfoResponse{" +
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
