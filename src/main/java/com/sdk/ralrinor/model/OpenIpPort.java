/*
 * Holds one discovery result as plain mutable fields, each with one getter and one setter and no
 * checks. The port stays the string it was set as, and find stays false until setFind(true) is
 * called.
 */
package com.sdk.ralrinor.model;

/**
 * The venue server found by discovery: address, port, app language and version.
 */
public class OpenIpPort {
    private String ip;
    private String port;
    private String appLanguage;
    private int venueVersion;
    private boolean find;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }

    public int getVenueVersion() {
        return venueVersion;
    }

    public void setVenueVersion(int venueVersion) {
        this.venueVersion = venueVersion;
    }

    public boolean isFind() {
        return find;
    }

    public void setFind(boolean find) {
        this.find = find;
    }
}
