/*
 * Fills a header whose views live under HeaderData.root. It shows an optional background image and
 * the title and subtitle, then either one or two icon buttons with badge dots or a single text
 * button, and finally the colors. Images load asynchronously through Picasso into Targets kept
 * alive by hold(). Each visibility, listener and default tint that bind() manages is set on both
 * branches, so rebinding the same views with new data does not leave stale state. Configured
 * colors are applied only outside dark mode. The string fields that bind() reads must be non-null,
 * because they are tested with isEmpty() or equals().
 */
package app.home;

import app.config.ActionSection;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import app.ui.adapter.SectionRenderer;

import com.w38s.R;

public class HeaderBinder {

    public static class HeaderData {

        /**
         * Must be set by the caller before bind(). Every view used here is looked up inside it.
         */
        public RelativeLayout root;
        public String backgroundColor;
        public String backgroundImageUrl;
        public HeaderText title = new HeaderText();
        public HeaderText subtitle = new HeaderText();
        /**
         * A raw list expected to hold HeaderButton objects. Only indexes 0 and 1 are ever read,
         * and any further entries are ignored.
         */
        public ArrayList buttons = new ArrayList();
        public ActionSection.ActionButton textButton = new ActionSection.ActionButton();

        public static class HeaderText {
            public String text;
            public String textColor;
        }

        /**
         * visible controls the small badge dot (red1/red2), not the button. iconColor tints that
         * dot, not the icon. buttonColor tints the button background.
         */
        public static class HeaderButton {
            public String link;
            public String iconUrl;
            public boolean visible;
            public String iconColor;
            public String buttonColor;
        }
    }

    private final SectionRenderer appState;
    private final HeaderData data;

    public HeaderBinder(SectionRenderer appState, HeaderData data) {
        this.appState = appState;
        this.data = data;
    }

    /**
     * Reads the list when the click happens, not at bind time. Entry 0 must therefore still be a
     * HeaderButton when the user taps.
     */
    private void onButton1Click(View v) {
        appState.repository.openLink(
                ((HeaderData.HeaderButton) data.buttons.get(0)).link
        );
    }

    private void onButton2Click(View v) {
        appState.repository.openLink(
                ((HeaderData.HeaderButton) data.buttons.get(1)).link
        );
    }

    private void onTextButtonClick(View v) {
        appState.repository.openLink(
                data.textButton.link
        );
    }

    /**
     * Picasso keeps only a weak reference to a Target. Storing the target as the view's tag ties
     * its lifetime to the view, so the callback is not collected before the image arrives. A later
     * load into the same view replaces the tag and releases the old target.
     */
    private Target hold(View view, Target target) {
        view.setTag(target);
        return target;
    }

    public void bind() {
        ImageView backgroundImage = data.root.findViewById(R.id.bgImage);
        // An empty URL hides the background view instead of keeping an earlier image.
        if (!data.backgroundImageUrl.isEmpty()) {
            Picasso.get()
                    .load(appState.repository.ensureAbsoluteUrl(data.backgroundImageUrl))
                    .into(hold(backgroundImage, new Target() {
                        @Override
                        public void onPrepareLoad(Drawable errorDrawable) {
                            // Do nothing
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            // A failed load hides the view, so no empty or stale image area
                            // remains.
                            backgroundImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            backgroundImage.setImageDrawable(new BitmapDrawable(appState.activity.getResources(), bitmap));
                            backgroundImage.setVisibility(View.VISIBLE);
                        }
                    }));
        } else {
            backgroundImage.setVisibility(View.GONE);
        }

        TextView header = data.root.findViewById(R.id.header);
        TextView subTitle = data.root.findViewById(R.id.subTitle);
        header.setText(data.title.text);
        // subtitle.text must be non-null. An empty text hides the subtitle; a non-empty text
        // shows it again.
        if (!data.subtitle.text.isEmpty()) {
            subTitle.setText(data.subtitle.text);
            subTitle.setVisibility(View.VISIBLE);
        } else {
            subTitle.setVisibility(View.GONE);
        }

        LinearLayout actionButton = data.root.findViewById(R.id.actionButton);
        MaterialButton textButton = data.root.findViewById(R.id.header_text_button);
        // Both button styles start hidden, and at most one is shown again. Icon buttons take
        // precedence, and the text button is considered only when the list is null or empty.
        actionButton.setVisibility(View.GONE);
        textButton.setVisibility(View.GONE);
        if (data.buttons != null && !data.buttons.isEmpty()) {
            MaterialButton button1 = data.root.findViewById(R.id.button1);
            ImageView red1 = data.root.findViewById(R.id.red1);
            RelativeLayout container2 = data.root.findViewById(R.id.container2);
            // While loading and on failure, the icon falls back to a bundled drawable, so the
            // button never shows without an icon.
            Picasso.get()
                    .load(appState.repository.ensureAbsoluteUrl(((HeaderData.HeaderButton) data.buttons.get(0)).iconUrl))
                    .into(hold(button1, new Target() {
                        @Override
                        public void onPrepareLoad(Drawable errorDrawable) {
                            button1.setIcon(ContextCompat.getDrawable(appState.activity, R.drawable.baseline_support_agent_24));
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            button1.setIcon(ContextCompat.getDrawable(appState.activity, R.drawable.baseline_support_agent_24));
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            button1.setIcon(new BitmapDrawable(appState.activity.getResources(), bitmap));
                        }
                    }));
            // An empty link removes the listener rather than leaving one from an earlier bind on
            // the reused button.
            if (!((HeaderData.HeaderButton) data.buttons.get(0)).link.isEmpty()) {
                button1.setOnClickListener(v -> onButton1Click(v));
            } else {
                button1.setOnClickListener(null);
            }
            red1.setVisibility(((HeaderData.HeaderButton) data.buttons.get(0)).visible ? View.VISIBLE : View.GONE);
            // The theme surface tint and plain red dot are set unconditionally first. In dark
            // mode, or with an empty configured color, the button therefore returns to these
            // defaults.
            button1.setBackgroundTintList(ColorStateList.valueOf(
                    appState.activity.getResources().getColor(R.color.md_theme_surfaceBright)
            ));
            red1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff0000")));
            if (!appState.repository.isDarkMode()) {
                if (!((HeaderData.HeaderButton) data.buttons.get(0)).buttonColor.isEmpty()) {
                    button1.setBackgroundTintList(ColorStateList.valueOf(
                            Color.parseColor(((HeaderData.HeaderButton) data.buttons.get(0)).buttonColor)
                    ));
                }
                if (!((HeaderData.HeaderButton) data.buttons.get(0)).iconColor.isEmpty()) {
                    red1.setBackgroundTintList(ColorStateList.valueOf(
                            Color.parseColor(((HeaderData.HeaderButton) data.buttons.get(0)).iconColor)
                    ));
                }
            }

            // The second button and its container appear only when at least two entries exist.
            // Otherwise container2 is hidden.
            if (data.buttons.size() > 1) {
                MaterialButton button2 = data.root.findViewById(R.id.button2);
                ImageView red2 = data.root.findViewById(R.id.red2);
                Picasso.get()
                        .load(appState.repository.ensureAbsoluteUrl(((HeaderData.HeaderButton) data.buttons.get(1)).iconUrl))
                        .into(hold(button2, new Target() {
                            @Override
                            public void onPrepareLoad(Drawable errorDrawable) {
                                button2.setIcon(ContextCompat.getDrawable(appState.activity, R.drawable.baseline_support_agent_24));
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                button2.setIcon(ContextCompat.getDrawable(appState.activity, R.drawable.baseline_support_agent_24));
                            }

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                button2.setIcon(new BitmapDrawable(appState.activity.getResources(), bitmap));
                            }
                        }));
                // Same rule as the first button: an empty link clears the click listener.
                button2.setOnClickListener(
                        !((HeaderData.HeaderButton) data.buttons.get(1)).link.isEmpty()
                        ? v -> onButton2Click(v)
                        : null
                );
                red2.setVisibility(((HeaderData.HeaderButton) data.buttons.get(1)).visible ? View.VISIBLE : View.GONE);
                button2.setBackgroundTintList(ColorStateList.valueOf(
                        appState.activity.getResources().getColor(R.color.md_theme_surfaceBright)
                ));
                red2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff0000")));
                if (!appState.repository.isDarkMode()) {
                    if (!((HeaderData.HeaderButton) data.buttons.get(1)).buttonColor.isEmpty()) {
                        button2.setBackgroundTintList(ColorStateList.valueOf(
                                Color.parseColor(((HeaderData.HeaderButton) data.buttons.get(1)).buttonColor)
                        ));
                    }
                    if (!((HeaderData.HeaderButton) data.buttons.get(1)).iconColor.isEmpty()) {
                        red2.setBackgroundTintList(ColorStateList.valueOf(
                                Color.parseColor(((HeaderData.HeaderButton) data.buttons.get(1)).iconColor)
                        ));
                    }
                }
                container2.setVisibility(View.VISIBLE);
            } else {
                container2.setVisibility(View.GONE);
            }
            actionButton.setVisibility(View.VISIBLE);
        } else if (data.textButton != null &&
                !data.textButton.text.isEmpty()) {
            textButton.setText(data.textButton.text);
            if (!data.textButton.iconUrl.isEmpty()) {
                Picasso.get()
                        .load(appState.repository.ensureAbsoluteUrl(data.textButton.iconUrl))
                        .into(hold(textButton, new Target() {
                            @Override
                            public void onPrepareLoad(Drawable errorDrawable) {
                                textButton.setIcon(ContextCompat.getDrawable(appState.activity, R.drawable.baseline_support_agent_24));
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                // Unlike the icon buttons, a failed load removes the icon entirely
                                // instead of using the fallback drawable.
                                textButton.setIcon(null);
                            }

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                textButton.setIcon(new BitmapDrawable(appState.activity.getResources(), bitmap));
                            }
                        }));
            } else {
                textButton.setIcon(null);
            }
            // These are MaterialButton icon gravity values: 4 is ICON_GRAVITY_TEXT_END and 2 is
            // ICON_GRAVITY_TEXT_START. Any position other than "end" places the icon before the
            // text.
            textButton.setIconGravity(
                    data.textButton.iconPosition.equals("end")
                    ? 4 : 2
            );
            if (!data.textButton.link.isEmpty()) {
                textButton.setOnClickListener(v -> onTextButtonClick(v));
            } else {
                textButton.setOnClickListener(null);
            }
            // colors may be null, and then no custom styling is applied. When present, its three
            // color strings must be non-null.
            if (!appState.repository.isDarkMode() &&
                    data.textButton.colors != null) {
                if (!data.textButton.colors.strokeColor.isEmpty()) {
                    textButton.setStrokeColor(ColorStateList.valueOf(
                            Color.parseColor(data.textButton.colors.strokeColor)
                    ));
                }
                if (!data.textButton.colors.textColor.isEmpty()) {
                    textButton.setTextColor(Color.parseColor(
                            data.textButton.colors.textColor
                    ));
                }
                if (!data.textButton.colors.backgroundColor.isEmpty()) {
                    textButton.setBackgroundTintList(ColorStateList.valueOf(
                            Color.parseColor(data.textButton.colors.backgroundColor)
                    ));
                }
            }
            textButton.setVisibility(View.VISIBLE);
        }

        // Defaults are reapplied on every bind: the header background resource and white text.
        // Only the light-mode block below can replace them.
        data.root.setBackgroundColor(appState.activity.getResources().getColor(R.color.home_header_background));
        header.setTextColor(Color.WHITE);
        subTitle.setTextColor(Color.WHITE);
        if (!appState.repository.isDarkMode()) {
            // Each color is overridden independently, so an empty string keeps that default. For
            // example, a set background color with an empty title color gives custom background
            // and white title text.
            if (!data.backgroundColor.isEmpty()) {
                data.root.setBackgroundColor(Color.parseColor(data.backgroundColor));
            }
            if (!data.title.textColor.isEmpty()) {
                header.setTextColor(Color.parseColor(data.title.textColor));
            }
            if (!data.subtitle.textColor.isEmpty()) {
                subTitle.setTextColor(Color.parseColor(data.subtitle.textColor));
            }
        }
    }
}
