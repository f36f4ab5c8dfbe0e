/*
 * Shows product vouchers as cards in a list or square-grid arrangement, holding a master list and
 * a shown list that a name filter narrows. bindVoucher picks the arrangement, greys out and badges
 * unavailable vouchers, and chooses a button label from product id and name prefixes. It also
 * loads thumbnails through Picasso when images are on and wires taps to the OnItemActionListener.
 * Grid cells share one LayoutParams object sized from a measured cell width. Positions index the
 * shown list, and inserts and removals update both lists.
 */
package app.ui.adapter;

import com.w38s.R;
import app.config.AppPrefs;
import app.config.ListItem;
import app.config.Product;
import app.data.DatabaseHelper;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class VoucherListAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Read at bind time; rows bound while it is null get no tap handlers.
     */
    private OnItemActionListener listener;

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    private boolean selectionEnabled = false;

    public void setSelectionEnabled(boolean isSelectionEnabled) {
        this.selectionEnabled = isSelectionEnabled;
    }

    /**
     * Opened lazily on the first bind through DatabaseHelper and reopened whenever it is found
     * closed.
     */
    SQLiteDatabase database;
    boolean isDarkMode = false;

    public interface ItemCallback {

    }

    /**
     * isGrid turns on images and the grid button set, while layout alone decides square cells;
     * with images on but a layout preference other than "grid", rows use the list arrangement with
     * images.
     */
    private boolean isGrid;
    private String layout;
    /**
     * Created by applyGridWidth and shared by the grid cells; the list branch also compares
     * against it by reference to spot holders still sized for the grid.
     */
    private LinearLayout.LayoutParams layoutParams;

    private final Activity context;
    private final AppPrefs preferences;

    /**
     * Master list; the filter searches a deduplicated copy of it but never replaces it.
     */
    private ArrayList<Product> vouchers = new ArrayList<>();
    /**
     * Shown list: getItemCount, getVoucher, bindVoucher and the insert and remove methods index
     * it, and publishResults swaps in a new list object.
     */
    private ArrayList<Product> filteredVouchers = new ArrayList<>();

    /**
     * The layout preference only counts when product images are shown; otherwise layout is "list".
     * selectedPosition -1 means nothing is selected.
     */
    public VoucherListAdapter(Activity context) {
        this.context = context;
        preferences = AppPrefs.getInstance(context);
        isGrid = preferences.isProductImageShown();
        layout = isGrid ? preferences.getProductLayout() : "list";
        selectedPosition = -1;
        isDarkMode = preferences.isDarkMode();
    }

    public void addVoucher(Product newVoucher) {
        vouchers.add(newVoucher);
        filteredVouchers.add(newVoucher);
        // getItemCount() already counts the new entry, so the inserted item is one before it.
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * The master list is always emptied, but the shown list is cleared and redrawn only when it
     * holds something.
     */
    public void clearVouchers() {
        vouchers.clear();
        if (getItemCount() != 0) {
            filteredVouchers.clear();
            notifyDataSetChanged();
        }
        selectedPosition = -1;
    }

    public void bindVoucher(VoucherViewHolder viewHolder, int position) {
        if (database == null || !database.isOpen()) {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            database = dbHelper.getReadableDatabase();
        }
        Product voucher = filteredVouchers.get(position);
        // Grid cells reuse the shared square params once they exist. Before that, sizing waits for
        // a post, which runs after layout when the card has a measured width; each holder bound
        // before then posts its own sizing, and the last one to run leaves its params in the
        // field.
        if (layout.equals("grid")) {
            if(layoutParams!=null){
                viewHolder.itemContainer.setLayoutParams(layoutParams);
            }else{
                viewHolder.card.post(() -> applyGridWidth(viewHolder));
            }
            viewHolder.gridHolder.setVisibility(View.VISIBLE);
            viewHolder.listHolder.setVisibility(View.GONE);
        } else {
            // A holder recycled from grid mode still has the shared square params, so it gets the
            // layout's own size back; other list rows are left as they are.
            if (viewHolder.itemContainer.getLayoutParams() == layoutParams) {
                viewHolder.itemContainer.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            viewHolder.listHolder.setVisibility(View.VISIBLE);
            viewHolder.gridHolder.setVisibility(View.GONE);
        }

        // Status 1 is available; any other value, such as 0, shows the unavailable badge on both
        // status views and greys the name and price.
        if (voucher.getStatus() == 1) {
            viewHolder.statusFront.setVisibility(View.GONE);
            viewHolder.statusBack.setVisibility(View.GONE);
            viewHolder.nameFront.setTextColor(context.getResources().getColor(R.color.title_label));
            viewHolder.priceFront.setTextColor(context.getResources().getColor(R.color.title_label));
        } else {
            viewHolder.statusFront.setBackgroundResource(R.drawable.bg_timeline_one);
            viewHolder.statusBack.setBackgroundResource(R.drawable.bg_timeline_two);
            viewHolder.statusFront.setText(R.string.title_unavailable);
            viewHolder.statusBack.setText(R.string.title_unavailable);
            viewHolder.statusFront.setVisibility(View.VISIBLE);
            viewHolder.statusBack.setVisibility(View.VISIBLE);
            viewHolder.nameFront.setTextColor(Color.parseColor("#bbbbbb"));
            viewHolder.priceFront.setTextColor(Color.parseColor("#bbbbbb"));
        }
        // Labels are tried in order and the first match wins: product id starting with rental or
        // sewa, then donasi, then the lower-cased name starting with cek, then bayar, else buy.
        // The id checks are case-sensitive and the name checks are not, so product id "sewa01"
        // named "Bayar x" gets the rental label.
        if (voucher.getProductId().startsWith("rental") || voucher.getProductId().startsWith("sewa")) {
            viewHolder.paidBuyButton.setText(R.string.title_rental);
            viewHolder.freeBuyButton.setText(R.string.title_rental);
        } else if (voucher.getProductId().startsWith("donasi")) {
            viewHolder.paidBuyButton.setText(R.string.menu_donate);
            viewHolder.freeBuyButton.setText(R.string.menu_donate);
        } else if (voucher.getName().toLowerCase().startsWith("cek")) {
            viewHolder.paidBuyButton.setText(R.string.button_check);
            viewHolder.freeBuyButton.setText(R.string.button_check);
        } else if (voucher.getName().toLowerCase().startsWith("bayar")) {
            viewHolder.paidBuyButton.setText(R.string.button_pay);
            viewHolder.freeBuyButton.setText(R.string.button_pay);
        } else {
            viewHolder.paidBuyButton.setText(R.string.button_buy);
            viewHolder.freeBuyButton.setText(R.string.button_buy);
        }
        // The placeholder goes in first, so a recycled holder does not keep the previous voucher's
        // picture while the new one loads.
        if (isGrid) {
            viewHolder.imageFront.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder));
            viewHolder.imageBack.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder));
            viewHolder.imageFront.setVisibility(View.VISIBLE);
            viewHolder.imageBack.setVisibility(View.VISIBLE);
            String imageUrl = voucher.getThumbnailUrl();
          // Picasso keeps weak references to targets, so the Target is held in the front image's
          // tag until the next bind, which cancels it so a late load cannot write over the
          // voucher the holder shows now.
          Target target = new Target() {
              @Override
              public void onPrepareLoad(Drawable placeHolderDrawable) {
              }

              @Override
              public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                  // A failed load shows the no-picture drawable on both image views.
                  viewHolder.imageFront.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.nopicture));
                  viewHolder.imageBack.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.nopicture));
              }

              @Override
              public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                  // Both image views get the same bitmap.
                  viewHolder.imageFront.setImageBitmap(bitmap);
                  viewHolder.imageBack.setImageBitmap(bitmap);
              }
          };
          if (viewHolder.imageFront.getTag() instanceof Target) Picasso.get().cancelRequest((Target) viewHolder.imageFront.getTag());
          viewHolder.imageFront.setTag(target);
          Picasso.get().load(imageUrl).into(target);
            // With images on, the favorite button shows only for available vouchers and the free
            // buy button is hidden.
            if (voucher.getStatus() == 1) {
                viewHolder.paidFavButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.paidFavButton.setVisibility(View.GONE);
            }
            viewHolder.freeBuyButton.setVisibility(View.GONE);
        } else {
            // Without images, the favorite button is hidden and the free buy button shows only for
            // available vouchers.
            viewHolder.imageFront.setVisibility(View.GONE);
            viewHolder.imageBack.setVisibility(View.GONE);
            viewHolder.paidFavButton.setVisibility(View.GONE);
            if (voucher.getStatus() == 1) {
                viewHolder.freeBuyButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.freeBuyButton.setVisibility(View.GONE);
            }
        }
        // Only for this host are name lines raised to 5; for other hosts the limit is never
        // changed here, so the layout's own limit holds.
        if (preferences.getServerHost().equals("partner-one.example")) {
            viewHolder.nameFront.setMaxLines(5);
            viewHolder.nameBack.setMaxLines(5);
        }
        viewHolder.providerFront.setText(voucher.getProviderName());
        // Looks the product up in preferences by product id; an unknown id blanks the field so a
        // recycled row drops the last voucher's product name.
        ListItem product = preferences.findProduct(voucher.getProductId());
        if (product != null) {
            viewHolder.productFront.setText(product.getName());
        } else {
            viewHolder.productFront.setText("");
        }

        viewHolder.nameFront.setText(voucher.getName());
        viewHolder.priceFront.setText(voucher.getPriceStr());
        String sellerName = voucher.getProviderName();
        viewHolder.providerBack.setText(sellerName);
        viewHolder.nameBack.setText(voucher.getName());
        viewHolder.priceBack.setText(voucher.getPriceStr());
        // A non-zero shipping value shows the two free_price images; zero hides them.
        if (voucher.getShipping() != 0) {
            viewHolder.freeImageFront.setVisibility(View.VISIBLE);
            viewHolder.freeImageBack.setVisibility(View.VISIBLE);
        } else {
            viewHolder.freeImageFront.setVisibility(View.GONE);
            viewHolder.freeImageBack.setVisibility(View.GONE);
        }

        // setTooltipText exists only from API 26, so older devices get no tooltip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            viewHolder.card.setTooltipText(voucher.getName());
        }

        // Unavailable vouchers have their handlers removed, so a recycled row does not keep the
        // handlers of an available voucher it showed before. With no listener set, handlers
        // already on a recycled row are left as they are.
        if (listener != null) {
            if (voucher.getStatus() == 1) {
                // The row click and the button handlers resolve the position from the holder when
                // clicked.
                viewHolder.card.setOnClickListener((View view) -> onItemClick(viewHolder.getAdapterPosition(), view));
                viewHolder.paidBuyButton.setOnClickListener((View view) -> onDetailClick(viewHolder, view));
                viewHolder.paidFavButton.setOnClickListener((View view) -> onPrimaryClick(viewHolder, view));
                viewHolder.freeBuyButton.setOnClickListener((View view) -> onSecondaryClick(viewHolder, view));
            } else {
                viewHolder.card.setOnClickListener(null);
                viewHolder.paidBuyButton.setOnClickListener(null);
                viewHolder.paidFavButton.setOnClickListener(null);
                viewHolder.freeBuyButton.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVoucher((VoucherViewHolder) holder, position);
    }

    public void removeVoucher(int position) {
        Product removed = filteredVouchers.remove(position);
        // vouchers can be shorter than or out of step with filteredVouchers after filtering, so
        // the entry is removed from vouchers by identity rather than by index.
        vouchers.remove(removed);
        notifyItemRemoved(position);
        // Rebinds every row after the removed one.
        notifyItemRangeChanged(position, filteredVouchers.size());
    }

    /**
     * Example: with five shown and three master entries, inserting at 4 puts the voucher fifth in
     * the shown list and last in the master list.
     */
    public void insertVoucher(int position, Product newVoucher) {
        filteredVouchers.add(position, newVoucher);
        // vouchers can be shorter than filteredVouchers, so an insert past its end appends.
        vouchers.add(Math.min(position, vouchers.size()), newVoucher);
        notifyItemInserted(position);
    }

    // Grid cells are made square: the height follows the measured width.
    private void applyGridWidth(VoucherViewHolder viewHolder) {
        // A cell measured 360 pixels wide gets a height of 360. The object goes in the field so
        // later grid binds apply it at once.
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                viewHolder.itemContainer.getWidth()
        );
        viewHolder.itemContainer.setLayoutParams(layoutParams);
    }

    /**
     * The card tap reports the position read at tap time.
     */
    private void onItemClick(int position, View v) {
        listener.onItemSelected(position);
    }

    /**
     * The three button handlers all report onActionPerformed, so the listener cannot tell which
     * button was tapped; the position may be -1 while the row is being removed.
     */
    private void onDetailClick(VoucherViewHolder viewHolder, View v) {
        listener.onActionPerformed(viewHolder.getAdapterPosition());
    }

    private void onPrimaryClick(VoucherViewHolder viewHolder, View v) {
        listener.onActionPerformed(viewHolder.getAdapterPosition());
    }

    private void onSecondaryClick(VoucherViewHolder viewHolder, View v) {
        listener.onActionPerformed(viewHolder.getAdapterPosition());
    }

    public Product getVoucher(int position) {
        return filteredVouchers.get(position);
    }

    /**
     * onItemSelected is for taps on the card itself, onActionPerformed for any of the three
     * buttons.
     */
    public interface OnItemActionListener {
        void onActionPerformed(int position);

        void onItemSelected(int position);
    }

    @Override
    public VoucherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View voucherLayout = inflater.inflate(R.layout.voucher_entry_layout, parent, false);
        return new VoucherViewHolder(voucherLayout);
    }

    @Override
    public int getItemCount() {
        return filteredVouchers.size();
    }

    public OnItemActionListener getListener() {
        return listener;
    }

    /**
     * Updates both layout and isGrid, then redraws every row; the shared square params stay, so
     * returning to grid reuses the width measured before.
     */
    public void setGridMode(boolean gridMode) {
        layout = gridMode ? preferences.getProductLayout() : "list";
        isGrid = gridMode;
        notifyDataSetChanged();
    }

    /**
     * -1 means nothing is selected; the constructor and clearVouchers set it.
     */
    int selectedPosition;

    private ItemCallback callback;

    public void setCallback(ItemCallback callback) {
        this.callback = callback;
    }

    /**
     * Caches the views found when the row is inflated, so bindVoucher does no lookups.
     */
    public static class VoucherViewHolder extends RecyclerView.ViewHolder {

        MaterialCardView card;
        LinearLayout gridHolder;
        RelativeLayout listHolder;
        RelativeLayout itemContainer;
        ImageView imageFront;
        ImageView imageBack;
        ImageView freeImageFront;
        ImageView freeImageBack;
        TextView nameFront;
        TextView providerFront;
        TextView productFront;
        TextView priceFront;
        TextView nameBack;
        TextView providerBack;
        TextView priceBack;
        MaterialButton paidBuyButton;
        ImageButton paidFavButton;
        MaterialButton freeBuyButton;
        ImageButton freeFavButton;
        TextView statusFront;
        TextView statusBack;

        VoucherViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.voucher_entry_card);
            gridHolder = itemView.findViewById(R.id.voucher_grid_holder);
            listHolder = itemView.findViewById(R.id.voucher_list_holder);
            itemContainer = itemView.findViewById(R.id.voucher_item_container);
            imageFront = itemView.findViewById(R.id.price_image_front);
            imageBack = itemView.findViewById(R.id.price_image_back);
            freeImageFront = itemView.findViewById(R.id.free_price_image_front);
            freeImageBack = itemView.findViewById(R.id.free_price_image_back);
            nameFront = itemView.findViewById(R.id.price_text_front);
            providerFront = itemView.findViewById(R.id.price_provider_front);
            productFront = itemView.findViewById(R.id.price_clock_front);
            priceFront = itemView.findViewById(R.id.price_price_front);
            nameBack = itemView.findViewById(R.id.price_text_back);
            providerBack = itemView.findViewById(R.id.price_provider_back);
            priceBack = itemView.findViewById(R.id.price_price_back);
            paidBuyButton = itemView.findViewById(R.id.paid_buy_btn_front);
            paidFavButton = itemView.findViewById(R.id.paid_fav_btn_front);
            freeBuyButton = itemView.findViewById(R.id.free_buy_btn_front);
            freeFavButton = itemView.findViewById(R.id.free_fav_btn_front);
            statusFront = itemView.findViewById(R.id.status_title_front);
            statusBack = itemView.findViewById(R.id.status_title_back);
        }

    }

  /**
   * Each call builds a new Filter over the current master list.
   */
  @Override
  public Filter getFilter() {
        return new Filter() {
            // Runs off the UI thread; ids are compared as strings and the first occurrence is
            // kept, so ids 3, 3, 9 leave 3 and 9.
            @Override
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                ArrayList<Product> filteredResults = new ArrayList<>();
                String query = charSequence.toString();

                // Drop entries whose id was already seen before filtering.
                ArrayList<Product> tmpResults = new ArrayList<>();
                List<String> tmpId = new ArrayList<>();
                for (int i = 0; i < vouchers.size(); i++) {
                    if (!tmpId.contains(String.valueOf(vouchers.get(i).getId()))) {
                        tmpId.add(String.valueOf(vouchers.get(i).getId()));
                        tmpResults.add(vouchers.get(i));
                    }
                }
                // The master list is left in place; only the shown list is deduplicated.
                if (query.isEmpty()) {
                    // An empty query shows the deduplicated copy, a list separate from the master.
                    filteredResults = tmpResults;
                } else {
                    // Case-insensitive substring match on the name: the query "PULSA" keeps a
                    // voucher named "Pulsa 10k".
                    for (Product voucher : tmpResults) {
                        String voucherName = voucher.getName().toLowerCase();
                        if (voucherName.contains(query.toLowerCase())) {
                            filteredResults.add(voucher);
                        }
                    }
                }
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = filteredResults;
                return filterResults;
            }

            // Runs on the UI thread; later addVoucher calls append to this new list as well as to
            // the master list.
            @Override
            protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                filteredVouchers = (ArrayList<Product>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
