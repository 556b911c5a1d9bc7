/*
 * Holds an author's contract data: the inherited identity and bank fields, plus local paths and
 * remote URLs for the two ID card photos and the two signature images, a progress number and a
 * review link. serialize joins 19 fields with "&" and fromString splits that text back by
 * position, so both must keep the same field order. toMap picks the inherited identity and bank
 * fields into a HashMap keyed by request parameter names.
 */
package com.dorrezo.writer.ui.book.contract;

import android.text.TextUtils;

import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.UserSessionUtil;

import java.util.HashMap;

/**
 * 功能：作者签约信息
 */

public class ContractInfo extends BaseContractInfo {

    public String posFilePath = "";//   身份证正面本地路径
    public String posFileUrl = "";//   身份证正面地址
    public String oppFilePath = "";//   身份证反面本地图片路径
    public String oppFileUrl = "";//   身份证反面地址
    public String trueNamePath = "";///本地图片路径
    public String trueNameUrl = "";//签名地址
    public String penNamePath = "";///本地图片路径
    public String penNameUrl = "";//签名地址
    public int progress = 0;//进度
    public String reviewUrl = "";//审核链接

    /**
     * Rebuilds an instance from serialize output. Empty input or a wrong field count gives a blank
     * instance whose pen name comes from the current session user, when there is one.
     */
    public static ContractInfo fromString(String txtInfo) {
        ContractInfo info = new ContractInfo();
        if (TextUtils.isEmpty(txtInfo)) {
            User user = UserSessionUtil.getCurrentUser();
            if (user != null)
                info.penName = user.getPenName();
            return info;
        }
        // A limit of -1 keeps trailing empty strings, so "a&&" gives three parts; without it,
        // blank fields at the end would be dropped and the count check would reject the text.
        String[] tempInfo = txtInfo.split("&", -1);
        // A field value that itself contains "&" raises the part count, so such text also ends in
        // the blank-instance branch.
        if (tempInfo.length != 19) {
            User user = UserSessionUtil.getCurrentUser();
            if (user != null)
                info.penName = user.getPenName();
            return info;
        }
        info.posFilePath = tempInfo[0];
        info.oppFilePath = tempInfo[1];
        info.trueNamePath = tempInfo[2];
        info.penNamePath = tempInfo[3];

        info.trueName = tempInfo[4];
        info.penName = tempInfo[5];
        info.qq = tempInfo[6];
        info.cerId = tempInfo[7];
        info.bankCardID = tempInfo[8];
        info.bankUName = tempInfo[9];
        info.bankProvince = tempInfo[10];
        info.bankCity = tempInfo[11];
        info.cityInfo = tempInfo[12];

        // Index 13 is the back-side URL and 14 the front-side URL, matching the order serialize
        // writes them.
        info.oppFileUrl = tempInfo[13];
        info.posFileUrl = tempInfo[14];
        info.trueNameUrl = tempInfo[15];
        info.penNameUrl = tempInfo[16];
        info.progress = NumberUtils.parseInt(tempInfo[17]);
        info.reviewUrl = tempInfo[18];


        return info;
    }


    /**
     * Writes fields in the order fromString reads them, with progress as a decimal number. For
     * example, a fresh instance gives 18 ampersands, with "0" as the only non-empty part at index
     * 17.
     */
    public String serialize() {
        return this.posFilePath + "&" + this.oppFilePath + "&"
                + this.trueNamePath + "&" + penNamePath + "&"
                + trueName + "&" + penName + "&" + qq + "&" + cerId + "&" + bankCardID + "&" + bankUName + "&" + bankProvince + "&" + bankCity + "&" + cityInfo
                + "&" + oppFileUrl + "&" + posFileUrl + "&" + trueNameUrl + "&" + penNameUrl + "&" + progress + "&" + reviewUrl;
    }

    @Override
    public String toString() {
        return "ContractInfo{" +
                "posFilePath='" + posFilePath + '\'' +
                ", posFileUrl='" + posFileUrl + '\'' +
                ", oppFilePath='" + oppFilePath + '\'' +
                ", oppFileUrl='" + oppFileUrl + '\'' +
                ", trueNamePath='" + trueNamePath + '\'' +
                ", trueNameUrl='" + trueNameUrl + '\'' +
                ", penNamePath='" + penNamePath + '\'' +
                ", penNameUrl='" + penNameUrl + '\'' +
                ", trueName='" + trueName + '\'' +
                ", penName='" + penName + '\'' +
                ", qq='" + qq + '\'' +
                ", cerId='" + cerId + '\'' +
                ", bankCardID='" + bankCardID + '\'' +
                ", bankUName='" + bankUName + '\'' +
                ", bankProvince='" + bankProvince + '\'' +
                ", bankCity='" + bankCity + '\'' +
                ", cityInfo='" + cityInfo + '\'' +
                ", progress=" + progress +
                ", reviewUrl='" + reviewUrl + '\'' +
                '}';
    }

    /**
     * Only the seven inherited identity and bank fields are included; pen name, city info, image
     * fields and progress are left out.
     */
    public HashMap toMap() {
        HashMap map = new HashMap();
        map.put("userTrueName", trueName);//真实姓名
        map.put("userQq", qq);//QQ号码
        map.put("userIdcard", cerId);//身份证号码
        map.put("bankNum", bankCardID);//银行卡号或者支付宝
        map.put("bankName", bankUName);//银行名称
        map.put("bankProvince", bankProvince);//银行省份
        map.put("bankCity", bankCity);//银行城市
        return map;
    }
}
