/*
 * Builds a DramaFavorite from a NewDramaInfo plus a folder name.
 */
package com.lanvelor.util;

import com.lanvelor.model.DramaFavorite;
import com.lanvelor.model.NewDramaInfo;

public class FavoriteFactory {

    /**
     * A favourite of the drama in the given folder; the caller sets cateid and date.
     */
    public static DramaFavorite create(NewDramaInfo dramaInfo, String folderName) {
        DramaFavorite favorite = new DramaFavorite();
        // Mapping: contentId goes to dramaid, albumTitle to dramaname, posterpath to image, and
        // rating to rating.
        favorite.setDramaid(dramaInfo.getContentId());
        favorite.setDramaname(dramaInfo.getAlbumTitle());
        favorite.setImage(dramaInfo.getPosterpath());
        favorite.setRating(dramaInfo.getRating());
        favorite.setFolder(folderName);
        return favorite;
    }
}
