/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and a bottom navigation bar. The
 * bottom bar swaps MainFragment, LatestPostsFragment and SavedPostsFragment into the
 * activity_main_content container. The drawer routes by item identifier: the negative constants
 * MENU_HOME and MENU_SETTINGS for home and settings, and positive category identifiers that
 * showCategory looks up in the local database before opening PostsActivity. At creation the
 * activity also fetches the Firebase instance ID token and uploads it with the device name.
 * Fragments call back into it through changeColors and showNotConnectedWarning.
 */
package com.melromex.android.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.JsonObject;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.jaredrummler.android.device.DeviceName;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.melromex.android.App;
import com.melromex.android.R;
import com.melromex.android.api.Api;
import com.melromex.android.logging.Logger;
import com.melromex.android.model.Category;
import com.melromex.android.model.CategoryDao;
import com.melromex.android.model.Term;
import com.melromex.android.ui.prefs.PrefsActivity;
import com.melromex.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "MainActivity";

    private Drawer drawer;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private BottomNavigationViewEx bottomNavigationView;

    /**
     * Negative so they cannot be mistaken for the positive category identifiers that the drawer
     * click handler sends to showCategory.
     */
    private static final int MENU_HOME = -100;
    private static final int MENU_SETTINGS = -101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView, so the views are inflated
        // with it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        coordinatorLayout = findViewById(R.id.activity_main_coordinator);

        toolbar = findViewById(R.id.activity_main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up indicator is replaced with a menu icon, and pressing it opens the drawer instead
        // of going back.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white_24px);
        getSupportActionBar().setTitle("");

        // Bottom navigation menu
        bottomNavigationView = findViewById(R.id.activity_main_bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        // Shifting mode and animation are features of the BottomNavigationViewEx wrapper.
        bottomNavigationView.enableItemShiftingMode(true);
        bottomNavigationView.enableAnimation(true);

        // A recreated activity keeps the fragment that the fragment manager restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.activity_main_content, new MainFragment()).commit();
        }

        setupDrawerMenu();

        // The listener is tied to this activity, so the Tasks API drops it when the activity
        // stops; a failed token request is ignored.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        uploadToken(instanceIdResult.getToken());
                    }
                });
    }

    /**
     * Sends the token, the device name from DeviceName and the platform string "android". The
     * answer is only logged, and a failure is not retried.
     */
    private void uploadToken(String token) {
        Logger.d(TAG, "uploadToken");
        String deviceId = DeviceName.getDeviceName();
        Api.getInstance().uploadToken("http://www.news-portal.example/?rest_route=/pn4p/v1/token",
                token, deviceId, "android").enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Logger.d(TAG, "uploadToken onResponse: " + response.body());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.d(TAG, "uploadToken onFailure");
            }
        });
    }

    private void setupDrawerMenu() {

        // Drawer menu
        AccountHeader accountHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.drawer_header)
                .build();

        PrimaryDrawerItem homeMenu = new PrimaryDrawerItem()
                .withIdentifier(MENU_HOME)
                .withIcon(R.drawable.ic_home_black_24px)
                .withName(R.string.home);

        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withAccountHeader(accountHeader)
                .addDrawerItems(
                        homeMenu
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int i, IDrawerItem drawerItem) {

                        // Returning false lets the drawer library handle the click as usual, which
                        // closes the drawer; true is returned only for identifiers that match none
                        // of the cases.
                        if (drawerItem.getIdentifier() == MENU_HOME) {
                            // show home
                            getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content, new MainFragment()).commit();

                            // Going home through the drawer always makes the bottom bar visible
                            // again.
                            bottomNavigationView.setVisibility(View.VISIBLE);
                            return false;
                        }
                        if (drawerItem.getIdentifier() == MENU_SETTINGS) {
                            startActivity(new Intent(MainActivity.this, PrefsActivity.class));
                            return false;
                        }
                        // Category items use their Category constants as identifiers, and these
                        // are passed to showCategory as remote IDs.
                        if (drawerItem.getIdentifier() > 0) {
                            showCategory(drawerItem.getIdentifier());
                            return false;
                        }
                        return true;
                    }
                })
                .build();

        // All categories
        SecondaryDrawerItem ramazanMenu = new SecondaryDrawerItem().withIdentifier(Category.RAMAZAN).withName("Ramazan").withSelectable(false);
        drawer.addItem(ramazanMenu);
        SecondaryDrawerItem brakPorodicaMenu = new SecondaryDrawerItem().withIdentifier(Category.BRAK_PORODICA).withName("Brak i islamska porodica").withSelectable(false);
        drawer.addItem(brakPorodicaMenu);
        SecondaryDrawerItem rekaikMenu = new SecondaryDrawerItem().withIdentifier(Category.REKAIK).withName("Rekaik").withSelectable(false);
        drawer.addItem(rekaikMenu);
        SecondaryDrawerItem poucnePriceMenu = new SecondaryDrawerItem().withIdentifier(Category.POUCNE_PRICE).withName("Poučne priče i tekstovi").withSelectable(false);
        drawer.addItem(poucnePriceMenu);
        SecondaryDrawerItem pokajniciMenu = new SecondaryDrawerItem().withIdentifier(Category.POKAJNICI).withName("Pokajnici").withSelectable(false);
        drawer.addItem(pokajniciMenu);
        SecondaryDrawerItem savjetiMenu = new SecondaryDrawerItem().withIdentifier(Category.SAVJETI).withName("Savjeti").withSelectable(false);
        drawer.addItem(savjetiMenu);
        SecondaryDrawerItem sihrMenu = new SecondaryDrawerItem().withIdentifier(Category.SIHR).withName("Sihr - Džini").withSelectable(false);
        drawer.addItem(sihrMenu);
        SecondaryDrawerItem sestreMenu = new SecondaryDrawerItem().withIdentifier(Category.SESTRE).withName("Za sestre").withSelectable(false);
        drawer.addItem(sestreMenu);
        SecondaryDrawerItem humanitarniMenu = new SecondaryDrawerItem().withIdentifier(Category.HUMANITARNI).withName("Humanitarni kutak").withSelectable(false);
        drawer.addItem(humanitarniMenu);

        PrimaryDrawerItem settingsMenu = new PrimaryDrawerItem()
                .withIdentifier(MENU_SETTINGS)
                .withIcon(R.drawable.ic_settings_black_24px)
                .withName(R.string.settings)
                .withSelectable(false);
        // Added after the categories, so settings comes last in the drawer.
        drawer.addItem(settingsMenu);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button shows the menu icon set in onCreate, so it opens the drawer.
                drawer.openDrawer();
                return true;
            case R.id.activity_main_search:
                // show search
                SearchActivity.show(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.bottom_navigation_main_home:
                // Each tab gets a new fragment instance, so switching tabs does not keep the
                // previous fragment's list or scroll position.
                fragment = new MainFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_main_content, fragment)
                        .commit();
                break;
            case R.id.bottom_navigation_main_latest:
                fragment = new LatestPostsFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_main_content, fragment)
                        .commit();
                break;
            case R.id.bottom_navigation_main_saved:
                fragment = new SavedPostsFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_main_content, fragment)
                        .commit();
                break;
        }
        // Returning true for every id tells the bottom bar to mark the tapped item as selected.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then returns to home. Only a press with home already
        // selected, in the drawer and in the bottom navigation, exits.
        if (drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            // exit
            if (drawer.getCurrentSelection() != MENU_HOME) {
                // if not home selected, select home
                drawer.setSelection(MENU_HOME, true);
            } else if (bottomNavigationView.getSelectedItemId() != R.id.bottom_navigation_main_home) {
                // Setting the selected item runs onNavigationItemSelected, which replaces the
                // content with MainFragment.
                bottomNavigationView.setSelectedItemId(R.id.bottom_navigation_main_home);
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * The drawer identifier is matched against the stored remote ID. If no category with that ID
     * has been saved yet, the click is ignored.
     */
    private void showCategory(long categoryId) {
        Category category = App.instance.daoSession.getCategoryDao().queryBuilder()
                .where(CategoryDao.Properties.RemoteId.eq(categoryId)).unique();

        if (category == null) {
            return;
        }

        // PostsActivity receives a Term built from the category, with the taxonomy set to
        // "category", rather than the Category itself.
        Term term = new Term();
        term.setId(categoryId);
        term.setName(category.getName());
        term.setTaxonomy("category");


        PostsActivity.show(this, term);
    }


    /**
     * Applies the given primary color to the toolbar, status bar and drawer header.
     *
     * @param color the primary color
     */
    public void changeColors(int color) {
        toolbar.setBackgroundColor(color);

        // setStatusBarColor exists only from Lollipop on; older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Utils.darkenColor(color));
        }

        // change navigation drawer header
        View header = LayoutInflater.from(this).inflate(R.layout.nav_header, null);
        header.setBackgroundColor(color);
        drawer.setHeader(header);
    }

    public void showNotConnectedWarning() {
        // The span covers the whole message from 0 to its length, so the full warning is drawn in
        // white.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, android.R.color.white));

        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(getString(R.string.check_network_connection));
        ssBuilder.setSpan(
                colorSpan,
                0,
                ssBuilder.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
        );

        // Anchored to the coordinator layout, so the snackbar is positioned within the main
        // layout.
        Snackbar.make(coordinatorLayout, ssBuilder, Snackbar.LENGTH_LONG).show();
    }
}
