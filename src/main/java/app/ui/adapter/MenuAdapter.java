/*
 * Shows menu entries (MenuItemModel) as cards in a RecyclerView. Entries are appended with addItem
 * or replaced with setItem, and each call notifies the RecyclerView about the one row it touches.
 * bindViewHolder picks the icon source, hides an empty description and decides how a click is
 * handled. The item's own OnClickListener is used if it has one. Otherwise the adapter-level
 * listener is used when the item's action is non-empty, and in every other case the card gets no
 * click handler.
 */
package app.ui.adapter;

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
import com.w38s.R;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter {

    private final ArrayList items;
    private OnItemClickListener clickListener;

    Activity activity;
    AppPrefs prefs;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        MaterialCardView card;
        ImageView icon;
        TextView title, description;

        public MenuViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.card);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.name);
            description = view.findViewById(R.id.description);
        }
    }

    public MenuAdapter(Activity activity) {
        this.activity = activity;
        prefs = AppPrefs.getInstance(activity);

        items = new ArrayList();
    }

    public void addItem(MenuItemModel item) {
        items.add(item);
        notifyItemInserted(getItemCount() - 1);
    }

    public MenuItemModel getItem(int index) {
        return (MenuItemModel) items.get(index);
    }

    public void bindViewHolder(MenuViewHolder holder, int position) {
        MenuItemModel m = (MenuItemModel) items.get(position);
        holder.card.setVisibility(View.VISIBLE);

        MaterialCardView card = ((MaterialCardView) holder.itemView);
        // The card is the row's root view; its layout params are changed in place so that only the
        // first card has a top margin, equal to its bottom margin.
        ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) card.getLayoutParams();
        if (position != 0) {
            lp.topMargin = 0;
        } else {
            lp.topMargin = lp.bottomMargin;
        }

        // Icon sources in order of priority: resource id, then drawable, then the image URL
        // through loadImage.
        if (m.getIconRes() != 0)
            holder.icon.setImageResource(m.getIconRes());
        else if (m.getIconDrawable() != null)
            holder.icon.setImageDrawable(m.getIconDrawable());
        else
            loadImage(holder.icon, m.getImageUrl());

        holder.title.setText(m.getTitle());
        // Null and empty descriptions both hide the line.
        if (m.getDescription() == null || m.getDescription().isEmpty()) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setText(m.getDescription());
            holder.description.setVisibility(View.VISIBLE);
        }
        if (m.getOnClickListener() != null) {
            holder.card.setOnClickListener(m.getOnClickListener());
        } else {
            if (m.getAction() != null) {
                if (!m.getAction().isEmpty()) {
                    // The listener receives the position this card was bound at.
                    holder.card.setOnClickListener(v -> onItemClick(position, v));
                } else {
                    holder.card.setOnClickListener(null);
                }
            } else {
                holder.card.setOnClickListener(null);
            }
        }
    }

    private void onItemClick(int position, View v) {
        if (clickListener != null) clickListener.onItemClick(position);
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_adapter_item_layout, parent, false);
        return new MenuViewHolder(view);
    }

    public void loadImage(ImageView v, String url) {
        // Picasso shows the account_limited drawable if the image fails to load.
        RequestCreator load = Picasso.get().load(url);
        load.error(R.drawable.account_limited);
        load.into(v);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setItem(int position, MenuItemModel item) {
        items.set(position, item);
        // Only this row is rebound.
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates MenuViewHolder instances.
        bindViewHolder((MenuViewHolder) holder, position);
    }
}
