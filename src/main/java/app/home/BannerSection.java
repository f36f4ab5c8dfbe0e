/*
 * Shows a one-line banner that joins the title and message as HTML, and opens a dialog with the
 * full content when the banner is tapped. BannerData.fromJson builds the data, and the caller
 * supplies the views through the constructor. bind() fills those views and wires the tap that
 * leads to showDialog(). The dialog's button closes the dialog and then opens the banner's link
 * through the host's repository. Text colors from the data are applied only outside dark mode.
 */
package app.home;

import app.dialog.DialogBuilder;
import app.ui.adapter.SectionRenderer;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.w38s.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerSection {

    public static class BannerData {
        public static class BannerButton {
            public String text;
            public String url;
        }

        public String id;
        public String icon;
        public String title;
        public String message;
        public String textColor;
        public BannerButton button = new BannerButton();

        public boolean checkboxHiddenFlag;

        /**
         * icon, title, message and the button's text and url are required, so a missing key makes
         * getString or getJSONObject throw JSONException. text_color and id are optional and stay
         * null when absent, and checkbox_hidden stays false when absent.
         */
        public static BannerData fromJson(JSONObject data) throws JSONException {
            BannerData bannerData = new BannerData();
            bannerData.icon = data.getString("icon");
            bannerData.title = data.getString("title");
            bannerData.message = data.getString("message");
            bannerData.button.text = data.getJSONObject("button").getString("text");
            bannerData.button.url = data.getJSONObject("button").getString("url");
            if (data.has("text_color")) {
                bannerData.textColor = data.getString("text_color");
            }
            if (data.has("id")) {
                bannerData.id = data.getString("id");
            }
            if (data.has("checkbox_hidden")) {
                bannerData.checkboxHiddenFlag = data.getBoolean("checkbox_hidden");
            }
            return bannerData;
        }
    }

    private final SectionRenderer host;
    private final BannerData data;
    private final LinearLayout container;
    private final ImageView iconView;
    private final TextView titleView;

    public BannerSection(SectionRenderer host, BannerData data, LinearLayout container, ImageView iconView, TextView titleView) {
        this.host = host;
        this.data = data;
        this.container = container;
        this.iconView = iconView;
        this.titleView = titleView;
    }

    /**
     * The dialog is dismissed before the url check, so the button always closes it, and a null or
     * empty url opens no link.
     */
    private void onDialogButtonClick(AlertDialog dialog, View v) {
        dialog.dismiss();

        if (data.button.url != null && !data.button.url.isEmpty()) {
            host.repository.openLink(data.button.url);
        }
    }

    /**
     * Runs once the dialog is shown; the button's listener captures the created dialog so that a
     * tap can dismiss it.
     */
    private void onDialogShow(MaterialButton button, AlertDialog dialog, DialogInterface dialogInterface) {
        button.setOnClickListener(v -> onDialogButtonClick(dialog, v));
    }

    private void showDialog(View v) {
        View view = View.inflate(host.activity, R.layout.item_dialog_default, null);

        // icon must be non-null, as fromJson guarantees; an empty icon leaves image_icon as the
        // layout defines it.
        if (!data.icon.isEmpty()) {
            RequestCreator request = Picasso.get().load(host.repository.appendUiMode(data.icon));
            request.into((ImageView) view.findViewById(R.id.image_icon));
        }

        DialogBuilder builder = new DialogBuilder(host.activity);
        // Both the builder's icon and the window background are transparent drawables, so neither
        // draws behind the inflated layout.
        builder.setIconDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title = view.findViewById(R.id.text_title);
        title.setText(data.title);
        TextView message = view.findViewById(R.id.text_message);
        message.setText(data.message);
        MaterialButton button = view.findViewById(R.id.button);
        button.setText(data.button.text);
        builder.setView(view);
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> this.onDialogShow(button, dialog, dialogInterface));

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();
    }

    public void bind() {
        // The title is bold and the message italic, separated by four non-breaking spaces; for
        // title "Sale" and message "Today" the view shows a bold Sale, a gap, then an italic
        // Today.
        String content = "<b>" + data.title + "</b>&nbsp;&nbsp;&nbsp;&nbsp;<i>" + data.message + "</i>";
        // From API 24 the mode flag is passed explicitly; older releases use the one-argument
        // form, which behaves like the legacy mode.
        Spanned spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(content);

        titleView.setText(spanned);
        titleView.setSelected(true);

        RequestCreator request;
        // An empty icon falls back to the bundled info placeholder, and only in that case does the
        // text color below also tint the icon.
        if (!data.icon.isEmpty()) {
            request = Picasso.get().load(host.repository.appendUiMode(data.icon));
            request.into(iconView);
        } else {
            iconView.setImageResource(R.drawable.placeholder_info);
        }

        container.setOnClickListener(v -> showDialog(v));

        // The custom color is parsed only in light mode; a string Color.parseColor cannot read
        // makes it throw IllegalArgumentException.
        if (!host.repository.isDarkMode() && data.textColor != null && !data.textColor.isEmpty()) {
            int color = Color.parseColor(data.textColor);
            titleView.setTextColor(color);
            if (data.icon.isEmpty()) {
                iconView.setImageTintList(ColorStateList.valueOf(color));
            }
        }
    }
}
