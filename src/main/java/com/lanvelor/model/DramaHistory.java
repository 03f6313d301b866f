/*
 * Mutable history record that keeps what is needed to reopen and resume a title. On top of the
 * display and capability fields, it stores the playback position and episode. toDramaInfo copies
 * the display and capability fields back into a NewDramaInfo.
 */
package com.lanvelor.model;

/**
 * A watch-history row, one per drama. num is the episode, seek the resume position in seconds, rtval the rating string.
 */
public class DramaHistory {
    private int dramaid;
    private String dramaname;
    private String image;
    private String date;
    private String rtval;
    private int videotype;
    private int season;
    private int num;
    private int dolby;
    private int mtrack;
    private int msub;
    private int resolution;
    /**
     * Whole seconds, so 90 means resume at 1:30; convert it to milliseconds for a player that
     * expects them.
     */
    private int seek;
    /**
     * A float, unlike the string rtval, and toDramaInfo does not copy it.
     */
    private float score;

    public int getDramaid() {
        return dramaid;
    }

    public void setDramaid(int dramaid) {
        this.dramaid = dramaid;
    }

    public String getDramaname() {
        return dramaname;
    }

    public void setDramaname(String dramaname) {
        this.dramaname = dramaname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRtval() {
        return rtval;
    }

    public void setRtval(String rtval) {
        this.rtval = rtval;
    }

    public int getVideotype() {
        return videotype;
    }

    public void setVideotype(int videotype) {
        this.videotype = videotype;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getDolby() {
        return dolby;
    }

    public void setDolby(int dolby) {
        this.dolby = dolby;
    }

    public int getMtrack() {
        return mtrack;
    }

    public void setMtrack(int mtrack) {
        this.mtrack = mtrack;
    }

    public int getMsub() {
        return msub;
    }

    public void setMsub(int msub) {
        this.msub = msub;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getSeek() {
        return seek;
    }

    public void setSeek(int seek) {
        this.seek = seek;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    /**
     * The drama as the grids show it and the detail screen opens it.
     */
    public NewDramaInfo toDramaInfo() {
        // Maps field by field: dramaid to contentId, dramaname to both albumTitle and name, image
        // to posterpath, rtval to rating, and videotype to type. season, num, seek, date and score
        // are dropped, and fanartpath stays null because NewDramaInfo has no setter for it.
        NewDramaInfo dramaInfo = new NewDramaInfo();
        dramaInfo.setContentId(dramaid);
        // Receives the plain name here, not the JSON array string that list responses carry.
        dramaInfo.setAlbumTitle(dramaname);
        dramaInfo.setName(dramaname);
        dramaInfo.setPosterpath(image);
        dramaInfo.setRating(rtval);
        dramaInfo.setType(videotype);
        dramaInfo.setDolby(dolby);
        dramaInfo.setMtrack(mtrack);
        dramaInfo.setMsub(msub);
        dramaInfo.setResolution(resolution);
        // Returns a new object on each call, so changes to it do not affect this row.
        return dramaInfo;
    }
}
