/*
 * Shows the latest posts in a RecyclerView with pull-to-refresh and page-by-page loading. After
 * the activity is created, it registers on EventBus and calls ApiWorker.loadLatest. A
 * PostsResponse tagged "latest", which may come from the cache, fills the list, and when the
 * device is online fetchPosts then loads the same page from the network. The page field is shared
 * by every path: refresh sets it to 1 and load-more raises it by one. Page 1 replaces the list,
 * stores the results in the cache under "latest", and pairs the first two posts into a dual top
 * row. Offline with an empty cache, a retry view is shown over the content.
 */
package com.melromex.android.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melromex.android.App;
import com.melromex.android.R;
import com.melromex.android.api.Api;
import com.melromex.android.api.response.PostsResponse;
import com.melromex.android.db.CacheDao;
import com.melromex.android.logging.Logger;
import com.melromex.android.model.Category;
import com.melromex.android.model.Post;
import com.melromex.android.service.ApiWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the latest posts.
 */
public class LatestPostsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        PostsAdapter.PostClickedListener, PostsAdapter.LoadMoreListener {

    public static final String TAG = "LatestPostsFragment";

    protected SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private PostsAdapter postsAdapter;
    private FrameLayout contentRoot;
    /**
     * The page most recently requested; fetchPosts and preparePosts both read it to decide whether
     * to replace the list or add to it.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d(TAG, "onCrateView");

        View view = inflater.inflate(R.layout.fragment_posts, container, false);

        swipeRefreshLayout = view.findViewById(R.id.fragment_posts_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.accent);
        contentRoot = view.findViewById(R.id.fragment_posts_content_root);
        recyclerView = view.findViewById(R.id.fragment_posts_recycler);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d(TAG, "onActivityCreated");

        // The adapter reports clicks through PostClickedListener and asks for more pages through
        // LoadMoreListener, both of which this fragment implements.
        postsAdapter = new PostsAdapter(getActivity(), this);
        postsAdapter.setLoadMoreListener(this);
        recyclerView.setAdapter(postsAdapter);

        swipeRefreshLayout.setRefreshing(true);

        // Registration comes before loadLatest, so the worker's answer cannot arrive while no
        // subscriber is listening.
        EventBus.getDefault().register(this);

        ApiWorker.loadLatest();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The first onStart follows onActivityCreated, which has already registered, and EventBus
        // rejects a second registration of the same subscriber; onStop unregisters, so later
        // starts do register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Fetches the most recent posts.
     */
    protected void fetchPosts() {
        Logger.d(TAG, "fetchPosts");

        // Only the first page shows the swipe spinner; later pages rely on the loading-more row at
        // the end of the list.
        if (page == 1) {
            swipeRefreshLayout.setRefreshing(true);
        }

        Map<String, String> args = new HashMap<>();
        args.put("_embed", "1");
        args.put("page", String.valueOf(page));
        // Captured so that the callback can tell whether page has changed while the request was in
        // flight, for example when onRefresh resets it from 3 to 1.
        final int requestedPage = page;

        Api.getInstance().fetchPosts(args).enqueue(new Callback<List<Post>>() {

            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {

                // The answer for a page asked before a refresh is dropped.
                if (requestedPage != page) return;

                if (response.isSuccessful()) {
                    // The cache is written before the isAdded check, so a detached fragment still
                    // refreshes the stored first page.
                    if (page == 1) {
                        // save latest posts to db
                        CacheDao.saveDataAsync(App.instance.db.getWritableDatabase(),
                                "latest", response.body());
                    }
                    if (!isAdded()) {
                        // check if result was returned but the fragment is already detached
                        return;
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    preparePosts(response.body());
                } else {
                    // A non-success HTTP status takes the same cleanup path as a network error:
                    // the spinner stops and the loading-more state is reset.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<List<Post>> call, Throwable t) {
                Log.w(TAG, "fetchNormalPosts onFailure " + t);
                swipeRefreshLayout.setRefreshing(false);
                postsAdapter.resetLoadingMore();
            }
        });
    }

    /**
     * Converts fetched posts to AdapterItems and loads them in the adapter.
     *
     * @param posts the posts to load
     */
    private void preparePosts(List<Post> posts) {
        Logger.d(TAG, "preparePosts size: " + posts.size());

        // The row inflation below needs the hosting activity.
        if (!isAdded()) return;

        List<AdapterItem> items = new ArrayList<>();

        postsAdapter.resetLoadingMore();

        int i = 0;

        // Page 1 replaces everything. Example: 10 posts become one dual top row, 8 single rows and
        // a loading row. A single post gets no dual row because i stays 0.
        if (page == 1) {
            postsAdapter.getItems().clear();
            postsAdapter.notifyDataSetChanged();

            // create a dual top post item
            if (posts.size() > 1) {
                items.add(new AdapterItem(posts.get(0), posts.get(1)));
                i = 2; // we use posts >= 2
            }
        }

        while (i < posts.size()) {
            AdapterItem postItem = new AdapterItem(posts.get(i));
            items.add(postItem);
            i++;
        }

        // An empty batch adds no loading row, so the list ends and no further page is requested.
        if (posts.size() > 0) {
            // add loading more
            View loadingMoreView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.list_item_loading_more, recyclerView, false);
            AdapterItem loadingMoreItem = new AdapterItem(loadingMoreView, AdapterItem.TYPE_LOADING_MORE);
            items.add(loadingMoreItem);
        }

        postsAdapter.addItems(items);
    }

    /**
     * User clicked on a post item, show the post in a new activity.
     *
     * @param post the post the user clicked on
     */
    @Override
    public void onPostClicked(Post post) {
        PostActivity.showPost(getActivity(), post);
    }

    @Override
    public void onLoadMore() {
        Logger.d(TAG, "onLoadMore");
        // The page is raised before the fetch, so the request and its requestedPage both carry the
        // new number.
        page++;
        fetchPosts();
    }

    @Override
    public void onRefresh() {
        Logger.d(TAG, "onRefresh");
        // Resetting to 1 makes any answer still pending for a later page fail the requestedPage
        // check in fetchPosts.
        page = 1;
        fetchPosts();
    }

    @Override
    public void onCategoryClicked(Category category) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PostsResponse response) {

        // Other screens post PostsResponse events too; only those tagged "latest" belong here.
        if (!response.getActionId().equals("latest")) {
            return;
        }

        Logger.d(TAG, "onEvent " + response);

        if (!response.isSuccess()) {
            swipeRefreshLayout.setRefreshing(false);
            postsAdapter.resetLoadingMore();
            return;
        }

        // preparePosts uses the current page, so a cached first page is shown at once and then
        // replaced by the network answer on the same page.
        preparePosts(response.getPosts());

        // A cached answer keeps the spinner running because a network fetch may follow.
        if (!response.isFromCache()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // When online, a network fetch always follows, even after a fresh answer.
        if (App.instance.isConnected()) {
            fetchPosts();
        } else if (response.getPosts().isEmpty()) {
            swipeRefreshLayout.setRefreshing(false);
            showNotConnectedView();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            // we loaded posts from the cache, but no internet connection
            ((MainActivity) getActivity()).showNotConnectedWarning();
        }
    }

    /**
     * A retry overlay added to contentRoot; tapping it while still offline does nothing and leaves
     * the overlay in place.
     */
    private void showNotConnectedView() {
        final View v = LayoutInflater.from(getContext()).inflate(R.layout.view_connection_issue_retry,
                contentRoot, false);

        v.findViewById(R.id.text_view_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (App.instance.isConnected()) {
                    // The overlay is removed before fetching so that it does not cover the list
                    // that reloads.
                    contentRoot.removeView(v);
                    swipeRefreshLayout.setRefreshing(true);
                    fetchPosts();
                }
            }
        });

        contentRoot.addView(v);
    }
}
