/*
 * update and refresh share the preference keys action_section and action_section_config: update
 * writes both JSON strings and touches no view, and refresh reads them back into the drawer
 * header. So refresh shows only what an earlier update stored; call it after update to see new
 * content.
 */
package app.config;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.w38s.R;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * The greeting section of the side drawer header: update stores its content and config, refresh
 * shows the stored one in the open activity's drawer header.
 */
public class ActionSection {

    public static class ActionButton {
        public String text = "";
        public String link = "";
        public String iconUrl = "";
        public String iconPosition = "start";
        public ActionColors colors = new ActionColors();

        public static class ActionColors {
            public String backgroundColor = "";
            public String strokeColor = "";
            public String textColor = "";
        }
    }

    /**
     * Both keys are written in one editor and applied together; a null section or config fails on
     * toString before anything is written.
     */
    public static void update(Context context, JSONObject section, JSONObject config) {
        AppPrefs.getInstance(context).getPrefs().edit()
                .putString("action_section", section.toString())
                .putString("action_section_config", config.toString())
                .apply();
    }

    // Without a stored section, or outside an activity with the drawer, nothing changes
    public static void refresh(Context context) {
        if (!(context instanceof Activity)) return;
        NavigationView navigationView = ((Activity) context).findViewById(R.id.main_sidebar_menu);
        if (navigationView == null || navigationView.getHeaderCount() == 0) return;
        TextView titleView = navigationView.getHeaderView(0).findViewById(R.id.header_title);
        String section = AppPrefs.getInstance(context).getPrefs().getString("action_section", null);
        if (titleView == null || section == null) return;
        try {
            // A missing title throws JSONException; the catch then leaves the old text and skips
            // the colour.
            titleView.setText(new JSONObject(section).getString("title"));
            // Defaults to "{}", so with no stored config no colour is applied.
            JSONObject config = new JSONObject(AppPrefs.getInstance(context).getPrefs().getString("action_section_config", "{}"));
            if (config.has("text_color")) titleView.setTextColor(Color.parseColor(config.getString("text_color")));
        } catch (JSONException ignored) {
        }
    }
}
