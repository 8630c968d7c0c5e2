/*
 * Feeds a RecyclerView from one list of AdapterItem entries, where each entry's type code picks
 * the inner holder class that inflates and binds its row. Post and category rows store their model
 * object as the row view's tag and share one click handler, which forwards taps to the
 * PostClickedListener given at construction. Paging relies on a loading-more footer item: binding
 * it calls the LoadMoreListener once, and the loadingMore flag stays set until resetLoadingMore or
 * clearItems runs. Each add and remove method pairs its list change with the matching notify call,
 * and the list-based add methods drop a trailing footer first so a new page lands where the footer
 * stood.
 */
package com.melromex.android.ui;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melromex.android.R;
import com.melromex.android.logging.Logger;
import com.melromex.android.model.Category;
import com.melromex.android.model.Post;
import com.melromex.android.utils.ImagesLoadingHelper;

import java.util.ArrayList;
import java.util.List;

public class PostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "PostsAdapter";

    private LayoutInflater layoutInflater;
    /**
     * Backing list for every position; getItemViewType, getItemCount and binding all index into
     * it, and getItems hands out this same list.
     */
    private List<AdapterItem> adapterItems;
    /**
     * Raised when a footer bind fires onLoadMore; while it is true, binding the footer again, for
     * example after it scrolls off and back, requests nothing more.
     */
    private boolean loadingMore;
    private Context context;
    private LoadMoreListener loadMoreListener;
    /**
     * One listener instance shared by every row; the row's tag decides what it reports.
     */
    private OnClickListenerHandler onClickListenerHandler;
    /**
     * Fallback title color, read once from resources and applied when a post's own title color is
     * 0.
     */
    private int textColor;

    public PostsAdapter(Context context, PostClickedListener listener) {
        this.context = context;
        adapterItems = new ArrayList<>();
        layoutInflater = LayoutInflater.from(context);
        this.onClickListenerHandler = new OnClickListenerHandler(listener);
        textColor = context.getResources().getColor(R.color.text_color);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These are the values AdapterItem.getType() returns. A type not listed
        // here gets no holder.
        switch (viewType) {
            case AdapterItem.TYPE_CATEGORY_TITLE:
                return new CategoryTitleViewHolder(layoutInflater.inflate(R.layout.list_item_category_title, parent, false));
            case AdapterItem.TYPE_POST:
                return new PostViewHolder(layoutInflater.inflate(R.layout.list_item_post, parent, false));
            case AdapterItem.TYPE_OTHER:
                return new OtherViewHolder(layoutInflater.inflate(R.layout.list_item_other, parent, false));
            case AdapterItem.TYPE_LOADING_MORE:
                return new LoadingMoreViewHolder(layoutInflater.inflate(R.layout.list_item_loading_more, parent, false));
            case AdapterItem.TYPE_BIG_POST:
                return new BigPostViewHolder(layoutInflater.inflate(R.layout.list_item_big_post, parent, false));
            case AdapterItem.TYPE_TOP_POST:
                return new TopPostViewHolder(layoutInflater.inflate(R.layout.list_item_top_post_2, parent, false));
            case AdapterItem.TYPE_DUAL_TOP:
                return new DualTopViewHolder(layoutInflater.inflate(R.layout.list_item_dual_top, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.d("Recycler", "onBindViewHolder position=" + position);
        // Binding the loading-more footer requests the next page once
        if ((holder instanceof LoadingMoreViewHolder) && loadMoreListener != null && !loadingMore) {
            loadMoreListener.onLoadMore();
            loadingMore = true;
        }
        // The holder's class, not the item's type, selects the binding; each holder class matches
        // one type code from onCreateViewHolder and none extends another, so at most one of these
        // branches runs.
        if (holder instanceof CategoryTitleViewHolder) {
            ((CategoryTitleViewHolder) holder).bind(adapterItems.get(position).getCategory());
        }
        if (holder instanceof OtherViewHolder) {
            OtherViewHolder otherViewHolder = (OtherViewHolder) holder;
            // A View can have only one parent, and addView throws if it already has one; the
            // item's view may still sit in a container from an earlier binding, so that old parent
            // is emptied before the view is handed to this holder.
            if (adapterItems.get(position).getView().getParent() != null)
                ((ViewGroup) adapterItems.get(position).getView().getParent()).removeAllViews();
            otherViewHolder.setItemView(adapterItems.get(position).getView());
        }
        if (holder instanceof PostViewHolder) {
            ((PostViewHolder) holder).bind(adapterItems.get(position).getPost());
        }
        if (holder instanceof BigPostViewHolder) {
            ((BigPostViewHolder) holder).bind(adapterItems.get(position).getPost());
        }
        if (holder instanceof TopPostViewHolder) {
            ((TopPostViewHolder) holder).bind(adapterItems.get(position).getPost());
        }
        if (holder instanceof DualTopViewHolder) {
            ((DualTopViewHolder) holder).bind(adapterItems.get(position).getPost(), adapterItems.get(position).getPost2());
        }
    }

    /**
     * Called when a page arrives. Clearing the flag lets the next footer bind ask for another
     * page. A trailing loading-more footer is dropped; an empty list is left as is.
     */
    public void resetLoadingMore() {
        loadingMore = false;
        if (adapterItems.size() > 0 && adapterItems.get(adapterItems.size() - 1).getType() == AdapterItem.TYPE_LOADING_MORE) {
            int lastPosition = adapterItems.size() - 1;
            adapterItems.remove(lastPosition);
            notifyItemRemoved(lastPosition);
        }
    }

    /**
     * Also clears loadingMore so the new result set can request its next page;
     * notifyDataSetChanged is used because every position changes at once.
     */
    public void clearItems() {
        loadingMore = false;
        adapterItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends at the end; unlike addItems it leaves a trailing loading-more footer in place, so
     * the new item lands after it.
     */
    public void addItem(AdapterItem adapterItem) {
        adapterItems.add(adapterItem);
        notifyItemInserted(adapterItems.size() - 1);
    }

    /**
     * A position at or beyond the current size appends instead, so for a 3-item list both position
     * 3 and position 10 insert at index 3; a negative position reaches List.add and throws.
     */
    public void addItem(int position, AdapterItem adapterItem) {
        if (adapterItems.size() > position) {
            adapterItems.add(position, adapterItem);
            notifyItemInserted(position);
        } else {
            adapterItems.add(adapterItem);
            notifyItemInserted(adapterItems.size() - 1);
        }
    }

    /**
     * Announces the footer's removal, then announces the range starting at the size after that
     * removal. Example: 5 posts plus a footer make 6 items; removing the footer leaves 5, so 3 new
     * items are announced as positions 5 to 7. An empty batch announces a zero-length range.
     */
    public void addItems(List<AdapterItem> adapterItemsAdd) {
        if (adapterItems.size() > 0 && adapterItems.get(adapterItems.size() - 1).getType() == AdapterItem.TYPE_LOADING_MORE) {
            int lastPosition = adapterItems.size() - 1;
            adapterItems.remove(lastPosition);
            notifyItemRemoved(lastPosition);
        }
        int lastSize = adapterItems.size();
        adapterItems.addAll(adapterItemsAdd);
        notifyItemRangeInserted(lastSize, adapterItemsAdd.size());
    }

    /**
     * The bound is checked after the footer is removed: with 4 posts and a footer, position 4 now
     * equals the size, so the batch is appended at index 4 instead of being inserted.
     */
    public void addItems(int position, List<AdapterItem> adapterItemsAdd) {
        if (adapterItems.size() > 0 && adapterItems.get(adapterItems.size() - 1).getType() == AdapterItem.TYPE_LOADING_MORE) {
            int lastPosition = adapterItems.size() - 1;
            adapterItems.remove(lastPosition);
            notifyItemRemoved(lastPosition);
        }
        if (position < adapterItems.size()) {
            adapterItems.addAll(position, adapterItemsAdd);
            notifyItemRangeInserted(position, adapterItemsAdd.size());
        } else {
            int lastSize = adapterItems.size();
            adapterItems.addAll(adapterItemsAdd);
            notifyItemRangeInserted(lastSize, adapterItemsAdd.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's own type code, which onCreateViewHolder switches on.
        return adapterItems.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return adapterItems.size();
    }

    /**
     * The index must be a current position, as List.remove throws otherwise.
     */
    public void removeItemAt(int adapterPosition) {
        adapterItems.remove(adapterPosition);
        notifyItemRemoved(adapterPosition);
    }

    /**
     * Shows two posts in one row; each half has its own root view, tag and click target, so a tap
     * reports the post in the half that was touched.
     */
    class DualTopViewHolder extends RecyclerView.ViewHolder {
        ImageView photo1;
        TextView time1, title1, summary1;
        View post1Root;
        ImageView photo2;
        TextView time2, title2, summary2;
        View post2Root;

        public DualTopViewHolder(View itemView) {
            super(itemView);
            photo1 = itemView.findViewById(R.id.list_item_dual_top_photo1);
            time1 = itemView.findViewById(R.id.list_item_dual_top_time1);
            title1 = itemView.findViewById(R.id.list_item_dual_top_title1);
            summary1 = itemView.findViewById(R.id.list_item_dual_top_excerpt1);
            post1Root = itemView.findViewById(R.id.list_item_dual_top_root1);

            photo2 = itemView.findViewById(R.id.list_item_dual_top_photo2);
            time2 = itemView.findViewById(R.id.list_item_dual_top_time2);
            title2 = itemView.findViewById(R.id.list_item_dual_top_title2);
            summary2 = itemView.findViewById(R.id.list_item_dual_top_excerpt2);
            post2Root = itemView.findViewById(R.id.list_item_dual_top_root2);
        }

        /**
         * Both posts must be non-null. A title color of 0 means none was set, so the shared
         * textColor is applied; the color is set in both cases because a recycled holder would
         * otherwise keep the previous post's color.
         */
        public void bind(Post post1, Post post2) {
            time1.setText(post1.getTimeAgo());
            title1.setText(Html.fromHtml(post1.getTitle().getRendered()));
            summary1.setText(post1.getSummary());
            if (post1.getTitleColor() != 0)
                title1.setTextColor(post1.getTitleColor());
            else
                title1.setTextColor(textColor);
            // This row and the top post row load the full-size image, while the plain and big post
            // rows load the thumbnail.
            ImagesLoadingHelper.load(post1.getFull(), photo1);
            post1Root.setTag(post1);
            post1Root.setOnClickListener(onClickListenerHandler);

            time2.setText(post2.getTimeAgo());
            title2.setText(Html.fromHtml(post2.getTitle().getRendered()));
            summary2.setText(post2.getSummary());
            if (post2.getTitleColor() != 0)
                title2.setTextColor(post2.getTitleColor());
            else
                title2.setTextColor(textColor);
            ImagesLoadingHelper.load(post2.getFull(), photo2);
            post2Root.setTag(post2);
            post2Root.setOnClickListener(onClickListenerHandler);
        }
    }

    /**
     * Single large post row; unlike the big post row it never sets the title color, so the title
     * keeps the layout's color.
     */
    class TopPostViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        TextView time, title, excerpt;

        public TopPostViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.list_item_top_post_photo);
            time = itemView.findViewById(R.id.list_item_top_post_time);
            title = itemView.findViewById(R.id.list_item_top_post_title);
            excerpt = itemView.findViewById(R.id.list_item_top_post_excerpt);
        }

        public void bind(Post post) {
            time.setText(post.getTimeAgo());
            title.setText(Html.fromHtml(post.getTitle().getRendered()));
            excerpt.setText(post.getSummary());
            ImagesLoadingHelper.load(post.getFull(), photo);
            itemView.setTag(post);
            itemView.setOnClickListener(onClickListenerHandler);
        }
    }

    /**
     * Works like the plain post row but with a per-post title color that falls back to textColor
     * when the post's color is 0, and without the video or gallery markers.
     */
    class BigPostViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        TextView time, title, summary;

        public BigPostViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.list_item_big_post_photo);
            time = itemView.findViewById(R.id.list_item_big_post_time);
            title = itemView.findViewById(R.id.list_item_big_post_title);
            summary = itemView.findViewById(R.id.list_item_big_post_excerpt);
        }

        public void bind(Post post) {
            time.setText(post.getTimeAgo());
            title.setText(Html.fromHtml(post.getTitle().getRendered()));
            summary.setText(post.getSummary());
            if (post.getTitleColor() != 0)
                title.setTextColor(post.getTitleColor());
            else
                title.setTextColor(textColor);
            ImagesLoadingHelper.load(post.getThumb(), photo);
            itemView.setTag(post);
            itemView.setOnClickListener(onClickListenerHandler);
        }
    }

    /**
     * Footer row with no data of its own; its only role is that binding it triggers onLoadMore in
     * onBindViewHolder.
     */
    class LoadingMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadingMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Section header for a category; tapping it reports the category through the shared click
     * handler.
     */
    class CategoryTitleViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View line;

        public CategoryTitleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.list_item_category_title);
            line = itemView.findViewById(R.id.list_item_category_line);
        }

        public void bind(Category category) {
            title.setText(category.getName());
            itemView.setTag(category);
            itemView.setOnClickListener(onClickListenerHandler);
            // The text and the divider line both take the color that Category.getColor maps from
            // the category's remote id.
            title.setTextColor(Category.getColor(category.getRemoteId()));
            line.setBackgroundColor(Category.getColor(category.getRemoteId()));
            // Visibility is set in both branches because a recycled header may have had its line
            // shown or hidden by a previous category.
            if (category.showDivider()) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hosts a view supplied by the item itself; the inflated layout root must be a ViewGroup,
     * because it is cast to one.
     */
    class OtherViewHolder extends RecyclerView.ViewHolder {
        ViewGroup container;

        public OtherViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView;
        }

        public void setItemView(View view) {
            // Clears whatever a previous binding left in the container, so the holder shows
            // exactly one child.
            container.removeAllViews();
            container.addView(view);
        }
    }

    class PostViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        TextView time, title, excerpt;
        View videoIndicator, galleryIndicator;

        public PostViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.list_item_post_photo);
            time = itemView.findViewById(R.id.list_item_post_time);
            title = itemView.findViewById(R.id.list_item_post_title);
            galleryIndicator = itemView.findViewById(R.id.list_item_post_gallery);
            videoIndicator = itemView.findViewById(R.id.list_item_post_video);
            excerpt = itemView.findViewById(R.id.list_item_post_excerpt);
        }

        /**
         * Loads the thumbnail and toggles two markers: the video marker shows when the video URL
         * is non-empty, and the gallery marker shows when the gallery list has entries, so
         * getGallery must not return null.
         */
        public void bind(Post post) {
            time.setText(post.getTimeAgo());
            title.setText(Html.fromHtml(post.getTitle().getRendered()));
            excerpt.setText(post.getSummary());
            ImagesLoadingHelper.load(post.getThumb(), photo);
            itemView.setTag(post);
            itemView.setOnClickListener(onClickListenerHandler);
            videoIndicator.setVisibility(TextUtils.isEmpty(post.getVideoUrl()) ? View.GONE : View.VISIBLE);
            galleryIndicator.setVisibility(post.getGallery().isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Routes a tap by the tag's runtime type: a Post tag goes to onPostClicked, a Category tag
     * goes to onCategoryClicked, and any other tag, or none, is ignored.
     */
    private class OnClickListenerHandler implements View.OnClickListener {
        private PostClickedListener postClickedListener;

        public OnClickListenerHandler(PostClickedListener postClickedListener) {
            this.postClickedListener = postClickedListener;
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Post) {
                postClickedListener.onPostClicked((Post) v.getTag());
            }
            if (v.getTag() instanceof Category) {
                postClickedListener.onCategoryClicked((Category) v.getTag());
            }
        }
    }

    public interface PostClickedListener {
        void onPostClicked(Post post);
        void onCategoryClicked(Category category);
    }

    /**
     * May be left unset; with no listener the footer bind requests nothing and loadingMore stays
     * false.
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Returns the live backing list, not a copy; changing it directly skips the notify calls that
     * the adapter's own methods make.
     */
    public List<AdapterItem> getItems() {
        return adapterItems;
    }
}
