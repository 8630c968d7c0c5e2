/*
 * Lists the posts saved in the local database, newest first, by decoding each saved record's JSON
 * back into a Post and passing the posts to a PostsAdapter. A swipe to the right removes a row and
 * deletes its record, and an empty-state text shows whenever the list has no rows. onCreateView
 * finds the views and onActivityCreated then builds the adapter, attaches swipe handling and loads
 * the list, so loading relies on the views already being found. Pull-to-refresh and the search
 * menu item are turned off for this screen.
 */
package com.melromex.android.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.melromex.android.App;
import com.melromex.android.R;
import com.melromex.android.model.Category;
import com.melromex.android.model.Post;
import com.melromex.android.model.SavedPost;
import com.melromex.android.model.SavedPostDao;

import java.util.ArrayList;
import java.util.List;

public class SavedPostsFragment extends Fragment implements PostsAdapter.PostClickedListener {
    public static final String TAG = "SavedPostsFragment";
    private RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    private PostsAdapter postsAdapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCrateView");
        View view = inflater.inflate(R.layout.fragment_posts, container, false);

        swipeRefreshLayout = view.findViewById(R.id.fragment_posts_swipe_refresh);
        // This screen has nothing to refresh, so the pull gesture is turned off.
        swipeRefreshLayout.setEnabled(false);
        recyclerView = view.findViewById(R.id.fragment_posts_recycler);
        emptyView = view.findViewById(R.id.fragment_posts_empty_view);
        emptyView.setText(R.string.no_saved_posts);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        // No LoadMoreListener is set and no footer item is added, so all saved posts are loaded at
        // once and never paged.
        postsAdapter = new PostsAdapter(getActivity(), this);

        recyclerView.setAdapter(postsAdapter);
        // Drag directions 0 and swipe direction RIGHT: rows cannot be moved, only swiped right to
        // delete.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                Log.d(TAG, "onSwiped position: " + position);
                // Deletes the SavedPost record of the row's post, then the adapter row.
                String slug = postsAdapter.getItems().get(position).getPost().getSlug();
                // The record is looked up by slug; when none matches, unique returns null and only
                // the adapter row is removed.
                SavedPost savedPost = App.instance.daoSession.getSavedPostDao().queryBuilder().where(SavedPostDao.Properties.Slug.eq(slug)).unique();
                if (savedPost != null) App.instance.daoSession.getSavedPostDao().delete(savedPost);
                postsAdapter.removeItemAt(position);
                // Shows the empty text once the last row is swiped away.
                emptyView.setVisibility(postsAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Required so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        loadSavedPosts();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The item belongs to the host activity's menu and may be absent, hence the null check;
        // when present it is both disabled and hidden.
        MenuItem searchMenuItem = menu.findItem(R.id.activity_main_search);
        if (searchMenuItem != null) {
            searchMenuItem.setEnabled(false);
            searchMenuItem.setVisible(false);
        }
    }

    private void loadSavedPosts() {
        Gson gson = new Gson();
        // Sorted by timestamp, descending, so the most recently saved post comes first.
        List<SavedPost> savedPostList = App.instance.daoSession.getSavedPostDao().queryBuilder().orderDesc(SavedPostDao.Properties.Timestamp).list();
        List<AdapterItem> adapterItems = new ArrayList<>();
        for (SavedPost savedPost : savedPostList) {
            // Each record keeps its post as JSON text, and Gson rebuilds the Post from it.
            adapterItems.add(new AdapterItem(gson.fromJson(savedPost.getContent(), Post.class)));
        }
        // Clearing first makes a repeated load replace the rows instead of appending to them.
        postsAdapter.clearItems();
        postsAdapter.addItems(adapterItems);
        emptyView.setVisibility(postsAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onPostClicked(Post post) {
        PostActivity.showPost(getActivity(), post);
    }

    /**
     * This list only ever holds post items, so no category header can be tapped.
     */
    @Override
    public void onCategoryClicked(Category category) {

    }
}
