/*
 * Gson maps a chapter text check result from same-named JSON keys, keeping the overall code, risk
 * level and score as strings.
 */
package com.dorrezo.writer.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChapterCheckResult{

    @SerializedName("code")
    public String code;

    @SerializedName("description")
    public String description;

    @SerializedName("requestId")
    public String requestId;

    @SerializedName("riskLevel")
    public String riskLevel;

    @SerializedName("score")
    public String score;

    @SerializedName("message")
    public String message;

    /**
     * Holds one ChapterKeys entry per flagged text segment.
     */
    @SerializedName("riskDetail")
    public ArrayList<ChapterKeys> riskDetail;

}
