/*
 * A row of the saved_posts table, stored and read by SavedPostDao. localId is a nullable Long, so
 * a new post carries no key until it is inserted, when the DAO writes the database row id back
 * into it. timestamp is a primitive because its column is NOT NULL.
 */
package com.melromex.android.model;

public class SavedPost {

    private Long localId;
    private String slug;
    private String content;
    private long timestamp;

    public SavedPost(Long localId, String slug, String content, long timestamp) {
        this.localId = localId;
        this.slug = slug;
        this.content = content;
        this.timestamp = timestamp;
    }

    public SavedPost() {
    }

    public String getContent() {
        return content;
    }

    public Long getLocalId() {
        return localId;
    }

    public String getSlug() {
        return slug;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
