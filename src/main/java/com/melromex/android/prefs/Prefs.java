/*
 * Holds two string constants, each equal to its own field name.
 */
package com.melromex.android.prefs;

public class Prefs {
    public static final String PUSH_NOTIF_ENABLED = "PUSH_NOTIF_ENABLED";
    public static final String TEXT_SCALE = "TEXT_SCALE";
}
