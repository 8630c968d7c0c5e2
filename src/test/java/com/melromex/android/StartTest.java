/*
 * Checks start-up. The App singleton must open its database and DAO session, load the CSS template
 * and typeface, and register exactly one notification channel. Then the main activity starts with
 * its toolbar and bottom navigation visible, and its home list is checked for order.
 */
package com.melromex.android;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melromex.android.ui.MainActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 1: the app starts as it is launched and shows the home feed. */
public class StartTest extends AppRun {

    @Test
    public void appAndMainActivityStartWithTheHomeFeed() {
        App app = App.instance;
        assertNotNull(app.db.getReadableDatabase());
        assertNotNull(app.daoSession.getCategoryDao());
        // The CSS must keep the font size as a %d format placeholder rather than a fixed number.
        assertTrue(app.css.contains("font-size: %dpx"));
        assertNotNull(app.tfSansRegular);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, notifications.getNotificationChannels().size());

        MainActivity activity = startMain();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_toolbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_bottom_navigation).getVisibility());
        List<String> shown = listed((RecyclerView) activity.findViewById(R.id.fragment_main_recycler));
        assertEquals("Riječ o strpljenju (1)", shown.get(0));
        List<String> headers = Arrays.asList("# Odgovori", "# Brak i islamska porodica", "# Rekaik",
                "# Poučne priče i tekstovi", "# Pokajnici", "# Savjeti", "# Sihr - Džini", "# Za sestre",
                "# Humanitarni kutak");
        // Starting at -1 lets the first header sit at index 0. A missing header gives indexOf -1,
        // which is never greater than last, so it fails the check.
        int last = -1;
        for (String header : headers) {
            assertTrue(header, shown.indexOf(header) > last);
            last = shown.indexOf(header);
        }
        // The first post must also appear directly under the "# Odgovori" header.
        assertEquals("Riječ o strpljenju (1)", shown.get(shown.indexOf("# Odgovori") + 1));
    }
}
