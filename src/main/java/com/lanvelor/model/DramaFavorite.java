/*
 * Mutable record of one favourite, keyed by dramaid and grouped by folder name. date and rating
 * are kept as strings. Because the date format is fixed-width, comparing two dates as strings
 * gives the same order as comparing the times.
 */
package com.lanvelor.model;

/**
 * A favourite drama kept in a folder; date is "yyyy-MM-dd HH:mm:ss".
 */
public class DramaFavorite {
    private int dramaid;
    private int cateid;
    private String dramaname;
    private String image;
    private String folder;
    private String date;
    private String rating;

    public int getDramaid() {
        return dramaid;
    }

    public void setDramaid(int dramaid) {
        this.dramaid = dramaid;
    }

    public int getCateid() {
        return cateid;
    }

    public void setCateid(int cateid) {
        this.cateid = cateid;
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

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
