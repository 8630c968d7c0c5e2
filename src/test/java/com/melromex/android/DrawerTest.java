/*
 * Checks the main screen's navigation drawer. Its items open a category list, the settings or the
 * home feed. Back first closes the drawer, then returns to home, then finishes. The drawer is
 * taken from MainActivity by reflection, and its slide is advanced frame by frame because nothing
 * renders in the test.
 */
package com.melromex.android;

import android.os.Looper;
import android.view.View;

import com.melromex.android.model.Term;
import com.melromex.android.ui.MainActivity;
import com.melromex.android.ui.MainFragment;
import com.melromex.android.ui.PostsActivity;
import com.melromex.android.ui.prefs.PrefsActivity;
import com.mikepenz.materialdrawer.Drawer;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the drawer. */
public class DrawerTest extends AppRun {

    static Drawer drawer(MainActivity activity) throws Exception {
        Field field = MainActivity.class.getDeclaredField("drawer");
        field.setAccessible(true);
        return (Drawer) field.get(activity);
    }

    static void click(Drawer drawer, long identifier) {
        // Calls the click listener directly with the item found by identifier, no view and
        // position 0, then runs the resulting main-looper work.
        drawer.getOnDrawerItemClickListener().onItemClick(null, 0, drawer.getDrawerItem(identifier));
        idle();
    }

    /** Runs the drawer's slide to its end, as frames would. */
    private static void settle(Drawer drawer) {
        // 60 frames of 16 ms, about one second, each followed by computeScroll to move the slide
        // on.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.getDrawerLayout().computeScroll();
        }
    }

    @Test
    public void itemsOpenHomeCategoriesAndSettings() throws Exception {
        MainActivity activity = startMain();
        Drawer drawer = drawer(activity);

        click(drawer, 39);
        // peek leaves the intent in place, so the next line can still take it and read its
        // EXTRA_TERM.
        assertEquals(PostsActivity.class.getName(), shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
        Term term = shadowOf(activity).getNextStartedActivity().getParcelableExtra("EXTRA_TERM");
        assertEquals(39, term.getId());
        assertEquals("Brak i islamska porodica", term.getName());

        click(drawer, -101);
        assertEquals(PrefsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Moves to another tab and hides the bottom bar, so the home item can be seen restoring
        // both.
        showTab(activity, R.id.bottom_navigation_main_saved);
        activity.findViewById(R.id.activity_main_bottom_navigation).setVisibility(View.GONE);
        click(drawer, -100);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_content) instanceof MainFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_bottom_navigation).getVisibility());
    }

    @Test
    public void backClosesTheDrawerThenReturnsHomeThenLeaves() throws Exception {
        MainActivity activity = startMain();
        Drawer drawer = drawer(activity);
        drawer.openDrawer();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen());
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen());
        assertFalse(activity.isFinishing());

        // With nothing selected, back selects home (-100) instead of leaving.
        drawer.deselect();
        activity.onBackPressed();
        idle();
        assertEquals(-100, drawer.getCurrentSelection());
        assertFalse(activity.isFinishing());

        // Already on home with the drawer closed, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
