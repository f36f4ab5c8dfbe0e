package app.data;

import app.config.AppPrefs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.w38s.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Applies the server's custom bottom menu ({"menu": [{"text", "icon", "url"}, ...]}) to the bottom
 * bar: entry i gives item i its title and icon. The menu XML sends taps to the activity's
 * menuClickListener; entries 0 to 3 with a url open that url instead, unless it is the screen
 * showing the bar (entry 4 stays with ItemNavigator, which opens its url or the overflow dialog).
 */
public class BottomMenuBuilder {
    private final Context context;

    public BottomMenuBuilder(Context context) {
        this.context = context;
    }

    public static void apply(Context context, BottomNavigationView view, JSONObject config) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        Menu menu = view.getMenu();
        // Picasso keeps targets weakly, so the view holds them until the icons arrive
        ArrayList<Target> targets = new ArrayList<>();
        view.setTag(targets);
        try {
            // A missing menu array or a malformed entry ends the loop; items already handled keep
            // their changes.
            JSONArray entries = config.getJSONArray("menu");
            // Extra entries are ignored, and items without an entry keep their XML title and icon.
            for (int i = 0; i < entries.length() && i < menu.size(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                MenuItem item = menu.getItem(i);
                if (entry.has("text")) item.setTitle(entry.getString("text"));
                // A missing or empty icon keeps the item's current icon.
                if (entry.has("icon") && !entry.getString("icon").isEmpty()) {
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            item.setIcon(new BitmapDrawable(context.getResources(), bitmap));
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };
                    targets.add(target);
                    Picasso.get().load(prefs.appendUiMode(prefs.ensureAbsoluteUrl(entry.getString("icon")))).into(target);
                }
                String url = entry.optString("url", "");
                if (i < 4 && !url.isEmpty() && !opensIn(context, url)) {
                    item.setOnMenuItemClickListener(clicked -> {
                        prefs.openLink(url);
                        return true;
                    });
                }
            }
        } catch (JSONException ignored) {
        }
    }

    /*
     * Index of the first of the five bar entries whose url is the given page (a trailing slash and
     * case aside) and that opens in activityName, or -1.
     */
    public static int findMenuItemIndex(Context context, String activityName, String url, JSONArray menu) throws JSONException {
        AppPrefs prefs = AppPrefs.getInstance(context);
        for (int i = 0; i < menu.length() && i < 5; i++) {
            // getString throws JSONException when an entry has no url, unlike the optString used
            // in apply.
            String entryUrl = prefs.ensureAbsoluteUrl(menu.getJSONObject(i).getString("url"));
            if (!trimSlash(entryUrl).equalsIgnoreCase(trimSlash(url))) continue;
            android.content.Intent intent = prefs.resolveIntent(entryUrl, Uri.parse(entryUrl).getPath());
            // A url that resolves to no intent or no component matches whatever activityName is.
            if (intent == null || intent.getComponent() == null || intent.getComponent().getClassName().equals(activityName)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean opensIn(Context context, String url) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        String link = prefs.ensureAbsoluteUrl(url);
        android.content.Intent intent = prefs.resolveIntent(link, Uri.parse(link).getPath());
        // Compares against the runtime class of context, so it must be the activity itself, not an
        // application context.
        return intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(context.getClass().getName());
    }

    private static String trimSlash(String url) {
        // Removes one trailing slash only: "x//" becomes "x/".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    // Drawer icon chosen from words in the label
    public int getIcon(String label) {
        // toLowerCase uses the default locale.
        String text = label.toLowerCase();
        // Rules are checked in order and the first match wins: "saldo transaksi" gets the balance
        // icon.
        if (text.contains("saldo") || text.contains("deposit")) return R.drawable.ic_menu_balance;
        if (text.contains("transaksi") || text.contains("riwayat")) return R.drawable.ic_menu_transaction;
        if (text.contains("bantuan") || text.contains("faq") || text.contains("kontak") || text.contains("hubungi")) return R.drawable.ic_menu_help;
        if (text.contains("akun") || text.contains("profil")) return R.drawable.ic_menu_account;
        return R.drawable.ic_menu_link;
    }
}
