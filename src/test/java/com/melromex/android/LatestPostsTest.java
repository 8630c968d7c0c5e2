/*
 * Drives the latest-posts tab of MainActivity through the AppRun helpers and checks what the
 * recycler list shows. The first test loads page one, scrolls to the end to append page two, and
 * refreshes back to ten posts with a page=1 query. It then refreshes during a 503 outage and only
 * waits for the spinner to stop. The second test starts offline, retries once online, and waits
 * until the "latest" cache row exists. It then relaunches offline and expects the cached list plus
 * the connection warning. The shows condition is reused by PostsListTest.
 */
package com.melromex.android;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melromex.android.ui.MainActivity;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 3: the latest posts, from the cache first, then page by page from the site. */
public class LatestPostsTest extends AppRun {

    @Test
    public void pageOneReplacesTheCacheAndTheFooterFetchesTheNextPage() {
        MainActivity activity = start(MainActivity.class, null);
        showTab(activity, R.id.bottom_navigation_main_latest);
        final RecyclerView list = activity.findViewById(R.id.fragment_posts_recycler);
        // Loading is asynchronous, so the test polls until exactly ten titles are listed before
        // reading any of them.
        waitUntil(shows(list, 10));
        List<String> shown = listed(list);
        assertEquals("Riječ o strpljenju (1)", shown.get(0));
        assertEquals("Savjet o zahvalnosti (2)", shown.get(1));
        // Page one's first row type is pinned to 10 and its last to 6. PostsListTest waits for
        // that same trailing type to vanish once paging ends.
        assertEquals(10, (int) types(list).get(0));
        assertEquals(6, (int) types(list).get(types(list).size() - 1));

        // Reaching the end appends the next page. Twenty titles means page two followed the first
        // ten, so index 10 is the first post of page two.
        scrollToEnd(list);
        waitUntil(shows(list, 20));
        assertEquals("Razmišljanje o radu (11)", listed(list).get(10));
        // Row 9, the last post of page one, now reports type 1, while row 0 keeps type 10.
        assertEquals(1, (int) types(list).get(9));

        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_content)).onRefresh();
        // The refresh goes through the fragment in the content container, cast to its refresh
        // listener. The list falls back to ten posts and the last query asks for page=1.
        waitUntil(shows(list, 10));
        assertTrue(lastPostsQuery().contains("page=1"));

        // While the fake site answers 503, only the end of the refresh is checked: the test passes
        // once the swipe spinner stops, with no assertion on the list.
        site.outage = 503;
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_content)).onRefresh();
        final SwipeRefreshLayout refresh = activity.findViewById(R.id.fragment_posts_swipe_refresh);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !refresh.isRefreshing();
            }
        });
    }

    @Test
    public void offlineShowsTheRetryViewThenTheCachedListWithAWarning() {
        // Offline from the start, so the tab has nothing to load and the test waits for the retry
        // view to appear.
        setOnline(false);
        final MainActivity activity = start(MainActivity.class, null);
        showTab(activity, R.id.bottom_navigation_main_latest);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.text_view_retry) != null;
            }
        });
        // Going back online before the click lets the retry load page one.
        setOnline(true);
        activity.findViewById(R.id.text_view_retry).performClick();
        final RecyclerView list = activity.findViewById(R.id.fragment_posts_recycler);
        waitUntil(shows(list, 10));
        // The test also waits for the "latest" cache row, so the second launch has stored data to
        // read.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return com.melromex.android.db.CacheDao.getData(App.instance.db.getReadableDatabase(), "latest") != null;
            }
        });
        closeActivitiesQuietly();

        // The second launch is offline, so its ten posts must come from the cached row, and the
        // coordinator must hold the connection warning text.
        setOnline(false);
        MainActivity again = start(MainActivity.class, null);
        showTab(again, R.id.bottom_navigation_main_latest);
        RecyclerView cached = again.findViewById(R.id.fragment_posts_recycler);
        waitUntil(shows(cached, 10));
        assertEquals("Riječ o strpljenju (1)", listed(cached).get(0));
        assertNotNull(HomeFeedTest.findText(again.findViewById(R.id.activity_main_coordinator), "Provjerite internet konekciju"));
    }

    /**
     * Builds a waitUntil condition that is true when exactly the given number of titles is listed.
     * Because it checks for an exact count, it stays false while extra pages are still shown.
     */
    static Callable<Boolean> shows(final RecyclerView list, final int posts) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listed(list).size() == posts;
            }
        };
    }
}
