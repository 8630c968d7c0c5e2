package com.melromex.android.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    private static final Pattern YOUTUBE_ID = Pattern.compile("(?:[?&]v=|youtu\\.be/|/embed/)([\\w-]+)");

    /**
     * The id of a YouTube watch, short or embed link; anything else is taken as a bare id.
     */
    public static String getYoutubeVideoId(String videoUrl) {
        Matcher matcher = YOUTUBE_ID.matcher(videoUrl);
        return matcher.find() ? matcher.group(1) : videoUrl.trim();
    }

    /**
     * The same colour at 80% of its brightness, as used for the status bar under a toolbar.
     */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * The text with the first occurrence of part in the given colour.
     */
    public static SpannableString setColorSpan(String text, String part, int color) {
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(part);
        if (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
