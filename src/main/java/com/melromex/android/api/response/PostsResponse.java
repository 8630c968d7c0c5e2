/*
 * Successful or failed result carrying a list of posts. The list constructors set success to true,
 * and the message constructor sets it to false. fromCache records whether the posts were served
 * from the local cache and stays false unless a caller passes or sets it.
 */
package com.melromex.android.api.response;

import com.melromex.android.model.Post;

import java.util.List;

public class PostsResponse extends ApiResponse {
    private List<Post> posts;
    private boolean fromCache;

    public PostsResponse(List<Post> posts) {
        this.posts = posts;
        success = true;
    }

    public PostsResponse(List<Post> posts, boolean fromCache) {
        this.posts = posts;
        this.success = true;
        this.fromCache = fromCache;
    }

    /**
     * Failure result: posts stays null, so callers must check isSuccess before reading getPosts.
     */
    public PostsResponse(String message) {
        this.success = false;
        this.message = message;
    }

    public List<Post> getPosts() {
        return posts;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }
}
