/*
 * Reuses the favorite adapter's lists, filter and listener but inflates a promo card layout and
 * colors available cards with the voucher's own background color or a promo color. Its onItemClick
 * and toggleFavorite are private copies of the parent's, since private methods are not overridden,
 * and its bindVoucher wires its rows to these copies. Unavailable vouchers get the same red badge
 * and card styling as in the parent.
 */
package app.ui.adapter;

import com.w38s.R;
import app.config.Product;
import app.data.DatabaseHelper;
import app.data.ToastUtil;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

public class PromoVoucherAdapter extends FavoriteVoucherAdapter {
    public PromoVoucherAdapter(Activity context) {
        super(context);
    }

    /**
     * Reports this promo adapter to the listener with the row's position at tap time; getListener
     * reads the same field the parent's setListener fills.
     */
    private void onItemClick(FavoriteVoucherAdapter.FavoriteViewHolder viewHolder, Product voucher, View v) {
        getListener().onVoucherSelected(this, viewHolder.getAdapterPosition(), voucher);
    }

    /**
     * Shares the parent's database field and favorites table; the icon's visibility decides
     * between delete and insert, and returning true consumes the long press.
     */
    private boolean toggleFavorite(FavoriteVoucherAdapter.FavoriteViewHolder viewHolder, Product voucher, View v) {
        if (database == null || !database.isOpen()) {
            DatabaseHelper dbHelper = new DatabaseHelper(activity);
            database = dbHelper.getReadableDatabase();
        }
        if (viewHolder.favoriteIcon.getVisibility() == View.VISIBLE) {
            voucher.setFavorite(false);
            database.delete("favorites", "voucher_id=" + voucher.getId(), null);
            ToastUtil.makeToast(activity, activity.getResources().getString(R.string.remove_favorite), Toast.LENGTH_SHORT, ToastUtil.TYPE_INFO).show();
            viewHolder.favoriteIcon.setVisibility(View.GONE);
        } else {
            voucher.setFavorite(true);
            ContentValues values = new ContentValues();
            values.put("product_id", voucher.getProductId());
            values.put("provider_id", voucher.getProviderId());
            values.put("voucher_id", voucher.getId());
            database.insert("favorites", null, values);

            viewHolder.favoriteIcon.setVisibility(View.VISIBLE);
            ToastUtil.makeToast(activity, activity.getResources().getString(R.string.add_favorite), Toast.LENGTH_SHORT, ToastUtil.TYPE_INFO).show();
        }
        return true;
    }

    /**
     * Unlike the parent, never records or restores a default card color: outside compact mode,
     * available cards get a promo or per-voucher color on each bind.
     */
    @Override
    public void bindVoucher(FavoriteViewHolder viewHolder, int pos) {
        Product product = visibleFavorites.get(pos);
        viewHolder.titleView.setText(product.getName());
        viewHolder.providerView.setText(product.getPriceStr());
        MaterialCardView cardView = (MaterialCardView) viewHolder.itemView;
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
                // A null or empty color string falls back to promo_color; otherwise
                // Color.parseColor reads it, so "#FF8800" works and a malformed string throws
                // IllegalArgumentException.
                if (product.getBackgroundColor() == null || product.getBackgroundColor().isEmpty())
                    cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.promo_color));
                else
                    cardView.setCardBackgroundColor(ColorStateList.valueOf(Color.parseColor(product.getBackgroundColor())));
                // The stroke uses the promo color even when a custom background is set.
                cardView.setStrokeColor(
                        activity.getResources().getColor(R.color.promo_color)
                );
            }
        }
        if (product.isFavorite())
            viewHolder.favoriteIcon.setVisibility(View.VISIBLE);
        else
            viewHolder.favoriteIcon.setVisibility(View.GONE);

        if (getListener() != null)
            viewHolder.itemView.setOnClickListener((View v) -> onItemClick(viewHolder, product, v));
        viewHolder.itemView.setOnLongClickListener((View v) -> toggleFavorite(viewHolder, product, v));
    }

    /**
     * Reuses the parent's holder, so the promo layout needs each view id the holder looks up, or
     * bindVoucher fails on a null view.
     */
    @Override
    public FavoriteVoucherAdapter.FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.voucher_list_promo, parent, false);
        return new FavoriteVoucherAdapter.FavoriteViewHolder(view);
    }

    /**
     * Same dispatch as the parent; the overridden bindVoucher is the one called.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVoucher((FavoriteViewHolder) holder, position);
    }
}
