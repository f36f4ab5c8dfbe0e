/*
 * Lists status entries as timeline rows, appending each entry as it arrives. Each row takes an
 * active or inactive look from the entry's enabled flag, a detail line from its label or subtitle,
 * and a reference line from its getIconUrl value. Holders remember their inflated tint and icon so
 * that enabled rows can undo the inactive styling left by an earlier bind.
 */
package app.ui.adapter;

import app.config.MenuEntry;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.w38s.R;

import java.util.ArrayList;

public class StatusTimelineAdapter extends RecyclerView.Adapter {

    /**
     * Only grows: there is no removal or clear, so an entry keeps its position once inserted.
     */
    private final ArrayList<MenuEntry> items = new ArrayList<>();

    public void addItem(MenuEntry item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Keeps the inflated tint and icon, captured in the constructor before any bind has changed
     * them.
     */
    static class TimelineViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView indicatorImage;
        TextView titleText;
        TextView detailText;
        TextView referenceText;
        ColorStateList defaultTint;
        Drawable defaultIndicator;

        TimelineViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.status_item_container);
            indicatorImage = itemView.findViewById(R.id.status_img_indicator);
            titleText = itemView.findViewById(R.id.status_time_title);
            detailText = itemView.findViewById(R.id.status_time_detail);
            referenceText = itemView.findViewById(R.id.status_user_ref);
            defaultTint = container.getBackgroundTintList();
            defaultIndicator = indicatorImage.getDrawable();
        }
    }

    public void bindItem(TimelineViewHolder holder, int position) {
        MenuEntry menu = items.get(position);
        // Disabled entries get the inactive tint, the inactive icon and a fixed title. Enabled
        // entries get the tint and icon the view was inflated with.
        if (!menu.isEnabled()) {
            holder.container.setBackgroundTintList(ColorStateList.valueOf(holder.container.getContext().getResources().getColor(R.color.type_bg_unactive)));
            holder.indicatorImage.setImageDrawable(ContextCompat.getDrawable(holder.indicatorImage.getContext(), R.drawable.ic_timetable_unactive));
            holder.titleText.setText(holder.titleText.getContext().getString(R.string.title_not_followed));
        } else {
            holder.container.setBackgroundTintList(holder.defaultTint);
            holder.indicatorImage.setImageDrawable(holder.defaultIndicator);
            holder.titleText.setText(menu.getTitle());
        }
        // A non-empty label wins and an empty one shows the subtitle instead; the label must not
        // be null, since isEmpty is called on it.
        if (menu.getLabel().isEmpty())
            holder.detailText.setText(menu.getSubtitle());
        else
            holder.detailText.setText(menu.getLabel());
        // The reference line shows whatever getIconUrl returns, set on every bind so recycled rows
        // are refreshed.
        holder.referenceText.setText(menu.getIconUrl());
    }

    @Override
    public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching; the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_timeline_item, parent, false);
        return new TimelineViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TimelineViewHolder) holder, position);
    }
}
