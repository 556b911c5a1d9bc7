/*
 * Holds app configuration: an HTML version, a list of whitelisted domains, and a log upload
 * address exposed through a getter and setter.
 */
package com.dorrezo.writer.api.response;

import java.util.List;

public class AppConfResponse {
    public String htmlVersion;
    //日志上传地址
    private String logUploadUrl;
    public List<String> whiteDomainList;

    public String getLogUploadUrl() {
        return logUploadUrl;
    }

    public void setLogUploadUrl(String logUploadUrl) {
        this.logUploadUrl = logUploadUrl;
    }
}
