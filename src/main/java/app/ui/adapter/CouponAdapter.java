/*
 * Shows a list of coupons in a RecyclerView, with each row inflated as a CouponView card. Callers
 * build Coupon objects through chained setters and append them with addCoupon, which also tells
 * the RecyclerView about the insertion. onBindViewHolder passes each row to bindCoupon, which
 * styles the row by the coupon's enabled flag and fills in its texts. A listener registered
 * through setOnCouponClickListener gets the row's current adapter position when the use button is
 * tapped. The listener is wired only into rows bound after it is set, so it should be registered
 * before the list is shown.
 */
package app.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.w38s.R;

import java.util.ArrayList;

import yyydjk.com.library.CouponView;

public class CouponAdapter extends RecyclerView.Adapter {

    /**
     * Raw list that holds only Coupon objects in practice; getCoupon and bindCoupon cast each
     * element to Coupon, so any other element would throw ClassCastException.
     */
    ArrayList coupons = new ArrayList();
    /**
     * May stay null; bindCoupon then gives the use button no click handler.
     */
    CouponClickListener clickListener;

    @NonNull
    @Override
    public CouponViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the RecyclerView attaches the row itself; bindCoupon
        // later casts the root view to CouponView, so the layout's root must be that type.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.coupon_adapter_item_layout, parent, false);
        return new CouponViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CouponViewHolder instances.
        bindCoupon((CouponViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    public interface CouponClickListener {
        void onCouponClick(int position);
    }

    /**
     * Plain data holder for one row. Each setter returns this, so a coupon can be built in one
     * chain such as new Coupon().setTitle(t).setCode(c).setEnabled(true). Fields left unset stay
     * null, or false for enabled.
     */
    public static class Coupon {
        private String title;
        private String code;
        private String refId;
        private String subtitle;
        private boolean enabled;

        public String getCode() {
            return code;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public String getRefId() {
            return refId;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Coupon setCode(String code) {
            this.code = code;
            return this;
        }

        public Coupon setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Coupon setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Coupon setTitle(String title) {
            this.title = title;
            return this;
        }

        public Coupon setRefId(String refId) {
            this.refId = refId;
            return this;
        }
    }

    /**
     * Looks up the four child views once per inflated row, so bindCoupon does not repeat
     * findViewById on every bind.
     */
    static class CouponViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleText;
        private final TextView priceText;
        private final TextView subtitleText;
        private final MaterialButton useButton;

        CouponViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.title);
            priceText = view.findViewById(R.id.price);
            subtitleText = view.findViewById(R.id.details);
            useButton = view.findViewById(R.id.use_button);
        }
    }

    public void addCoupon(Coupon coupon) {
        coupons.add(coupon);
        // Passes the index of the coupon just appended.
        notifyItemInserted(coupons.size() - 1);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
     */
    public Coupon getCoupon(int position) {
        return (Coupon) coupons.get(position);
    }

    /**
     * Both the enabled and the disabled branch set the background, the button visibility and all
     * three text colours, so a recycled row never keeps styling from the coupon it showed before.
     */
    public void bindCoupon(CouponViewHolder h, int i) {
        Coupon coupon = (Coupon) coupons.get(i);

        CouponView v = (CouponView) h.itemView;
        // The row's existing layout params are changed in place, and the new top margin takes
        // effect on the next layout pass.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) (
                (RecyclerView.LayoutParams) h.itemView.getLayoutParams()
        );

        // Only the first row keeps a top margin
        if (i == 0) {
            // For example, with a bottom margin of 8 px the first row also gets 8 px above it,
            // while later rows get 0, so the gap between rows is just the previous row's bottom
            // margin.
            lp.topMargin = lp.bottomMargin;
        } else {
            lp.topMargin = 0;
        }

        if (coupon.isEnabled()) {
            v.setBackgroundResource(R.color.coupon_active);
            h.useButton.setVisibility(View.VISIBLE);

            h.titleText.setTextColor(Color.WHITE);
            h.subtitleText.setTextColor(Color.WHITE);
            h.priceText.setTextColor(Color.BLACK);
        } else {
            v.setBackgroundResource(R.color.default_theme);
            h.useButton.setVisibility(View.GONE);

            h.titleText.setTextColor(Color.GRAY);
            h.subtitleText.setTextColor(Color.GRAY);
            h.priceText.setTextColor(Color.GRAY);
        }
        // A null code throws here; each coupon needs at least an empty code string.
        h.priceText.setVisibility(coupon.getCode().isEmpty() ? View.GONE : View.VISIBLE);

        h.titleText.setText(coupon.getTitle());
        h.subtitleText.setText(coupon.getSubtitle());
        h.priceText.setText(coupon.getCode());

        if (clickListener != null) {
            // The handler is attached only if clickListener was set before this bind. The holder
            // is captured instead of the position, so the position is read at tap time.
            h.useButton.setOnClickListener(v2 -> onCouponButtonClick(h, v2));
        }
    }

    private void onCouponButtonClick(CouponViewHolder h, View v) {
        // getAdapterPosition reflects changes made after binding; it returns
        // RecyclerView.NO_POSITION (-1) while the row is being removed, and the listener receives
        // that value unchanged.
        clickListener.onCouponClick(h.getAdapterPosition());
    }

    /**
     * Replaces any earlier listener. Rows already bound with a non-null listener call the new one,
     * because onCouponButtonClick reads the field at tap time.
     */
    public void setOnCouponClickListener(CouponClickListener listener) {
        this.clickListener = listener;
    }
}
