/*
 * Lists Review entries as report cards. addItem appends one review and notifies its position.
 * onBindViewHolder passes each holder with its position to bindItem, which fills the title,
 * message and date and styles the status area by the review's isUser flag.
 */
package app.ui.adapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.config.Review;

import com.w38s.R;

import java.util.ArrayList;

public class ReviewAdapter extends RecyclerView.Adapter {
    /**
     * Raw list holding Review objects; bindItem casts each one back to Review.
     */
    private final ArrayList items = new ArrayList();

    @Override
    public ReportHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ReportHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_report, viewGroup, false));
    }

    static class ReportHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView iconView;
        TextView statusText;
        TextView subtitleText;
        TextView titleText;
        TextView valueText;

        ReportHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.reportContainer);
            this.iconView = view.findViewById(R.id.icon);
            this.statusText = view.findViewById(R.id.reportStatus);
            this.subtitleText = view.findViewById(R.id.reportSubtitle);
            this.titleText = view.findViewById(R.id.name);
            // valueText is looked up by the id date and later receives the review's date.
            this.valueText = view.findViewById(R.id.date);
        }
    }

    public void bindItem(ReportHolder reportHolder, int i) {
        Review review = (Review) this.items.get(i);
        // An invalid review gets a red container tint, a cancel icon and a fixed invalid-report
        // label instead of its own status text. A valid review clears the tint and icon, which a
        // recycled row may still hold, and shows its status text.
        if (!review.isUser()) {
            reportHolder.container.setBackgroundTintList(ColorStateList.valueOf(reportHolder.container.getContext().getResources().getColor(R.color.red)));
            reportHolder.iconView.setImageDrawable(ContextCompat.getDrawable(reportHolder.iconView.getContext(), R.drawable.ic_group_cancel_white));
            reportHolder.statusText.setText(reportHolder.statusText.getContext().getString(R.string.invalid_report));
        } else {
            reportHolder.container.setBackgroundTintList(null);
            reportHolder.iconView.setImageDrawable(null);
            // For a valid review the status line shows the review's phone value.
            reportHolder.statusText.setText(review.getPhone());
        }
        reportHolder.titleText.setText(review.getName());
        reportHolder.subtitleText.setText(review.getMessage());
        reportHolder.valueText.setText(review.getDate());
    }

    public void addItem(Review review) {
        this.items.add(review);
        // Called after the add, getItemCount minus one is the new review's index, so the first
        // review goes to position 0.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ReportHolder) viewHolder, i);
    }
}
