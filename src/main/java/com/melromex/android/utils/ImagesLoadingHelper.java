package com.melromex.android.utils;

import android.widget.ImageView;

import com.melromex.android.R;

public class ImagesLoadingHelper {

    /**
     * Shows the placeholder while loading, on error and for an empty or null URL.
     */
    public static void load(String url, ImageView imageView) {
        GlideApp.with(imageView)
                .load(url)
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder)
                .fallback(R.drawable.image_placeholder)
                .into(imageView);
    }
}
