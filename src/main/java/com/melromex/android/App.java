/*
 * Application subclass that, when the process starts, stores itself in a static field and builds
 * the shared objects other code reads from it: a Database, the default SharedPreferences, a DAO
 * session over the "nonstop-db" file, CSS text from a raw resource, per-category colours and a
 * font. It also creates notification channels. isConnected() asks the system for the active
 * network and caches the ConnectivityManager it fetches on first use. All these public fields are
 * set in onCreate, so they stay null until the framework has called it.
 */
package com.melromex.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.gson.Gson;
import com.melromex.android.db.Database;
import com.melromex.android.logging.Logger;
import com.melromex.android.model.Category;
import com.melromex.android.model.DaoMaster;
import com.melromex.android.model.DaoSession;
import com.melromex.android.model.Post;
import com.melromex.android.service.NotifManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.greenrobot.eventbus.EventBus;

public class App extends Application {

    /**
     * Assigned in onCreate, so it is null if read before the framework has created the
     * application.
     */
    public static App instance;

    private ConnectivityManager connectivityManager;
    private Post currentPost;

    public Gson gson = new Gson();

    public Database db;
    public DaoSession daoSession;
    public SharedPreferences prefs;

    public Typeface tfSansRegular;

    public String css;

    static {
        // This runs when the class loads, before any activity exists, so the app always starts in
        // the light (non-night) mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(EventBus.TAG, "onCreate");
        instance = this;

        db = new Database(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The session is built on a writable database handle, so DAOs taken from daoSession can
        // both read and write.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "nonstop-db", null);
        SQLiteDatabase database = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();

        // css starts as null on each new instance, so loadCss runs once per process start.
        if (css == null) {
            loadCss();
        }

        // Fills the static Category.colors map, keyed by category constant; putting an existing
        // key again replaces its colour.
        Category.colors.put(Category.SAVJETI, getResources().getColor(R.color.category_savjeti));
        Category.colors.put(Category.SESTRE, getResources().getColor(R.color.category_sestre));
        Category.colors.put(Category.AKTUELNOSTI, getResources().getColor(R.color.category_aktuelnosti));
        Category.colors.put(Category.ODGOVORI, getResources().getColor(R.color.category_odgovori));
        Category.colors.put(Category.POUCNE_PRICE, getResources().getColor(R.color.category_poucne_price));
        Category.colors.put(Category.RAMAZAN, getResources().getColor(R.color.category_ramazan));
        Category.colors.put(Category.BRAK_PORODICA, getResources().getColor(R.color.category_brak_porodica));
        Category.colors.put(Category.HUMANITARNI, getResources().getColor(R.color.category_humanitarni));
        Category.colors.put(Category.POKAJNICI, getResources().getColor(R.color.category_pokajnici));
        Category.colors.put(Category.SIHR, getResources().getColor(R.color.category_sihr));
        Category.colors.put(Category.REKAIK, getResources().getColor(R.color.category_rekaik));

        // The font is loaded once here and shared through tfSansRegular instead of being read
        // again by each user.
        tfSansRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        NotifManager.getInstance(this).createNotificationChannels();
    }

    /**
     * Lines are appended with no separator, so line breaks are dropped; for example "a{}" then
     * "b{}" becomes "a{}b{}".
     */
    private void loadCss() {
        Resources resources = getResources();
        InputStream inputStream = resources.openRawResource(R.raw.css);

        StringBuilder text = new StringBuilder();

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } finally {
            try {
                // Closing the reader also closes the raw resource stream it wraps.
                reader.close();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }

        css = text.toString();
    }

    /**
     * Returns true only when an active network exists and reports itself both connected and
     * available; with no active network the result is false.
     */
    public boolean isConnected() {
        boolean connected = false;

        if (connectivityManager == null) {
            // The service is fetched once and reused on later calls.
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null) {
            if (networkInfo.isConnected()) {
                if (networkInfo.isAvailable()) {
                    connected = true;
                }
            }
        }

        return connected;
    }

}
