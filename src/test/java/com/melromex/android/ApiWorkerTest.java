/*
 * Exercises ApiWorker against the local NewsSite. A fetch must post a fresh result over EventBus
 * and store it in the cache, and a load must post what the cache holds. A failed call must report
 * its error either as an event or to a listener. Results arrive from worker threads, so Events
 * queues them for the test thread to take with a timeout.
 */
package com.melromex.android;

import android.os.Looper;

import com.melromex.android.api.Api;
import com.melromex.android.api.NumApi;
import com.melromex.android.api.response.ApiResponse;
import com.melromex.android.api.response.PostsResponse;
import com.melromex.android.db.CacheDao;
import com.melromex.android.service.ApiWorker;
import com.melromex.android.service.CallResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: background fetches, the cache and executeCall. */
public class ApiWorkerTest extends AppRun {

    public static class Events {
        /**
         * A blocking queue, because events are posted from other threads while the test thread
         * waits in next().
         */
        final BlockingQueue<ApiResponse> received = new LinkedBlockingQueue<>();

        @Subscribe
        public void onEvent(ApiResponse response) {
            received.add(response);
        }

        ApiResponse next() throws InterruptedException {
            // Waits up to 20 seconds; a null means nothing arrived, and the assertion fails the
            // test.
            ApiResponse response = received.poll(20, TimeUnit.SECONDS);
            assertNotNull("nothing posted", response);
            return response;
        }
    }

    /**
     * A path the test expects the site to answer with 404 Not Found, used to reach the error
     * branch of executeCall.
     */
    interface Missing {
        @GET("wp-json/wp/v2/missing")
        Call<ApiResponse> missing();
    }

    private final Events events = new Events();

    /**
     * Registered for each test and removed after it, so events from one test never reach another
     * test's queue.
     */
    @Before
    public void register() {
        EventBus.getDefault().register(events);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void fetchCachesAndPostsAndLoadPostsTheCache() throws Exception {
        // Before any fetch the cache is empty, yet the load still posts a result, marked as from
        // cache and holding no posts.
        ApiWorker.loadLatest();
        PostsResponse empty = (PostsResponse) events.next();
        assertEquals("latest", empty.getActionId());
        assertTrue(empty.isFromCache() && empty.getPosts().isEmpty());

        ApiWorker.fetchLatest();
        PostsResponse latest = (PostsResponse) events.next();
        assertEquals("latest", latest.getActionId());
        assertFalse(latest.isFromCache());
        assertEquals(44, latest.getPosts().size());
        assertEquals(1001, latest.getPosts().get(0).getId());
        assertNotNull(CacheDao.getData(App.instance.db.getReadableDatabase(), "latest"));

        ApiWorker.loadLatest();
        PostsResponse cached = (PostsResponse) events.next();
        assertTrue(cached.isFromCache());
        assertEquals(44, cached.getPosts().size());

        // Popular has its own cache key. Its cached first post matches the fetched one and differs
        // from latest's post 1001.
        ApiWorker.fetchPopular();
        PostsResponse popular = (PostsResponse) events.next();
        assertEquals("popular", popular.getActionId());
        ApiWorker.loadPopular();
        PostsResponse cachedPopular = (PostsResponse) events.next();
        assertEquals("popular", cachedPopular.getActionId());
        assertEquals(popular.getPosts().get(0).getId(), cachedPopular.getPosts().get(0).getId());
        assertTrue(popular.getPosts().get(0).getId() != 1001);
    }

    @Test
    public void failedCallsReportTheError() throws Exception {
        Missing missing = new Retrofit.Builder().baseUrl(NumApi.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build().create(Missing.class);
        // The action id and tag passed in come back on the posted response, next to the HTTP
        // message.
        ApiWorker.executeCall(missing.missing(), ApiResponse.class, "comment", "tag");
        ApiResponse response = events.next();
        assertFalse(response.isSuccess());
        assertEquals("Not Found", response.getMessage());
        assertEquals("comment", response.getActionId());
        assertEquals("tag", response.getTag());

        final AtomicReference<CallResponse> answer = new AtomicReference<>();
        ApiWorker.CallResponseListener listener = new ApiWorker.CallResponseListener() {
            @Override
            public void onCallResponse(CallResponse callResponse) {
                answer.set(callResponse);
            }
        };
        // The local variable listener keeps its referent reachable, so the weak reference still
        // holds when the answer arrives.
        ApiWorker.executeCall(Api.getInstance().fetchPost("999"), new WeakReference<>(listener));
        // The listener is called on the main looper, which waitUntil keeps running while it polls.
        waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.get() != null;
            }
        });
        assertFalse(answer.get().isSuccess());
        assertEquals(404, answer.get().getErrorCode());

        // A 503 outage makes the latest fetch fail. With outage 200, the popular fetch must fail
        // too and leave no popular cache row.
        site.outage = 503;
        ApiWorker.fetchLatest();
        PostsResponse unavailable = (PostsResponse) events.next();
        assertEquals("latest", unavailable.getActionId());
        assertFalse(unavailable.isSuccess());
        site.outage = 200;
        ApiWorker.fetchPopular();
        PostsResponse notAList = (PostsResponse) events.next();
        assertEquals("popular", notAList.getActionId());
        assertFalse(notAList.isSuccess());
        assertNull(CacheDao.getData(App.instance.db.getReadableDatabase(), "popular"));
    }

    @Test
    public void aListenerCollectedBeforeItsAnswerRunsIsSkipped() throws Exception {
        // Drains pending main-looper work, so the loop below sees only this call's reply being
        // queued.
        idle();
        ApiWorker.CallResponseListener listener = new ApiWorker.CallResponseListener() {
            @Override
            public void onCallResponse(CallResponse callResponse) {
            }
        };
        WeakReference<ApiWorker.CallResponseListener> reference = new WeakReference<>(listener);
        ApiWorker.executeCall(Api.getInstance().fetchPost("1001"), reference);
        // Sleeps in 10 ms steps, up to 20 seconds, until the main looper is no longer idle. At
        // that point the reply is queued but has not run.
        for (int i = 0; i < 2000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        // After clear(), get() returns null, as if the listener had been collected before its
        // answer runs.
        reference.clear();
        // Running the queued reply must then skip the listener without throwing.
        idle();
    }
}
