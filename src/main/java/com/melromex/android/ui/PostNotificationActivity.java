/*
 * Takes a post id from its intent and requests that post through the shared NumApi. It then opens
 * PostActivity with the result or shows an error toast. In every outcome it finishes afterwards,
 * so it never sets a layout or stays on screen.
 */
package com.melromex.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melromex.android.R;
import com.melromex.android.api.Api;
import com.melromex.android.logging.Logger;
import com.melromex.android.model.Post;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Opened from a post notification: fetches the post by id, hands it to PostActivity and closes.
 */
public class PostNotificationActivity extends AppCompatActivity {

    private static final String TAG = "PostNotificationActivity";
    private static final String EXTRA_POST_ID = "EXTRA_POST_ID";

    /**
     * Builds the launch intent; onCreate reads the id back under the same extra key.
     */
    public static Intent showPushedPost(Context context, long postId) {
        Intent intent = new Intent(context, PostNotificationActivity.class);
        intent.putExtra(EXTRA_POST_ID, postId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the id defaults to 0, and a request for post 0 is still made.
        long postId = getIntent().getLongExtra(EXTRA_POST_ID, 0);
        Logger.d(TAG, "postId=" + postId);

        // Api's callback executor runs these callbacks on the main thread, which is why they can
        // show a Toast and call finish().
        Api.getInstance().fetchPost(String.valueOf(postId)).enqueue(new Callback<Post>() {
            @Override
            public void onResponse(Call<Post> call, Response<Post> response) {
                if (response.isSuccessful() && response.body() != null) {
                    PostActivity.showPost(PostNotificationActivity.this, response.body());
                } else {
                    Toast.makeText(PostNotificationActivity.this, R.string.error_loading_post, Toast.LENGTH_SHORT).show();
                }
                finish();
            }

            @Override
            public void onFailure(Call<Post> call, Throwable t) {
                Toast.makeText(PostNotificationActivity.this, R.string.error_loading_post, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
