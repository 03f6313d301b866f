/*
 * Plain request object that callers fill through setters and that is then turned into JSON under
 * its field names, so renaming a field changes the key the server receives.
 */
package com.lanvelor.model;

/**
 * Catch-up request sent as an encrypted JSON token; the field names are the JSON keys.
 */
public class PlayInfo {
    private String pkgName;
    private String mac;
    private int vcode;
    private String channelId;
    private String timeZone;
    private long startTime;

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setVcode(int vcode) {
        this.vcode = vcode;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * startTime is the only field with a getter; the other fields are written here and read only
     * when the object becomes JSON.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
