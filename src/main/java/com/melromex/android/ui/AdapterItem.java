/*
 * Wraps one row of the posts list as an integer type code plus the payload that row needs: a post,
 * a pair of posts, a category or a ready-made view. Each constructor picks the type and fills only
 * its own payload, so the other fields stay null. LatestPostsFragment builds these and passes them
 * to its adapter.
 */
package com.melromex.android.ui;

import android.view.View;

import com.melromex.android.model.Category;
import com.melromex.android.model.Post;
import com.melromex.android.model.Quote;

/**
 * An item in the RecyclerView adapter list.
 */
public class AdapterItem {

    public static final int TYPE_POST = 1;
    public static final int TYPE_CATEGORY_TITLE = 2;
    public static final int TYPE_OTHER = 4;
    public static final int TYPE_BIG_POST = 5;
    public static final int TYPE_LOADING_MORE = 6;

    public static final int TYPE_DUAL_TOP = 10;
    public static final int TYPE_TOP_POST = 11;

    /**
     * Row kind, one of the TYPE_ constants; it tells a reader which payload field is filled.
     */
    private int type;
    private Post post;
    private Quote quote;
    private Category category;
    private View view;

    private Post secondPost; // used for dual top posts

    /**
     * A view-only row with no post or category; it defaults to TYPE_OTHER.
     */
    public AdapterItem(View view) {
        this.type = TYPE_OTHER;
        this.view = view;
    }

    public AdapterItem(View view, int type) {
        this.type = type;
        this.view = view;
    }

    public AdapterItem(Category category) {
        this.type = TYPE_CATEGORY_TITLE;
        this.category = category;
    }

    public AdapterItem(Post post){
        this.type = TYPE_POST;
        this.post = post;
    }

    public AdapterItem(Post post, int type){
        this.type = type;
        this.post = post;
    }

    /**
     * Two posts shown as one row; this is the only place secondPost is set, so getPost2 returns
     * null for every other kind of row.
     */
    public AdapterItem(Post post1, Post post2){
        this.type = TYPE_DUAL_TOP;
        this.post = post1;
        this.secondPost = post2;
    }

    public Category getCategory() {
        return category;
    }

    public Post getPost() {
        return post;
    }

    public Post getPost2() {
        return secondPost;
    }


    public int getType() {
        return type;
    }

    public View getView() {
        return view;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    /**
     * Only the type code changes, so the caller must make sure the payload already matches the new
     * type.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setView(View view) {
        this.view = view;
    }
}
