/*
 * Checks that site links reach ExternalPostHandlerActivity through its intent filter. For a known
 * post it must open PostActivity; for a link it cannot use it must show a toast and close.
 */
package com.melromex.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.melromex.android.db.CacheDao;
import com.melromex.android.ui.ExternalPostHandlerActivity;
import com.melromex.android.ui.PostActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: a link to the site opens the post in the app. */
public class ExternalLinkTest extends AppRun {

    /**
     * The handler closes itself when done, so waiting for isFinishing waits for its fetch to end.
     */
    private Activity open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        final Activity activity = start(ExternalPostHandlerActivity.class, intent);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        return activity;
    }

    @Test
    public void aPostLinkOpensThePostScreen() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsportal.example/rijec-o-strpljenju-1/"));
        // The first activity resolved for an https post link must be the handler.
        List<ResolveInfo> handlers = App.instance.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(ExternalPostHandlerActivity.class.getName(), handlers.get(0).activityInfo.name);

        // The http scheme and a trailing amp segment still lead to the post, and the fetched post
        // is kept under current_post with id 1001.
        Activity activity = open("http://www.newsportal.example/rijec-o-strpljenju-1/amp");
        assertEquals(PostActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CacheDao.getData(App.instance.db.getReadableDatabase(), "current_post").contains("\"id\":1001"));
    }

    @Test
    public void aLinkWithoutAPathOrAnUnknownSlugShowsAToastAndCloses() {
        // A link with no path fails on its format, and an unknown slug fails on loading. Each
        // shows its own toast and starts nothing.
        Activity activity = open("http://www.newsportal.example/");
        assertEquals("Nepoznat format linka", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = open("http://www.newsportal.example/nema-takvog-clanka/");
        assertEquals("Greška pri učitavanju članka", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
