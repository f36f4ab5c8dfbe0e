/*
 * Shows ContactItem entries in a RecyclerView with text search, turning null entries into
 * placeholder rows. The adapter keeps two lists: items, the source, and filteredItems, which is
 * what gets displayed and what positions refer to; both start as the same list. The filter from
 * getFilter first rewrites items with duplicate ids removed. It then builds a new list from
 * entries whose title or subtitle matches the query, ignoring case. publishResults swaps that list
 * in and redraws every row. Taps report the position within filteredItems, together with the item,
 * to the click listener.
 */
package app.ui.adapter;

import app.config.ContactItem;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.w38s.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FilterableItemAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Each filtering run replaces this with the deduplicated list, so after the first filter it is
     * no longer the list passed to the constructor.
     */
    private ArrayList items;
    /**
     * Positions in the bind and click callbacks index this list.
     */
    private ArrayList filteredItems;

    private OnItemSelectListener clickListener;
    private OnItemSelectListener longClickListener;
    /**
     * When true, rows show a status icon tinted by whether the contact is active.
     */
    private boolean showStatusIcon;

    public interface OnItemSelectListener {
        void onItemSelected(int position, ContactItem item);
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        ImageView fallbackIcon;
        ImageView statusIcon;
        TextView titleText;
        TextView subtitleText;

        ItemViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.icon);
            fallbackIcon = itemView.findViewById(R.id.avatar_fallback);
            statusIcon = itemView.findViewById(R.id.status_icon);
            titleText = itemView.findViewById(R.id.title);
            subtitleText = itemView.findViewById(R.id.subtitle);
        }
    }

    /**
     * Both fields start as the same list reference, so until a filter runs the adapter shows the
     * caller's list directly.
     */
    public FilterableItemAdapter(@NonNull ArrayList items, OnItemSelectListener clickListener) {
        this.items = items;
        this.filteredItems = items;
        this.clickListener = clickListener;
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View type 2 marks a null (placeholder) entry
        if (viewType == 2) {
            View view = inflater.inflate(R.layout.filterable_item_adapter_empty_layout, parent, false);
            return new EmptyViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.filterable_item_adapter_item_layout, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Indexes filteredItems, because that is the list positions refer to after a search.
            ContactItem item = (ContactItem) filteredItems.get(itemHolder.getAdapterPosition());

            if (showStatusIcon) {
                // Resources.getColor(int) does not use the theme; active contacts get green,
                // others the default theme colour.
                int color = item.isActive() ?
                        itemHolder.itemView.getContext().getResources().getColor(R.color.green) :
                        itemHolder.itemView.getContext().getResources().getColor(R.color.default_theme);
                itemHolder.statusIcon.setImageTintList(ColorStateList.valueOf(color));
                itemHolder.statusIcon.setVisibility(View.VISIBLE);
            } else {
                itemHolder.statusIcon.setVisibility(View.GONE);
            }

            // Order of choice: a non-empty image URL is loaded with Picasso; otherwise a non-zero
            // icon resource goes in the fallback view; otherwise a generic account icon fills the
            // avatar. Each branch sets the visibility of both views, so a recycled row does not
            // keep the previous layout.
            if (item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {
                Picasso.get().load(item.getImageUrl()).into(itemHolder.avatar);
                itemHolder.avatar.setVisibility(View.VISIBLE);
                itemHolder.fallbackIcon.setVisibility(View.GONE);
            } else if (item.getIconRes() != 0) {
                // Hides the avatar; a recycled row that later loads a URL shows the avatar again.
                itemHolder.fallbackIcon.setImageResource(item.getIconRes());
                itemHolder.fallbackIcon.setVisibility(View.VISIBLE);
                itemHolder.avatar.setVisibility(View.GONE);
            } else {
                itemHolder.avatar.setImageResource(R.drawable.ic_account_circle);
                itemHolder.avatar.setVisibility(View.VISIBLE);
                itemHolder.fallbackIcon.setVisibility(View.GONE);
            }

            itemHolder.titleText.setText(item.getTitle());
            // getSubtitle() must not be null here, since isEmpty is called on it; an empty
            // subtitle hides the line.
            if (item.getSubtitle().isEmpty()) {
                itemHolder.subtitleText.setVisibility(View.GONE);
            } else {
                itemHolder.subtitleText.setText(item.getSubtitle());
                itemHolder.subtitleText.setVisibility(View.VISIBLE);
            }

            // The item is captured at bind time, while the position is read at tap time.
            itemHolder.itemView.setOnClickListener(v -> onItemClick(itemHolder, item, v));

            if (longClickListener != null) {
                itemHolder.itemView.setOnLongClickListener(v -> onItemLongClick(
                        (ItemViewHolder) holder, item, v));
            }
        }
    }

    private void onItemClick(ItemViewHolder holder, ContactItem item, View v) {
        clickListener.onItemSelected(holder.getAdapterPosition(), item);
    }

    /**
     * Returning true consumes the long press, so no ordinary click follows it.
     */
    private boolean onItemLongClick(ItemViewHolder holder, ContactItem item, View v) {
        longClickListener.onItemSelected(holder.getAdapterPosition(), item);
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        return filteredItems.get(position) == null ? 2 : 1;
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this on a worker thread. The result is a new list when a query is
                // given, and the deduplicated source list itself when the query is empty.
                ArrayList items = new ArrayList();
                // constraint must be non-null, since toString is called on it directly.
                String query = constraint.toString();

                // Drop entries whose id was already seen, keeping null placeholders
                ArrayList unique_items = new ArrayList();
                List keys = new ArrayList();
                for (int i = 0; i < FilterableItemAdapter.this.items.size(); i++) {
                    if (FilterableItemAdapter.this.items.get(i) == null) {
                        unique_items.add(null);
                        continue;
                    }

                    // Ids are compared as strings with List.contains, which scans all keys for
                    // each item; for example, ids 5, 7, 5 keep the first 5 and the 7 and drop the
                    // second 5.
                    if (!keys.contains(String.valueOf(((ContactItem) FilterableItemAdapter.this.items.get(i)).getId()))) {
                        keys.add(String.valueOf(((ContactItem) FilterableItemAdapter.this.items.get(i)).getId()));
                        unique_items.add((ContactItem) FilterableItemAdapter.this.items.get(i));
                    }
                }
                // Writing the deduplicated list back to items means later filters and empty
                // queries start from it; this assignment happens on the filter's worker thread.
                FilterableItemAdapter.this.items = unique_items;

                // An empty query shows every unique item, placeholders included.
                if (query.isEmpty()) {
                    items = FilterableItemAdapter.this.items;
                } else {
                    for (ContactItem item : (ArrayList<ContactItem>) FilterableItemAdapter.this.items) {
                        // Null placeholders pass every query.
                        if (item == null) {
                            items.add(null);
                            continue;
                        }
                        // Matches any substring of the title or subtitle after lower-casing both
                        // sides, so "ann" matches the title "Joanne".
                        if (item.getTitle().toLowerCase().contains(query.toLowerCase()) || item.getSubtitle().toLowerCase().contains(query.toLowerCase())) {
                            items.add(item);
                        }
                    }
                }

                FilterResults results = new FilterResults();
                results.values = items;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread; notifyDataSetChanged redraws every row because no
                // difference between the old and new lists is computed.
                filteredItems = (ArrayList) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
