/*
 * Lists blog posts as cards and opens a post's detail screen when a card is tapped. setCategories
 * stores the category list and builds a parallel list of their ids as strings. bindItem uses that
 * list to turn each post's category ids into a comma-separated line of names, so setCategories
 * must run before any post with category ids is bound. Posts arrive one at a time through addItem.
 * Each bind first resets the image and caption views, then takes one of three image paths: a
 * caption-only tile, a Picasso load for a web URL, or an inline base64 image.
 */
package app.ui.adapter;

import app.config.BlogCategory;
import app.config.BlogPost;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.w38s.BlogSinglePostActivity;
import com.w38s.R;

import java.util.ArrayList;

public class BlogPostAdapter extends RecyclerView.Adapter {
    /**
     * Index i of categoryIds holds the id of the BlogCategory at index i of categories. Both lists
     * are null until setCategories runs.
     */
    private ArrayList categories;
    private ArrayList categoryIds;
    private final ArrayList posts = new ArrayList();

    static class BlogHolder extends RecyclerView.ViewHolder {
        TextView categoryText;
        RelativeLayout container;
        TextView captionText;
        TextView countText;
        TextView dateText;
        ImageView imageView;
        TextView titleText;

        BlogHolder(View view) {
            super(view);
            this.categoryText = view.findViewById(R.id.category);
            this.container = view.findViewById(R.id.captionContainer);
            this.captionText = view.findViewById(R.id.caption);
            this.imageView = view.findViewById(R.id.image);
            this.titleText = view.findViewById(R.id.postTitle);
            this.dateText = view.findViewById(R.id.date);
            this.countText = view.findViewById(R.id.count);
        }
    }

    @Override
    public BlogHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BlogHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_blog, viewGroup, false));
    }

    /**
     * Starts BlogSinglePostActivity with the post's id, title, author and date as extras. The
     * clicked view is not read.
     */
    private static void openPost(Context context, BlogPost blogPost, View view) {
        Intent intent = new Intent(context, BlogSinglePostActivity.class);
        intent.putExtra("id", blogPost.getId());
        intent.putExtra("title", blogPost.getTitle());
        intent.putExtra("author", blogPost.getAuthor());
        intent.putExtra("date", blogPost.getDate());
        context.startActivity(intent);
    }

    public void bindItem(BlogHolder blogHolder, int i) {
        Context context = blogHolder.itemView.getContext();
        BlogPost blogPost = (BlogPost) this.posts.get(i);
        // An empty id list shows the uncategorized label. A non-empty list whose ids all miss the
        // category list gives an empty line instead.
        if (blogPost.getCategoryIds().size() == 0) {
            blogHolder.categoryText.setText(context.getString(R.string.uncategorized));
        } else {
            StringBuilder sb = new StringBuilder();
            for (int index = 0; index < blogPost.getCategoryIds().size(); index++) {
                // Lookup uses equals against the string ids. Example: categoryIds ["3", "7"] and a
                // post with ids ["7", "9"] shows only the name of category 7, and "9" is skipped.
                int indexOf = this.categoryIds.indexOf(blogPost.getCategoryIds().get(index));
                if (indexOf >= 0) {
                    if (sb.length() != 0) {
                        sb.append(", ");
                    }
                    sb.append(((BlogCategory) this.categories.get(indexOf)).getName());
                }
            }
            blogHolder.categoryText.setText(String.valueOf(sb));
        }
        // Both visibilities are reset first because a recycled holder may still be in the
        // caption-only state of an earlier post.
        blogHolder.imageView.setVisibility(View.VISIBLE);
        blogHolder.container.setVisibility(View.GONE);
        if (blogPost.getImage().isEmpty()) {
            blogHolder.imageView.setVisibility(View.GONE);
            blogHolder.captionText.setText(blogPost.getTitle());
            blogHolder.container.setVisibility(View.VISIBLE);
        } else if (Patterns.WEB_URL.matcher(blogPost.getImage()).matches()) {
            RequestCreator requestCreator = Picasso.get().load(blogPost.getImage());
            requestCreator.placeholder(R.drawable.product_loading_square);
            requestCreator.error(R.drawable.product_broken);
            requestCreator.into(blogHolder.imageView);
        } else {
            // Invalid base64 makes decode throw IllegalArgumentException. Bytes that are not an
            // image make decodeByteArray return null, which clears the view.
            byte[] decode = Base64.decode(blogPost.getImage().replace("data:image/png;base64,", "").replace("data:image/jpeg;base64,", ""), Base64.DEFAULT);
            blogHolder.imageView.setImageBitmap(BitmapFactory.decodeByteArray(decode, 0, decode.length));
        }
        blogHolder.titleText.setText(blogPost.getTitle());
        blogHolder.dateText.setText(blogPost.getDate());
        // The post_views string carries a {COUNT} placeholder, which is replaced by the view
        // count.
        blogHolder.countText.setText(context.getString(R.string.post_views).replace("{COUNT}", String.valueOf(blogPost.getCount())));
        // The lambda captures this bind's post, so a recycled holder opens the post it now shows.
        blogHolder.itemView.setOnClickListener(view -> openPost(context, blogPost, view));
    }

    public void addItem(BlogPost blogPost) {
        this.posts.add(blogPost);
        notifyItemInserted(this.posts.size() - 1);
    }

    public void setCategories(ArrayList arrayList) {
        // Rebuilt from scratch on each call so old ids do not linger, and positions stay aligned
        // with categories.
        this.categoryIds = new ArrayList();
        for (int i = 0; i < arrayList.size(); i++) {
            this.categoryIds.add(String.valueOf(((BlogCategory) arrayList.get(i)).getId()));
        }
        this.categories = arrayList;
    }

    @Override
    public int getItemCount() {
        return this.posts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((BlogHolder) viewHolder, i);
    }

    public ArrayList getCategories() {
        return this.categories;
    }
}
