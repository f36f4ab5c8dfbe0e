/*
 * Builds an image carousel section from a CarouselConfig. attach() waits for the container's first
 * measured width. setupCarousel() then sizes the cards, applies the options and binds each page
 * through a listener that loads its image and wires its link. CarouselOptions.fromJson supplies a
 * default for every missing key. Both constructors inflate the same layout, but only the one
 * taking a SectionRenderer sets host.
 */
package app.home;

import app.carousel.CarouselAlignment;
import app.carousel.IndicatorAnimation;
import app.config.AppPrefs;
import app.ui.adapter.SectionRenderer;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.card.MaterialCardView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.w38s.R;
import com.w38s.carouselview.CarouselView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CarouselSection {

    public final Activity activity;
    public final CarouselConfig config;

    public final View root;
    public final View container;
    public final CarouselView carousel;

    public static class CarouselConfig {
        public static class CarouselItem {
            public String link_url;
            public String image_url;
        }

        public static class CarouselOptions {
            public String offset_type;
            public boolean scale_on_scroll;
            public boolean auto_play;
            public boolean hide_indicator;
            public int current_item;
            public int width;
            public int height;

            /**
             * Defaults are offset_type "left", scale_on_scroll and auto_play false, current_item
             * 0, width 1200 and height 400. hide_indicator wins when present. Without it, a
             * show_indicator of false hides the indicator, and with neither key the indicator
             * stays visible.
             */
            public static CarouselOptions fromJson(JSONObject data) throws JSONException {
                CarouselOptions options = new CarouselOptions();
                options.offset_type = data.has("offset_type") ? data.getString("offset_type") : "left";
                options.scale_on_scroll = data.has("scale_on_scroll") && data.getBoolean("scale_on_scroll");
                options.auto_play = data.has("auto_play") && data.getBoolean("auto_play");
                options.hide_indicator = data.has("hide_indicator") ? data.getBoolean("hide_indicator") : data.has("show_indicator") && !data.getBoolean("show_indicator");
                options.current_item = data.has("current_item") ? data.getInt("current_item") : 0;
                options.width = data.has("width") ? data.getInt("width") : 1200;
                options.height = data.has("height") ? data.getInt("height") : 400;
                return options;
            }
        }

        public ArrayList<CarouselItem> items = new ArrayList<>();
        public CarouselOptions settings = new CarouselOptions();
    }

    /**
     * Set only by the SectionRenderer constructor; it stays null when the Activity constructor is
     * used.
     */
    public SectionRenderer host;

    public CarouselSection(Activity activity, CarouselConfig config) {
        this.activity = activity;
        this.config = config;
        this.root = View.inflate(activity, R.layout.item_section_carousel, null);
        this.container = root.findViewById(R.id.layout_main);
        this.carousel = root.findViewById(R.id.carousel_view);
    }

    /**
     * Scales only the alpha channel and keeps red, green and blue, so an opaque color with 0.5
     * gets alpha round(127.5) = 128.
     */
    private static int withAlpha(int color, float alpha) {
        int a = Math.round(Color.alpha(color) * alpha);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    private void setupCarousel(int parentWidth) {
        // The density is kept as a float, so fractional values such as 2.75 and 0.75 are not
        // truncated.
        float density = activity.getResources().getDisplayMetrics().density;
        // The configured sizes are dp values scaled by that density and rounded, for example 1200 at
        // density 3 gives 3600 px.
        int width = Math.round(config.settings.width * density);
        int height = Math.round(config.settings.height * density);
        // START is chosen only when scale_on_scroll is off and offset_type is exactly "left"; any
        // other offset_type centers the pages.
        CarouselAlignment alignment = (config.settings.scale_on_scroll || !config.settings.offset_type.equals("left")) ? CarouselAlignment.CENTER : CarouselAlignment.START;

        // Too wide for the parent: use the parent width with a 3:1 ratio
        if (width > parentWidth) {
            // For example, a 1200 dp width at density 3 gives 3600 px; in a 1080 px parent the
            // card becomes 1080 by 360, whatever height was configured.
            width = parentWidth;
            height = width / 3;
        }

        // The size is capped at five, so eight items give setSize(5) and three items give
        // setSize(3).
        carousel.setSize(config.items.size() <= 5 ? config.items.size() : 5);
        carousel.setResource(R.layout.item_banner);
        // Unselected indicator dots use the accent color at half its alpha.
        carousel.setIndicatorUnselectedColor(withAlpha(activity.getResources().getColor(R.color.accent), 0.5f));
        carousel.setIndicatorAnimationType(IndicatorAnimation.THIN_WORM);
        carousel.setCarouselOffset(alignment);
        carousel.setSpacing(0);
        carousel.setAutoPlay(config.settings.auto_play);
        carousel.setIndicatorHidden(config.settings.hide_indicator);
        carousel.enableSnapping(true);
        carousel.setScaleOnScroll(config.settings.scale_on_scroll);

        // Effectively final copies are needed for the lambda to capture them, because width,
        // height and alignment are not effectively final.
        int finalWidth = width;
        int finalHeight = height;
        CarouselAlignment finalAlignment = alignment;

        carousel.setCarouselViewListener((view, position) -> {
            MaterialCardView card = view.findViewById(R.id.home_carousel_main);
            ImageView image = view.findViewById(R.id.home_carousel_image);

            ViewGroup.LayoutParams lp = card.getLayoutParams();
            // The cast requires the card's parent in item_banner to be a LinearLayout; any other
            // parent throws ClassCastException.
            LinearLayout.LayoutParams cardLp = (LinearLayout.LayoutParams) lp;
            cardLp.width = finalWidth;
            cardLp.height = finalHeight;

            // Scale mode removes the side margins. START alignment doubles the layout's left
            // margin on the first page and its right margin on the last page.
            if (config.settings.scale_on_scroll) {
                cardLp.leftMargin = 0;
                cardLp.rightMargin = 0;
            } else if (finalAlignment == CarouselAlignment.START) {
                if (position == 0) {
                    cardLp.leftMargin = cardLp.leftMargin * 2;
                }

                if (position == config.items.size() - 1) {
                    cardLp.rightMargin = cardLp.rightMargin * 2;
                }
            }

            // The image URL goes through AppPrefs.appendUiMode, and a failed load shows the banner
            // placeholder instead.
            RequestCreator request = Picasso.get().load(AppPrefs.getInstance(activity).appendUiMode(config.items.get(position).image_url));
            request.error(R.drawable.placeholder_banner);
            request.into(image);

            // A null or empty link_url leaves the card without a click listener.
            if (config.items.get(position).link_url != null && !config.items.get(position).link_url.isEmpty()) {
                card.setOnClickListener(v -> onItemClick(position, v));
            }
        });

        carousel.setVisibility(View.VISIBLE);

        carousel.show();

        // current_item is 1-based, so 3 selects index 2, and 0 or a negative value selects the
        // first page.
        carousel.setCurrentItem(config.settings.current_item > 0 ? config.settings.current_item - 1 : 0);
    }

    /**
     * Reached only from pages whose link_url was non-empty when they were bound.
     */
    private void onItemClick(int position, View v) {
        AppPrefs.getInstance(activity).openLink(config.items.get(position).link_url);
    }

    public CarouselSection attach() {
        // Size the carousel once the container has been measured
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A width of zero means the container has not been measured yet, so the listener
                // keeps waiting. On the first non-zero width it removes itself, which keeps
                // setupCarousel to a single run.
                if (container.getWidth() != 0) {
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setupCarousel(container.getWidth());
                    container.setVisibility(View.GONE);
                }
            }
        });

        // Asks for a layout pass so that the global layout listener gets a chance to fire.
        container.requestLayout();
        return this;
    }

    public CarouselSection(SectionRenderer host, CarouselConfig config) {
        this.host = host;
        this.activity = host.activity;
        this.config = config;
        this.root = View.inflate(activity, R.layout.item_section_carousel, null);
        this.container = root.findViewById(R.id.layout_main);
        this.carousel = root.findViewById(R.id.carousel_view);
    }
}
