/*
 * Seeds the SavedPost table directly and checks the saved tab of MainActivity. Posts are listed
 * newest timestamp first, and the empty view is hidden while rows exist. Swiping right removes
 * rows from both the list and the table until the empty message shows. The second test starts with
 * no rows and checks the empty message text.
 */
package com.melromex.android;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.melromex.android.model.SavedPost;
import com.melromex.android.ui.MainActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Job 5: the saved posts. */
public class SavedPostsTest extends AppRun {

    /**
     * Each row stores the title, a minimal post JSON that uses the title as its slug, and the
     * timestamp used for ordering. The id is null so the DAO assigns one.
     */
    private static void save(String title, long timestamp) {
        App.instance.daoSession.getSavedPostDao().save(new SavedPost(null, title,
                "{\"slug\":\"" + title + "\",\"title\":{\"rendered\":\"" + title + "\"},\"date\":\"2026-12-01T10:00:00\"}", timestamp));
    }

    @Test
    public void listsNewestFirstAndSwipeRightRemovesTheRow() throws Exception {
        // Rows are inserted oldest first, so the newest-first order in the list cannot come from
        // insertion order.
        save("Stariji", 1000);
        save("Noviji", 2000);
        MainActivity activity = start(MainActivity.class, null);
        showTab(activity, R.id.bottom_navigation_main_saved);
        RecyclerView list = activity.findViewById(R.id.fragment_posts_recycler);
        assertEquals(Arrays.asList("Noviji", "Stariji"), listed(list));
        View empty = activity.findViewById(R.id.fragment_posts_empty_view);
        assertEquals(View.GONE, empty.getVisibility());

        // The swipe callback is private to ItemTouchHelper, so it is read by reflection from the
        // mCallback field of the first item decoration.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callback.get(helper);
        // rowAt runs first so that findViewHolderForAdapterPosition(0) has a holder to hand to the
        // swipe.
        rowAt(list, 0);
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        assertEquals(Arrays.asList("Stariji"), listed(list));
        rowAt(list, 0);
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        // After the last swipe the empty view shows and the table count is zero, so each swipe
        // deleted the stored row as well.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, App.instance.daoSession.getSavedPostDao().count());
    }

    @Test
    public void showsTheEmptyMessageWhenNothingIsSaved() {
        MainActivity activity = start(MainActivity.class, null);
        showTab(activity, R.id.bottom_navigation_main_saved);
        TextView empty = activity.findViewById(R.id.fragment_posts_empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Nemate sačuvanih članaka", empty.getText().toString());
    }
}
