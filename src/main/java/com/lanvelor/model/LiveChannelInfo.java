/*
 * Mostly read-only channel record. Only id, alias, epgurl and classifyId have setters, the same
 * four channel fields that PlayBackBean carries, so only those can be rewritten after the object
 * is built.
 */
package com.lanvelor.model;

import java.util.List;

/**
 * A live channel with its sources. type selects the engine ("1".."5"); pbid > 0 means catch-up is
 * available through epgurl.
 */
public class LiveChannelInfo {
    private String id;
    private String dname;
    private String alias;
    private String epgurl;
    private String ico;
    /**
     * A string, so compare it with "1" rather than 1.
     */
    private String type;
    private int classifyId;
    private int pbid;
    /**
     * A channel can have several sources, and each ChannelUrlItem holds one path.
     */
    private List<ChannelUrlItem> url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDname() {
        return dname;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getEpgurl() {
        return epgurl;
    }

    public void setEpgurl(String epgurl) {
        this.epgurl = epgurl;
    }

    public String getIco() {
        return ico;
    }

    public String getType() {
        return type;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    public int getPbid() {
        return pbid;
    }

    public List<ChannelUrlItem> getUrl() {
        return url;
    }
}
