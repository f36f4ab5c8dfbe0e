/*
 * Assembles the home screen section from one inflated layout. It delegates the header to
 * HeaderBinder, the top grid and banner to GridSection and BannerSlider, the card menu to either
 * InfoSection or TextButtonSection, the bottom grid to GridSection, and the promo row to
 * BannerSection, then applies light-mode card and divider colors. MenuSection.fromJson chooses the
 * menu variant by returning an object with the other variant set to null, and bind() tests those
 * nulls in the same order. The constructor only inflates and looks up views. bind() does all the
 * wiring and returns this.
 */
package app.home;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.adapter.SectionRenderer;
import com.google.android.material.color.MaterialColors;
import com.w38s.R;

public class HomeLayout {

    /**
     * Every sub-object starts non-null, so bind() can read nested fields directly. header may be
     * set to null to skip the header binder.
     */
    public static class HomeData {

        public HeaderBinder.HeaderData header = new HeaderBinder.HeaderData();
        public BannerSectionData bannerSection = new BannerSectionData();
        public CardSection cardSection = new CardSection();

        public static class BannerSectionData {
            public String backgroundColor;
            public GridSection.GridData listSection = new GridSection.GridData();
            public BannerSlider.BannerConfig bannerData = new BannerSlider.BannerConfig();
        }

        public static class CardSection {

            public MenuSection menu = new MenuSection();
            public GridSection.GridData listSection = new GridSection.GridData();
            public BannerSection.BannerData promo = new BannerSection.BannerData();
            public String cardBackgroundColor;
            public String strokeColor;
            public String dividerColor;

            public static class MenuSection {

                public TextButtonSection.TextButtonData promoSection = new TextButtonSection.TextButtonData();
                public InfoSection.InfoData menuItems = new InfoSection.InfoData();

                /**
                 * Exactly two "menu" entries produce the two-item info variant with promoSection
                 * null. Otherwise, having both "icon" and "text" produces the promo variant with
                 * menuItems null. Failing both, the method returns null and no menu is shown. For
                 * example, three menu entries and no icon key give null. For each menu entry,
                 * icon, title and url are required, and "value" is required only when "subtitle"
                 * is absent.
                 */
                public static MenuSection fromJson(JSONObject object) throws JSONException {
                    MenuSection menu = new MenuSection();
                    if (object.has("menu")) {
                        JSONArray menuItems = object.getJSONArray("menu");
                        if (menuItems.length() == 2) {
                            menu.promoSection = null;
                            menu.menuItems.left.icon = menuItems.getJSONObject(0).getString("icon");
                            menu.menuItems.left.label = menuItems.getJSONObject(0).getString("title");
                            menu.menuItems.left.value = menuItems.getJSONObject(0).has("subtitle") ? menuItems.getJSONObject(0).getString("subtitle") : menuItems.getJSONObject(0).getString("value");
                            menu.menuItems.left.url = menuItems.getJSONObject(0).getString("url");
                            menu.menuItems.left.labelColor = menuItems.getJSONObject(0).has("title_color") ? menuItems.getJSONObject(0).getString("title_color") : "";
                            menu.menuItems.left.valueColor = menuItems.getJSONObject(0).has("subtitle_color") ? menuItems.getJSONObject(0).getString("subtitle_color") : "";
                            // masked is true only when the key is present and its value is true. A
                            // missing key gives false instead of throwing.
                            menu.menuItems.left.masked = menuItems.getJSONObject(0).has("show_hide_enable")
                                    && menuItems.getJSONObject(0).getBoolean("show_hide_enable");
                            menu.menuItems.right.icon = menuItems.getJSONObject(1).getString("icon");
                            menu.menuItems.right.label = menuItems.getJSONObject(1).getString("title");
                            menu.menuItems.right.value = menuItems.getJSONObject(1).has("subtitle") ? menuItems.getJSONObject(1).getString("subtitle") : menuItems.getJSONObject(1).getString("value");
                            menu.menuItems.right.url = menuItems.getJSONObject(1).getString("url");
                            menu.menuItems.right.labelColor = menuItems.getJSONObject(1).has("title_color") ? menuItems.getJSONObject(1).getString("title_color") : "";
                            menu.menuItems.right.valueColor = menuItems.getJSONObject(1).has("subtitle_color") ? menuItems.getJSONObject(1).getString("subtitle_color") : "";
                            menu.menuItems.right.masked = menuItems.getJSONObject(1).has("show_hide_enable")
                                    && menuItems.getJSONObject(1).getBoolean("show_hide_enable");
                            // Returns early so an object that also has "icon" and "text" still
                            // yields the info variant.
                            return menu;
                        }
                    }
                    if (object.has("icon") &&
                            object.has("text")) {
                        menu.promoSection = TextButtonSection.TextButtonData.fromJson(object);
                        menu.menuItems = null;
                        return menu;
                    }
                    return null;
                }
            }
        }
    }

    public final View root;
    public final HomeData data;
    public final SectionRenderer appState;
    private final LinearLayout contentLayout;
    private final RelativeLayout headerLayout;
    private final ViewPager2 bannerPager;
    private final DotsIndicator bannerIndicator;
    private final MaterialCardView card;
    private final View topDivider;
    private final View bottomDivider;
    private final RelativeLayout menuContainer;
    private final GridLayout menuGrid;
    private final LinearLayout menuItemLeft;
    private final LinearLayout menuItemRight;
    private final View menuDivider;
    private final RecyclerView bottomList;
    private final RecyclerView topList;
    private final View sectionDivider;
    private final LinearLayout promoLayout;
    private final ImageView promoImage;
    private final TextView promoText;
    public final Handler handler;

    public HomeLayout(SectionRenderer appState, HomeData data) {
        root = View.inflate(appState.activity, R.layout.v_section_type_7, null);
        this.appState = appState;
        this.data = data;
        handler = new Handler();

        contentLayout = root.findViewById(R.id.content);
        headerLayout = root.findViewById(R.id.headerSection);
        bannerPager = root.findViewById(R.id.bannerPager);
        bannerIndicator = root.findViewById(R.id.indicator);
        card = root.findViewById(R.id.card);
        topDivider = root.findViewById(R.id.topDivider);
        bottomDivider = root.findViewById(R.id.bottomDivider);
        // Menu
        menuContainer = root.findViewById(R.id.menuContainer);
        menuGrid = root.findViewById(R.id.menuGrid);
        menuItemLeft = root.findViewById(R.id.listItem1);
        menuItemRight = root.findViewById(R.id.listItem2);
        menuDivider = root.findViewById(R.id.menuDivider);
        bottomList = root.findViewById(R.id.baseRv);
        topList = root.findViewById(R.id.topRv);
        // Promo
        sectionDivider = root.findViewById(R.id.divider);
        promoLayout = root.findViewById(R.id.promoLayout);
        promoImage = root.findViewById(R.id.promoImage);
        promoText = root.findViewById(R.id.promoText);
    }

    public HomeLayout bind() {
        // A null header skips binding, leaving the header views as inflated.
        if (data.header != null) {
            HeaderBinder header = new HeaderBinder(appState, data.header);
            header.bind();
        }

        int color;
        // Null or empty falls back to the header background resource. The same color goes to the
        // header and the content area so they read as one block.
        if (data.bannerSection.backgroundColor == null || data.bannerSection.backgroundColor.isEmpty()) {
            color = appState.activity.getResources().getColor(R.color.home_header_background);
        } else {
            color = Color.parseColor(data.bannerSection.backgroundColor);
        }
        headerLayout.setBackgroundColor(color);
        contentLayout.setBackgroundColor(color);

        // listSection.items must be non-null whenever listSection is set.
        if (data.bannerSection.listSection != null
                && !data.bannerSection.listSection.items.isEmpty()) {
            topList.setVisibility(View.VISIBLE);
            GridSection gridSection = new GridSection(appState, topList, data.bannerSection.listSection);
            gridSection.bind();
        } else {
            topList.setVisibility(View.GONE);
        }
        if (data.bannerSection.bannerData != null && !data.bannerSection.bannerData.slides.isEmpty()) {
            bannerPager.setVisibility(View.VISIBLE);
            BannerSlider slideShow = new BannerSlider(appState, bannerPager, bannerIndicator, data.bannerSection.bannerData);
            slideShow.bind();
        } else {
            bannerPager.setVisibility(View.GONE);
            bannerIndicator.setVisibility(View.GONE);
        }
        // The content area is shown only when both the top grid and the banner pager are hidden.
        // For example, no list items and no slides make it visible, while either one present hides
        // it.
        if (topList.getVisibility() == View.GONE
                && bannerPager.getVisibility() == View.GONE) {
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
        }

        // All menu pieces start hidden, so only the variant chosen below becomes visible. A null
        // menu, or one with both parts null, leaves the card without a menu row.
        menuContainer.setVisibility(View.GONE);
        menuGrid.setVisibility(View.GONE);
        menuDivider.setVisibility(View.GONE);
        if (data.cardSection.menu != null) {
            if (data.cardSection.menu.menuItems != null) {
                // The two row views reach InfoSection through the data objects rather than as
                // arguments. They must therefore be assigned before bind() runs.
                data.cardSection.menu.menuItems.left.container = menuItemLeft;
                data.cardSection.menu.menuItems.right.container = menuItemRight;
                menuGrid.setVisibility(View.VISIBLE);
                menuDivider.setVisibility(View.VISIBLE);
                InfoSection infoSection = new InfoSection(appState, data.cardSection.menu.menuItems);
                infoSection.bind();
            } else if (data.cardSection.menu.promoSection != null) {
                menuContainer.setVisibility(View.VISIBLE);
                menuDivider.setVisibility(View.VISIBLE);
                ImageView iconImage = root.findViewById(R.id.iconImage);
                TextView mainText = root.findViewById(R.id.mainText);
                TextView subText = root.findViewById(R.id.subText);
                MaterialButton materialButton = root.findViewById(R.id.materialButton);
                TextButtonSection textButtonSection = new TextButtonSection(appState, data.cardSection.menu.promoSection);
                textButtonSection.bind(iconImage, mainText, subText, materialButton);
            }
        }

        // The bottom grid is always bound, even with an empty item list. cardSection.listSection
        // must be non-null.
        GridSection bottomHome = new GridSection(appState, bottomList, data.cardSection.listSection);
        bottomHome.bind();

        // The promo row needs both an icon URL and a title; promo.icon and promo.title must be
        // non-null.
        if (data.cardSection.promo != null
                && !data.cardSection.promo.icon.isEmpty()
                && !data.cardSection.promo.title.isEmpty()) {
            sectionDivider.setVisibility(View.VISIBLE);
            promoLayout.setVisibility(View.VISIBLE);
            BannerSection bannerSection = new BannerSection(appState, data.cardSection.promo, promoLayout, promoImage, promoText);
            bannerSection.bind();
        } else {
            sectionDivider.setVisibility(View.GONE);
            promoLayout.setVisibility(View.GONE);
        }

        // Card and divider styling runs only in light mode. In dark mode, the colors from the
        // inflated layout remain unchanged.
        if (!appState.repository.isDarkMode()) {
            // If the attribute cannot be resolved, the fallback -1 is the int for opaque white.
            card.setCardBackgroundColor(ColorStateList.valueOf(
                    MaterialColors.getColor(
                            appState.activity,
                            R.attr.colorSurfaceBright,
                            -1
                    )
            ));
            // Reuses color, which held the banner color until now, as the shared default for the
            // stroke and all four dividers.
            color = appState.activity.getResources().getColor(R.color.md_theme_surfaceBright);
            card.setStrokeColor(color);
            // A width of 0 hides the stroke by default. Only a configured stroke color sets a
            // 2-pixel width.
            card.setStrokeWidth(0);
            sectionDivider.setBackgroundColor(color);
            menuDivider.setBackgroundColor(color);
            topDivider.setBackgroundColor(color);
            bottomDivider.setBackgroundColor(color);
            if (data.cardSection.cardBackgroundColor != null &&
                    !data.cardSection.cardBackgroundColor.isEmpty()) {
                card.setCardBackgroundColor(ColorStateList.valueOf(
                        Color.parseColor(data.cardSection.cardBackgroundColor)
                ));
            }
            if (data.cardSection.strokeColor != null &&
                    !data.cardSection.strokeColor.isEmpty()) {
                card.setStrokeColor(ColorStateList.valueOf(
                        Color.parseColor(data.cardSection.strokeColor)
                ));
                card.setStrokeWidth(2);
            }
            if (data.cardSection.dividerColor != null &&
                    !data.cardSection.dividerColor.isEmpty()) {
                // One configured divider color replaces the default on all four dividers at once.
                color = Color.parseColor(data.cardSection.dividerColor);
                sectionDivider.setBackgroundColor(color);
                menuDivider.setBackgroundColor(color);
                topDivider.setBackgroundColor(color);
                bottomDivider.setBackgroundColor(color);
            }
        }
        return this;
    }
}
