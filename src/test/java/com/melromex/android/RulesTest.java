/*
 * Checks the pieces the screens rely on, inside the app's test setup. These are the PostsAdapter
 * footer rule, Post summary and thumbnail parsing from WordPress-style JSON, the HTML page built
 * for a post body, and CacheDao keeping one row per key. Posts are parsed with the app's shared
 * Gson instance, so the field mapping matches that used for site answers.
 */
package com.melromex.android;

import android.view.View;

import com.melromex.android.db.CacheDao;
import com.melromex.android.model.Post;
import com.melromex.android.ui.AdapterItem;
import com.melromex.android.ui.PostsAdapter;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules that the lists, the post screen and the cache rest on. */
public class RulesTest extends AppRun {

    private static Post post(String json) {
        return App.instance.gson.fromJson(json, Post.class);
    }

    @Test
    public void adapterKeepsOneFooterAtTheEnd() {
        PostsAdapter adapter = new PostsAdapter(App.instance, null);
        AdapterItem footer = new AdapterItem(new View(App.instance), AdapterItem.TYPE_LOADING_MORE);
        AdapterItem first = new AdapterItem(new View(App.instance));
        // Each batch arrives with the footer at its end. After the second batch the footer appears
        // only once, at the very end.
        adapter.addItems(Arrays.asList(first, footer));
        AdapterItem second = new AdapterItem(new View(App.instance));
        adapter.addItems(Arrays.asList(second, footer));
        assertEquals(Arrays.asList(first, second, footer), adapter.getItems());
        // resetLoadingMore drops the footer and keeps the items.
        adapter.resetLoadingMore();
        assertEquals(Arrays.asList(first, second), adapter.getItems());
        AdapterItem third = new AdapterItem(new View(App.instance));
        // Index 9 in a list of two still places the item at position 2, the end.
        adapter.addItem(9, third);
        assertEquals(third, adapter.getItems().get(2));
    }

    @Test
    public void summaryIsCutAndMissingMediaGivesNoThumb() {
        StringBuilder text = new StringBuilder();
        // Thirty words of six characters make 180 characters. The summary is cut to 100 characters
        // plus "...", 103 in all.
        for (int i = 0; i < 30; i++) text.append("riječ ");
        Post post = post("{\"excerpt\":{\"rendered\":\"<p>" + text + "</p>\"}}");
        assertEquals(103, post.getSummary().length());
        assertTrue(post.getSummary().endsWith("..."));
        // A post with no excerpt gives an empty summary, and an empty media array gives an empty
        // thumb, not null.
        assertEquals("", post("{}").getSummary());
        assertEquals("", post("{\"_embedded\":{\"wp:featuredmedia\":[]}}").getThumb());
        // The thumb is the source_url of the thumbnail size of the first featured media.
        assertEquals("http://x/t.png", post("{\"_embedded\":{\"wp:featuredmedia\":[{\"media_details\":"
                + "{\"sizes\":{\"thumbnail\":{\"source_url\":\"http://x/t.png\"}}}}]}}").getThumb());
    }

    @Test
    public void bodyPageEmbedsTheVideoOnceAndSizesIframes() {
        // Four spellings of one video id give the same embed: a short link, the bare id, an embed
        // URL, and a watch URL with extra parameters.
        for (String video : Arrays.asList("https://youtu.be/Qw9eR7tY5uI", "Qw9eR7tY5uI",
                "https://www.youtube.com/embed/Qw9eR7tY5uI", "https://www.youtube.com/watch?v=Qw9eR7tY5uI&t=3")) {
            Post post = post("{\"content\":{\"rendered\":\"<p>Tekst</p>\"},\"meta_box\":{\"video_url_id\":\"" + video + "\"}}");
            // getParsedContent is called twice and the page must contain the embed exactly once,
            // so a repeated call does not add the video again.
            post.getParsedContent();
            String page = post.getParsedContent();
            assertEquals(video, 1, page.split("youtube.com/embed/Qw9eR7tY5uI").length - 1);
        }
        // Iframe height is 9/16 of the screen width in dp, using integer division, so a 320dp
        // screen gives 180.
        int height = App.instance.getResources().getConfiguration().screenWidthDp * 9 / 16;
        // A protocol-relative src gains https:.
        String page = post("{\"content\":{\"rendered\":\"<iframe src=\\\"//www.youtube.com/embed/Xk3dLqW9pZs\\\"></iframe>\"}}").getParsedContent();
        assertTrue(page.contains("src=\"https://www.youtube.com/embed/Xk3dLqW9pZs\""));
        assertTrue(page.contains("height=\"" + height + "px\""));
    }

    @Test
    public void cacheKeepsOneRowPerKey() {
        // Saving twice under one key overwrites: the table keeps one row with the last value, and
        // an unknown key reads back as null.
        CacheDao.saveData(App.instance.db.getWritableDatabase(), "latest", "[1]");
        CacheDao.saveData(App.instance.db.getWritableDatabase(), "latest", "[2]");
        assertEquals("[2]", CacheDao.getData(App.instance.db.getReadableDatabase(), "latest"));
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(App.instance.db.getReadableDatabase(), CacheDao.TABLE));
        assertNull(CacheDao.getData(App.instance.db.getReadableDatabase(), "popular"));
    }
}
