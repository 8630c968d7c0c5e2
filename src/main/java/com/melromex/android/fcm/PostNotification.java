/*
 * Gson fills these fields from the payload keys named in the annotations, and the class only reads
 * them back. An absent key leaves a String null and postId 0.
 */
package com.melromex.android.fcm;

import com.google.gson.annotations.SerializedName;

/**
 * The "post" object of a post_notification push payload.
 */
public class PostNotification {
    @SerializedName("post_id") private long postId;
    @SerializedName("title") private String title;
    @SerializedName("summary") private String summary;
    @SerializedName("photo") private String photo;

    public String getPhoto() {
        return photo;
    }

    public long getPostId() {
        return postId;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }
}
