/*
 * Shows vouchers in material cards, keeping a master list and a separately shown list that a name
 * filter can narrow. bindVoucher styles each card by the voucher's status and shows its favorite
 * icon. It wires a tap to the registered listener and a long press to toggleFavorite, which adds
 * or removes the voucher's row in the SQLite favorites table. Positions passed in or reported
 * index the shown list. The database handle is opened on the first long press and kept in a field
 * for later ones.
 */
package app.ui.adapter;

import com.w38s.R;
import app.config.AppPrefs;
import app.config.Product;
import app.data.DatabaseHelper;
import app.data.ToastUtil;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

public class FavoriteVoucherAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Null until the first long press; toggleFavorite opens it through DatabaseHelper and reopens
     * it whenever it is found closed.
     */
    SQLiteDatabase database;
    /**
     * Set from the dark-mode preference; when true, bindVoucher leaves the card's background and
     * stroke colors as they are.
     */
    boolean compactMode = false;

    /**
     * Master list: each filter run deduplicates it in place and searches it, and updateVoucher
     * replaces entries in it by id.
     */
    ArrayList<Product> allFavorites = new ArrayList<>();
    /**
     * The list on screen; getItemCount, getVoucher and bindVoucher index into it, and
     * publishResults swaps in a new list object.
     */
    ArrayList<Product> visibleFavorites = new ArrayList<>();

    /**
     * Receives the adapter that reported the tap, which for PromoVoucherAdapter is the subclass
     * instance.
     */
    public interface OnFavoriteSelectedListener {
        void onVoucherSelected(FavoriteVoucherAdapter adapter, int position, Product product);
    }

    OnFavoriteSelectedListener listener;

    final Activity activity;
    /**
     * Taken from the first card bound and used to restore available cards, since a recycled card
     * may still carry the unavailable background.
     */
    ColorStateList defaultCardColor;

    public FavoriteVoucherAdapter(Activity context) {
        activity = context;
        compactMode = AppPrefs.getInstance(context).isDarkMode();
    }

    /**
     * Appends to both lists, so a new voucher shows even while a filter is active, until the next
     * filter run decides again.
     */
    public void addVoucher(Product voucher) {
        allFavorites.add(voucher);
        visibleFavorites.add(voucher);
        // The count already includes the new entry, so its index is one less.
        notifyItemInserted(getItemCount() - 1);
    }

    public void clearVouchers() {
        allFavorites.clear();
        visibleFavorites.clear();
        notifyDataSetChanged();
    }

    /**
     * The eight radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left
     * corners, so only the bottom-left corner is rounded, by 12 pixels.
     */
    GradientDrawable createCornerBackground(int color) {
        GradientDrawable shape;
        shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 12, 12});
        shape.setColor(color);
        return shape;
    }

    /**
     * getAdapterPosition is read at tap time, so the listener gets the row's current place after
     * inserts or removals above it; it is -1 while the row is being removed.
     */
    private void onItemClick(FavoriteViewHolder viewHolder, Product voucher, View v) {
        listener.onVoucherSelected(this, viewHolder.getAdapterPosition(), voucher);
    }

    /**
     * Chooses between delete and insert from the icon's visibility rather than the product's flag.
     * Returning true consumes the long press, so no tap is delivered after it.
     */
    private boolean toggleFavorite(FavoriteViewHolder viewHolder, Product voucher, View v) {
        if (database == null || !database.isOpen()) {
            DatabaseHelper dbHelper = new DatabaseHelper(activity);
            database = dbHelper.getReadableDatabase();
        }
        if (viewHolder.favoriteIcon.getVisibility() == View.VISIBLE) {
            voucher.setFavorite(false);
            // Removes the favorites rows whose voucher_id equals this voucher's id.
            database.delete("favorites", "voucher_id=" + voucher.getId(), null);
            ToastUtil.makeToast(activity, activity.getResources().getString(R.string.remove_favorite), Toast.LENGTH_SHORT, ToastUtil.TYPE_INFO).show();
            viewHolder.favoriteIcon.setVisibility(View.GONE);
        } else {
            voucher.setFavorite(true);
            ContentValues values = new ContentValues();
            values.put("product_id", voucher.getProductId());
            values.put("provider_id", voucher.getProviderId());
            values.put("voucher_id", voucher.getId());
            // The row keeps the product and provider ids alongside voucher_id, the column that
            // removal matches on.
            database.insert("favorites", null, values);

            viewHolder.favoriteIcon.setVisibility(View.VISIBLE);
            ToastUtil.makeToast(activity, activity.getResources().getString(R.string.add_favorite), Toast.LENGTH_SHORT, ToastUtil.TYPE_INFO).show();
        }
        return true;
    }

    /**
     * Holds the card's views; providerView is the one bindVoucher fills with the price string.
     */
    public static class FavoriteViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView providerView;
        TextView statusView;
        ImageView favoriteIcon;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.voucher_list_title);
            providerView = itemView.findViewById(R.id.price_price_front);
            statusView = itemView.findViewById(R.id.status_title_front);
            favoriteIcon = itemView.findViewById(R.id.img_favorite);
        }
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.voucher_list_favorite, parent, false);
        return new FavoriteViewHolder(view);
    }

    /**
     * Clicks are wired only at bind time, so rows bound before a listener is set get no tap
     * handler until they are rebound.
     */
    public void setListener(OnFavoriteSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * position indexes the shown list, while each master entry with the same id is replaced; only
     * the row at position is redrawn.
     */
    public void updateVoucher(int position, Product product) {
        visibleFavorites.set(position, product);
        for (int i = 0; i < allFavorites.size(); i++) {
            if (allFavorites.get(i).getId() == product.getId())
                allFavorites.set(i, product);
        }
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return visibleFavorites.size();
    }

    public Product getVoucher(int position) {
        return visibleFavorites.get(position);
    }

    public OnFavoriteSelectedListener getListener() {
        return listener;
    }

    /**
     * The row's root view must be a MaterialCardView, since it is cast to one for the color
     * changes.
     */
    public void bindVoucher(FavoriteViewHolder viewHolder, int pos) {
        Product product = visibleFavorites.get(pos);
        viewHolder.titleView.setText(product.getName());
        viewHolder.providerView.setText(product.getPriceStr());
        MaterialCardView cardView = (MaterialCardView) viewHolder.itemView;
        if (defaultCardColor == null)
            defaultCardColor = cardView.getCardBackgroundColor();
        // Status 0 marks the voucher unavailable: a red badge with white text and, outside compact
        // mode, a tinted card with a red stroke. Any other status hides the badge and restores the
        // default colors.
        if (product.getStatus() == 0) {
            viewHolder.statusView.setText(R.string.title_unavailable);
            viewHolder.statusView.setBackground(createCornerBackground(activity.getResources().getColor(android.R.color.holo_red_dark)));
            viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.background_white));
            viewHolder.statusView.setVisibility(View.VISIBLE);
            if (!compactMode) {
                cardView.setCardBackgroundColor(
                        activity.getResources().getColor(R.color.background_unavailable)
                );
                cardView.setStrokeColor(
                        activity.getResources().getColor(android.R.color.holo_red_dark)
                );
            }
        } else {
            product.getDetail();
            viewHolder.statusView.setVisibility(View.GONE);
            if (!compactMode) {
                cardView.setCardBackgroundColor(defaultCardColor);
                cardView.setStrokeColor(
                        activity.getResources().getColor(R.color.divider_color)
                );
            }
        }
        // Set on every bind because a recycled row still shows the icon state of the voucher it
        // held before.
        if (product.isFavorite())
            viewHolder.favoriteIcon.setVisibility(View.VISIBLE);
        else
            viewHolder.favoriteIcon.setVisibility(View.GONE);

        // The long press is wired even without a listener, so favorites can be toggled on any row.
        if (listener != null)
            viewHolder.itemView.setOnClickListener((View v) -> onItemClick(viewHolder, product, v));
        viewHolder.itemView.setOnLongClickListener((View v) -> toggleFavorite(viewHolder, product, v));
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Runs off the UI thread. Ids are compared as strings and the first occurrence wins:
            // ids 5, 7, 5 leave 5 and 7.
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                ArrayList<Product> filteredResults = new ArrayList<>();
                String query = charSequence.toString();
                // Drop entries whose id was already seen before filtering.
                ArrayList<Product> tmpResults = new ArrayList<>();
                List<String> tmpId = new ArrayList<>();
                for (int i = 0; i < allFavorites.size(); i++) {
                    if (!tmpId.contains(String.valueOf(allFavorites.get(i).getId()))) {
                        tmpId.add(String.valueOf(allFavorites.get(i).getId()));
                        tmpResults.add(allFavorites.get(i));
                    }
                }
                // The master list itself is replaced by the deduplicated copy, so duplicates are
                // gone for good after the first filter run.
                allFavorites = tmpResults;

                if (query.isEmpty()) {
                    // An empty query shows a copy of the whole master list.
                    filteredResults = new ArrayList<>(allFavorites);
                } else {
                    // Case-insensitive substring match on the name: the query "DATA" keeps a
                    // voucher named "Data 5GB".
                    for (Product favorite : allFavorites) {
                        String favoriteTitle = favorite.getName().toLowerCase();
                        if (favoriteTitle.contains(query.toLowerCase())) {
                            filteredResults.add(favorite);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredResults;
                return filterResults;
            }

            // Runs on the UI thread; the shown list becomes the filter's new list and every row is
            // redrawn.
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                visibleFavorites = (ArrayList<Product>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Goes through bindVoucher so a subclass override of it is the one used.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVoucher((FavoriteViewHolder) holder, position);
    }
}
