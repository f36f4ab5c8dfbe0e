/*
 * RecyclerView adapter that shows ListItem products as list rows, grid cells or a layout set with
 * setLayoutRes. Each row gets an icon from a URL or a drawable resource, a name whose color may
 * come from the item, and a description that is hidden when empty. A click goes to the listener if
 * one is set; otherwise the item's URL is opened through AppPrefs.
 */
package app.ui.adapter;

import com.w38s.R;
import app.config.AppPrefs;
import app.config.ListItem;

import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class ProductListAdapter extends RecyclerView.Adapter {
    /**
     * Zero means the color has not been captured yet; the first bind stores the name view's layout
     * color here.
     */
    int defaultTextColor;
    private OnProductClickListener adapterListener;
    private final ArrayList items;

    int count;
    String layoutType;
    /**
     * When true, any text color carried by an item is ignored.
     */
    boolean useDefaultColor;
    /**
     * -1 means no override, so onCreateViewHolder picks the layout from layoutType.
     */
    int layoutRes;

    public ProductListAdapter(String layoutType, int count, boolean useDefaultColor) {
        this.defaultTextColor = 0;
        this.layoutRes = -1;
        this.layoutType = layoutType;
        this.count = count;
        this.useDefaultColor = useDefaultColor;
        this.items = new ArrayList();
    }

    private void onItemClick(ProductViewHolder productHolder, ListItem product, View v) {
        if (adapterListener != null) {
            // getAdapterPosition gives the row's position at the moment of the click, which can
            // differ from the position it was bound at.
            adapterListener.onItemClick(productHolder.getAdapterPosition(), product);
        } else {
            AppPrefs.getInstance(productHolder.itemView.getContext()).openLink(product.getUrl());
        }
    }

    public void addItem(ListItem product) {
        this.items.add(product);
        int s = this.items.size();
        // Notifies only the new last row; for example, index 4 after the fifth add.
        notifyItemInserted(s - 1);
    }

    public void bindItem(ProductViewHolder holder, int position) {
        ListItem listItem = (ListItem)this.items.get(position);

        /* Process icon path and set icon */
        String icon = listItem.getIcon();
        // An empty icon string falls back to the item's drawable resource. A URL shows the circle
        // placeholder while Picasso loads it.
        if (!icon.isEmpty()) {
            RequestCreator loader = Picasso.get().load(icon);
            loader.placeholder(R.drawable.circle);
            loader.into(holder.icon);
        } else {
            holder.icon.setImageResource(listItem.getIconResource());
        }

        /* Set the name of the item */
        holder.name.setText(listItem.getName());
        if (defaultTextColor == 0) {
            // Read before any color is applied, so it captures the layout's own color, and later
            // binds reset recycled rows to it.
            defaultTextColor = holder.name.getCurrentTextColor();
        }

        /* Change the default text color to custom text color if the custom text color is provided */
        int customTextColor = defaultTextColor;
        if (!listItem.getTextColor().isEmpty() && !useDefaultColor) {
            // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on other strings.
            customTextColor = Color.parseColor(listItem.getTextColor());
        }
        holder.name.setTextColor(customTextColor);

        /* Set the description of the item if exists */
        holder.description.setText(listItem.getDetail());
        if (!listItem.getDetail().isEmpty()) {
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }

        // setTooltipText exists only from API 26 onward.
        if (Build.VERSION.SDK_INT >= 26) {
            holder.itemView.setTooltipText(holder.name.getText());
        }

        /* Open the product's link if no listener is assigned */
        holder.itemView.setOnClickListener(v -> this.onItemClick(holder, listItem, v));
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // setLayoutRes takes effect only for rows created after it is called. Any layoutType other
        // than "list" gives the grid layout.
        if (this.layoutRes >= 0) {
            return new ProductViewHolder(inflater.inflate(this.layoutRes, parent, false));
        }

        if (this.layoutType.equals("list")) {
            return new ProductViewHolder(inflater.inflate(R.layout.listview_product_item, parent, false));
        }

        return new ProductViewHolder(inflater.inflate(R.layout.gridview_product_item, parent, false));
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setListener(OnProductClickListener listener) {
        this.adapterListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ProductViewHolder) holder, position);
    }

    public interface OnProductClickListener {
        void onItemClick(int position, ListItem model);
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView description;
        ImageView icon;
        TextView name;

        ProductViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.product_icon);
            this.name = itemView.findViewById(R.id.product_name);
            this.description = itemView.findViewById(R.id.product_desc);
        }
    }
}
