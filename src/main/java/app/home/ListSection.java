/*
 * Renders a titled card that holds a grid of items, styled by a ListItemStyle. The constructor
 * inflates the section layout and looks up its views. bind() sets the header, the card's shape,
 * colors and border, and the divider, and then attaches a GridLayoutManager and a ListItemAdapter.
 * The adapter's primary action opens the tapped item through ItemNavigator, and its secondary
 * action opens a ListDialog with every item. The "transparent" background is the one style color
 * that is also applied in dark mode.
 */
package app.home;

import com.w38s.R;
import app.config.ListItem;
import app.data.ItemNavigator;
import app.dialog.ListDialog;
import app.ui.adapter.ListItemAdapter;
import app.ui.adapter.SectionRenderer;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

public class ListSection {

    public static class ListData {
        public static class ListHeader {
            public String headerTitle;
            public String headerUrl;
        }

        public String title;
        public ListHeader header = new ListHeader();
        /**
         * This raw list is handed as it is to both the adapter and the dialog.
         */
        public ArrayList items = new ArrayList<>();

        public ListItem.ListItemStyle style = new ListItem.ListItemStyle();
    }

    public final SectionRenderer host;
    public final ListData data;
    /**
     * Root of the inflated section layout; the caller adds it to the view hierarchy.
     */
    public final View root;

    private final RelativeLayout headerContainer;
    private final TextView titleView;
    private final TextView actionView;
    private final View divider;
    private final RecyclerView list;
    private final MaterialCardView card;

    public ListSection(SectionRenderer host, ListData data) {
        this.host = host;
        this.data = data;
        this.root = View.inflate(host.activity, R.layout.item_section_list, null);

        this.headerContainer = root.findViewById(R.id.layout_header);
        this.titleView = root.findViewById(R.id.text_title);
        this.actionView = root.findViewById(R.id.text_action);
        this.divider = root.findViewById(R.id.divider);
        this.list = root.findViewById(R.id.recycler_view);
        this.card = root.findViewById(R.id.layout_row);
    }

    /**
     * The category color goes to the item labels only when a title color is set; the title color
     * itself is used only for the title in bind().
     */
    private ListItemAdapter createAdapter(String title, ArrayList items, ListItem.ListItemStyle style) {
        // The visible item count and the icon shape both come from the style.
        ListItemAdapter adapter = new ListItemAdapter(items, style.getMaxVisible(), style.isCircleIcon(), false);
        adapter.setListener(new ListItemAdapter.ItemClickListener() {
            @Override
            public void onPrimaryAction(int position) {
                // Looks the item up in the adapter by position and passes the style's circle-icon
                // and preset flags on.
                ItemNavigator.openTarget(host.activity, style.isCircleIcon(), adapter.getItem(position), style.isPreset());
            }

            @Override
            public void onSecondaryAction(int position) {
                // The dialog gets the section title and the whole items list that was passed to
                // the adapter.
                new ListDialog.Builder(host.activity, title, items, style.isCircleIcon()).create().show();
            }
        });
        if (style.getTitleColor() != null && !style.getTitleColor().isEmpty()) {
            adapter.setTextColor(style.getCategoryColor());
        }
        return adapter;
    }

    private void onActionClick(View v) {
        host.repository.openLink(data.header.headerUrl);
    }

    public ListSection bind() {
        // data.title must be non-null, because isEmpty() is called on it. An empty title or a
        // hidden title hides the header and the divider together.
        if (data.title.isEmpty() || !data.style.isShowTitle()) {
            headerContainer.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            titleView.setText(data.title);

            // header is initialised non-null in ListData, so this branch runs unless a caller
            // nulls it. A null or empty headerUrl leaves the action without a click listener.
            if (data.header != null) {
                actionView.setText(data.header.headerTitle);
                actionView.setVisibility(View.VISIBLE);
                if (data.header.headerUrl != null && !data.header.headerUrl.isEmpty()) {
                    actionView.setOnClickListener(v -> onActionClick(v));
                }
            }
        }

        boolean darkMode = host.repository.isDarkMode();
        // Without margins the card loses its corner radius and side margins; the cast requires its
        // parent to be a LinearLayout.
        if (!data.style.isUseMargin()) {
            card.setRadius(0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) card.getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            card.setLayoutParams(params);
        }

        if (data.style.getBackgroundColor() != null && !data.style.getBackgroundColor().isEmpty()) {
            // "transparent" also removes the elevation and is applied even in dark mode. Any other
            // color is parsed only in light mode, and an unreadable string throws.
            if (data.style.getBackgroundColor().equals("transparent")) {
                card.setCardBackgroundColor(ColorStateList.valueOf(Color.TRANSPARENT));
                card.setElevation(0);
            } else {
                if (!darkMode) {
                    card.setCardBackgroundColor(ColorStateList.valueOf(Color.parseColor(data.style.getBackgroundColor())));
                }
            }
        }

        // A stroke width of 0 hides the border when no color is set or dark mode is on; otherwise
        // the layout's stroke width is kept with the given color.
        if (data.style.getBorderColor() == null || data.style.getBorderColor().isEmpty() || darkMode) {
            card.setStrokeWidth(0);
        } else {
            card.setStrokeColor(Color.parseColor(data.style.getBorderColor()));
        }

        // The title color is applied only when the title is shown.
        if (!data.style.isShowTitle()) {
            headerContainer.setVisibility(View.GONE);
        } else if (data.style.getTitleColor() != null && !data.style.getTitleColor().isEmpty()) {
            titleView.setTextColor(Color.parseColor(data.style.getTitleColor()));
        }

        // With the divider hidden, the title and action bottom margins drop to 0 so no empty gap
        // is left. Both casts require a RelativeLayout parent.
        if (!data.style.isShowDivider()) {
            divider.setVisibility(View.GONE);

            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            titleParams.bottomMargin = 0;
            titleView.setLayoutParams(titleParams);

            RelativeLayout.LayoutParams actionParams = (RelativeLayout.LayoutParams) actionView.getLayoutParams();
            actionParams.bottomMargin = 0;
            actionView.setLayoutParams(actionParams);
        } else if (data.style.getDividerColor() != null && !data.style.getDividerColor().isEmpty() && !darkMode) {
            divider.setBackgroundColor(Color.parseColor(data.style.getDividerColor()));
        }

        // The column count comes from the style; getSpanCount() of 1 gives a single-column list.
        list.setLayoutManager(new GridLayoutManager(host.activity, data.style.getSpanCount()));
        list.setItemAnimator(new DefaultItemAnimator());
        list.setAdapter(createAdapter(data.title, data.items, data.style));

        // Returns this so the caller can chain the call and then read root.
        return this;
    }
}
