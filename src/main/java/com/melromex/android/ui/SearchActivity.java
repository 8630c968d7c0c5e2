/*
 * Runs a text search against the posts API and shows the results page by page in a PostsAdapter.
 * Submitting a query resets page to 1 and calls fetchPosts, which builds the request from the
 * current query and page; the reply comes back through onCallResponse, which hands the posts to
 * preparePosts. Each non-empty page ends with a loading-more footer, and binding that footer calls
 * onLoadMore, which advances page and fetches again, while a pull to refresh restarts at page 1.
 * query and page are shared state read by every fetch, so they must be set before fetchPosts runs.
 */
package com.melromex.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melromex.android.R;
import com.melromex.android.api.Api;
import com.melromex.android.logging.Logger;
import com.melromex.android.model.Category;
import com.melromex.android.model.Post;
import com.melromex.android.service.ApiWorker;
import com.melromex.android.service.CallResponse;
import com.melromex.android.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends AppCompatActivity implements PostsAdapter.PostClickedListener, ApiWorker.CallResponseListener<List<Post>>, PostsAdapter.LoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "SearchActivity";
    private String query = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private PostsAdapter postsAdapter;
    private SearchView searchView;
    /**
     * 1-based page number sent with each request; a value of 1 also means the adapter is cleared
     * when the results arrive.
     */
    private int page = 1;
    /**
     * The only strong reference to the newest request's listener, which keeps it from being
     * collected while the call holds it weakly.
     */
    private ApiWorker.CallResponseListener<List<Post>> listener;

    /**
     * Opens the search screen on top of the given activity.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent(activity, SearchActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.activity_search_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout = findViewById(R.id.activity_search_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.activity_search_recycler);

        postsAdapter = new PostsAdapter(this, this);
        // The activity itself answers footer binds by fetching the next page.
        postsAdapter.setLoadMoreListener(this);
        recyclerView.setAdapter(postsAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_search, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.activity_search_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(Utils.setColorSpan(getString(R.string.do_search), getString(R.string.do_search), getResources().getColor(R.color.search_hint_color)));
        // Opened expanded so the field is ready for typing as soon as the screen appears.
        searchView.setIconified(false);
        searchMenuItem.expandActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // On submit the view is closed and collapsed; query is stored even when empty, but
                // an empty query starts no fetch.
                if (!searchView.isIconified()) searchView.setIconified(true);
                searchMenuItem.collapseActionView();
                query = s;
                if (!TextUtils.isEmpty(query)) {
                    // A new query starts again at page 1, which replaces the old results.
                    page = 1;
                    getSupportActionBar().setTitle(query);
                    fetchPosts();
                }
                // Returning false leaves the default submit handling to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fetchPosts() {
        Logger.d(TAG, "fetchPosts");
        Map<String, String> options = new HashMap<>();
        // Example: the query "rain" on the second page sends search=rain, page=2 and _embed=1.
        options.put("search", query);
        options.put("page", String.valueOf(page));
        options.put("_embed", "1");
        // The spinner shows only for a first page; later pages rely on the footer row.
        if (page == 1) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // The listener is held weakly, so a pending call does not keep a finished activity
        // reachable. Only the newest request's listener passes its answer on.
        listener = new ApiWorker.CallResponseListener<List<Post>>() {
            @Override
            public void onCallResponse(CallResponse<List<Post>> callResponse) {
                if (listener == this) SearchActivity.this.onCallResponse(callResponse);
            }
        };
        ApiWorker.executeCall(Api.getInstance().fetchPosts(options), new WeakReference<ApiWorker.CallResponseListener>(listener));
    }

    private void preparePosts(List<Post> posts) {
        Logger.d(TAG, "preparePosts size: " + posts.size());
        // Page 1 replaces the list and later pages append; resetLoadingMore then drops the old
        // footer and clears the flag, so the new footer can ask for the following page.
        if (page == 1) postsAdapter.clearItems();
        List<AdapterItem> adapterItems = new ArrayList<>();
        postsAdapter.resetLoadingMore();
        for (Post post : posts) {
            adapterItems.add(new AdapterItem(post));
        }
        // An empty page adds no footer, so paging stops at the first page that returns no results.
        if (posts.size() > 0) {
            // Footer item that triggers loading the next page
            View view = LayoutInflater.from(this).inflate(R.layout.list_item_loading_more, recyclerView, false);
            adapterItems.add(new AdapterItem(view, AdapterItem.TYPE_LOADING_MORE));
        }
        postsAdapter.addItems(adapterItems);
    }

    @Override
    public void onPostClicked(Post post) {
        PostActivity.showPost(this, post);
    }

    @Override
    public void onCallResponse(CallResponse<List<Post>> callResponse) {
        Logger.d(TAG, "onCallResponse " + callResponse);
        // The spinner is stopped for failures too; a failed reply leaves the list unchanged.
        swipeRefreshLayout.setRefreshing(false);
        if (callResponse.isSuccess()) {
            preparePosts(callResponse.getResult());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy");
    }

    @Override
    public void onLoadMore() {
        Logger.d(TAG, "onLoadMore");
        // Incremented before the request, so the request carries the next page number.
        page++;
        fetchPosts();
    }

    @Override
    public void onRefresh() {
        Logger.d(TAG, "onRefresh");
        // Back to page 1, so the reply replaces the whole list.
        page = 1;
        fetchPosts();
    }

    @Override
    public void onCategoryClicked(Category category) {

    }
}
