/*
 * Checks the home feed in MainActivity: the stored categories, the order of row types,
 * pull-to-refresh and a recreated screen. It also covers starting offline from the cache, the
 * retry view when nothing is cached, and clicks on a header and on a post. Replies come from
 * network threads, so tests wait on list contents, the refresh spinner or the site's request
 * count. findText walks a view tree to find a warning or any other text.
 */
package com.melromex.android;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melromex.android.db.CacheDao;
import com.melromex.android.model.Term;
import com.melromex.android.ui.MainActivity;
import com.melromex.android.ui.PostActivity;
import com.melromex.android.ui.PostsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the home feed, its cache and its offline branches. */
public class HomeFeedTest extends AppRun {

    @Test
    public void categoriesAreStoredAndSectionsFollowTheTopPosts() {
        MainActivity activity = startMain();
        // The site's 14 categories have to be saved through the Category DAO.
        assertEquals(14, App.instance.daoSession.getCategoryDao().count());
        RecyclerView list = activity.findViewById(R.id.fragment_main_recycler);
        List<Integer> types = types(list);
        // top posts: one top row, one row of two, then the rest with the first of them big
        assertEquals(Arrays.asList(11, 10, 5, 1), types.subList(0, 4));
        // The first category header (type 2) comes at index 9, after the top-post rows. It is
        // followed by a type-5 row and then a type-1 row.
        int header = types.indexOf(2);
        assertEquals(9, header);
        assertEquals(5, (int) types.get(header + 1));
        assertEquals(1, (int) types.get(header + 2));
    }

    @Test
    public void pullToRefreshFetchesTheSectionsAgain() {
        MainActivity activity = startMain();
        // Requests are counted before the refresh, so only the ones it causes are checked.
        int before = site.requests.size();
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_content)).onRefresh();
        // Waits for at least 10 new requests, one of which has to ask for tag 57.
        waitUntil(requestsSince(before, 10));
        assertTrue(site.requests.subList(before, site.requests.size()).toString().contains("tags=57"));
        waitUntil(refreshed(activity));

        // With outage 200 the refresh is run again, with the spinner set first as a user pull
        // would. The spinner must stop, and the earlier sections stay listed.
        site.outage = 200;
        ((SwipeRefreshLayout) activity.findViewById(R.id.fragment_main_swipe_refresh)).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_content)).onRefresh();
        waitUntil(refreshed(activity));
        assertTrue(listed((RecyclerView) activity.findViewById(R.id.fragment_main_recycler)).contains("# Humanitarni kutak"));
    }

    @Test
    public void aRecreatedScreenKeepsOneFeed() {
        // Built directly rather than through start(), so it is destroyed by hand below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreating restores the feed fragment. Exactly one fragment must sit in the content
        // container, not a restored one plus a new one.
        controller.recreate();
        idle();
        int feeds = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.activity_main_content) feeds++;
        }
        controller.pause().stop().destroy();
        assertEquals(1, feeds);
    }

    @Test
    public void nextStartShowsTheCachedSectionsOfflineWithAWarning() {
        startMain();
        // Waits until a category section and the top posts are both cached, since the offline
        // start reads them back.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CacheDao.getData(App.instance.db.getReadableDatabase(), "SAVED_CATEGORY_46") != null
                        && CacheDao.getData(App.instance.db.getReadableDatabase(), "SAVED_TOP_POSTS") != null;
            }
        });
        closeActivitiesQuietly();
        // Offline, the screen must fill from that cache, start with the first cached top post and
        // show the connection warning text.
        setOnline(false);
        final MainActivity again = start(MainActivity.class, null);
        waitUntil(listsAllSections(again));
        assertEquals("Riječ o strpljenju (1)", listed((RecyclerView) again.findViewById(R.id.fragment_main_recycler)).get(0));
        assertNotNull(findText(again.findViewById(R.id.activity_main_coordinator), "Provjerite internet konekciju"));
        closeActivitiesQuietly();

        // a site that had no top posts left an empty list in the cache
        CacheDao.saveData(App.instance.db.getWritableDatabase(), "SAVED_TOP_POSTS", "[]");
        final MainActivity empty = start(MainActivity.class, null);
        waitUntil(listsAllSections(empty));
        // With an empty top-post list, the list starts directly with the first category header.
        assertEquals("# Odgovori", listed((RecyclerView) empty.findViewById(R.id.fragment_main_recycler)).get(0));
    }

    @Test
    public void offlineWithoutCategoriesOffersARetryThatFetchesOnceOnline() throws Exception {
        // Offline with nothing cached, the screen shows a retry view, and clicking it while still
        // offline keeps it.
        setOnline(false);
        final MainActivity activity = start(MainActivity.class, null);
        View retry = activity.findViewById(R.id.text_view_retry);
        retry.performClick();
        assertNotNull(activity.findViewById(R.id.text_view_retry));
        setOnline(true);
        // Online but with outage 200, the click removes the retry view while it loads. The view
        // comes back once the load fails, with the spinner stopped.
        site.outage = 200;
        retry.performClick();
        assertNull(activity.findViewById(R.id.text_view_retry));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.text_view_retry) != null;
            }
        });
        assertTrue(refreshed(activity).call());
        // With the outage back at 0, one more retry loads every section.
        site.outage = 0;
        activity.findViewById(R.id.text_view_retry).performClick();
        waitUntil(listsAllSections(activity));
    }

    @Test
    public void headerOpensTheCategoryAndPostOpensThePost() {
        MainActivity activity = startMain();
        RecyclerView list = activity.findViewById(R.id.fragment_main_recycler);
        int header = types(list).indexOf(2);
        // The first header opens PostsActivity with that category as a Term extra.
        rowAt(list, header).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostsActivity.class.getName(), intent.getComponent().getClassName());
        Term term = intent.getParcelableExtra("EXTRA_TERM");
        assertEquals(24, term.getId());
        assertEquals("Odgovori", term.getName());
        assertEquals("category", term.getTaxonomy());

        // The first row opens PostActivity, and the post's slug is kept in the current_post cache.
        rowAt(list, 0).performClick();
        assertEquals(PostActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CacheDao.getData(App.instance.db.getReadableDatabase(), "current_post").contains("rijec-o-strpljenju-1"));
    }

    /**
     * True once the list shows the header of that category, which is taken as the sign that the
     * sections are loaded.
     */
    private static Callable<Boolean> listsAllSections(final MainActivity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listed((RecyclerView) activity.findViewById(R.id.fragment_main_recycler)).contains("# Humanitarni kutak");
            }
        };
    }

    private static Callable<Boolean> refreshed(final MainActivity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !((SwipeRefreshLayout) activity.findViewById(R.id.fragment_main_swipe_refresh)).isRefreshing();
            }
        };
    }

    /**
     * True once the site has seen at least count requests beyond before.
     */
    private Callable<Boolean> requestsSince(final int before, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return site.requests.size() >= before + count;
            }
        };
    }

    /**
     * A depth-first search that returns the first TextView whose text equals the given string
     * exactly, or null.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
