/*
 * Shows a one-line title banner whose text may contain HTML, with an optional background and text
 * color used only outside dark mode.
 */
package app.home;

import app.ui.adapter.SectionRenderer;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.w38s.R;

/** Simple title banner with customisable background and text color. */
public class TitleBanner {

    private final MaterialCardView card;
    private final TextView         titleView;
    public  final SectionRenderer  app;
    public  final BannerData       data;
    public  final View             root;

    public TitleBanner(SectionRenderer app, BannerData data) {
        this.app    = app;
        this.data   = data;
        root        = View.inflate(app.activity, R.layout.section_title_banner, null);
        card        = root.findViewById(R.id.card);
        titleView   = root.findViewById(R.id.text);
    }

    public TitleBanner bind() {
        // Custom colors are skipped in dark mode, so the theme's colors stay in place there.
        if (!app.repository.isDarkMode()) {
            if (data.backgroundColor != null && !data.backgroundColor.isEmpty()) {
                // The literal "transparent" clears both the view and the card background. Any
                // other value goes to Color.parseColor, which throws IllegalArgumentException on
                // text it cannot read.
                if (data.backgroundColor.equals("transparent")) {
                    card.setBackgroundColor(Color.TRANSPARENT);
                    card.setCardBackgroundColor(Color.TRANSPARENT);
                } else card.setCardBackgroundColor(ColorStateList.valueOf(Color.parseColor(data.backgroundColor)));
            }

            if (data.textColor != null && !data.textColor.isEmpty())
                titleView.setTextColor(Color.parseColor(data.textColor));
        }

        // From API 24 the legacy-mode flag is passed; older releases use the one-argument form.
        titleView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? Html.fromHtml(data.title, Html.FROM_HTML_MODE_LEGACY)
            : Html.fromHtml(data.title));
        // Selected state plus a single line lets the title scroll as a marquee when the layout
        // sets that ellipsize mode.
        titleView.setSelected(true);
        titleView.setSingleLine();
        return this;
    }

    public static class BannerData {
        public String title, backgroundColor, textColor;
    }
}
