/*
 * Base for the app's Robolectric tests. Each test starts a fresh NewsSite and opens activities
 * through start(), so they can be torn down afterwards. The main looper is driven by hand, because
 * network replies land there from other threads. Helpers read what a RecyclerView shows, lay rows
 * out for clicking, switch the connection off and on, and find the last posts request the site
 * received.
 */
package com.melromex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Html;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melromex.android.service.NotifManager;
import com.melromex.android.ui.AdapterItem;
import com.melromex.android.ui.MainActivity;
import com.melromex.android.ui.PostsAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import newsportal.NewsSite;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android starts it, in Robolectric, against the stand-in news site.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    protected NewsSite site;
    /**
     * The network info active at setup, which setOnline(true) puts back.
     */
    private NetworkInfo network;
    /**
     * Every controller that start() created, so closeActivities can destroy the ones still alive.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startSite() throws Exception {
        site = NewsSite.start();
        network = connectivity().getActiveNetworkInfo();
    }

    /** Closes what the test opened; the next test starts like a new process. */
    @After
    public void closeActivities() throws Exception {
        // Outage 0 is the setting every test begins from; tests that change it rely on this reset.
        site.outage = 0;
        closeActivitiesQuietly();
        // Clears NotifManager's static instance by reflection, so the next test gets a new one
        // instead of one tied to this test's app.
        Field notifManager = NotifManager.class.getDeclaredField("instance");
        notifManager.setAccessible(true);
        notifManager.set(null, null);
    }

    protected void closeActivitiesQuietly() {
        for (ActivityController<?> controller : controllers) {
            // Skips activities the test already destroyed itself.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        controllers.clear();
        // Runs the work the teardown posted to the main looper.
        idle();
    }

    protected void showTab(MainActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.activity_main_bottom_navigation)).setSelectedItemId(item);
        idle();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume to a visible state before it
        // is recorded.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** Starts MainActivity and waits until the home feed has loaded. */
    protected MainActivity startMain() {
        final MainActivity activity = start(MainActivity.class, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done once the home list has more than 20 entries and the pull-to-refresh spinner
                // has stopped.
                return listed(activity.findViewById(R.id.fragment_main_recycler)).size() > 20
                        && !((SwipeRefreshLayout) activity.findViewById(R.id.fragment_main_swipe_refresh)).isRefreshing();
            }
        });
        return activity;
    }

    /** Starts the activity that the given one asked for last. */
    @SuppressWarnings("unchecked")
    protected Activity startNext(Activity from) throws Exception {
        // The intent is consumed from the shadow's record, so it is not returned again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // The class to start is loaded from the intent's component name.
        return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The last request for a list of posts, as its decoded query. */
    protected String lastPostsQuery() {
        // Stays empty when no posts-list request was made; each later match replaces the earlier
        // one.
        String last = "";
        for (String request : site.requests) {
            if (request.startsWith("/wp-json/wp/v2/posts?")) last = request;
        }
        return last;
    }

    protected void setOnline(boolean online) {
        // A null active network is how the app sees no connection.
        shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while network replies come in. */
    protected static void waitUntil(Callable<Boolean> condition) {
        // A 20-second deadline; the sleep between checks lets replies from network threads arrive.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                // fail throws an AssertionError, an Error rather than an Exception, so it leaves
                // the loop without being wrapped below.
                if (System.currentTimeMillis() > end) fail("timed out waiting");
                idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** What a list shows: "# name" for a category header, the title of each post. */
    protected static List<String> listed(RecyclerView recyclerView) {
        List<String> shown = new ArrayList<>();
        // A list with no adapter yet shows nothing.
        if (recyclerView.getAdapter() == null) return shown;
        for (AdapterItem item : ((PostsAdapter) recyclerView.getAdapter()).getItems()) {
            // One adapter item can add up to three entries: a header, a post and a second post.
            // Titles are rendered from HTML to plain text.
            if (item.getCategory() != null) shown.add("# " + item.getCategory().getName());
            if (item.getPost() != null) shown.add(Html.fromHtml(item.getPost().getTitle().getRendered()).toString());
            if (item.getPost2() != null) shown.add(Html.fromHtml(item.getPost2().getTitle().getRendered()).toString());
        }
        return shown;
    }

    protected static List<Integer> types(RecyclerView recyclerView) {
        List<Integer> types = new ArrayList<>();
        for (AdapterItem item : ((PostsAdapter) recyclerView.getAdapter()).getItems()) types.add(item.getType());
        return types;
    }

    /** Lays the list out with the row at the position in view, and returns that row. */
    protected static View rowAt(RecyclerView recyclerView, int position) {
        recyclerView.scrollToPosition(position);
        // An exact 480 by 800 measure and layout give the list a size, so it creates view holders.
        // Before layout, findViewHolderForAdapterPosition returns null.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Shows the last row, which binds the loading-more footer. */
    protected static void scrollToEnd(RecyclerView recyclerView) {
        // The last position is the item count minus one.
        rowAt(recyclerView, recyclerView.getAdapter().getItemCount() - 1);
    }
}
