/*
 * Shows one post in a collapsing-toolbar screen. onCreateView inflates the layout, installs the
 * toolbar as the host's action bar and keeps the views. onActivityCreated then reads the post
 * stored as JSON under the "current_post" cache key and fills the title, age, header image and a
 * WebView with the post's HTML, or finishes the host activity when nothing is cached. Links tapped
 * in the page are handed to other apps, and the progress bar is hidden shortly after the page
 * finishes. The menu toggles a saved copy of the post, keyed by its slug, and shares its title and
 * link.
 */
package com.melromex.android.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.melromex.android.App;
import com.melromex.android.R;
import com.melromex.android.db.CacheDao;
import com.melromex.android.logging.Logger;
import com.melromex.android.model.Post;
import com.melromex.android.model.SavedPost;
import com.melromex.android.model.SavedPostDao;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.apmem.tools.layouts.FlowLayout;

public class PostFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "PostFragment";

    private WebView webView;
    private ImageView imageView;

    /**
     * Set in onActivityCreated from the cached JSON. The save, share and menu-preparation code use
     * it without a null check, relying on the options menu being enabled only after it is known to
     * be non-null.
     */
    private Post post;
    private Toolbar toolbar;
    private TextView title, time;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private FlowLayout tagsContainer;
    private ViewGroup contentWrapper;
    private MaterialProgressBar materialProgressBar;
    private FrameLayout imageWrapper;

    public PostFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_post, container, false);

        // The host must be an AppCompatActivity, because the toolbar is installed through its
        // support action bar. The bar's title is blanked because the post title is shown in its
        // own TextView.
        toolbar = view.findViewById(R.id.activity_post_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        time = view.findViewById(R.id.activity_post_time);
        title = view.findViewById(R.id.activity_post_title);
        webView = view.findViewById(R.id.activity_post_web_view);
        imageView = view.findViewById(R.id.activity_post_image);
        collapsingToolbarLayout = view.findViewById(R.id.activity_post_collapsing_toolbar);
        tagsContainer = view.findViewById(R.id.activity_post_tags_container);
        contentWrapper = view.findViewById(R.id.activity_post_content_wrapper);
        materialProgressBar = view.findViewById(R.id.activity_post_progress_bar);
        imageWrapper = view.findViewById(R.id.activity_post_image_wrapper);

        return view;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        Logger.i(TAG, "onActivityCreated");

        // A transparent expanded title keeps the collapsing layout from drawing a title over the
        // header image.
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));

        // Match the collapsing toolbar height to the measured image height once laid out
        ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on the first layout pass and then removes itself, so the toolbar height is
                // set once, to the image's measured height. Later size changes of the image are
                // not followed.
                int measuredHeight = imageView.getMeasuredHeight();
                ViewGroup.LayoutParams layoutParams = collapsingToolbarLayout.getLayoutParams();
                layoutParams.height = measuredHeight;
                collapsingToolbarLayout.setLayoutParams(layoutParams);
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });


        // Gson returns null for a null or empty string, so a missing cache entry ends in the
        // finish branch below.
        String cachedJSON = CacheDao.getData(App.instance.db.getReadableDatabase(), "current_post");

        post = App.instance.gson.fromJson(cachedJSON, Post.class);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Log.d(TAG, "onPageFinished");


                // The progress bar is hidden about 110 ms after the page finishes: 10 ms for this
                // runnable plus 100 ms for the inner one. On KitKat and later the content wrapper
                // also starts a slide-from-bottom transition for its next layout changes.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        materialProgressBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                materialProgressBar.setVisibility(View.INVISIBLE);
                            }
                        }, 100);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            TransitionManager.beginDelayedTransition(contentWrapper, new Slide(Gravity.BOTTOM));
                        }

                    }
                }, 10);


            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Logger.d(TAG, "shouldOverrideUrlLoading url=" + url);

                // Returning false lets the WebView load the URL itself, which happens only for an
                // empty URL. Every other link returns true, so the WebView stays on the post and
                // the system opens the link instead.
                if (url.isEmpty()) return false;

                // redirect using application; only a link with no scheme is taken as a web address
                if (Uri.parse(url).getScheme() == null)
                    url = "http://" + url;

                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                return true;
            }

        });


        if (post == null) {
            getActivity().finish();
        } else {
            // Requests a layout pass so the global-layout listener registered above fires and
            // sizes the toolbar.
            imageView.requestLayout();
            preparePost(post);

            // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
            // fragment, so a screen with no post has no menu.
            setHasOptionsMenu(true);
        }

        // Sets the toolbar and status-bar scrims to the theme colors. This runs even when the
        // activity is being finished.
        applyPalette();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.activity_post, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the host activity and consumes the event. Save and share do their work and
        // then fall through, so the superclass result becomes the return value.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
            case R.id.activity_post_save:
                toggleSavePost();
                break;
            case R.id.activity_post_share:
                sharePost();
                break;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);


        // The icon and title reflect whether a saved row with this post's slug exists.
        // toggleSavePost invalidates the menu, so this runs again after each change.
        MenuItem item = menu.findItem(R.id.activity_post_save);

        SavedPost savedPost = App.instance.daoSession.getSavedPostDao().queryBuilder().where(SavedPostDao.Properties.Slug.eq(post.getSlug())).unique();

        if (savedPost == null) {
            item.setIcon(R.drawable.ic_favorite_border_white_24px);
            item.setTitle(R.string.save);
        } else {
            item.setIcon(R.drawable.ic_favorite_white_24px);
            item.setTitle(R.string.remove_from_saved);
        }

    }

    private void toggleSavePost() {

        SavedPost savedPost = App.instance.daoSession.getSavedPostDao().queryBuilder().where(SavedPostDao.Properties.Slug.eq(post.getSlug())).unique();

        // No row means the post is not saved, so a new row stores the slug, the whole post as JSON
        // and the current time in milliseconds. An existing row is deleted, so two taps return to
        // the starting state.
        if (savedPost == null) {
            savedPost = new SavedPost();
            savedPost.setSlug(post.getSlug());
            savedPost.setContent(new Gson().toJson(post));
            savedPost.setTimestamp(System.currentTimeMillis());
            App.instance.daoSession.getSavedPostDao().save(savedPost);
        } else {
            App.instance.daoSession.getSavedPostDao().delete(savedPost);
        }

        // Rebuilds the menu so onPrepareOptionsMenu swaps the heart icon and the title.
        getActivity().invalidateOptionsMenu();

    }

    private void sharePost() {

        // Sends plain text with the rendered title on the first line and the post link on the
        // second. The chooser asks for the target app each time.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TITLE, post.getTitle().getRendered());
        intent.putExtra(Intent.EXTRA_TEXT, post.getTitle().getRendered() + "\n" + post.getLink());
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_via)));

    }

    private void preparePost(Post post) {

        time.setText(post.getTimeAgo());
        // The rendered title may hold HTML entities or tags, so it is turned into styled text. A
        // title color of 0 counts as unset and keeps the layout's color.
        title.setText(Html.fromHtml(post.getTitle().getRendered()));
        if (post.getTitleColor() != 0) {
            title.setTextColor(post.getTitleColor());
        }

        // The placeholder is shown at once. The second request loads the full image and falls back
        // to the same placeholder on error. Both listener methods return false, so Glide still
        // places the result or error drawable into the view.
        Glide.with(this).load(R.drawable.image_placeholder).into(imageView);
        Glide.with(this).load(post.getFull()).apply(new RequestOptions().placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(imageView);

        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled so scripts inside the post's HTML can run.
        webSettings.setJavaScriptEnabled(true);

        // The HTML is loaded with no base URL, so relative links have nothing to resolve against.
        // "about:blank" serves as the history URL.
        webView.loadDataWithBaseURL(null, post.getParsedContent(), "text/html", "UTF-8", "about:blank");

        // Removes any tag views left in the container.
        tagsContainer.removeAllViews();

    }

    /**
     * Uses the palette's muted swatch, falling back to the theme primary and primary-dark colors
     * when the palette has none.
     */
    private void applyPalette(Palette palette) {

        int primaryDark = getResources().getColor(R.color.colorPrimaryDark);
        int primary = getResources().getColor(R.color.colorPrimary);
        collapsingToolbarLayout.setContentScrimColor(palette.getMutedColor(primary));
        collapsingToolbarLayout.setStatusBarScrimColor(palette.getMutedColor(primaryDark));

    }

    private void applyPalette() {

        int primaryDark = getResources().getColor(R.color.colorPrimaryDark);
        int primary = getResources().getColor(R.color.colorPrimary);
        collapsingToolbarLayout.setContentScrimColor(primary);
        collapsingToolbarLayout.setStatusBarScrimColor(primaryDark);

    }

}
