/*
 * Checks the post screen, reached the way the lists reach it. The post is fetched by slug through
 * the Api client, handed to PostActivity.showPost, and the started activity is built with
 * startNext. The tests read the title, the time and the HTML page loaded into the WebView. They
 * toggle saving through the toolbar menu and the SavedPost table, check the share chooser and how
 * tapped links are sent to outside activities, and confirm that a bare intent finishes the screen.
 */
package com.melromex.android;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melromex.android.api.Api;
import com.melromex.android.model.Post;
import com.melromex.android.ui.MainActivity;
import com.melromex.android.ui.PostActivity;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: reading a post. */
public class PostTest extends AppRun {

    /** Opens the post with the slug as the lists open a post. */
    private Activity openPost(String slug) throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // The request runs synchronously with execute and takes the first body element, so a slug
        // with no match fails the test at get(0).
        Post post = Api.getInstance().fetchPosts(Collections.singletonMap("slug", slug)).execute().body().get(0);
        PostActivity.showPost(main, post);
        // showPost is given the main screen, and the activity returned is the one started from it.
        return startNext(main);
    }

    @Test
    public void showsTheBodyAsAFullPageWithTheVideo() throws Exception {
        Activity activity = openPost("pitanje-o-oprostu-4");
        assertEquals("Pitanje o oprostu (4)", ((TextView) activity.findViewById(R.id.activity_post_title)).getText().toString());
        // The time text is only required to be non-empty, so its format is not pinned here.
        assertFalse(((TextView) activity.findViewById(R.id.activity_post_time)).getText().toString().isEmpty());
        // The page is read from the last loadDataWithBaseURL call recorded by the WebView shadow,
        // not from a rendered view.
        String page = shadowOf((WebView) activity.findViewById(R.id.activity_post_web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.startsWith("<html><head><style>"));
        // The default sizes 15px and 18px and the red accent sit in the inline style. PrefsTest
        // expects 18px and 21px once the text scale is raised.
        assertTrue(page.contains("font-size: 15px") && page.contains("font-size: 18px") && page.contains("color: #d51e25"));
        assertTrue(page.contains("Ovo je tekst broj 4 o oprostu."));
        // The post's video appears as an https embed URL on the youtube.com/embed path.
        assertTrue(page.contains("src=\"https://www.youtube.com/embed/aB3dE5gH7jK\""));
    }

    @Test
    public void saveAndRemoveFollowTheMenu() throws Exception {
        Activity activity = openPost("rijec-o-strpljenju-1");
        // The menu item is looked up again after each click, since its title is what reflects the
        // saved state.
        MenuItem save = ((Toolbar) activity.findViewById(R.id.activity_post_toolbar)).getMenu().findItem(R.id.activity_post_save);
        assertEquals("Sačuvaj", save.getTitle().toString());

        // idle runs before the count is read, so work posted by the menu click has finished.
        shadowOf(activity).clickMenuItem(R.id.activity_post_save);
        idle();
        // One save stores exactly one row carrying the slug. The second click on the same item
        // removes it and the title returns to the save label.
        assertEquals(1, App.instance.daoSession.getSavedPostDao().count());
        assertEquals("rijec-o-strpljenju-1", App.instance.daoSession.getSavedPostDao().loadAll().get(0).getSlug());
        save = ((Toolbar) activity.findViewById(R.id.activity_post_toolbar)).getMenu().findItem(R.id.activity_post_save);
        assertEquals("Ukloni iz sačuvanih", save.getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.activity_post_save);
        idle();
        assertEquals(0, App.instance.daoSession.getSavedPostDao().count());
        save = ((Toolbar) activity.findViewById(R.id.activity_post_toolbar)).getMenu().findItem(R.id.activity_post_save);
        assertEquals("Sačuvaj", save.getTitle().toString());
    }

    @Test
    public void sharesTitleAndLinkAndOpensLinksOutside() throws Exception {
        Activity activity = openPost("rijec-o-strpljenju-1");
        shadowOf(activity).clickMenuItem(R.id.activity_post_share);
        // Share starts a chooser wrapping an ACTION_SEND. Its text is the title, a newline, then
        // the post link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Riječ o strpljenju (1)\nhttp://www.newsportal.example/rijec-o-strpljenju-1/", send.getStringExtra(Intent.EXTRA_TEXT));

        WebView webView = activity.findViewById(R.id.activity_post_web_view);
        // The WebView client is called directly. Returning true means the WebView did not load the
        // link itself and an ACTION_VIEW was started for it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/izvor"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/izvor", view.getDataString());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "example.org/put");
        assertEquals("http://example.org/put", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:urednik@newsportal.example");
        assertEquals("mailto:urednik@newsportal.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPostMissingFromTheCacheClosesTheScreen() {
        // An intent with no extras, in a test that cached no post, makes the screen finish during
        // start.
        Activity activity = start(PostActivity.class, new Intent(App.instance, PostActivity.class));
        assertTrue(activity.isFinishing());
    }
}
