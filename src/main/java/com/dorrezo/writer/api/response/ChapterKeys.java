/*
 * Gson-mapped detail for one segment of a checked chapter, giving its segment index, risk level,
 * matched item and the segment text.
 */
package com.dorrezo.writer.api.response;

import com.google.gson.annotations.SerializedName;

public class ChapterKeys {
    //返回文本的分段数
    @SerializedName("index")
    public int index;
    //审核结果
    @SerializedName("riskLevel")
    public String riskLevel;
    //命中库的信息
    @SerializedName("riskTypeDesc")
    public String riskTypeDesc;
    //说明信息
    @SerializedName("description")
    public String description;
    // 文本内容
    @SerializedName("content")
    public String content;
    //敏感词信息
    @SerializedName("matchedItem")
    public String matchedItem;

}
