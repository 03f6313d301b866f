/*
 * Detail response whose top-level fields have getters only, so code reads it but never changes it.
 * The nested VideoInfosDTO is Parcelable, so a single video can be handed to another screen in an
 * Intent or Bundle.
 */
package com.lanvelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Detail of one drama (video/api/getDramaDetail); duration is in seconds.
 */
public class DramaDetailBean {
    private String albumTitle;
    private String name;
    private String backgroundImg;
    private String posterpath;
    private String fanartpath;
    private String plot;
    private String premiered;
    /**
     * In seconds, so 5400 is a 90-minute title; convert it before passing it to millisecond APIs.
     */
    private long duration;
    /**
     * Same int type as the dolby fields of NewDramaInfo and DramaHistory.
     */
    private int dolby;
    private String director;
    private String genres;
    private String labels;
    private String actors;
    private String rating;
    private List<NewDramaInfo> dramaVos;
    private List<VideoInfosDTO> videoInfos;

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getName() {
        return name;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public String getPosterpath() {
        return posterpath;
    }

    public String getFanartpath() {
        return fanartpath;
    }

    public String getPlot() {
        return plot;
    }

    public String getPremiered() {
        return premiered;
    }

    public long getDuration() {
        return duration;
    }

    public int getDolby() {
        return dolby;
    }

    public String getDirector() {
        return director;
    }

    public String getGenres() {
        return genres;
    }

    public String getLabels() {
        return labels;
    }

    public String getActors() {
        return actors;
    }

    public String getRating() {
        return rating;
    }

    public List<NewDramaInfo> getDramaVos() {
        return dramaVos;
    }

    public List<VideoInfosDTO> getVideoInfos() {
        return videoInfos;
    }

    /**
     * One playable video. p2purl is an http URL or p2p://server/channel; type 1 is a single video
     * (movie).
     */
    public static class VideoInfosDTO implements Parcelable {
        private String p2purl;
        private int season;
        private int episode;
        private int type;
        private String thumbs;

        public VideoInfosDTO() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them: a string, three ints,
         * then a string. Changing one side without the other shifts every later value.
         */
        protected VideoInfosDTO(Parcel in) {
            p2purl = in.readString();
            season = in.readInt();
            episode = in.readInt();
            type = in.readInt();
            thumbs = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(p2purl);
            dest.writeInt(season);
            dest.writeInt(episode);
            dest.writeInt(type);
            dest.writeString(thumbs);
        }

        @Override
        public int describeContents() {
            // 0 means none of the written fields is a file descriptor.
            return 0;
        }

        /**
         * Required by the Parcelable contract; the platform looks it up by this exact name to
         * rebuild instances.
         */
        public static final Creator<VideoInfosDTO> CREATOR = new Creator<VideoInfosDTO>() {
            @Override
            public VideoInfosDTO createFromParcel(Parcel in) {
                return new VideoInfosDTO(in);
            }

            @Override
            public VideoInfosDTO[] newArray(int size) {
                return new VideoInfosDTO[size];
            }
        };

        public String getP2purl() {
            return p2purl;
        }

        public int getSeason() {
            return season;
        }

        public int getEpisode() {
            return episode;
        }

        public int getType() {
            return type;
        }

        public String getThumbs() {
            return thumbs;
        }
    }
}
