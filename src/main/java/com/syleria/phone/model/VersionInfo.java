/*
 * Gson-mapped version check result with read-only status, message and url. status is a String, so
 * the "1" in the class comment is text, not an int.
 */
package com.syleria.phone.model;

import com.google.gson.annotations.SerializedName;

/**
 * 版本检查结果，status为"1"时有新版本
 */
public class VersionInfo {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    /**
     * 新版本下载地址
     */
    @SerializedName("url")
    private String url;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
