/*
 * Drives a list of ListItem tiles whose taps go to an ItemClickListener. The constructor keeps the
 * given list as both the full source and the shown list. The Filter from getFilter replaces only
 * the shown list, and getItemCount, getItem and bindItem all read that shown list. The showDetails
 * flag, fixed at construction, picks the row layout in onCreateViewHolder, decides which views
 * CardHolder looks up, and selects the detail branch of bindItem. circleMode picks which of the
 * two image views receives the icon.
 */
package app.ui.adapter;

import app.config.AppPrefs;
import app.config.ListItem;
import app.data.RoundedTransform;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.w38s.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Shows ListItem tiles with name filtering. A nonzero maxVisible shortens the list and turns
 * that slot into a "see more" tile.
 */
public class ListItemAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Unfiltered source list. Every filter pass starts from it, so an empty query restores every
     * item.
     */
    private final ArrayList allItems;
    private final boolean circleMode;
    /**
     * Currently shown list, replaced by publishResults. It may be the same object as allItems.
     */
    private ArrayList items;
    private ItemClickListener listener;
    private final int maxVisible;
    private final boolean showDetails;
    /**
     * Loaded on the first bind and reused for every later row.
     */
    private Typeface typeface;
    /**
     * A color string passed to Color.parseColor. When it is null or empty, no text color is set.
     */
    private String textColor;

    public static class CardHolder extends RecyclerView.ViewHolder {
        CircleImageView circleImage;
        ImageView iconView;
        ImageView placeholderImage;
        TextView detailText;
        TextView nameText;

        CardHolder(View view, boolean showDetails) {
            super(view);
            this.circleImage = view.findViewById(R.id.circleImage);
            this.placeholderImage = view.findViewById(R.id.placeholderSquare);
            this.nameText = view.findViewById(R.id.label);
            // detailText and iconView stay null for plain tiles, so only the showDetails branch of
            // bindItem may touch them.
            if (showDetails) {
                this.detailText = view.findViewById(R.id.detail);
                this.iconView = view.findViewById(R.id.indicator);
            }
        }
    }

    public interface ItemClickListener {
        void onPrimaryAction(int i);

        void onSecondaryAction(int i);
    }

    public ListItemAdapter(ArrayList arrayList, int maxVisible, boolean circleMode, boolean showDetails) {
        this.allItems = arrayList;
        this.items = arrayList;
        // A maxVisible past the end falls back to 0, so all items are shown. Example: 10 items with
        // maxVisible = 12 gives 0.
        if (maxVisible < arrayList.size()) {
            this.maxVisible = maxVisible;
        } else {
            this.maxVisible = 0;
        }
        this.circleMode = circleMode;
        this.showDetails = showDetails;
    }

    private void onSecondaryClick(CardHolder cardHolder, View view) {
        // The position is read at click time, so inserts or filters after binding do not shift it.
        // The listener must be set before any tap because it is not checked for null.
        this.listener.onSecondaryAction(cardHolder.getAdapterPosition());
    }

    private void onPrimaryClick(CardHolder cardHolder, View view) {
        this.listener.onPrimaryAction(cardHolder.getAdapterPosition());
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        int layoutId;
        Context context = viewGroup.getContext();
        boolean withDetails = this.showDetails;
        if (withDetails) {
            // Detail rows use item_article when AppPrefs reports the special host and
            // item_article_old otherwise. bindItem checks the same flag before it adjusts card
            // margins.
            layoutId = AppPrefs.getInstance(context).isSpecialHost() ? R.layout.item_article : R.layout.item_article_old;
        } else {
            layoutId = R.layout.item_category;
        }
        return new CardHolder(LayoutInflater.from(context).inflate(layoutId, viewGroup, false), withDetails);
    }

    public void setTextColor(String color) {
        this.textColor = color;
    }

    public void setListener(ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    /**
     * With maxVisible 7 and 20 items, this returns 8: rows 0 to 6 are items and row 7 is
     * "see more". A null list gives 0.
     */
    @Override
    public int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        // This uses the filtered size. maxVisible 7 with a query that leaves 4 items shows all 4
        // rows and no "see more" tile.
        if (this.maxVisible == 0 || this.maxVisible > this.items.size()) {
            return this.items.size();
        }
        return this.maxVisible + 1;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                ArrayList<ListItem> arrayList = new ArrayList();
                String query = charSequence.toString();
                if (query.isEmpty()) {
                    // An empty query hands back allItems itself, not a copy.
                    arrayList= allItems;
                } else {
                    for (ListItem listItem : (ArrayList<ListItem>) allItems) {
                        // Case-insensitive substring match on the name: "ban" matches both "Bank
                        // Transfer" and "Urban".
                        if (listItem.getName().toLowerCase().contains(query.toLowerCase())) {
                            arrayList.add(listItem);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = arrayList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Filter calls this on the main thread after filtering. A full refresh is used
                // because rows can change anywhere in the list.
                items = (ArrayList) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((CardHolder) viewHolder, i);
    }

    public ListItem getItem(int i) {
        // Indexes the shown list, so after filtering a position maps to the filtered item.
        return (ListItem) items.get(i);
    }

    public void bindItem(final CardHolder cardHolder, int i) {
        RequestCreator requestCreator;
        if (this.typeface == null) {
            // The font path comes from the app_font string and is read from the app's assets.
            this.typeface = Typeface.createFromAsset(cardHolder.nameText.getContext().getAssets(), cardHolder.nameText.getContext().getString(R.string.app_font));
        }
        if (this.showDetails) {
            if (AppPrefs.getInstance(cardHolder.itemView.getContext()).isSpecialHost()) {
                // This cast holds only if itemView is a MaterialCardView laid out with
                // RecyclerView.LayoutParams.
                ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) ((MaterialCardView) cardHolder.itemView).getLayoutParams();
                // Both branches write topMargin because a recycled card may have been row 0
                // before. With bottomMargin 8, row 0 gets a top margin of 8 and every later row
                // gets 0, so the space between cards comes from the bottom margins alone.
                if (i != 0) {
                    layoutParams.topMargin = 0;
                } else {
                    layoutParams.topMargin = layoutParams.bottomMargin;
                }
            }
            // Detail rows use Typeface.NORMAL; plain tiles use Typeface.BOLD.
            cardHolder.nameText.setTypeface(this.typeface, Typeface.NORMAL);
            // The indicator shows when the item has an icon or a badge. It hides only when both
            // are null.
            if (((ListItem) this.items.get(cardHolder.getAdapterPosition())).getIcon() == null && ((ListItem) this.items.get(cardHolder.getAdapterPosition())).getBadge() == null) {
                cardHolder.iconView.setVisibility(View.GONE);
            } else {
                cardHolder.iconView.setVisibility(View.VISIBLE);
            }
            // detailText is also checked for null, so a detail layout without a detail view still
            // binds.
            if (((ListItem) this.items.get(cardHolder.getAdapterPosition())).getDetail() != null && !((ListItem) this.items.get(cardHolder.getAdapterPosition())).getDetail().isEmpty() && cardHolder.detailText != null) {
                cardHolder.detailText.setText(((ListItem) this.items.get(cardHolder.getAdapterPosition())).getDetail());
                cardHolder.detailText.setVisibility(View.VISIBLE);
            } else if (cardHolder.detailText != null) {
                cardHolder.detailText.setVisibility(View.GONE);
            }
        } else {
            cardHolder.nameText.setTypeface(this.typeface, Typeface.BOLD);
        }
        // Every row shows an item except the row at a nonzero maxVisible, which becomes the
        // "see more" tile.
        if (this.maxVisible == 0 || cardHolder.getAdapterPosition() != this.maxVisible) {
            try {
                // If load throws for the icon value, a bundled asset image is loaded instead, with
                // the same placeholder and error drawables.
                requestCreator = Picasso.get().load(((ListItem) this.items.get(cardHolder.getAdapterPosition())).getIcon());
            } catch (Exception unused) {
                requestCreator = Picasso.get().load("file:///android_asset/products/preload_circle.png");
            }
            requestCreator.placeholder(R.drawable.product_loading_circle);
            requestCreator.error(R.drawable.product_broken);
            // Each branch hides the image view it does not use, because a recycled holder may have
            // shown the other one.
            if (this.circleMode) {
                cardHolder.circleImage.setVisibility(View.VISIBLE);
                cardHolder.placeholderImage.setVisibility(View.GONE);
                requestCreator.into(cardHolder.circleImage);
            } else {
                cardHolder.circleImage.setVisibility(View.GONE);
                cardHolder.placeholderImage.setVisibility(View.VISIBLE);
                requestCreator.transform(new RoundedTransform(15, 0));
                requestCreator.into(cardHolder.placeholderImage);
            }
            cardHolder.nameText.setText(((ListItem) this.items.get(cardHolder.getAdapterPosition())).getName());
            if (this.textColor != null && !this.textColor.isEmpty()) {
                cardHolder.nameText.setTextColor(Color.parseColor(this.textColor));
            }
            if (Build.VERSION.SDK_INT >= 26) {
                // Tooltips need API 26 or later, so older devices skip this step.
                cardHolder.itemView.setTooltipText(cardHolder.nameText.getText());
            }
            cardHolder.itemView.setOnClickListener(view -> onPrimaryClick(cardHolder, view));
            return;
        }
        // The "see more" tile always uses the circle view with the ic_menu_all drawable, whatever
        // circleMode is.
        cardHolder.circleImage.setVisibility(View.VISIBLE);
        cardHolder.placeholderImage.setVisibility(View.GONE);
        cardHolder.circleImage.setImageDrawable(ContextCompat.getDrawable(cardHolder.circleImage.getContext(), R.drawable.ic_menu_all));
        cardHolder.nameText.setText(R.string.see_more);
        if (this.textColor != null && !this.textColor.isEmpty()) {
            cardHolder.nameText.setTextColor(Color.parseColor(this.textColor));
        }
        // Routes to onSecondaryAction with the tile's position, which equals maxVisible.
        cardHolder.itemView.setOnClickListener(view -> onSecondaryClick(cardHolder, view));
    }
}
