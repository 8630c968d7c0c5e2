/*
 * Handles an incoming VIEW link by taking the first path segment of its URI as a post slug,
 * querying the posts API for that slug, and opening PostActivity with the first match. On a
 * missing slug, an error response, an empty result or a network failure, it shows a toast and
 * finishes, so the screen never stays open with nothing in it. The destroyed flag set in onDestroy
 * stops the asynchronous callbacks from acting on an activity that is already gone.
 */
package com.melromex.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melromex.android.R;
import com.melromex.android.api.Api;
import com.melromex.android.model.Post;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This Activity will open PostActivity with the given slug if found.
 *
 */
public class ExternalPostHandlerActivity extends AppCompatActivity {

    private static final String TAG = "PostActivity";

    /**
     * Written on destroy and read by the Retrofit callbacks, which can arrive after the user has
     * left.
     */
    private boolean destroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        setContentView(R.layout.activity_external_post);

        Toolbar toolbar = findViewById(R.id.activity_main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setLogo(R.drawable.logo);

        String action = getIntent().getAction();

        // Any other action skips loading, and the screen stays open until the user presses home.
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            Uri uri = getIntent().getData();

            Log.i(TAG, "uri: " + uri);

            String postSlug = extractPostSlug(uri);

            Log.d(TAG, "postSlug=" + postSlug);

            // A URI with no path segments cannot name a post, so the activity closes at once.
            if (postSlug == null) {
                Toast.makeText(this, R.string.unknown_url_format, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            fetchPost(postSlug);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Example: a path of "/some-post/" gives the segments [some-post], which returns "some-post";
     * a bare "/" gives an empty list, which returns null.
     */
    private String extractPostSlug(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();

        Log.i(TAG, "pathSegments: " + pathSegments);

        // the first path segment is the post slug
        if (pathSegments.size() > 0) {
            return pathSegments.get(0); // post slug
        }

        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        destroyed = true;
    }

    private void fetchPost(String slug) {
        Map<String, String> args = new HashMap<>();
        // The slug filter narrows the results to matching posts, and only the first element of the
        // answer is used.
        args.put("slug", slug);
        args.put("_embed", "1");

        Api.getInstance().fetchPosts(args).enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                // After destroy, a toast or a new activity started from this context would belong
                // to a screen that no longer exists.
                if (destroyed) return;

                // A successful answer with an empty list means no post has this slug, so it is
                // treated the same way as an error.
                if (response.isSuccessful() && !response.body().isEmpty()) {
                    Post post = response.body().get(0);

                    // The next screen is started before finish, so the user moves straight from
                    // this activity to the post.
                    PostActivity.showPost(ExternalPostHandlerActivity.this, post);

                    finish();
                } else {
                    Toast.makeText(ExternalPostHandlerActivity.this,
                            R.string.error_loading_post, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<List<Post>> call, Throwable t) {
                if (destroyed) return;

                Toast.makeText(ExternalPostHandlerActivity.this,
                        R.string.error_loading_post, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
