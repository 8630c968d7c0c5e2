/*
 * Runs network calls, cache reads and notification image loads on a shared pool of three threads,
 * and reports most results by posting to the default EventBus. The two event-based executeCall
 * overloads turn HTTP error statuses and I/O failures into failed response objects of the caller's
 * class. The listener overload instead wraps the outcome in a CallResponse and hands it to a
 * weakly held listener on the main thread. The fetch methods download a post list as raw JSON,
 * parse it, cache the text under "latest" or "popular", and post a PostsResponse tagged with that
 * key. The load methods read the same keys back from the cache. All state is static and shared by
 * every task: the executor, the main-thread Handler and one Gson instance.
 */
package com.melromex.android.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.melromex.android.App;
import com.melromex.android.api.Api;
import com.melromex.android.api.response.ApiResponse;
import com.melromex.android.api.response.PostsResponse;
import com.melromex.android.db.CacheDao;
import com.melromex.android.fcm.PostNotification;
import com.melromex.android.logging.Logger;
import com.melromex.android.model.Post;
import com.melromex.android.utils.GlideApp;
import com.melromex.android.utils.ViewUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class ApiWorker {

    private static final String TAG = "ApiWorker";

    /**
     * At most three tasks run at once and the rest queue, so a fetch and a load for the same key
     * can run in parallel, and the order of their events is not fixed.
     */
    private static Executor executor = Executors.newFixedThreadPool(3);
    /**
     * Bound to the main Looper; only the listener overload of executeCall uses it, to deliver
     * results on the UI thread.
     */
    private static Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * One Gson serves every pool thread; Gson instances are thread-safe.
     */
    private static Gson gson = new Gson();

    /**
     * Runs the call synchronously on a pool thread and posts the outcome on that thread. On
     * success it posts the body as returned; otherwise it posts a new responseClass instance with
     * success false and the HTTP status message or exception message.
     */
    public static void executeCall(final Call<? extends ApiResponse> call, final Class<? extends ApiResponse> responseClass) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // If the reflective construction below throws, this plain Object is what gets
                // posted.
                Object apiResponse = new Object();
                try {
                    Response<? extends ApiResponse> response = call.execute();
                    if (response.isSuccessful()) {
                        apiResponse = response.body();
                    } else {
                        try {
                            // Needs an accessible no-arg constructor on responseClass; otherwise
                            // the exception is only printed and the placeholder stays.
                            apiResponse = responseClass.newInstance();
                            ((ApiResponse) apiResponse).setSuccess(false);
                            ((ApiResponse) apiResponse).setMessage(response.message());
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        apiResponse = responseClass.newInstance();
                        ((ApiResponse) apiResponse).setSuccess(false);
                        ((ApiResponse) apiResponse).setMessage(e.getMessage());
                    } catch (InstantiationException e2) {
                        e2.printStackTrace();
                    } catch (IllegalAccessException e2) {
                        e2.printStackTrace();
                    }
                }
                EventBus.getDefault().post(apiResponse);
            }

        });
    }

    /**
     * Same flow as the two-argument overload, but stamps actionId and tag on the result so
     * subscribers can tell which request a response answers when several requests share one
     * response class.
     */
    public static void executeCall(final Call<? extends ApiResponse> call, final Class<? extends ApiResponse> responseClass, final String actionId, final Object tag) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                Object apiResponse = new Object();
                try {
                    Response<? extends ApiResponse> response = call.execute();
                    if (response.isSuccessful()) {
                        apiResponse = response.body();
                    } else {
                        try {
                            apiResponse = responseClass.newInstance();
                            ((ApiResponse) apiResponse).setSuccess(false);
                            ((ApiResponse) apiResponse).setMessage(response.message());
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        apiResponse = responseClass.newInstance();
                        ((ApiResponse) apiResponse).setSuccess(false);
                        ((ApiResponse) apiResponse).setMessage(e.getMessage());
                    } catch (InstantiationException e2) {
                        e2.printStackTrace();
                    } catch (IllegalAccessException e2) {
                        e2.printStackTrace();
                    }
                }
                // Skips the stamping when apiResponse is the placeholder Object or a null body,
                // because instanceof is false for both.
                if (apiResponse instanceof ApiResponse) {
                    ((ApiResponse) apiResponse).setActionId(actionId);
                    ((ApiResponse) apiResponse).setTag(tag);
                }
                EventBus.getDefault().post(apiResponse);
            }

        });
    }

    /**
     * Wraps the outcome in a CallResponse and passes it to the listener on the main thread. The
     * listener is held weakly, so a queued or running call does not keep it reachable.
     */
    public static void executeCall(final Call call, final WeakReference<CallResponseListener> callback) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // Starts empty; exactly one of the branches below sets success, and the result or
                // error fields to match.
                CallResponse callResponse = new CallResponse();
                try {
                    Response response = call.execute();
                    if (response.isSuccessful()) {
                        callResponse.setSuccess(true);
                        callResponse.setResult(response.body());
                    } else {
                        callResponse.setSuccess(false);
                        callResponse.setErrorMessage(response.message());
                        // The error code is set only for HTTP error statuses; after an IOException
                        // it keeps CallResponse's default.
                        callResponse.setErrorCode(response.code());
                        // Reading the error body can itself throw IOException. That lands in the
                        // catch below, which replaces the status message with the exception
                        // message but keeps the code already set.
                        Logger.d(TAG, "response error body: " + response.errorBody().string());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callResponse.setSuccess(false);
                    callResponse.setErrorMessage(e.getMessage());
                }
                // Checked on the pool thread, and again on the main thread, since the referent can
                // still be cleared before the posted runnable runs.
                if (callback.get() == null) return;
                mainThreadHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        CallResponseListener listener = callback.get();
                        if (listener != null) listener.onCallResponse(callResponse);
                    }

                });
            }

        });
    }

    /**
     * These four public methods only queue their private counterparts. Results arrive as
     * PostsResponse events whose actionId is "latest" or "popular".
     */
    public static void fetchLatest() {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                executeFetchLatest();
            }

        });
    }

    public static void loadLatest() {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                executeLoadLatest();
            }

        });
    }

    public static void fetchPopular() {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                executeFetchPopular();
            }

        });
    }

    public static void loadPopular() {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                executeLoadPopular();
            }

        });
    }

    /**
     * Requests 50 posts, parses them, caches the raw JSON under "latest" and posts the list. Any
     * failure posts an error PostsResponse under the same actionId instead.
     */
    private static void executeFetchLatest() {
        // The body is taken as a raw String so the exact JSON text can be cached and later parsed
        // again by executeLoadLatest.
        Call<String> call = Api.getInstance().fetchLatestRaw(50);
        try {
            Response<String> response = call.execute();
            if (response.isSuccessful()) {
                // The body is parsed before it is cached, so a body that fails to parse is never
                // saved.
                Type listType = new TypeToken<List<Post>>() {}.getType();
                List<Post> posts = gson.fromJson(response.body(), listType);
                CacheDao.saveData(App.instance.db.getWritableDatabase(), "latest", response.body());
                PostsResponse postsResponse = new PostsResponse(posts);
                postsResponse.setActionId("latest");
                EventBus.getDefault().post(postsResponse);
            } else {
                // Turning an error status into an IOException sends it through the same error path
                // as network failures.
                throw new IOException(response.message());
            }
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            // I/O failures, error statuses and JSON parse errors turn into an error PostsResponse.
            PostsResponse postsResponse = new PostsResponse(e.getMessage());
            postsResponse.setActionId("latest");
            EventBus.getDefault().post(postsResponse);
        }
    }

    /**
     * Same sequence as executeFetchLatest, using the "popular" endpoint and cache key.
     */
    private static void executeFetchPopular() {
        Call<String> call = Api.getInstance().fetchMostPopularRaw(50);
        try {
            Response<String> response = call.execute();
            if (response.isSuccessful()) {
                Type listType = new TypeToken<List<Post>>() {}.getType();
                List<Post> posts = gson.fromJson(response.body(), listType);
                CacheDao.saveData(App.instance.db.getWritableDatabase(), "popular", response.body());
                PostsResponse postsResponse = new PostsResponse(posts);
                postsResponse.setActionId("popular");
                EventBus.getDefault().post(postsResponse);
            } else {
                // An error status becomes an IOException here, so the catch below posts it as an
                // error response.
                throw new IOException(response.message());
            }
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            PostsResponse postsResponse = new PostsResponse(e.getMessage());
            postsResponse.setActionId("popular");
            EventBus.getDefault().post(postsResponse);
        }
    }

    /**
     * Reads the JSON cached under "latest". A missing or empty entry yields an empty list, not an
     * error. Both paths pass true as the second constructor argument, unlike the fetch path. A
     * JsonParseException here is not caught, so it leaves the task and no event is posted.
     */
    private static void executeLoadLatest() {
        String json = CacheDao.getData(App.instance.db.getReadableDatabase(), "latest");
        PostsResponse postsResponse;
        if (!TextUtils.isEmpty(json)) {
            Type listType = new TypeToken<List<Post>>() {}.getType();
            List<Post> posts = gson.fromJson(json, listType);
            postsResponse = new PostsResponse(posts, true);
        } else {
            postsResponse = new PostsResponse(new ArrayList<Post>(), true);
        }
        postsResponse.setActionId("latest");
        EventBus.getDefault().post(postsResponse);
    }

    /**
     * Same as executeLoadLatest for the "popular" key, and it also logs how long the cache read,
     * parse and post took.
     */
    private static void executeLoadPopular() {
        long start = System.currentTimeMillis();
        String json = CacheDao.getData(App.instance.db.getReadableDatabase(), "popular");
        PostsResponse postsResponse;
        if (!TextUtils.isEmpty(json)) {
            Type listType = new TypeToken<List<Post>>() {}.getType();
            List<Post> posts = gson.fromJson(json, listType);
            postsResponse = new PostsResponse(posts, true);
        } else {
            postsResponse = new PostsResponse(new ArrayList<Post>(), true);
        }
        postsResponse.setActionId("popular");
        EventBus.getDefault().post(postsResponse);
        long end = System.currentTimeMillis();
        Logger.d(TAG, "loaded popular in " + (end - start) + "ms");
    }

    /**
     * Loads the post's photo as a bitmap fitted into a 64 dp square, then shows the notification
     * with it as the large icon. The load runs on the pool because get() blocks until the image
     * arrives. On any failure bmp stays null and the notification is shown without a large icon.
     * The photo argument is passed as null, so BigPictureStyle is never used from here.
     */
    public static void showPostNotification(final Context context, final PostNotification post) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                Bitmap bmp = null;
                try {
                    bmp = GlideApp.with(context).asBitmap().load(post.getPhoto()).fitCenter().submit(ViewUtils.dpToPx(64), ViewUtils.dpToPx(64)).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NotifManager.getInstance(context).showNotification(post, bmp, null);
            }

        });
    }

    /**
     * executeCall uses raw Call and Response types, so the type T is not checked against the
     * actual body type.
     */
    public interface CallResponseListener<T> {
        void onCallResponse(CallResponse<T> callResponse);
    }

}
