/*
 * Carries app update data for both mobile platforms as strings with getters and setters only.
 * VolleyTask.getVersion fills only localVersion and version_code, from saved preferences, and
 * leaves the other fields null.
 */
package com.draroren.shuttle.core.entity;

public class VersionEntity {
    private String version_code;    //安卓上最新版本id
    /**
     * Held as a string, so callers compare its text to decide; this class gives it no boolean
     * meaning.
     */
    private String must_update;             //安卓是否需要强制更新的标识
    private String ios_url;                 //苹果应用商店更新地址
    private String ios_version_code;        //苹果上最新版本id
    private String ios_content;             //苹果上最新的更新信息
    private String path;                    //apk路径
    private String content;                 //安卓上最新的更新信息
    /**
     * The version recorded on the device, read by getVersion from the saved localVersion
     * preference; an unsaved value reads as an empty string.
     */
    private String localVersion;
    
    public String getLocalVersion() {
        return localVersion;
    }
    public void setLocalVersion(String localVersion) {
        this.localVersion = localVersion;
    }
    public String getVersion_code() {
        return version_code;
    }
    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }
    
    public String getIos_version_code() {
        return ios_version_code;
    }
    public void setIos_version_code(String ios_version_code) {
        this.ios_version_code = ios_version_code;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getPath() {
        return path;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public String getMust_update() {
        return must_update;
    }
    public void setMust_update(String must_update) {
        this.must_update = must_update;
    }
    public String getIos_url() {
        return ios_url;
    }
    public void setIos_url(String ios_url) {
        this.ios_url = ios_url;
    }
    public String getIos_content() {
        return ios_content;
    }
    public void setIos_content(String ios_content) {
        this.ios_content = ios_content;
    }
    
}
