/*
 * Retrofit interface for the site's REST endpoints; Retrofit builds the implementation from these
 * annotations, and each method returns a Call that sends its request only when executed or
 * enqueued.
 */
package com.melromex.android.api;

import com.google.gson.JsonObject;
import com.melromex.android.BuildConfig;
import com.melromex.android.model.Category;
import com.melromex.android.model.Media;
import com.melromex.android.model.Post;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface NumApi {

    /**
     * Copied at compile time from the generated build configuration.
     */
    String BASE_URL = BuildConfig.HOST;

    @GET("wp-json/wp/v2/categories?per_page=100")
    Call<List<Category>> fetchCategories();

    @GET("wp-json/posts/najnovije/{count}?_embed=1")
    Call<List<Post>> fetchLatest(@Path("count") int count);

    /**
     * This is the same endpoint as fetchLatest, but the body comes back as an unparsed String,
     * which needs a converter that can produce String.
     */
    @GET("wp-json/posts/najnovije/{count}?_embed=1")
    Call<String> fetchLatestRaw(@Path("count") int count);

    /**
     * Each map entry becomes one query parameter, so callers choose the filtering and paging.
     */
    @GET("wp-json/wp/v2/posts")
    Call<List<Post>> fetchPosts(@QueryMap Map<String, String> options);

    @GET("wp-json/posts/najcitanije/{count}?_embed=1")
    Call<List<Post>> fetchMostPopular(@Path("count") int count);

    @GET("wp-json/posts/najcitanije/{count}?_embed=1")
    Call<String> fetchMostPopularRaw(@Path("count") int count);

    @GET("wp-json/posts/povezani/{id}?_embed=1")
    Call<List<Post>> fetchRelated(@Path("id") long id);

    @GET("wp-json/wp/v2/posts/{id}")
    Call<Post> fetchPost(@Path("id") String id);

    @FormUrlEncoded
    @POST
    Call<JsonObject> uploadToken(@Url String url, @Field("token") String token, @Field("device") String device, @Field("platform") String platform);

    /**
     * An absolute groupLink replaces the base URL for this request.
     */
    @GET
    Call<List<Media>> fetchPostAttachments(@Url String groupLink);

    @GET
    Call<Media> fetchPostMedia(@Url String groupLink);

    /**
     * Each map entry is sent as one form field under its key.
     */
    @FormUrlEncoded
    @POST("wp-json/wp/v2/comments")
    Call<JsonObject> sendComment(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("wp-json/wp/v2/users")
    Call<JsonObject> register(@FieldMap Map<String, String> fields);

}
