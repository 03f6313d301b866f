/*
 * Holds the rate as text, so callers must parse it; a value of "512" means 512 kbps.
 */
package com.lanvelor.model;

/**
 * Status of a ForceTV channel; download_flowkbps is the download rate in kbps.
 */
public class ForceTVChannelInfo {
    private String download_flowkbps;

    public String getDownload_flowkbps() {
        return download_flowkbps;
    }

    public void setDownload_flowkbps(String download_flowkbps) {
        this.download_flowkbps = download_flowkbps;
    }
}
