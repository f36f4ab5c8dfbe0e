/*
 * Shows a promotional card with an optional icon, a title and a message. Tapping the card opens a
 * dialog with the same content plus an action button and an optional checkbox. Ticking the
 * checkbox hides the card at once and records that choice in SharedPreferences. bind() reads that
 * record on every call and hides the card when it is set. Hide flags for all offers share one JSON
 * object stored under card_main_content, keyed by the offer id or by a hash of its text.
 */
package app.home;

import app.config.AppPrefs;
import app.dialog.DialogBuilder;
import app.ui.adapter.SectionRenderer;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.squareup.picasso.Picasso;
import com.w38s.R;

import org.json.JSONObject;

/** Promotional offer card with a detail dialog. */
public class OfferCard {

    private final MaterialCardView card;
    private final ImageView        image;
    private final TextView         titleView, subtitleView;
    public  final SectionRenderer  app;
    public  final BannerSection.BannerData item;
    public  final View             root;

    public OfferCard(SectionRenderer app, BannerSection.BannerData item) {
        this.app  = app;
        this.item = item;
        root      = View.inflate(app.activity, R.layout.section_offer, null);
        card         = root.findViewById(R.id.card);
        image        = root.findViewById(R.id.image);
        titleView    = root.findViewById(R.id.title);
        subtitleView = root.findViewById(R.id.subtitle);
    }

    /**
     * The card is hidden when its stored hide flag is true, and shown otherwise.
     */
    public OfferCard bind() {
        if (isExpanded()) {
            root.setVisibility(View.GONE);
        } else {
            root.setVisibility(View.VISIBLE);
        }

        // A null or empty icon hides the image view instead of loading anything.
        if (item.icon != null && !item.icon.isEmpty()) {
            Picasso.get().load(item.icon).into(image);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }

        titleView.setText(item.title);
        subtitleView.setText(item.message);

        card.setOnClickListener(this::showDetailsDialog);
        return this;
    }

    /**
     * Builds the detail dialog from a fresh view each time it is opened; the dialog icon URL first
     * passes through appendUiMode.
     */
    private void showDetailsDialog(View v) {
        View dv = View.inflate(app.activity, R.layout.dialog_offer, null);

        if (item.icon != null && !item.icon.isEmpty()) {
            Picasso.get().load(app.repository.appendUiMode(item.icon))
                .into((ImageView) dv.findViewById(R.id.icon));
        }

        MaterialCheckBox checkBox = dv.findViewById(R.id.checkbox);
        // The checkbox is shown only when checkboxHiddenFlag is true, but its change handler is
        // attached either way.
        if (item.checkboxHiddenFlag) checkBox.setVisibility(View.VISIBLE);
        else checkBox.setVisibility(View.GONE);
        checkBox.setOnCheckedChangeListener(this::onCheckedChanged);

        DialogBuilder builder = new DialogBuilder(app.activity);
        ((TextView) dv.findViewById(R.id.title)).setText(item.title);
        ((TextView) dv.findViewById(R.id.subtitle)).setText(item.message);

        MaterialButton btn = dv.findViewById(R.id.button);
        btn.setText(item.button.text);

        builder.setView(dv);
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        // The action button's handler is attached once the dialog is showing, so the handler can
        // dismiss that same dialog.
        dialog.setOnShowListener(di -> bindDialogButton(btn, dialog, di));

        // A transparent window background leaves only the inflated view's own background visible.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void bindDialogButton(MaterialButton btn, AlertDialog dialog,
                                  DialogInterface di) {
        btn.setOnClickListener(v -> onDialogActionClicked(dialog, v));
    }

    /**
     * The dialog closes first; a link is opened only when the button URL is non-null and
     * non-empty.
     */
    private void onDialogActionClicked(AlertDialog dialog, View v) {
        dialog.dismiss();
        if (item.button.url != null && !item.button.url.isEmpty())
            app.repository.openLink(item.button.url);
    }

    /**
     * The hide choice is saved and also applied to the card straight away, so unticking shows the
     * card again.
     */
    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        saveExpandedState(isChecked);
        root.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    // Preference key: the offer id, or a hash of title and message.
    public static String resolveTitle(AppPrefs repo, BannerSection.BannerData item) {
        // A non-empty id is used as is. Otherwise the key is md5Hex of the title followed by the
        // message, and a null part is joined as the text "null".
        if (item.id != null && !item.id.isEmpty()) return item.id;
        return repo.md5Hex(item.title + item.message);
    }

    // True if the user ticked the dialog checkbox to hide this card.
    private boolean isExpanded() {
        SharedPreferences prefs = app.repository.getPrefs();
        // When the preference is absent, it reads as an empty JSON object, so no offer is hidden.
        String json = prefs.getString("card_main_content", new JSONObject().toString());
        String key  = resolveTitle(app.repository, item);
        if (key == null) return false;
        try {
            JSONObject root = new JSONObject(json);
            // A missing key, a non-boolean value or unreadable JSON all count as not hidden, which
            // leaves the card shown.
            return root.has(key) && root.getBoolean(key);
        } catch (Exception e) { return false; }
    }

    private void saveExpandedState(boolean isExpanded) {
        SharedPreferences prefs = app.repository.getPrefs();
        String json = prefs.getString("card_main_content", new JSONObject().toString());
        String key  = resolveTitle(app.repository, item);
        if (key == null) return;
        try {
            // Reads, updates and writes back the whole object, so the flags of other offers are
            // kept. apply() writes in the background, and any error is dropped silently.
            JSONObject root = new JSONObject(json);
            root.put(key, isExpanded);
            prefs.edit().putString("card_main_content", root.toString()).apply();
        } catch (Exception ignored) {}
    }
}
