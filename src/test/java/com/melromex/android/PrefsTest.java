/*
 * Opens settings from the drawer and changes the push switch and the text size through the
 * preference objects. It checks that both values reach the default shared preferences. It then
 * checks the code that reads those keys: post HTML gets larger font sizes, and a post push
 * produces no notification.
 */
package com.melromex.android;

import android.app.Activity;
import android.preference.PreferenceManager;

import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.melromex.android.model.Post;
import com.melromex.android.prefs.Prefs;
import com.melromex.android.ui.MainActivity;
import com.melromex.android.ui.prefs.PrefsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the settings screen, and what reads its settings. */
public class PrefsTest extends AppRun {

    @Test
    public void textSizeAndPushSwitchAreStoredAndRead() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // The drawer click starts the next activity, and the cast below requires it to be
        // PrefsActivity.
        DrawerTest.click(DrawerTest.drawer(main), -101);
        Activity activity = startNext(main);
        // The settings fragment is looked up in android.R.id.content.
        PrefsActivity.PrefsFragment screen = (PrefsActivity.PrefsFragment) ((PrefsActivity) activity)
                .getSupportFragmentManager().findFragmentById(android.R.id.content);

        SwitchPreferenceCompat push = screen.findPreference(Prefs.PUSH_NOTIF_ENABLED);
        assertTrue(push.isChecked());
        push.setChecked(false);
        SeekBarPreference textSize = screen.findPreference(Prefs.TEXT_SCALE);
        // setValue writes straight through to shared preferences, as the next two reads show.
        textSize.setValue(6);
        assertEquals(6, PreferenceManager.getDefaultSharedPreferences(App.instance).getInt(Prefs.TEXT_SCALE, 0));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(App.instance).getBoolean(Prefs.PUSH_NOTIF_ENABLED, true));

        // A post with only rendered content is enough for getParsedContent. At scale 6 the style
        // carries 18px and 21px instead of PostTest's 15px and 18px.
        Post post = App.instance.gson.fromJson("{\"content\":{\"rendered\":\"<p>Tekst</p>\"}}", Post.class);
        String page = post.getParsedContent();
        assertTrue(page.contains("font-size: 18px") && page.contains("font-size: 21px"));

        // The post push goes straight to the service. The sleep and idle let any posting work run
        // before the test asserts that no notification exists.
        PushTest.deliver(PushTest.POST);
        Thread.sleep(300);
        idle();
        assertEquals(0, shadowOf(PushTest.notifications()).size());

        // The home item closes the settings screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
