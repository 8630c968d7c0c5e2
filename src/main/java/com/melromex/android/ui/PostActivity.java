/*
 * Opens a single post on its own screen. The caller's post is stored as JSON in the local cache
 * under a fixed key, and the intent carries only whether the post has a video URL. The activity
 * then hosts a new PostFragment in its content container.
 */
package com.melromex.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melromex.android.App;
import com.melromex.android.R;
import com.melromex.android.db.CacheDao;
import com.melromex.android.logging.Logger;
import com.melromex.android.model.Post;

public class PostActivity extends AppCompatActivity {

    public static final String TAG = PostActivity.class.getSimpleName();

    private static final String VIDEO_POST = "VIDEO_POST";

    /**
     * The post travels through the cache rather than the intent. It is saved before startActivity.
     */
    public static void showPost(Activity activity, Post post) {
        CacheDao.saveData(App.instance.db.getWritableDatabase(), "current_post",
                App.instance.gson.toJson(post));

        Intent intent = new Intent(activity, PostActivity.class);
        intent.putExtra(VIDEO_POST, !TextUtils.isEmpty(post.getVideoUrl()));

        activity.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "onCreate");

        setContentView(R.layout.activity_post_2);

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.activity_post_content);

        Logger.d(TAG, "f=" + f);

        // Any fragment already in the container, such as one restored after recreation, is removed
        // at once with commitNow. This leaves only the new PostFragment added below.
        if (f != null) {
            getSupportFragmentManager()
                    .beginTransaction().remove(f).commitNow();
        }

        getSupportFragmentManager()
                .beginTransaction().replace(R.id.activity_post_content, new PostFragment()).commit();
    }
}
