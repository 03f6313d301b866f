/*
 * Mutable drama entry used by lists and by DramaHistory.toDramaInfo. It is Parcelable, so a whole
 * entry can be handed to another screen in an Intent. Setters exist for every field except
 * fanartpath.
 */
package com.lanvelor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A drama of a list. albumTitle is a JSON array string of {"locale","str"} titles; rating is a
 * decimal string such as "8.75".
 */
public class NewDramaInfo implements Parcelable {
    private int contentId;
    private String albumTitle;
    private String name;
    private String rating;
    private String posterpath;
    private String fanartpath;
    private int resolution;
    private int msub;
    private int mtrack;
    private int dolby;
    /**
     * Same type code as DramaHistory.videotype, which toDramaInfo copies into it.
     */
    private int type;

    public NewDramaInfo() {
    }

    /**
     * Reads in the exact order writeToParcel writes: an int, five strings, then five ints.
     * Reordering either side shifts every later value.
     */
    protected NewDramaInfo(Parcel in) {
        contentId = in.readInt();
        albumTitle = in.readString();
        name = in.readString();
        rating = in.readString();
        posterpath = in.readString();
        fanartpath = in.readString();
        resolution = in.readInt();
        msub = in.readInt();
        mtrack = in.readInt();
        dolby = in.readInt();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(contentId);
        dest.writeString(albumTitle);
        dest.writeString(name);
        dest.writeString(rating);
        dest.writeString(posterpath);
        dest.writeString(fanartpath);
        dest.writeInt(resolution);
        dest.writeInt(msub);
        dest.writeInt(mtrack);
        dest.writeInt(dolby);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the result is 0.
        return 0;
    }

    /**
     * The platform finds this field by name when it rebuilds a NewDramaInfo from a Parcel.
     */
    public static final Creator<NewDramaInfo> CREATOR = new Creator<NewDramaInfo>() {
        @Override
        public NewDramaInfo createFromParcel(Parcel in) {
            return new NewDramaInfo(in);
        }

        @Override
        public NewDramaInfo[] newArray(int size) {
            return new NewDramaInfo[size];
        }
    };

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getPosterpath() {
        return posterpath;
    }

    public void setPosterpath(String posterpath) {
        this.posterpath = posterpath;
    }

    /**
     * With no setter, copies built through setters, as in DramaHistory.toDramaInfo, leave this
     * null.
     */
    public String getFanartpath() {
        return fanartpath;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getMsub() {
        return msub;
    }

    public void setMsub(int msub) {
        this.msub = msub;
    }

    public int getMtrack() {
        return mtrack;
    }

    public void setMtrack(int mtrack) {
        this.mtrack = mtrack;
    }

    public int getDolby() {
        return dolby;
    }

    public void setDolby(int dolby) {
        this.dolby = dolby;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
