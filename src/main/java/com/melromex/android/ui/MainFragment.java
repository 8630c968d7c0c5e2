/*
 * Builds the home feed as numbered sections: section 0 holds tagged top posts and sections 1 to 9
 * hold fixed categories. Each section is kept as a list of adapter items in a shared concurrent
 * map keyed by section number. Network fetches and a background read of the local cache both fill
 * that map. Network results are cached as they arrive, and cache entries only fill sections that
 * are still empty. An atomic counter tracks outstanding post requests; when it drops to zero, or
 * after a timeout, the map is flattened in section order into the adapter and the refresh spinner
 * stops.
 */
package com.melromex.android.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.melromex.android.App;
import com.melromex.android.R;
import com.melromex.android.api.Api;
import com.melromex.android.db.CacheDao;
import com.melromex.android.logging.Logger;
import com.melromex.android.model.Category;
import com.melromex.android.model.CategoryDao;
import com.melromex.android.model.Post;
import com.melromex.android.model.Term;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts both as the swipe-to-refresh listener and as the adapter's click listener for posts and
 * category headers.
 */
public class MainFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        PostsAdapter.PostClickedListener {

    public static final String TAG = MainFragment.class.getSimpleName();

    /**
     * Prefix joined with a category id to form the cache key for that category's posts, one entry
     * per category.
     */
    private static final String SAVED_CATEGORY = "SAVED_CATEGORY_";
    private static final String SAVED_TOP_POSTS = "SAVED_TOP_POSTS";
    private static final String SAVED_VIDEO = "SAVED_VIDEO";

    private RecyclerView recyclerView;
    private PostsAdapter postsAdapter;
    /**
     * Maps each section number to that section's adapter items. It is written from the cache
     * thread and from network callbacks, and it is read only through a sorted copy in
     * prepareAdapterItems.
     */
    private ConcurrentHashMap<Integer, List<AdapterItem>> sectionItems = new ConcurrentHashMap<>();
    /**
     * Counts post requests started but not yet answered. Each fetch increments it before enqueuing
     * and decrements it in its callback, and the callback that brings it to zero rebuilds the
     * list.
     */
    private AtomicInteger sectionsLoaded = new AtomicInteger(0);
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Single thread for reading cached posts, so database reads and JSON parsing stay off the UI
     * thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private FrameLayout contentRoot;

    private static final int SECTIONS_COUNT = 12;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCrateView");
        View root = inflater.inflate(R.layout.fragment_main, container, false);
        recyclerView = root.findViewById(R.id.fragment_main_recycler);
        swipeRefreshLayout = root.findViewById(R.id.fragment_main_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.accent);
        contentRoot = root.findViewById(R.id.fragment_main_content_root);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        // The adapter is created here because it needs the activity, and the recycler view found
        // in onCreateView must already exist.
        postsAdapter = new PostsAdapter(getActivity(), this);
        recyclerView.setAdapter(postsAdapter);

        int color = getResources().getColor(R.color.colorPrimary);
        ((MainActivity) getActivity()).changeColors(color);

        // Posts can only become sections once their category is stored locally, because
        // preparePosts looks each category up by remote id. With no categories stored, categories
        // are fetched first and fetchAll runs from their callback. Otherwise posts are fetched at
        // once and categories are refreshed alongside them without a second post fetch.
        long categoriesCount = App.instance.daoSession.getCategoryDao().count();
        if (App.instance.isConnected()) {
            swipeRefreshLayout.setRefreshing(true);
            if (categoriesCount == 0) {
                fetchCategories(true);
            } else {
                fetchAll();
                fetchCategories(false);
            }
        } else {
            // No Internet Connection
            if (categoriesCount == 0) {
                // Offline with no stored categories, a retry view is added. With stored
                // categories, only a warning is shown and the cached sections loaded below fill
                // the list.
                showNotConnectedView();
            } else {
                ((MainActivity) getActivity()).showNotConnectedWarning();
            }
        }

        // Cache loading runs online or offline. It fills only sections that are still empty, so
        // network results that arrived first are kept.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    loadAllAsync();
                } catch (Exception e) {
                    Log.w(TAG, "loadAllAsync error: " + e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests up to seven posts with embedded data for one category and files them under the
     * given section; first is passed on as the showHeader flag of preparePosts.
     */
    private void fetchNormalPosts(final long categoryId, final int sectionNumber, final boolean first) {
        Logger.d(TAG, "fetchNormalPosts " + categoryId);

        // Incremented before the request is enqueued; both callbacks below decrement it once.
        sectionsLoaded.incrementAndGet();

        Map<String, String> options = new HashMap<>();
        options.put("categories", String.valueOf(categoryId));
        options.put("_embed", "1");
        options.put("per_page", "7");

        Api.getInstance().fetchPosts(options).enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                if (response.isSuccessful()) {

                    if (!isAdded()) {
                        // Fragment is not in Activity anymore
                        return;
                    }

                    // The raw list is cached under this category's key for the next cache load,
                    // then turned into section items.
                    CacheDao.saveDataAsync(App.instance.db.getWritableDatabase(),
                            SAVED_CATEGORY + categoryId, response.body());
                    preparePosts(response.body(), categoryId, sectionNumber, first);
                }

                // Reached after both a successful and an unsuccessful status; whichever request
                // answers last rebuilds the list and stops the spinner.
                int sections = sectionsLoaded.decrementAndGet();
                if (sections == 0) {
                    prepareAdapterItems(true);
                }
            }

            @Override
            public void onFailure(Call<List<Post>> call, Throwable t) {
                Log.w(TAG, "fetchNormalPosts onFailure " + t);
                // A failed request still counts as answered, so one failing category does not hold
                // back the others.
                if (sectionsLoaded.decrementAndGet() == 0) {
                    prepareAdapterItems(true);
                }
            }
        });
    }

    /**
     * Builds one section: the category header first (with a divider), then the posts. With
     * showHeader, the first post becomes a big post. The category must already be saved locally.
     */
    private void preparePosts(List<Post> posts, long categoryId, int section, boolean showHeader) {
        Category category = App.instance.daoSession.getCategoryDao().queryBuilder()
                .where(CategoryDao.Properties.RemoteId.eq(categoryId)).unique();

        List<AdapterItem> items = new ArrayList<>();

        category.setShowDivider(true);
        items.add(new AdapterItem(category));

        for (Post post : posts) {
            items.add(new AdapterItem(post));
        }

        // Index 0 is the header, so index 1 is the first post. With no posts only the header
        // remains and nothing is promoted.
        if (showHeader && items.size() > 1) {
            items.get(1).setType(AdapterItem.TYPE_BIG_POST);
        }

        // Replaces any earlier list for this section, so a network result overrides a cached one.
        sectionItems.put(section, items);
    }

    /**
     * fetchPosts decides whether a successful fetch goes on to fetchAll and whether a failure
     * shows the retry view.
     */
    private void fetchCategories(boolean fetchPosts) {
        Logger.d(TAG, "fetchCategories");
        Api.getInstance().fetchCategories().enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                if (response.isSuccessful()) {
                    final List<Category> categories = response.body();

                    CategoryDao dao = App.instance.daoSession.getCategoryDao();
                    long start = System.currentTimeMillis();
                    // Deleting before saving makes the stored set match the server response,
                    // dropping categories that are no longer returned.
                    dao.deleteAll();
                    dao.saveInTx(categories);

                    long end = System.currentTimeMillis();
                    Logger.d(TAG, "Categories saved in " + (end - start) + "ms");

                    // The top-level query is used only for the log line.
                    List<Category> top = dao.queryBuilder()
                            .where(CategoryDao.Properties.Parent.eq(0))
                            .list();
                    Logger.d(TAG, "top categories size: " + top.size());

                    if (fetchPosts) {
                        fetchAll();
                    }
                } else {
                    // An unsuccessful status is handled like a failure with no throwable.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                // Without categories no posts are fetched: the retry view fetches them again.
                if (fetchPosts && isAdded()) {
                    swipeRefreshLayout.setRefreshing(false);
                    showNotConnectedView();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache thread of this instance ends once its task is done.
        executor.shutdown();
    }

    @Override
    public void onPostClicked(Post post) {
        PostActivity.showPost(getActivity(), post);
    }

    @Override
    public void onCategoryClicked(Category category) {
        // The category is wrapped as a Term with taxonomy category so the posts screen can list
        // its posts.
        Term term = new Term();
        term.setId(category.getRemoteId());
        term.setName(category.getName());
        term.setTaxonomy("category");
        PostsActivity.show(getActivity(), term);
    }

    @Override
    public void onRefresh() {
        Logger.d(TAG, "onRefresh");
        // A swipe refetches all post sections but not the categories.
        fetchAll();
    }

    private void loadAllAsync() {
        long start = System.currentTimeMillis();

        // TypeToken keeps the generic List<Post> type for Gson, which a plain class literal would
        // lose.
        Type type = new TypeToken<List<Post>>() {}.getType();

        String postsString = CacheDao.getData(App.instance.db.getReadableDatabase(), SAVED_TOP_POSTS);
        if (!TextUtils.isEmpty(postsString) && !sectionItems.containsKey(0)) {
            List<Post> topPosts = App.instance.gson.fromJson(postsString, type);
            prepareTopPosts(topPosts);
        }

        // Each category keeps its section number from fetchAll, with or without a cache entry. A
        // section that a network result already filled is not overwritten. The id order matches
        // fetchAll.
        int section = 0;
        List<Long> ids = Arrays.asList(Category.ODGOVORI, Category.BRAK_PORODICA, Category.REKAIK,
                Category.POUCNE_PRICE, Category.POKAJNICI, Category.SAVJETI, Category.SIHR, Category.SESTRE,
                Category.HUMANITARNI);
        for (long id : ids) {
            // Incremented before use, so the first id gets section 1. For example, SIHR is the
            // seventh id and gets section 7 both here and in fetchAll.
            section++;
            postsString = CacheDao.getData(App.instance.db.getReadableDatabase(), SAVED_CATEGORY + id);
            if (!TextUtils.isEmpty(postsString) && !sectionItems.containsKey(section)) {
                List<Post> posts = App.instance.gson.fromJson(postsString, type);
                preparePosts(posts, id, section, true);
            }
        }

        long end = System.currentTimeMillis();
        Log.d(TAG, "loadAllAsync done in " + (end - start) + " ms");

        // The map is filled even after detaching; only the views are left alone.
        if (!isAdded()) {
            // Fragment is not in Activity anymore
            return;
        }

        // Posted to the view so the adapter is changed on the UI thread. The spinner is left
        // running because network fetches may still be pending.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                prepareAdapterItems(false);
            }
        });
    }

    /**
     * Section 0 is top posts and 1 to 9 follow the order below; these numbers alone set the
     * display order.
     */
    private void fetchAll() {
        fetchTopPosts(0);
        fetchNormalPosts(Category.ODGOVORI, 1, true);
        fetchNormalPosts(Category.BRAK_PORODICA, 2, true);
        fetchNormalPosts(Category.REKAIK, 3, true);
        fetchNormalPosts(Category.POUCNE_PRICE, 4, true);
        fetchNormalPosts(Category.POKAJNICI, 5, true);
        fetchNormalPosts(Category.SAVJETI, 6, true);
        fetchNormalPosts(Category.SIHR, 7, true);
        fetchNormalPosts(Category.SESTRE, 8, true);
        fetchNormalPosts(Category.HUMANITARNI, 9, true);

        // After 15 seconds, if requests are still outstanding, the list is built from what has
        // arrived and the spinner stops. If all requests have answered, the last callback has
        // already done this.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Delayed runnable running");
                int loaded = sectionsLoaded.get();
                Log.d(TAG, "sectionsLoaded=" + loaded);
                if (loaded > 0) {
                    prepareAdapterItems(true);
                }
            }
        }, 15000);
    }

    private void fetchTopPosts(int section) {
        Logger.d(TAG, "fetchTopPosts");
        // The top posts are filed as section 0 by prepareTopPosts.
        sectionsLoaded.incrementAndGet();

        Map<String, String> options = new HashMap<>();
        // Asks for up to ten posts matching a fixed tag, with embedded data.
        options.put("tags", "57");
        options.put("per_page", "10");
        options.put("_embed", "1");

        Api.getInstance().fetchPosts(options).enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                if (response.isSuccessful()) {

                    // Cached before the attachment check, so the response is stored even when the
                    // fragment has gone.
                    CacheDao.saveDataAsync(App.instance.db.getWritableDatabase(),
                            SAVED_TOP_POSTS, response.body());

                    if (!isAdded()) {
                        // Fragment is not in Activity anymore
                        return;
                    }

                    prepareTopPosts(response.body());
                }

                int sections = sectionsLoaded.decrementAndGet();
                if (sections == 0) {
                    prepareAdapterItems(true);
                }
            }

            @Override
            public void onFailure(Call<List<Post>> call, Throwable t) {
                Log.w(TAG, "fetchPosts onFailure " + t);
                int sections = sectionsLoaded.decrementAndGet();
                if (sections == 0) {
                    prepareAdapterItems(true);
                }
            }
        });
    }

    /**
     * An empty list leaves no top posts section. Worked example with 10 posts: post 0 becomes a
     * top post item, posts 1 and 2 share one row, posts 3 to 9 follow one per item (9 items in
     * all), and post 3 at index 2 becomes a big post.
     */
    private void prepareTopPosts(List<Post> posts) {

        // Removing section 0 also drops top posts shown earlier from the cache or a previous
        // fetch.
        if (posts.isEmpty()) {
            sectionItems.remove(0);
            return;
        }

        List<AdapterItem> items = new ArrayList<>();

        items.add(new AdapterItem(posts.get(0), AdapterItem.TYPE_TOP_POST));

        int startingPosition = 1;
        // The paired row needs posts 1 and 2. With 2 posts no row is made and the loop adds post
        // 1, giving 2 items and no big post. With 3 posts the top item plus the row also gives 2
        // items, so none is promoted.
        if (posts.size() > 2) {
            AdapterItem row = new AdapterItem(posts.get(1), posts.get(2));
            items.add(row);
            startingPosition = 3;
        }

        for (int i = startingPosition; i < posts.size(); i++) {
            items.add(new AdapterItem(posts.get(i)));
        }

        if (items.size() > 2) {
            items.get(2).setType(AdapterItem.TYPE_BIG_POST);
        }

        sectionItems.put(0, items);
    }

    private void prepareAdapterItems(boolean stopRefreshing) {
        // The TreeMap copy sorts sections by number, so the list follows section order however
        // responses arrive, and later writes to the shared map do not affect this pass.
        Map<Integer, List<AdapterItem>> sorted = new TreeMap<>(sectionItems);
        postsAdapter.clearItems();
        for (Map.Entry<Integer, List<AdapterItem>> entry : sorted.entrySet()) {
            postsAdapter.addItems(entry.getValue());
        }
        postsAdapter.notifyDataSetChanged();
        // Cache loads pass false, so a spinner started for a network fetch keeps running.
        if (stopRefreshing) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showNotConnectedView() {
        // Inflated without attaching so that the click listener below can remove this exact view
        // later.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_connection_issue_retry, contentRoot, false);
        view.findViewById(R.id.text_view_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while still offline does nothing. Once online, the view is removed and the
                // full fetch of categories, then posts, starts.
                if (App.instance.isConnected()) {
                    contentRoot.removeView(view);
                    swipeRefreshLayout.setRefreshing(true);
                    fetchCategories(true);
                }
            }
        });

        contentRoot.addView(view);
    }
}
