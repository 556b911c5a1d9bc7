/*
 * Extends the user info response with a pen name and a city JSON string, and gives a toString that
 * prints the name, contact, ID card and bank fields plus these two.
 */
package com.dorrezo.writer.ui.book.contract;

import com.dorrezo.writer.api.response.UserInfoResponse;

public class BaseContractInfo extends UserInfoResponse {
    /**
     * Both fields start as empty strings rather than null, so string joins print empty text for
     * unset values.
     */
    public String penName = "";//  用户笔名
    public String cityInfo = "";//   城市信息json


    @Override
    public String toString() {
        return "BaseContractInfo{" +
                "trueName='" + trueName + '\'' +
                ", penName='" + penName + '\'' +
                ", qq='" + qq + '\'' +
                ", cerId='" + cerId + '\'' +
                ", bankCardID='" + bankCardID + '\'' +
                ", bankUName='" + bankUName + '\'' +
                ", bankProvince='" + bankProvince + '\'' +
                ", bankCity='" + bankCity + '\'' +
                ", cityInfo='" + cityInfo + '\'' +
                '}';
    }
}
