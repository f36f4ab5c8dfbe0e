/*
 * Shows label and value rows (InfoRow) in a RecyclerView; the last row is styled as a total line,
 * and one row can show a price that may change after binding. bindRow styles each row by whether
 * it is last, fills its texts and swaps in priceText for the row whose value is the placeholder.
 * It then posts applyLineLimit so that it runs after layout, when getLineCount is known.
 * applyLineLimit either collapses a long value to four lines with tap-to-expand through
 * toggleExpand, or shows the value in full. Full values can be copied to the clipboard through
 * copyText and copyTextOnLongClick when the row's copy meta flag is set.
 */
package app.ui.adapter;

import app.config.InfoRow;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.w38s.R;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.android.material.color.MaterialColors;

public class InfoAdapter extends RecyclerView.Adapter {

    private final ArrayList rows;

    /**
     * The fonts and default colours are loaded on the first bind, because a context is only
     * available once a view holder exists.
     */
    Typeface regularFont;
    Typeface boldFont;
    int titleColor;
    int valueColor;
    /**
     * Text that replaces the placeholder value; priceView points at the value view currently
     * showing it, or is null.
     */
    String priceText;
    TextView priceView;

    public InfoAdapter(ArrayList rows, String priceText) {
        this.rows = rows;
        this.priceText = priceText;
    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_adapter_row_layout, parent, false);
        return new InfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindRow((InfoViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class InfoViewHolder extends RecyclerView.ViewHolder {
        private final View footerLine;
        private final TextView labelText;
        /**
         * Declared as a TextView, though it is only shown or hidden.
         */
        private final TextView rowDivider;
        private final TextView valueText;

        InfoViewHolder(View itemView) {
            super(itemView);

            footerLine = itemView.findViewById(R.id.footer_line);
            labelText = itemView.findViewById(R.id.label);
            rowDivider = itemView.findViewById(R.id.divider);
            valueText = itemView.findViewById(R.id.value);
        }
    }

    /**
     * Values with more lines than this are collapsed behind an expand arrow.
     */
    final int collapsedLines = 4;

    /**
     * Switches between collapsed and full height on each tap, reading the current state from
     * getMaxLines. For example, a 10-line value at max 4 expands to 10, and at 10 collapses back
     * to 4. Values of four lines or fewer are left alone.
     */
    private void toggleExpand(InfoViewHolder holder, Context ctx, View v) {
        if (holder.valueText.getLineCount() > collapsedLines) {
            if (holder.valueText.getMaxLines() == collapsedLines) {
                // While expanded, the arrow is removed and the text becomes selectable;
                // setTextIsSelectable also changes clickability, so setClickable comes after it.
                holder.valueText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.valueText.setTextIsSelectable(true);
                holder.valueText.setClickable(false);
            } else {
                holder.valueText.setTextIsSelectable(false);
                holder.valueText.setClickable(true);
                holder.valueText.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, null, ContextCompat.getDrawable(ctx, R.drawable.baseline_expand_more));
            }

            // getMaxLines is read before it changes, so this call moves in the same direction as
            // the branch above.
            holder.valueText.setMaxLines(
                    holder.valueText.getMaxLines() == collapsedLines
                            ? holder.valueText.getLineCount() : collapsedLines
            );
        }
    }

    /**
     * Copies the row's stored value, not the displayed text, with the label as the clip label. It
     * then shows a toast of the text_copied string with {STR} replaced by the label.
     */
    private void copyText(Context ctx, InfoViewHolder holder, View v) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            ClipData cd = ClipData.newPlainText(holder.labelText.getText(),
                    ((InfoRow) rows.get(holder.getAdapterPosition())).getValue());
            cm.setPrimaryClip(cd);

            Toast.makeText(ctx, ctx.getString(R.string.text_copied).replace(
                    "{STR}", holder.labelText.getText()), Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Makes the same copy as copyText; returning false leaves the long press unconsumed, so the
     * text view's own long-press handling can still run.
     */
    private boolean copyTextOnLongClick(Context ctx, InfoViewHolder holder, View v) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            ClipData cd = ClipData.newPlainText(
                    holder.labelText.getText(), ((InfoRow) rows.get(holder.getAdapterPosition())).getValue()
            );
            cm.setPrimaryClip(cd);

            Toast.makeText(ctx, ctx.getString(R.string.text_copied)
                    .replace("{STR}", holder.labelText.getText()), Toast.LENGTH_SHORT
            ).show();
        }

        return false;
    }

    /**
     * Called from a callback posted in bindRow, after layout, so getLineCount reflects the wrapped
     * text.
     */
    private void applyLineLimit(InfoViewHolder holder, Context ctx, HashMap itemMeta) {
        if (holder.valueText.getLineCount() > collapsedLines) {
            holder.valueText.setCompoundDrawablePadding(0);
            holder.valueText.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, null, ContextCompat.getDrawable(ctx, R.drawable.baseline_expand_more)
            );
            holder.valueText.setMaxLines(collapsedLines);
            holder.valueText.setTextIsSelectable(false);
            holder.valueText.setClickable(true);

            holder.valueText.setOnClickListener(v -> toggleExpand(holder, ctx, v));
        } else {
            holder.valueText.setCompoundDrawablePadding(16);
            holder.valueText.setTextIsSelectable(true);
            holder.valueText.setClickable(true);
            // Max lines is set to the current line count, for example 3 for a 3-line value.
            holder.valueText.setMaxLines(holder.valueText.getLineCount());

            // bindRow puts false when the key is missing, so the Boolean cast sees false or the
            // caller's value.
            Object cy = itemMeta.get("copy");
            if (cy != null && (boolean) cy) {
                holder.valueText.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, ContextCompat.getDrawable(ctx, R.drawable.ic_content_copy), null
                );

                holder.valueText.setOnClickListener(v -> copyText(ctx, holder, v));
                holder.valueText.setOnLongClickListener(v -> copyTextOnLongClick(ctx, holder, v));
            } else {
                holder.valueText.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, null, null
                );
                holder.valueText.setOnClickListener(null);
            }
        }
    }

    public void bindRow(InfoViewHolder holder, int position) {
        Context ctx = holder.itemView.getContext();

        // Runs once per adapter. The colours are taken from the first inflated row before any
        // styling changes them, so later non-last rows get the layout's defaults back.
        if (regularFont == null) {
            regularFont = Typeface.createFromAsset(ctx.getAssets(), ctx.getString(R.string.regular_typeface_font));
            boldFont = Typeface.createFromAsset(ctx.getAssets(), ctx.getString(R.string.bold_typeface_font));

            titleColor = holder.labelText.getCurrentTextColor();
            valueColor = holder.valueText.getCurrentTextColor();
        }

        HashMap itemMeta = ((InfoRow) rows.get(position)).getMeta();
        // Changes the caller's meta map so the copy flag is always present when applyLineLimit
        // reads it.
        if (!itemMeta.containsKey("copy")) itemMeta.put("copy", false);

        // The last row is the total line: footer shown, divider hidden, regular font, on-surface
        // colour and end-aligned value. Other rows use the bold font and the captured default
        // colours.
        if (position == getItemCount() - 1) {
            holder.footerLine.setVisibility(View.VISIBLE);
            holder.rowDivider.setVisibility(View.GONE);
            holder.labelText.setTypeface(regularFont);
            holder.labelText.setTextColor(MaterialColors.getColor(ctx, R.attr.colorOnSurface, Color.BLACK));
            holder.valueText.setTypeface(regularFont);
            holder.valueText.setTextColor(MaterialColors.getColor(ctx, R.attr.colorOnSurface, Color.BLACK));
            holder.valueText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        } else {
            holder.footerLine.setVisibility(View.GONE);
            holder.rowDivider.setVisibility(View.VISIBLE);
            holder.labelText.setTypeface(boldFont);
            holder.labelText.setTextColor(titleColor);
            holder.valueText.setTypeface(boldFont);
            holder.valueText.setTextColor(valueColor);
            holder.valueText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        holder.labelText.setText(((InfoRow) rows.get(position)).getLabel());

        // "{HARGA}" marks the row whose value is filled with the price text
        if (((InfoRow) rows.get(position)).getValue().equals("{HARGA}")) {
            // Remembered so setPriceText can update this view without a rebind; while priceText is
            // still null, the placeholder itself is shown.
            priceView = holder.valueText;
            holder.valueText.setText(priceText == null ?
                    ((InfoRow) rows.get(position)).getValue() : priceText
            );
        } else {
            // A recycled holder that used to show the price row drops the reference, so
            // setPriceText no longer writes into a different row.
            if (priceView == holder.valueText) priceView = null;
            holder.valueText.setText(((InfoRow) rows.get(position)).getValue());
        }

        // Posted so it runs after the new text has been measured.
        holder.valueText.post(() -> applyLineLimit(holder, ctx, itemMeta));
    }

    /**
     * Stores the price text for later binds; the visible view is updated only while the price row is bound.
     */
    public void setPriceText(String text) {
        this.priceText = text;
        if (priceView != null) priceView.setText(text);
    }
}
