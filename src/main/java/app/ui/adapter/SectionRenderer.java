/*
 * Builds a home screen by turning a JSON array of section descriptions into views appended to a
 * LinearLayout. renderSections switches on each section's "id", fills a matching data object and
 * passes it to addSectionView. createSectionView picks the section class by the data object's
 * runtime type and returns that section's root view. Each section class is given this renderer, so
 * it can reach the activity, repository, click handler, listener and callbackName through the
 * public fields. After each pass, stored card state in shared preferences is trimmed to the card
 * titles recorded in keptSectionIds.
 */
package app.ui.adapter;

import app.config.AppPrefs;
import app.config.ListItem;
import app.data.WebAppBridge;
import app.dialog.CheckoutController;
import app.home.AccountMenu;
import app.home.BannerSection;
import app.home.CarouselSection;
import app.home.GridVouchers;
import app.home.HomeLayout;
import app.home.HorizontalVouchers;
import app.home.ListSection;
import app.home.OfferCard;
import app.home.TitleBanner;
import app.home.WebBanner;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.w38s.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionRenderer {
    public final Activity activity;
    public final AppPrefs repository;
    public final LinearLayout container;

    /**
     * Card titles recorded by renderSections for the pruning step. The shown code never clears it,
     * so titles from earlier calls on the same instance still count as kept.
     */
    private final ArrayList keptSectionIds;

    public final CheckoutController.CheckoutListener clickHandler;

    /**
     * Starts as "onCreate"; public so sections built from this renderer can read or change it.
     */
    public String callbackName;
    /**
     * Null until setListener is called.
     */
    public WebAppBridge listener;

    // INIT //

    public SectionRenderer(Activity activity, LinearLayout container, CheckoutController.CheckoutListener clickHandler) {
        this.callbackName = "onCreate";
        this.activity = activity;
        this.container = container;
        this.clickHandler = clickHandler;

        // Shared preferences wrapper from AppPrefs.getInstance. It supplies categories, products,
        // the username and config values.
        repository = AppPrefs.getInstance(activity);
        keptSectionIds = new ArrayList();
    }

    /**
     * Each default category becomes one list section with a fixed preset style: up to 32 items in
     * 4 columns, circle icons, title, divider and margins, with no header.
     */
    private void addRepositorySections() throws JSONException {
        JSONArray categories = repository.getDefaultCategories();
        for (int i = 0; i < categories.length(); i++) {
            ListSection.ListData listData = new ListSection.ListData();
            listData.title = categories.getJSONObject(i).getString("title");
            listData.header = null;
            listData.items = ListItem.fromJsonArray(categories.getJSONObject(i).getJSONArray("contents"));
            listData.style = new ListItem.ListItemStyle()
                    .setMaxVisible(32).setSpanCount(4)
                    .setCircleIcon(true)
                    .setPreset(true)
                    .setShowTitle(true)
                    .setShowDivider(true)
                    .setUseMargin(true);
            addSectionView(listData);
        }
    }

    /**
     * Builds one list section from server JSON. The title falls back to the recommendation string
     * when "title" is absent.
     */
    private void addSectionFromJson(JSONObject section) throws JSONException {
        ListSection.ListData listData = new ListSection.ListData();
        listData.title = section.has("title")
                ? section.getString("title")
                : activity.getString(R.string.recommendation);

        if (section.get("data") instanceof JSONObject) {
            JSONObject data = section.getJSONObject("data");
            // "max_visible" and "circle_icon" have no default here; if either is absent, getInt or
            // getBoolean throws JSONException, which ends renderSections.
            listData.style.setMaxVisible(data.getInt("max_visible"));
            listData.style.setSpanCount(data.has("span_count") ? data.getInt("span_count") : 4);
            listData.style.setCircleIcon(data.getBoolean("circle_icon"));
            // An absent flag counts as true: data without "use_margin" keeps margins, while
            // "use_margin": false turns them off.
            listData.style.setUseMargin(!data.has("use_margin") || data.getBoolean("use_margin"));
            listData.style.setShowTitle(!data.has("show_title") || data.getBoolean("show_title"));
            listData.style.setShowDivider(!data.has("show_divider") || data.getBoolean("show_divider"));

            if (data.has("colors")) {
                JSONObject colors = data.getJSONObject("colors");
                // Each absent colour key is set to null rather than left as it was.
                listData.style.setBackgroundColor(colors.has("background") ? colors.getString("background") : null);
                listData.style.setBorderColor(colors.has("border") ? colors.getString("border") : null);
                listData.style.setTitleColor(colors.has("title") ? colors.getString("title") : null);
                listData.style.setDividerColor(colors.has("divider") ? colors.getString("divider") : null);
                listData.style.setCategoryColor(colors.has("category") ? colors.getString("category") : null);
            }
        } else {
            // When "data" is not an object, defaults are used, with maxVisible 0 in place of a
            // server value.
            listData.style.setMaxVisible(0);
            listData.style.setSpanCount(4);
            listData.style.setCircleIcon(true);
            listData.style.setUseMargin(true);
            listData.style.setShowTitle(true);
            listData.style.setShowDivider(true);
        }
        // Marks the section as server-built, in contrast to addRepositorySections, which sets
        // preset to true.
        listData.style.setPreset(false);
        // The "more" array is read by position: index 0 is the header title and index 1 is its
        // URL.
        if (section.has("contents") &&
                section.getJSONArray("contents").length() > 0) {
            if (section.has("more")) {
                listData.header.headerTitle = section.getJSONArray("more").getString(0);
                listData.header.headerUrl =
                        section.getJSONArray("more").getString(1);
            } else {
                listData.header = null;
            }
            listData.items = ListItem.fromJsonArray(section.getJSONArray("contents"));
        } else {
            // No contents given: build the list from the stored products
            listData.header = null;
            // Each stored product is copied with only its id, icon and name, and its URL is set to
            // an empty string.
            ArrayList<ListItem> products = repository.getProducts();
            for (ListItem product : products) {
                ListItem item = new ListItem();
                item.setId(product.getId());
                item.setIcon(product.getIcon());
                item.setName(product.getName());
                item.setUrl("");
                listData.items.add(item);
            }
        }
        addSectionView(listData);
    }

    /**
     * Returns null for any other type, which makes addSectionView and replaceSectionView do
     * nothing. A BannerSection.BannerData is rendered as an OfferCard.
     */
    private View createSectionView(Object data) {
        if (data instanceof HomeLayout.HomeData) {
            HomeLayout section = new HomeLayout(this,
                    (HomeLayout.HomeData) data);
            return section.bind().root;
        } else if (data instanceof CarouselSection.CarouselConfig) {
            CarouselSection section = new CarouselSection(this,
                    (CarouselSection.CarouselConfig) data);
            return section.attach().root;
        } else if (data instanceof TitleBanner.BannerData) {
            TitleBanner section = new TitleBanner(this,
                    (TitleBanner.BannerData) data);
            return section.bind().root;
        } else if (data instanceof BannerSection.BannerData) {
            OfferCard section = new OfferCard(this,
                    (BannerSection.BannerData) data);
            return section.bind().root;
        } else if (data instanceof WebBanner.WebData) {
            WebBanner section = new WebBanner(this,
                    (WebBanner.WebData) data);
            return section.bind().root;
        } else if (data instanceof GridVouchers.GridSection) {
            GridVouchers section = new GridVouchers(this,
                    (GridVouchers.GridSection) data);
            return section.bind().root;
        } else if (data instanceof HorizontalVouchers.VoucherSection) {
            HorizontalVouchers section = new HorizontalVouchers(this,
                    (HorizontalVouchers.VoucherSection) data);
            return section.bind().root;
        } else if (data instanceof ListSection.ListData) {
            ListSection section = new ListSection(this,
                    (ListSection.ListData) data);
            return section.bind().root;
        } else if (data instanceof AccountMenu.AccountMenuData) {
            AccountMenu section = new AccountMenu(this,
                    (AccountMenu.AccountMenuData) data);
            return section.bind().root;
        }
        return null;
    }

    public void setListener(WebAppBridge listener) {
        this.listener = listener;
    }

    /**
     * Sections appear in the order this is called.
     */
    public void addSectionView(Object data) {
        View view = createSectionView(data);
        if (view != null) {
            container.addView(view);
        }
    }

    /**
     * The old child is removed only after a view was built, so an unknown data type leaves the
     * container unchanged. The index must already exist, and the new view takes the same slot.
     */
    public void replaceSectionView(int index, Object data) {
        View view = createSectionView(data);
        if (view != null) {
            container.removeViewAt(index);
            container.addView(view, index);
        }
    }

    /**
     * Sections are added in array order, and ids not handled by the switch are skipped. A
     * JSONException from a required key stops the loop: sections already added stay in place, and
     * the card pruning step does not run.
     */
    public void renderSections(JSONArray sections) throws JSONException {
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            switch (section.getString("id")) {
                case "running_text":
                case "text_marquee":
                    // A section whose text is empty adds no view.
                    if (!section.getString("text").isEmpty()) {
                        TitleBanner.BannerData bannerData = new TitleBanner.BannerData();
                        bannerData.title = section.getString("text");

                        if (section.has("config")) {
                            if (section.getJSONObject("config").has("text_color")) {
                                bannerData.textColor = section.getJSONObject("config").getString("text_color");
                            }
                            if (section.getJSONObject("config").has("background_color")) {
                                bannerData.backgroundColor = section.getJSONObject("config").getString("background_color");
                            }
                        }

                        addSectionView(bannerData);
                    }
                    break;
                case "banner":
                    // Each banner entry needs both "image" and "url". When "config" is absent, the
                    // carousel options are read from an empty object.
                    JSONArray banners = section.getJSONArray("data");
                    if (banners.length() > 0) {
                        CarouselSection.CarouselConfig config = new CarouselSection.CarouselConfig();
                        for (int j = 0; j < banners.length(); j++) {
                            CarouselSection.CarouselConfig.CarouselItem item = new CarouselSection.CarouselConfig.CarouselItem();
                            item.image_url = banners.getJSONObject(j).getString("image");
                            item.link_url = banners.getJSONObject(j).getString("url");
                            config.items.add(item);
                        }
                        config.settings = CarouselSection.CarouselConfig.CarouselOptions.fromJson(
                                section.has("config") ? section.getJSONObject("config") : new JSONObject());
                        addSectionView(config);
                    }
                    break;
                case "product":
                    // Product sections are hidden when the username equals "demo", ignoring case.
                    if (!repository.getUsername().equalsIgnoreCase("demo")) {
                        JSONArray products = section.getJSONArray("data");
                        if (products.length() > 0) {
                            // Only the exact value "horizontal" gives a horizontal row; any other
                            // orientation gives a grid. In both cases the ids are added in array
                            // order, and taps go to clickHandler.
                            if (section.getString("orientation").equals("horizontal")) {
                                HorizontalVouchers.VoucherSection voucherSection =
                                        new HorizontalVouchers.VoucherSection();
                                voucherSection.title = section.getString("title");
                                for(int voucherId = 0; voucherId < products.length(); voucherId++) {
                                    voucherSection.voucherIds.add(voucherId, products.getInt(voucherId));
                                }
                                voucherSection.listener = clickHandler;
                                addSectionView(voucherSection);
                            } else {
                                GridVouchers.GridSection voucherSection =
                                        new GridVouchers.GridSection();
                                voucherSection.title = section.getString("title");
                                for(int voucherId = 0; voucherId < products.length(); voucherId++) {
                                    voucherSection.voucherIds.add(voucherId, products.getInt(voucherId));
                                }
                                voucherSection.listener = clickHandler;
                                addSectionView(voucherSection);
                            }
                        }
                    }
                    break;
                case "webview":
                    WebBanner.WebData webData = new WebBanner.WebData();
                    // For this id, "data" is a plain string used as the URL.
                    webData.url = section.getString("data");
                    addSectionView(webData);
                    break;
                case "media_card":
                case "card":
                    if (section.has("contents")) {
                        BannerSection.BannerData bannerData = BannerSection.BannerData.fromJson(
                                section.getJSONObject("contents"));
                        // When resolveTitle returns null, the card is neither shown nor recorded,
                        // so its stored state is removed in the pruning step below.
                        String title = OfferCard.resolveTitle(
                                repository, bannerData);
                        if (title != null) {
                            keptSectionIds.add(title);
                            addSectionView(bannerData);
                        }
                    }
                    break;
                case "category":
                    // The "xproducts" config decides the source through its "show" flag. Without
                    // that flag, a "demo" user gets the repository categories and any other user
                    // gets the section's own JSON.
                    JSONObject productSection = (JSONObject) repository.getConfigValue(
                            "xproducts", new JSONObject());
                    if ((productSection.has("show") ? productSection.getBoolean("show") :
                            repository.getUsername().equalsIgnoreCase("demo"))) {
                        addRepositorySections();
                    } else {
                        addSectionFromJson(section);
                    }
                    break;
            }
        }

        // Drop stored card state for cards that are no longer shown
        String cardsString = repository.getPrefs()
                .getString("card_main_content", new JSONObject().toString());
        // The stored value defaults to "{}". Removing through the key iterator drops entries whose
        // key is not a kept card title, and the trimmed object is then written back.
        try {
            JSONObject json = new JSONObject(cardsString);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String kept = keys.next();
                if (!keptSectionIds.contains(kept)) {
                    keys.remove();
                }
            }
            repository.getPrefs().edit().putString("card_main_content", json.toString()).apply();
        } catch (Exception ignore) {
            repository.getPrefs().edit().remove("card_main_content").apply();
        }
    }
}
