/*
 * ImageView whose setBackgroundUrl passes this view, its context and the url to
 * ImageLoader.loadImage; it sets no image itself, so what appears depends on that loader.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvelor.util.ImageLoader;

/**
 * The backdrop image of the detail page, shown instead of the poster when the drama has one.
 */
public class VodBackgroundImageView extends ImageView {

    public VodBackgroundImageView(Context context) {
        super(context);
    }

    public VodBackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the backdrop image at url into this view.
     */
    public void setBackgroundUrl(String url) {
        ImageLoader.loadImage(getContext(), this, url);
    }
}
