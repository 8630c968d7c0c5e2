/*
 * Drives the search screen through its whole flow. An empty query is submitted first and must send
 * no request. A search for "Riječ" is then paged by scrolling to the footer until a third page is
 * requested. Finally a search for "Pitanje" must replace the list. Waiting and reading the list go
 * through helpers inherited from AppRun.
 */
package com.melromex.android;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melromex.android.ui.SearchActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8: search. */
public class SearchTest extends AppRun {

    @Test
    public void aQueryListsMatchingPostsPagedByTheFooter() {
        final SearchActivity activity = start(SearchActivity.class, null);
        Toolbar toolbar = activity.findViewById(R.id.activity_search_toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.activity_search_search).getActionView();
        int before = site.requests.size();
        // An empty query must send nothing, so the request count taken just before it is still the
        // same once the looper has idled.
        searchView.setQuery("", true);
        idle();
        assertEquals(before, site.requests.size());

        searchView.setQuery("Riječ", true);
        final RecyclerView list = activity.findViewById(R.id.activity_search_recycler);
        final SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.activity_search_swipe_refresh);
        waitUntil(LatestPostsTest.shows(list, 10));
        assertEquals("Riječ", activity.getSupportActionBar().getTitle().toString());
        // After the first page of results, the row at position 10 must have view type 6.
        assertEquals(6, (int) types(list).get(10));

        scrollToEnd(list);
        waitUntil(LatestPostsTest.shows(list, 11));
        // Every title listed after the second page must contain the query, compared in lower case.
        for (String title : listed(list)) assertTrue(title, title.toLowerCase().contains("riječ"));
        scrollToEnd(list);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page-3 request must go out while the list keeps 11 rows, so that last page
                // adds no rows.
                return lastPostsQuery().contains("page=3") && types(list).size() == 11;
            }
        });
        assertTrue(lastPostsQuery().contains("search=Riječ"));

        searchView.setQuery("Pitanje", true);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait needs both the new query in a request and the refresh indicator stopped
                // before the first title belongs to the new results.
                return lastPostsQuery().contains("search=Pitanje") && !swipeRefresh.isRefreshing();
            }
        });
        assertEquals("Pitanje o oprostu (4)", listed(list).get(0));
    }
}
