/*
 * Shows an optional icon, up to two text lines and an optional button, filled from a
 * TextButtonData that fromJson parses. The caller passes the views to bind(), which hides each
 * part whose data is empty. Custom colors are applied only outside dark mode. A button with a
 * non-empty url opens that url through the host's repository when tapped.
 */
package app.home;

import app.ui.adapter.SectionRenderer;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextButtonSection {
    public static class TextButtonData {
        public static class TextButtonInfo {
            public static class TextButtonColors {
                public String background;
                public String border;
                public String textColor;
            }

            public String text;
            public String url;
            public TextButtonColors colors = new TextButtonColors();
        }

        public String icon;
        public String text1;
        public String text2;
        public String color1;
        public String color2;

        /**
         * fromJson sets this to null when the JSON has no button or its text is empty, and sets
         * its colors to null when the button has no colors object.
         */
        public TextButtonInfo button = new TextButtonInfo();

        /**
         * icon and text are required keys. text needs at least two entries to fill text1 and
         * text2; with fewer entries both stay null and their views are hidden by bind().
         */
        public static TextButtonData fromJson(JSONObject data) throws JSONException {
            TextButtonData section = new TextButtonData();
            section.icon = data.getString("icon");
            int len = data.getJSONArray("text").length();
            if (len >= 2) {
                section.text1 = data.getJSONArray("text").getString(0);
                section.text2 = data.getJSONArray("text").getString(1);
                // Colors are read only when the array has exactly three entries and the third is
                // an object with a colors array of at least two strings. For example,
                // ["Hi","There",{"colors":["#000000","#FFFFFF"]}] gives color1 "#000000" and
                // color2 "#FFFFFF".
                if (len == 3) {
                    Object object = data.getJSONArray("text").get(2);
                    if (object instanceof JSONObject) {
                        JSONObject colors = (JSONObject) object;
                        if (colors.has("colors")) {
                            JSONArray colorArray = colors.getJSONArray("colors");
                            if (colorArray.length() >= 2) {
                                section.color1 = colorArray.getString(0);
                                section.color2 = colorArray.getString(1);
                            }
                        }
                    }
                }
            }

            // A button whose text is empty counts as no button; a non-empty button requires both
            // text and url, or getString throws.
            if (data.has("button") && !data.getJSONObject("button").getString("text").isEmpty()) {
                section.button.text = data.getJSONObject("button").getString("text");
                section.button.url = data.getJSONObject("button").getString("url");
                if (data.getJSONObject("button").has("colors")) {
                    JSONObject colorsObj = data.getJSONObject("button").getJSONObject("colors");
                    // Missing color keys become empty strings instead of null, so bind() can call
                    // isEmpty() on each of them directly.
                    section.button.colors.background = colorsObj.has("background") ? colorsObj.getString("background") : "";
                    section.button.colors.border = colorsObj.has("border") ? colorsObj.getString("border") : "";
                    section.button.colors.textColor = colorsObj.has("text") ? colorsObj.getString("text") : "";
                } else {
                    section.button.colors = null;
                }
            } else {
                section.button = null;
            }

            return section;
        }
    }

    private final SectionRenderer host;
    private final TextButtonData data;

    public TextButtonSection(SectionRenderer host, TextButtonData data) {
        this.host = host;
        this.data = data;
    }

    private void onButtonClick(View v) {
        host.repository.openLink(data.button.url);
    }

    public void bind(ImageView iconView, TextView text1View, TextView text2View, MaterialButton buttonView) {
        // icon must be non-null, which fromJson guarantees through getString.
        if (!data.icon.isEmpty()) {
            iconView.setVisibility(View.VISIBLE);
            RequestCreator request = Picasso.get().load(host.repository.appendUiMode(data.icon));
            request.into(iconView);
        } else {
            iconView.setVisibility(View.GONE);
        }

        if (data.text1 == null || data.text1.isEmpty()) {
            text1View.setVisibility(View.GONE);
        } else {
            text1View.setText(data.text1);
            text1View.setVisibility(View.VISIBLE);

            // Line colors are parsed only in light mode; a string Color.parseColor cannot read
            // throws IllegalArgumentException.
            if (!host.repository.isDarkMode()) {
                if (data.color1 != null && !data.color1.isEmpty()) {
                    text1View.setTextColor(Color.parseColor(data.color1));
                }
            }
        }

        if (data.text2 == null || data.text2.isEmpty()) {
            text2View.setVisibility(View.GONE);
        } else {
            text2View.setText(data.text2);
            text2View.setVisibility(View.VISIBLE);

            if (!host.repository.isDarkMode()) {
                if (data.color2 != null && !data.color2.isEmpty()) {
                    text2View.setTextColor(Color.parseColor(data.color2));
                }
            }
        }

        // A null button or blank text hides the button, so the color and url reads below never see
        // a null button.
        if (data.button == null || data.button.text == null || data.button.text.isEmpty()) {
            buttonView.setVisibility(View.GONE);
        } else {
            buttonView.setText(data.button.text);
            buttonView.setVisibility(View.VISIBLE);

            // A null colors object skips all three colors; otherwise each non-empty color is
            // applied on its own.
            if (!host.repository.isDarkMode() && data.button.colors != null) {
                if (!data.button.colors.background.isEmpty()) {
                    buttonView.setBackgroundColor(Color.parseColor(data.button.colors.background));
                }

                if (!data.button.colors.border.isEmpty()) {
                    buttonView.setStrokeColor(ColorStateList.valueOf(Color.parseColor(data.button.colors.border)));
                }

                if (!data.button.colors.textColor.isEmpty()) {
                    buttonView.setTextColor(Color.parseColor(data.button.colors.textColor));
                }
            }

            // A null or empty url sets the listener to null, which clears any earlier one, so
            // onButtonClick runs only when a url is present.
            buttonView.setOnClickListener((data.button.url != null && !data.button.url.isEmpty()) ? v -> onButtonClick(v) : null);
        }
    }
}
