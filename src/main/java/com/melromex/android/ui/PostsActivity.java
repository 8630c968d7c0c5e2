/*
 * Lists the posts of one taxonomy term passed in the launching intent, loading them page by page
 * from the API. fetchPosts builds query parameters from the term and the current page and hands
 * the call to ApiWorker. onCallResponse then either rebuilds the list for page 1 or appends to it.
 * Pulling to refresh and choosing a subcategory reset to page 1, while the adapter's load-more
 * callback advances the page. For a category term with subcategories, a spinner is inserted as the
 * list's first item and kept across reloads. Without a connection a retry view is shown instead.
 */
package com.melromex.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melromex.android.App;
import com.melromex.android.R;
import com.melromex.android.api.Api;
import com.melromex.android.logging.Logger;
import com.melromex.android.model.Category;
import com.melromex.android.model.CategoryDao;
import com.melromex.android.model.Post;
import com.melromex.android.model.Term;
import com.melromex.android.service.ApiWorker;
import com.melromex.android.service.CallResponse;
import com.melromex.android.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PostsActivity extends AppCompatActivity implements PostsAdapter.PostClickedListener, ApiWorker.CallResponseListener<List<Post>>, PostsAdapter.LoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "PostsActivity";
    private static final String EXTRA_TERM = "EXTRA_TERM";

    private Toolbar toolbar;
    private FrameLayout contentRoot;
    private RecyclerView recyclerView;
    private Spinner spinner;
    private PostsAdapter postsAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The term travels as a Parcelable extra and onCreate reads it back. onCreate uses it without
     * a check, so it must not be null.
     */
    public static void show(Activity activity, Term term) {

        Intent intent = new Intent(activity, PostsActivity.class);
        intent.putExtra(EXTRA_TERM, term);
        activity.startActivity(intent);

    }

    private Term term;
    /**
     * 1-based page number sent to the API. onLoadMore increments it, while refresh and subcategory
     * changes set it back to 1, which also makes the next response replace the list.
     */
    private int page = 1;
    /**
     * Tint for the spinner's shown text: the term's category color if one is mapped, otherwise the
     * theme primary.
     */
    private int color;
    /**
     * The only strong reference to the current response listener, since ApiWorker receives it
     * through a WeakReference. Replacing it also marks which request is current.
     */
    private ApiWorker.CallResponseListener<List<Post>> listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        term = getIntent().getParcelableExtra(EXTRA_TERM);

        toolbar = findViewById(R.id.activity_search_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(term.getName());


        // Category.colors maps term ids to colors. Terms without an entry keep the layout's
        // toolbar color. The status bar color can only be set from Lollipop on, so older versions
        // skip it.
        if (Category.colors.containsKey(term.getId())) {
            int color = Category.colors.get(term.getId());
            toolbar.setBackgroundColor(color);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Utils.darkenColor(color));
            }
        }


        contentRoot = findViewById(R.id.activity_search_content_root);
        swipeRefreshLayout = findViewById(R.id.activity_search_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.accent);
        recyclerView = findViewById(R.id.activity_search_recycler);

        postsAdapter = new PostsAdapter(this, this);
        postsAdapter.setLoadMoreListener(this);
        recyclerView.setAdapter(postsAdapter);


        if (App.instance.isConnected()) {
            fetchPosts();
        } else {
            showNotConnectedView();
        }

    }


    private void prepareSubcategoriesScroll() {

        color = getResources().getColor(R.color.colorPrimary);
        if (Category.colors.containsKey(term.getId())) {
            color = Category.colors.get(term.getId());
        }

        // Subcategories are the categories whose parent is this term's id. With none, no spinner
        // is built and spinner stays null, so preparePosts calls this again on each later page-1
        // response for a category.
        List<Category> list = App.instance.daoSession.getCategoryDao().queryBuilder().where(CategoryDao.Properties.Parent.eq(term.getId())).list();

        if (list.size() == 0)
            return;

        final List<String> titles = new ArrayList<>();
        // titles and ids are parallel lists. Position 0 is the term itself with its current id,
        // and each later position is one subcategory with its remote id, so a spinner position
        // maps directly to an id.
        titles.add("Sve iz "+term.getName());

        final List<Long> ids = new ArrayList<>();
        ids.add(term.getId());

        for (Category category : list) {
            titles.add(category.getName());
            ids.add(category.getRemoteId());
        }


        spinner = new Spinner(this);

        final ArrayAdapter<String> dataAdapter = new ArrayAdapter <String>(this, android.R.layout.simple_list_item_1, titles);
        spinner.setAdapter(dataAdapter);

        // The first selection is fired on setup; only later ones reload posts
        final AtomicInteger count = new AtomicInteger(0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The shown item view, child 0 of the spinner, is recolored on each selection.
                Logger.d(TAG, "onItemClick position="+position);
                ((TextView) parent.getChildAt(0)).setTextColor(color);


                if (count.get() > 0) {
                    page = 1;
                    // Changing the term's id makes fetchPosts and the color lookups use the chosen
                    // subcategory. Choosing position 0 restores the id captured when the spinner
                    // was built.
                    term.setId(ids.get(position));
                    fetchPosts();
                }
                count.incrementAndGet();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The spinner becomes the adapter's first item, which preparePosts keeps when it clears
        // the list for a new page 1.
        AdapterItem adapterItem = new AdapterItem(spinner);
        postsAdapter.addItem(adapterItem);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);

    }

    private void fetchPosts() {

        Logger.d(TAG, "fetchPosts");

        // For example, page 2 of category 7 sends page=2, _embed=1 and categories=7. A tag term
        // sends tags instead, and any other taxonomy gets no filter.
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("_embed", "1");


        if (term.getTaxonomy().equals("category")) {
            map.put("categories", String.valueOf(term.getId()));
        }

        if (term.getTaxonomy().equals("post_tag")) {
            map.put("tags", String.valueOf(term.getId()));
        }

        // Only the first page shows the pull-to-refresh indicator. Later pages rely on the list's
        // loading-more footer.
        if (page == 1)
            swipeRefreshLayout.setRefreshing(true);

        // The listener is held weakly, so a pending call does not keep a closed activity alive.
        // Only the newest request's listener passes its answer on; an older one is dropped.
        listener = new ApiWorker.CallResponseListener<List<Post>>() {
            @Override
            public void onCallResponse(CallResponse<List<Post>> callResponse) {
                if (listener == this) PostsActivity.this.onCallResponse(callResponse);
            }
        };
        ApiWorker.executeCall(Api.getInstance().fetchPosts(map), new WeakReference<ApiWorker.CallResponseListener>(listener));

    }

    private void preparePosts(List<Post> posts) {


        Logger.d(TAG, "preparePosts size: " + posts.size());

        // On page 1 the list is replaced. With a spinner, items are removed from the last index
        // down to 1, so index 0 stays and each removal leaves the lower indices valid. With 5
        // items, 4, 3, 2 and 1 are removed in turn.
        if (page == 1) {
            if (spinner == null) {
                postsAdapter.clearItems();
            } else {
                for (int i = postsAdapter.getItemCount()-1; i > 0; i--) {
                    postsAdapter.getItems().remove(i);
                    postsAdapter.notifyItemRemoved(i);
                }
            }
        }

        if (term.getTaxonomy().equals("category")) {
            if (spinner == null) {
                prepareSubcategoriesScroll();
            }
        }

        List<AdapterItem> adapterItems = new ArrayList<>();

        postsAdapter.resetLoadingMore();

        int counter = 0;

        // On page 1 with at least two posts, the first two share one pair item and take the
        // category's title color, and the rest become single items. Ten posts give one pair, eight
        // singles and the footer, ten items in all. A page 1 with a single post gets one single
        // item.
        if (posts.size() > 1 && page == 1) {

            if (Category.colors.containsKey(term.getId())) {
                posts.get(0).setTitleColor(Category.colors.get(term.getId()));
                posts.get(1).setTitleColor(Category.colors.get(term.getId()));
            }

            AdapterItem adapterItem = new AdapterItem(posts.get(0), posts.get(1));
            adapterItems.add(adapterItem);
            counter = 2;

        }

        for (int i = counter; i < posts.size(); i++) {
            AdapterItem adapterItem = new AdapterItem(posts.get(i));
            adapterItems.add(adapterItem);
        }

        // The loading-more footer is appended only when the page had posts. An empty
        // page adds no footer.
        if (posts.size() > 0) {
            View loadingMoreView = LayoutInflater.from(this).inflate(R.layout.list_item_loading_more, recyclerView, false);
            AdapterItem adapterItem = new AdapterItem(loadingMoreView, AdapterItem.TYPE_LOADING_MORE);
            adapterItems.add(adapterItem);
        }

        postsAdapter.addItems(adapterItems);

    }

    @Override
    public void onCategoryClicked(Category category) {

    }

    @Override
    public void onPostClicked(Post post) {

        PostActivity.showPost(this, post);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy");
    }

    @Override
    public void onLoadMore() {

        Logger.d(TAG, "onLoadMore");

        // Advances to the next page. The response is then appended because page is above 1.
        page++;
        fetchPosts();

    }

    @Override
    public void onRefresh() {

        Logger.d(TAG, "onRefresh");

        // Resetting to page 1 makes the response replace the list, keeping the spinner if one
        // exists.
        page = 1;
        fetchPosts();

    }

    @Override
    public void onCallResponse(CallResponse<List<Post>> callResponse) {

        Logger.d(TAG, "onCallResponse "+callResponse);

        // Either outcome ends the refresh indicator. On failure the list stays as it is, page is
        // not changed, and only the adapter's load-more state is reset.
        swipeRefreshLayout.setRefreshing(false);
        if (callResponse.isSuccess()) {
            preparePosts(callResponse.getResult());
        } else {
            postsAdapter.resetLoadingMore();
        }

    }

    private void showNotConnectedView() {

        final View view = LayoutInflater.from(this).inflate(R.layout.view_connection_issue_retry, contentRoot, false);
        view.findViewById(R.id.text_view_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While still offline a tap does nothing and the view stays. Once connected, the
                // view removes itself and loading starts with the refresh indicator shown.
                if (App.instance.isConnected()) {
                    contentRoot.removeView(view);
                    swipeRefreshLayout.setRefreshing(true);
                    fetchPosts();
                }

            }
        });

        contentRoot.addView(view);

    }

}
