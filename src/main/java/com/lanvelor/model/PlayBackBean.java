/*
 * Mutable request that is filled through setters and passed between screens as a Parcelable. Its
 * four channel fields mirror the settable fields of LiveChannelInfo.
 */
package com.lanvelor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A catch-up request: the channel (id, classifyId, epgurl) and the programme's start time (epoch
 * ms) and alias.
 */
public class PlayBackBean implements Parcelable {
    private long startTime;
    private int classifyId;
    private String alias;
    private String id;
    private String epgurl;

    public PlayBackBean() {
    }

    /**
     * Reads a long, an int and three strings in the order writeToParcel writes them, so both sides
     * must change together.
     */
    protected PlayBackBean(Parcel in) {
        startTime = in.readLong();
        classifyId = in.readInt();
        alias = in.readString();
        id = in.readString();
        epgurl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeInt(classifyId);
        dest.writeString(alias);
        dest.writeString(id);
        dest.writeString(epgurl);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Looked up by name when the platform unmarshals a PlayBackBean.
     */
    public static final Creator<PlayBackBean> CREATOR = new Creator<PlayBackBean>() {
        @Override
        public PlayBackBean createFromParcel(Parcel in) {
            return new PlayBackBean(in);
        }

        @Override
        public PlayBackBean[] newArray(int size) {
            return new PlayBackBean[size];
        }
    };

    public long getStartTime() {
        return startTime;
    }

    /**
     * No check is made here, so pass milliseconds, not seconds.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEpgurl() {
        return epgurl;
    }

    public void setEpgurl(String epgurl) {
        this.epgurl = epgurl;
    }
}
