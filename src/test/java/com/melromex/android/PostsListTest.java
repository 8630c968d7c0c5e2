/*
 * Opens PostsActivity for a hand-built Term, either a category or a tag, as the next activity
 * started from the main screen. The category test checks the toolbar title and tint and the
 * spinner row at the top. It also checks that picking a subcategory reloads the list with that
 * category's id in the query. The tag test pages until the site gives no more posts and refreshes.
 * It then refreshes while a page request is pending, to check that the late answer never stands
 * alone as the list. The last test checks the retry view when offline.
 */
package com.melromex.android;

import android.app.Activity;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melromex.android.model.Term;
import com.melromex.android.ui.MainActivity;
import com.melromex.android.ui.PostsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the posts of a category or a tag. */
public class PostsListTest extends AppRun {

    /**
     * Only id, name and taxonomy are set on the term, and that is all PostsActivity.show receives
     * here.
     */
    private Activity show(MainActivity main, long id, String name, String taxonomy) throws Exception {
        Term term = new Term();
        term.setId(id);
        term.setName(name);
        term.setTaxonomy(taxonomy);
        PostsActivity.show(main, term);
        return startNext(main);
    }

    @Test
    public void categoryIsTintedAndItsSubcategoryChoiceReloadsTheList() throws Exception {
        MainActivity main = startMain();
        Activity activity = show(main, 24, "Odgovori", "category");
        final RecyclerView list = activity.findViewById(R.id.activity_search_recycler);
        waitUntil(LatestPostsTest.shows(list, 10));
        Toolbar toolbar = activity.findViewById(R.id.activity_search_toolbar);
        assertEquals("Odgovori", toolbar.getTitle().toString());
        // The toolbar background must be a plain ColorDrawable holding this category's colour
        // resource.
        assertEquals(activity.getResources().getColor(R.color.category_odgovori), ((ColorDrawable) toolbar.getBackground()).getColor());
        // the subcategory spinner, then the first two posts in one row
        assertEquals(Arrays.asList(4, 10, 1), types(list).subList(0, 3));
        assertEquals("Riječ o strpljenju (1)", listed(list).get(0));

        // Row 0 is the spinner row and its first child is the Spinner. It holds three entries, and
        // the first one names the whole category.
        Spinner spinner = (Spinner) ((android.view.ViewGroup) rowAt(list, 0)).getChildAt(0);
        assertEquals(3, spinner.getCount());
        assertEquals("Sve iz Odgovori", spinner.getItemAtPosition(0));
        // The selection is wrapped in idle calls and a fresh rowAt, so pending work has run. The
        // list then shrinks to the three posts of the chosen subcategory.
        idle();
        spinner.setSelection(1);
        rowAt(list, 0);
        idle();
        waitUntil(LatestPostsTest.shows(list, 3));
        assertEquals(Arrays.asList("Predavanje o prijateljstvu (12)", "Savjet o prijateljstvu (26)", "Pitanje o prijateljstvu (40)"), listed(list));
        // The chosen entry puts category id 101 into the posts query.
        assertTrue(lastPostsQuery().contains("categories=101"));
    }

    @Test
    public void tagListPagesUntilAnEmptyPageAndRefreshes() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        Activity activity = show(main, 57, "Izdvojeno", "post_tag");
        final RecyclerView list = activity.findViewById(R.id.activity_search_recycler);
        waitUntil(LatestPostsTest.shows(list, 10));
        scrollToEnd(list);
        // Page two holds a single post, so the count goes from 10 to 11, and the next scroll asks
        // for page 3.
        waitUntil(LatestPostsTest.shows(list, 11));
        scrollToEnd(list);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastPostsQuery().contains("page=3");
            }
        });
        // Once the last row's type is no longer 6, paging has ended. The count staying at 11 shows
        // that page 3 added nothing.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return types(list).get(types(list).size() - 1) != 6;
            }
        });
        assertEquals(11, listed(list).size());

        ((SwipeRefreshLayout.OnRefreshListener) activity).onRefresh();
        // The refresh reloads page 1 and the list returns to ten posts.
        waitUntil(LatestPostsTest.shows(list, 10));
        assertTrue(lastPostsQuery().contains("page=1"));

        // a refresh while page 2 is on its way: page 2's answer never stands as the first page
        scrollToEnd(list);
        ((SwipeRefreshLayout.OnRefreshListener) activity).onRefresh();
        // The main looper is stepped one task at a time for three seconds. After each step the
        // test asserts that the list never holds just one post, which would be page two's single
        // post standing alone.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            if (looper.isIdle()) Thread.sleep(10); else looper.runOneTask();
            assertTrue(listed(list).size() != 1);
        }
        // Once the race settles, the ten posts of the first page remain.
        assertEquals(10, listed(list).size());
    }

    @Test
    public void offlineShowsTheRetryView() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // Going offline after the main screen starts but before the list opens means the retry
        // view is present at start, with no wait.
        setOnline(false);
        Activity activity = show(main, 57, "Izdvojeno", "post_tag");
        assertNotNull(activity.findViewById(R.id.text_view_retry));
        setOnline(true);
        activity.findViewById(R.id.text_view_retry).performClick();
        waitUntil(LatestPostsTest.shows((RecyclerView) activity.findViewById(R.id.activity_search_recycler), 10));
    }
}
