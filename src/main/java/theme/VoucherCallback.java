package theme;

import com.w38s.FavoritesActivity;

import app.ui.adapter.VoucherListAdapter;

/**
 * The favourites screen's callback for its voucher list; the adapter's callback interface has no
 * members, so it only keeps the screen.
 */
public class VoucherCallback implements VoucherListAdapter.ItemCallback {
    final FavoritesActivity activity;

    public VoucherCallback(FavoritesActivity activity) {
        this.activity = activity;
    }
}
