/*
 * RecyclerView adapter for notices. Each Notice becomes a row with a state icon, a title, a date
 * and the message on one line, styled by whether it has been read. Items can be appended, replaced
 * in place with setItem or cleared, and each change is followed by the matching change
 * notification. Row clicks pass the view and the bind-time position to the listener, if one is
 * set.
 */
package app.ui.adapter;

import com.w38s.R;
import app.config.Notice;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class InfoItemAdapter extends RecyclerView.Adapter {
    private final ArrayList items;
    /**
     * Null until setListener is called; clicks are dropped while it is null.
     */
    private InfoItemAdapter.OnItemClickListener listener;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
        TextView detail;
        View root;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.item_icon);
            this.title = itemView.findViewById(R.id.notice_title);
            this.subtitle = itemView.findViewById(R.id.notice_label);
            this.detail = itemView.findViewById(R.id.item_detail);
            this.root = itemView;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public InfoItemAdapter() {
        this.items = new ArrayList();
    }

    private void onItemClick(int position, View v) {
        if (this.listener != null) {
            this.listener.onItemClick(v, position);
        }
    }

    public void addItem(Notice item) {
        this.items.add(item);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * notifyDataSetChanged is used because every row is removed at once.
     */
    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    public Notice getItem(int position) {
        return (Notice) this.items.get(position);
    }

    public void bindItem(InfoItemAdapter.ItemViewHolder holder, int position) {
        Notice item = (Notice) this.items.get(position);
        Context context = holder.root.getContext();

        // Pick the icon for the notice's state
        if (item.isForAdmin()) {
            // The admin flag is checked first, so an admin notice gets this icon whether it is
            // read or not. Otherwise an unread notice gets the panel icon and a read one gets the
            // alert icon.
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_password));
        } else if (!item.isRead()) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panel));
        } else {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_alert));
        }

        // Set text for alert
        holder.title.setText(item.getTitle());
        holder.subtitle.setText(item.getDate());
        // The CRLF pair is tried first, so it becomes a single space: "a", CRLF, "b" turns into "a
        // b", not "a" followed by two spaces and "b".
        holder.detail.setText(item.getMessage().replaceAll("\\r\\n|\\r|\\n", " "));

        // Change the style of the text
        Typeface tf;
        // Unread notices use the normal font; read ones use bold.
        if (!item.isRead()) {
            // The typeface is created on every bind, from the asset path named by the string
            // resource.
            tf = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_normal));
        } else {
            tf = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_bold));
        }
        holder.title.setTypeface(tf);
        holder.detail.setTypeface(tf);
        // All three text views share the typeface, so the read state shows across the whole row.
        holder.subtitle.setTypeface(tf);

        // The click callback uses the position captured at bind time.
        holder.root.setOnClickListener(v -> this.onItemClick(position, v));
    }

    public void setItem(Notice alert,int alertNo) {
        // alertNo must be an existing index. The call replaces the item rather than inserting one,
        // and only that row is redrawn.
        this.items.set(alertNo, alert);
        notifyItemChanged(alertNo);
    }

    @Override
    public InfoItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InfoItemAdapter.ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.info_item, parent, false));
    }

    public void setListener(InfoItemAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((InfoItemAdapter.ItemViewHolder) holder, position);
    }
}
