/*
 * RecyclerView adapter for menu items. Each MenuItemModel appended with addItem becomes a card
 * with an image loaded by Picasso, a title and an optional subtitle. Clicking a card reports its
 * position to the listener set through setListener, and with no listener set a click does nothing.
 * getItem lets the listener map that position back to its model.
 */
package app.ui.adapter;

import com.w38s.R;
import app.config.AppPrefs;
import app.config.MenuItemModel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {

    private CategoryAdapter.OnCategoryClickListener listener;
    private final ArrayList items;
    AppPrefs settings;
    Activity activity;

    public CategoryAdapter(Activity activity) {
        this.activity = activity;
        this.settings = AppPrefs.getInstance(activity);
        // Items are only appended, so a position handed out at bind time keeps naming the same
        // model.
        this.items = new ArrayList();
    }

    private void onItemClick(int position, View v) {
        if (this.listener != null) {
            this.listener.onItemClick(position);
        }
    }

    public void addItem(MenuItemModel item) {
        this.items.add(item);
        // After the append the new item sits at size minus one; for example, it is index 2 when
        // the list grows to 3.
        notifyItemInserted(getItemCount() - 1);
    }

    public MenuItemModel getItem(int position) {
        return (MenuItemModel) this.items.get(position);
    }

    public void bindItem(CategoryViewHolder holder, int position) {
        MenuItemModel model = (MenuItemModel) this.items.get(position);
        // Views are recycled, so the card and subtitle visibility are set on every bind rather
        // than kept from an earlier item.
        holder.card.setVisibility(View.VISIBLE);
        loadImage(holder.image, model.getImageUrl());
        holder.title.setText(model.getTitle());
        if (model.getSubtitle().isEmpty()) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setText(model.getSubtitle());
            holder.subtitle.setVisibility(View.VISIBLE);
        }
        // The lambda captures the position at bind time, and that is the value the listener
        // receives.
        holder.card.setOnClickListener(v -> { this.onItemClick(position, v); });
    }

    @Override
    public CategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, so RecyclerView adds the view to the parent itself.
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, parent, false));
    }

    public void loadImage(ImageView imageView, String iconName) {
        RequestCreator imageTools = Picasso.get().load(iconName);
        // If the URL fails to load, the view shows the icon drawable instead.
        imageTools.error(R.drawable.icon);
        imageTools.into(imageView);
    }

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CategoryViewHolder) holder, position);
    }

    public interface OnCategoryClickListener {
        void onItemClick(int position);
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        MaterialCardView card;
        ImageView image;
        TextView title;
        TextView subtitle;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.card = itemView.findViewById(R.id.menu_item);
            this.image = itemView.findViewById(R.id.item_icon);
            this.title = itemView.findViewById(R.id.item_title);
            this.subtitle = itemView.findViewById(R.id.item_subtitle);
        }
    }
}
