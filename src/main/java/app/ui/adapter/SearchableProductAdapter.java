/*
 * RecyclerView adapter with a search filter over ListItem products. The list given to the
 * constructor is kept as originalItems. getFilter builds a Filter that matches names
 * case-insensitively and swaps filteredItems, and filteredItems drives both the item count and the
 * binding. Each row holds two cards; twoColumn chooses which one shows the item, and DisplayConfig
 * decides margins, borders and the title line limit. A click on a card passes its item to the
 * listener.
 */
package app.ui.adapter;

import com.w38s.R;
import app.config.DisplayConfig;
import app.config.ListItem;
import app.data.RoundedTransform;

import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchableProductAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * The constructor stores the caller's list itself, and an empty search hands this same list
     * back as the filtered result.
     */
    private final ArrayList originalItems;
    private final DisplayConfig settings;

    private boolean twoColumn;
    /**
     * Starts as the same list as originalItems and is replaced each time a filter result is
     * published.
     */
    private ArrayList filteredItems;

    private OnCardClickListener listener;

    public SearchableProductAdapter(ArrayList items, boolean twoColumn, DisplayConfig settings) {
        this.originalItems = items;
        this.filteredItems = items;
        this.twoColumn = twoColumn;
        this.settings = settings;
    }

    private void onItemClick(ListItem item, View v) {
        // The listener is called without a null check, so setListener must run before any card can
        // be clicked.
        this.listener.onItemClick(item);
    }

    private void bindCard(ListItem model, MaterialCardView card, ImageView image, TextView title) {
        RequestCreator imageTools;

        try {
            imageTools = Picasso.get().load(model.getIcon());
        } catch (Exception e) {
            imageTools = Picasso.get().load("file:///android_asset/products/preload_circle.png");
        }

        imageTools.placeholder(R.drawable.circle);
        imageTools.error(R.drawable.item);
        imageTools.transform(new RoundedTransform(15, 0));
        imageTools.into(image);
        // The line limit is taken from DisplayConfig on each bind.
        title.setMaxLines(settings.getLabelMaxlines());
        title.setText(model.getName());
        if (Build.VERSION.SDK_INT >= 26) {
            card.setTooltipText(title.getText());
        }
        card.setOnClickListener(v -> this.onItemClick(model, v));
    }

    public void bindItem(DualCardViewHolder holder, int position) {
        ListItem model;
        MaterialCardView card;
        ImageView image;
        TextView title;

        // Remove card margins and background
        if (!this.settings.isMarginCategory()) {
            // Margins are zeroed and backgrounds cleared on both cards. The layout params are then
            // set back on the views so that the change applies.
            LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams)holder.leftCard.getLayoutParams();
            LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams)holder.rightCard.getLayoutParams();
            leftParams.setMargins(0, 0, 0, 0);
            rightParams.setMargins(0, 0, 0, 0);
            holder.leftCard.setCardBackgroundColor(Color.TRANSPARENT);
            holder.rightCard.setCardBackgroundColor(Color.TRANSPARENT);
            holder.leftCard.setLayoutParams(leftParams);
            holder.rightCard.setLayoutParams(rightParams);
        }

        // Remove card border
        if (!this.settings.isBorderCategory()) {
            // A stroke width of 0 removes the card outline.
            holder.leftCard.setStrokeWidth(0);
            holder.rightCard.setStrokeWidth(0);
        }

        // With twoColumn true the left card shows the item and the right card is hidden; false
        // does the reverse, so each row shows one item either way.
        if (this.twoColumn) {
            holder.leftCard.setVisibility(View.VISIBLE);
            holder.rightCard.setVisibility(View.GONE);
            model = (ListItem) this.filteredItems.get(holder.getAdapterPosition());
            card = holder.leftCard;
            image = holder.leftImage;
            title = holder.leftTitle;
        } else {
            holder.leftCard.setVisibility(View.GONE);
            holder.rightCard.setVisibility(View.VISIBLE);
            model = (ListItem) this.filteredItems.get(holder.getAdapterPosition());
            card = holder.rightCard;
            image = holder.rightImage;
            title = holder.rightTitle;
        }

        bindCard(model, card, image, title);
    }

    @Override
    public DualCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new DualCardViewHolder(inflater.inflate(R.layout.search_io_cards, parent, false));
    }

    public void setTwoColumn(boolean twoColumn) {
        this.twoColumn = twoColumn;
        // Rebinds every row so that the visible card switches sides.
        notifyDataSetChanged();
    }

    public void setListener(OnCardClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so a narrowed search shows fewer rows.
        return this.filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList filtered = new ArrayList();
                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread. For example, the search "bat" matches "Battery" and "Combat" but not
                // "Bolt".
                String search = constraint.toString();
                if (search.isEmpty()) {
                    // An empty query shows every original item.
                    filtered = originalItems;
                } else {
                    Iterator it = originalItems.iterator();
                    while (it.hasNext()) {
                        ListItem item = (ListItem) it.next();
                        // Both sides are lowercased, which gives a case-insensitive substring
                        // match.
                        if (item.getName().toLowerCase().contains(search.toLowerCase())) {
                            filtered.add(item);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The field is swapped on the UI thread, and then every row is redrawn from the
                // new list.
                filteredItems = (ArrayList) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DualCardViewHolder) holder, position);
    }

    public interface OnCardClickListener {
        void onItemClick(ListItem model);
    }

    /**
     * One row layout with a left card and a right card, each with its own image and title; only
     * one of them is visible at a time.
     */
    public static class DualCardViewHolder extends RecyclerView.ViewHolder {
        private final MaterialCardView leftCard;
        private final MaterialCardView rightCard;
        private final ImageView leftImage;
        private final ImageView rightImage;
        private final TextView leftTitle;
        private final TextView rightTitle;

        DualCardViewHolder(View itemView) {
            super(itemView);

            /* initialize views using itemView */
            leftCard = itemView.findViewById(R.id.io_left);
            leftImage = itemView.findViewById(R.id.io_left_image);
            leftTitle = itemView.findViewById(R.id.io_left_title);

            rightCard = itemView.findViewById(R.id.io_right);
            rightImage = itemView.findViewById(R.id.io_right_image);
            rightTitle = itemView.findViewById(R.id.io_right_title);
        }
    }
}
