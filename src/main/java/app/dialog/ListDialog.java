/*
 * Shows a titled bottom sheet with a four-column grid of items. Builder gathers the activity,
 * title, item list and selectable flag, and create hands itself to the private constructor. That
 * constructor inflates the layout, fills the grid and installs the content. Work that needs a
 * measured view waits for the show callback, which sets the sheet's peek height and then attaches
 * the tap listener that closes the sheet and opens the item.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.w38s.R;

import java.util.ArrayList;

import app.ui.adapter.ListItemAdapter;

public class ListDialog extends BottomSheetDialog {

    public static class Builder {
        /**
         * activity and selectable are package-visible because ItemSelectListener reads them when
         * an item is tapped.
         */
        final Activity activity;
        final boolean selectable;
        private final String title;
        /**
         * Raw list, handed unchanged to ListItemAdapter.
         */
        private final ArrayList items;

        public Builder(Activity activity, String title, ArrayList items, boolean selectable) {
            this.activity = activity;
            this.title = title;
            this.items = items;
            this.selectable = selectable;
        }


        public ListDialog create() {
            return new ListDialog(this);
        }
    }

    private ListDialog(Builder builder) {
        super(builder.activity);
        final View view = View.inflate(builder.activity, R.layout.layout_dialog_group, null);

        // An empty title hides the title view instead of leaving a blank line. The title must not
        // be null, since isEmpty is called on it.
        if (!builder.title.isEmpty()) {
            TextView title = view.findViewById(R.id.title);
            title.setText(builder.title);
        } else {
            view.findViewById(R.id.title).setVisibility(View.GONE);
        }

        RecyclerView subMenuView = view.findViewById(R.id.list);
        final ListItemAdapter adapter = new ListItemAdapter(builder.items, 0, builder.selectable, false);
        subMenuView.setLayoutManager(new GridLayoutManager(builder.activity, 4));
        subMenuView.setItemAnimator(new DefaultItemAnimator());
        subMenuView.setAdapter(adapter);

        super.setContentView(view);
        super.setOnShowListener(dialog -> bindItems(view, adapter, builder, dialog));

    }

    private void bindItems(View view, ListItemAdapter adapter, Builder builder, DialogInterface dialog) {
        // The sheet frame is found by the Material library's id. Its peek height is set to the
        // inflated view's height, which is measured only once the dialog is shown, so the
        // collapsed sheet shows the whole content.
        FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setPeekHeight(view.getHeight());

        }
        adapter.setListener(new ItemSelectListener(this, ((BottomSheetDialog) dialog), builder, adapter));
    }

    @Override
    public void show() {
        super.show();
    }

}
