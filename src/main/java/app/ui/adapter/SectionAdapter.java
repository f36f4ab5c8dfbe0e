/*
 * Adapter over VoucherListAdapter that decorates each row before the superclass binds the voucher
 * content. Position 0 shows a header with the item count. When itemCount exceeds maxVisible, the
 * row at maxVisible - 1 shows an action button that reports its position to the ItemClickListener.
 * An optional fixed width is applied to every row. The setters only change fields, so values set
 * after rows are bound show up only when those rows are bound again.
 */
package app.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.w38s.R;

public class SectionAdapter extends VoucherListAdapter {
    /**
     * Total item count. It is shown in the header and compared with maxVisible; while it stays 0
     * no row becomes the action slot.
     */
    private int itemCount = 0;
    /**
     * With the default 10 and itemCount 15, position 9 becomes the action slot.
     */
    private int maxVisible = 10;
    /**
     * Stays null until setItemWidth is called; rows then keep the layout params they were inflated
     * with.
     */
    private LinearLayout.LayoutParams itemParams;

    public SectionAdapter(Activity activity) {
        super(activity);
    }

    /**
     * The cast holds only if the listener was registered through setItemClickListener; the
     * listener gets only the position.
     */
    private void onItemClick(int position, View view) {
        ((ItemClickListener) getListener()).onItemClick(position);
    }

    public void setItemCount(int count) {
        this.itemCount = count;
    }

    public void setItemWidth(int width) {
        this.itemParams = new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setItemClickListener(ItemClickListener listener) {
        // Kept by the superclass as an OnItemActionListener; onItemClick casts it back to
        // ItemClickListener.
        super.setListener(listener);
    }

    public void setMaxVisible(int max) {
        this.maxVisible = max;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (itemParams != null) {
            ((ItemHolder) holder).itemLayout.setLayoutParams(itemParams);
        }
        // The header check comes first, so with maxVisible 1 and itemCount 5, position 0 is still
        // the header and no row is the action slot. Each branch sets both the header and action
        // visibility because holders are recycled and may still show a previous row's state.
        if (position == 0) {
            ((ItemHolder) holder).countText.setText(String.valueOf(itemCount));
            ((ItemHolder) holder).headerLayout.setVisibility(View.VISIBLE);
            ((ItemHolder) holder).actionLayout.setVisibility(View.GONE);
        } else if (itemCount > maxVisible && position == maxVisible - 1) {
            // Last visible slot turns into a "show more" action when items overflow
            ((ItemHolder) holder).actionButton.setColorFilter(Color.WHITE);
            ((ItemHolder) holder).actionButton.setOnClickListener(v -> onItemClick(position, v));
            ((ItemHolder) holder).actionLayout.setVisibility(View.VISIBLE);
            ((ItemHolder) holder).headerLayout.setVisibility(View.GONE);
        } else {
            ((ItemHolder) holder).headerLayout.setVisibility(View.GONE);
            ((ItemHolder) holder).actionLayout.setVisibility(View.GONE);
        }
        // Runs after the decoration so the superclass fills in the shared voucher content.
        super.onBindViewHolder(holder, position);
    }

    @NonNull
    @Override
    public VoucherViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        View root = inflater.inflate(R.layout.item, parent, false);
        // Must be an ItemHolder, since onBindViewHolder casts every holder to it.
        return new ItemHolder(root);
    }

    public interface ItemClickListener extends OnItemActionListener {
        void onItemClick(int position);
    }

    static class ItemHolder extends VoucherViewHolder {
        LinearLayout headerLayout;
        LinearLayout actionLayout;
        FloatingActionButton actionButton;
        LinearLayout itemLayout;
        TextView countText;

        /**
         * Looks up the decoration views once per holder so binding does not search the tree again.
         */
        ItemHolder(View view) {
            super(view);
            headerLayout = view.findViewById(R.id.header_layout);
            countText = view.findViewById(R.id.count_text);
            itemLayout = view.findViewById(R.id.item_layout);
            actionLayout = view.findViewById(R.id.action_layout);
            actionButton = view.findViewById(R.id.action_button);
        }
    }
}
