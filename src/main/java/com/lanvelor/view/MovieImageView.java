/*
 * Plain ImageView subclass with only the two standard constructors, so it can be named in layouts;
 * it adds no behaviour of its own.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The poster image of the detail page, shown when the drama has no backdrop. Images are loaded
 * into it with ImageLoader like into any ImageView.
 */
public class MovieImageView extends ImageView {

    public MovieImageView(Context context) {
        super(context);
    }

    public MovieImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
