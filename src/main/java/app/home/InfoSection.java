/*
 * Fills two info rows, left then right, each into the LinearLayout its InfoRow carries. addRow()
 * replaces that container's contents with one inflated row. The row shows an optional icon, a
 * label and a value that can be masked and toggled by tapping. Custom label and value colors apply
 * only outside dark mode. A row with a url opens it through the host's repository when its
 * container is tapped.
 */
package app.home;

import app.ui.adapter.SectionRenderer;
import app.util.TextUtil;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.w38s.R;

public class InfoSection {
    public static class InfoData {
        public static class InfoRow {
            /**
             * Must be set by the caller before bind(); addRow clears it and adds the row view to
             * it.
             */
            public LinearLayout container;
            public String icon;
            public String label;
            public String labelColor;
            public String value;
            public String valueColor;
            public String url;
            public boolean masked = false;
        }

        public InfoRow left = new InfoRow();
        public InfoRow right = new InfoRow();
    }

    private final SectionRenderer host;
    private final InfoData data;

    public InfoSection(SectionRenderer host, InfoData data) {
        this.host = host;
        this.data = data;
    }

    // Switches the value between its masked and its plain form
    private void toggleMask(TextView r, String masked, InfoData.InfoRow row, View v) {
        // The masked string is the one shown at bind time, so a match means the value is currently
        // hidden. Each tap flips the text, showing the plain value with the visibility_off icon or
        // the asterisks with the visibility_on icon.
        if (r.getText().equals(masked)) {
            r.setText(row.value);
            Drawable drawable = ContextCompat.getDrawable(host.activity, R.drawable.ic_visibility_off);
            r.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            r.setText(masked);
            Drawable drawable = ContextCompat.getDrawable(host.activity, R.drawable.ic_visibility_on);
            r.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    private void onRowClick(InfoData.InfoRow row, View v) {
        host.repository.openLink(row.url);
    }

    private void addRow(InfoData.InfoRow row) {
        // Clearing first means a second bind replaces the row instead of adding another one beside
        // it.
        row.container.removeAllViews();

        View view = View.inflate(host.activity, R.layout.item_view_dual_info_row, null);
        ImageView icon = view.findViewById(R.id.image_crypto);
        TextView label = view.findViewById(R.id.text_label);
        TextView val = view.findViewById(R.id.text_value);

        if (row.icon == null || row.icon.isEmpty()) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            RequestCreator request = Picasso.get().load(host.repository.appendUiMode(row.icon));
            request.into(icon);
        }

        label.setText(row.label);

        if (row.masked) {
            // Uses one asterisk fewer than the value's length, so "12345" shows "****"; value must
            // be non-null here.
            String masked = TextUtil.repeat("*", row.value.length() - 1);
            val.setText(masked);
            Drawable drawable = ContextCompat.getDrawable(host.activity, R.drawable.ic_visibility_on);
            val.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            val.setOnClickListener(v -> toggleMask(val, masked, row, v));
        } else {
            val.setText(row.value);
        }

        if (!host.repository.isDarkMode()) {
            // Colors are parsed only in light mode; a string Color.parseColor cannot read throws
            // IllegalArgumentException.
            if (row.labelColor != null && !row.labelColor.isEmpty()) {
                label.setTextColor(Color.parseColor(row.labelColor));
            }

            if (row.valueColor != null && !row.valueColor.isEmpty()) {
                val.setTextColor(Color.parseColor(row.valueColor));
            }
        }

        (row.url == null || row.url.isEmpty() ? row.container : row.container).setOnClickListener(row.url == null || row.url.isEmpty() ? null : v -> onRowClick(row, v));
        row.container.addView(view);
    }

    public void bind() {
        addRow(data.left);
        addRow(data.right);
    }
}
