/*
 * Lists invoices as product rows with a colored status badge and reports taps to an optional
 * OnTransactionClickListener. addItem appends one invoice at a time. onBindViewHolder hands the
 * holder to ProductHolder.bindProduct, which reads the invoice at the holder's adapter position.
 * The badge color comes from the status text when it is two characters long and from the invoice's
 * state flags otherwise. showImages, fixed in the constructor, decides whether rows load a product
 * image at all.
 */
package app.ui.adapter;

import app.config.Invoice;
import app.data.RoundedTransform;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.w38s.R;

import java.util.ArrayList;

public class TransactionAdapter extends RecyclerView.Adapter {
    private final ArrayList items = new ArrayList();
    private OnTransactionClickListener listener;
    /**
     * Fixed per adapter. When false, every row hides its image view.
     */
    private final boolean showImages;

    static class ProductHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView badgeView;
        private final TextView codeText;
        private final TextView nameText;
        private final TextView priceText;
        private final TextView subtitleText;
        private final TextView titleText;

        ProductHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.imageView);
            this.titleText = view.findViewById(R.id.productTitle);
            this.subtitleText = view.findViewById(R.id.productSubtitle);
            this.nameText = view.findViewById(R.id.name);
            this.priceText = view.findViewById(R.id.price);
            this.codeText = view.findViewById(R.id.date);
            this.badgeView = view.findViewById(R.id.status);
        }

        /**
         * Maps a status code to a label drawable: WP gives info, IP warning, OK success and CL
         * red. DF and any other value give the default label.
         */
        private static Drawable badgeDrawable(Context context, String status) {
            // No case sets 65535, so while c keeps this starting value an unmatched status falls
            // through to the default label.
            char c = 65535;
            // Each case value is the String hashCode of the code tested in it: "CL" is 67 * 31 +
            // 76 = 2153. The equals check rules out other strings that share the hash.
            switch (status.hashCode()) {
                case 2153:
                    if (status.equals("CL")) {
                        c = 3;
                    }
                    break;
                case 2178:
                    if (status.equals("DF")) {
                        c = 4;
                    }
                    break;
                case 2343:
                    if (status.equals("IP")) {
                        c = 1;
                    }
                    break;
                case 2524:
                    if (status.equals("OK")) {
                        c = 2;
                    }
                    break;
                case 2777:
                    if (status.equals("WP")) {
                        c = 0;
                    }
                    break;
            }
            if (c == 0) {
                return ContextCompat.getDrawable(context, R.drawable.label_info);
            } else if (c == 1) {
                return ContextCompat.getDrawable(context, R.drawable.label_warning);
            } else {
                if (c != 2) {
                    return c != 3 ? ContextCompat.getDrawable(context, R.drawable.label_default) : ContextCompat.getDrawable(context, R.drawable.label_red);
                }
                return ContextCompat.getDrawable(context, R.drawable.label_success);
            }
        }

        private static void onItemClicked(TransactionAdapter transactionAdapter, ProductHolder productHolder, Invoice invoice, View view) {
            OnTransactionClickListener onTransactionClickListener = transactionAdapter.listener;
            // Taps are ignored while no listener is set.
            if (onTransactionClickListener != null) {
                // The position is read at tap time, while the invoice is the one captured when the
                // row was bound.
                onTransactionClickListener.onItemClick(view, productHolder.getAdapterPosition(), invoice);
            }
        }

        public static void bindProduct(final ProductHolder productHolder, final TransactionAdapter transactionAdapter) {
            String customer;
            final Invoice invoice = (Invoice) transactionAdapter.items.get(productHolder.getAdapterPosition());
            if (transactionAdapter.showImages) {
                RequestCreator requestCreator = Picasso.get().load(invoice.getImageUrl());
                requestCreator.placeholder(R.drawable.product_loading_square);
                requestCreator.error(R.drawable.product_broken);
                requestCreator.transform(new RoundedTransform(15, 0));
                requestCreator.into(productHolder.imageView);
            } else {
                productHolder.imageView.setVisibility(View.GONE);
            }
            productHolder.titleText.setText(invoice.getProviderName());
            productHolder.subtitleText.setText(invoice.getVoucherName());

            // getCustomerId must not return null. An empty customer id falls back to the phone.
            if (!invoice.getCustomerId().isEmpty()) {
                customer = invoice.getCustomerId();
            } else {
                customer = invoice.getPhone();
            }

            productHolder.nameText.setText(customer);
            productHolder.priceText.setText(invoice.getPriceStr());
            productHolder.codeText.setText(invoice.getDate());

            String status = invoice.getStatus();
            Context context = productHolder.badgeView.getContext();
            // All five candidate drawables are built on every bind, and the branches below pick
            // one of them.
            Drawable badgeDrawable = badgeDrawable(context, "WP");
            Drawable badgeDrawable2 = badgeDrawable(context, "IP");
            Drawable badgeDrawable3 = badgeDrawable(context, "OK");
            Drawable badgeDrawable4 = badgeDrawable(context, "CL");
            Drawable badgeDrawable5 = badgeDrawable(context, "DF");

            // A two-character status picks its badge from the code, and any other length uses the
            // invoice flags. Example: "OK" shows the success label and "XY" the default label.
            if (status.length() == 2) {
                char c = 65535;
                switch (status.hashCode()) {
                    case 2153:
                        if (status.equals("CL")) { c = 0; break; }
                        break;
                    case 2343:
                        if (status.equals("IP")) { c = 1; break; }
                        break;
                    case 2524:
                        if (status.equals("OK")) { c = 2; break; }
                        break;
                    case 2777:
                        if (status.equals("WP")) { c = 3; break; }
                        break;
                }
                switch (c) {
                    case 0: productHolder.badgeView.setBackground(badgeDrawable4); break;
                    case 1: productHolder.badgeView.setBackground(badgeDrawable2); break;
                    case 2: productHolder.badgeView.setBackground(badgeDrawable3); break;
                    case 3: productHolder.badgeView.setBackground(badgeDrawable); break;
                    default: productHolder.badgeView.setBackground(badgeDrawable5); break;
                }
            } else {
                TextView textView = productHolder.badgeView;
                // Status text is cut to 20 characters, and -2 is
                // ViewGroup.LayoutParams.WRAP_CONTENT, so the badge sizes itself to its text in
                // both directions.
                textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) productHolder.badgeView.getLayoutParams();
                layoutParams.width = -2;
                layoutParams.height = -2;
                int dimensionPixelOffset = productHolder.badgeView.getResources().getDimensionPixelOffset(R.dimen.label_padding);
                productHolder.badgeView.setPadding(dimensionPixelOffset, 0, dimensionPixelOffset, 0);
                // The first true flag wins: an invoice that is both successful and waiting payment
                // gets the success label. Refund and final share the red label.
                if (invoice.isSuccessFlag()) {
                    productHolder.badgeView.setBackground(badgeDrawable3);
                } else if (invoice.isWaitingPayment()) {
                    productHolder.badgeView.setBackground(badgeDrawable);
                } else if (invoice.isInProcess()) {
                    productHolder.badgeView.setBackground(badgeDrawable2);
                } else if (invoice.isRefund() || invoice.isFinal()) {
                    productHolder.badgeView.setBackground(badgeDrawable4);
                } else {
                    productHolder.badgeView.setBackground(badgeDrawable5);
                }
            }
            // The badge always shows the raw status text, whichever background was picked.
            productHolder.badgeView.setText(status);
            productHolder.itemView.setOnClickListener(view -> onItemClicked(transactionAdapter, productHolder, invoice, view));
        }
    }

    public interface OnTransactionClickListener {
        void onItemClick(View view, int i, Invoice invoice);
    }

    public TransactionAdapter(boolean showImages) {
        this.showImages = showImages;
    }

    public void addItem(Invoice invoice) {
        this.items.add(invoice);
        // The new invoice is last, so its index is size minus one.
        notifyItemInserted(this.items.size() - 1);
    }

    public void setListener(OnTransactionClickListener onTransactionClickListener) {
        this.listener = onTransactionClickListener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ProductHolder.bindProduct((ProductHolder) viewHolder, this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ProductHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_product, viewGroup, false));
    }
}
