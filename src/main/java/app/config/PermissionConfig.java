/*
 * Turns sections of a JSON permissions config into Permission objects that hold a request text, a
 * rejected text and a map of extra options. Each getter looks up its own key in the stored config.
 * When the key is absent, it builds a default section whose request text comes from Android string
 * resources and whose rejected text is empty. LocationPermission adds per-page settings read from
 * the "pages" option and answers lookups for fixed page ids. The getters build a new object on
 * each call, and any JSONException during construction makes them return null.
 */
package app.config;

import android.content.Context;

import com.w38s.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionConfig implements Serializable {
    /**
     * Used for resource lookups in the default sections and passed to each Permission that is
     * built.
     */
    Context context;
    JSONObject config;

    public PermissionConfig(Context context, JSONObject config) {
        this.context = context;
        this.config = config;
    }


    public static class LocationPermission extends Permission {
        /**
         * Maps each page id to its PageOption; it is filled only in the constructor.
         */
        HashMap pages = new HashMap();

        public LocationPermission(Context context, JSONObject config) throws JSONException {

            super(context, config);

            // optionOrDefault returns the raw options value, so "pages" must be a JSON array. When
            // the option is absent, the list holds only "webview".
            JSONArray supportedPages = (JSONArray) optionOrDefault("pages", new JSONArray().put("webview"));

            // each entry is either a page id string or an object
            // with "id", "enable" and "required"
            for (int i = 0; i < supportedPages.length(); i++) {
                Object item = supportedPages.get(i);
                // Object entries need id, enable and required, or a JSONException escapes the
                // constructor. Entries of any other type are skipped. A repeated id replaces the
                // earlier entry in the map.
                if (item instanceof JSONObject) {
                    JSONObject pageConfig = (JSONObject) item;
                    pages.put(pageConfig.getString("id"), new LocationPermission.PageOption().setPageName(pageConfig.getString("id")).setEnabled(pageConfig.getBoolean("enable")).setRequired(pageConfig.getBoolean("required")));
                } else if (item instanceof String) {
                    String pageId = (String) item;
                    // A bare string id means enabled and not required, so ["home"] gives home
                    // enabled=true and required=false.
                    pages.put(pageId, new LocationPermission.PageOption().setPageName(pageId).setEnabled(true).setRequired(false));
                }
            }

        }

        public static class PageOption {
            String pageName;
            boolean enabled;
            boolean required;

            public boolean isRequired() {
                return required;
            }

            public boolean isEnabled() {
                return enabled;
            }

            public PageOption setEnabled(boolean enabled) {
                this.enabled = enabled;
                return this;
            }

            public PageOption setPageName(String pageName) {
                this.pageName = pageName;
                return this;
            }

            public PageOption setRequired(boolean required) {
                this.required = required;
                return this;
            }
        }

        /**
         * Unknown ids get a fresh option that is disabled and not required, so callers never
         * receive null.
         */
        private LocationPermission.PageOption findPage(String pageId) {
            if (pages.containsKey(pageId)) {
                return (LocationPermission.PageOption) pages.get(pageId);
            } else {
                return new LocationPermission.PageOption()
                        .setPageName(null)
                        .setEnabled(false)
                        .setRequired(false);
            }
        }

        public String getGpsInactiveMessage() {
            // A "gps_inactive" option overrides the text from resources.
            return (String) optionOrDefault("gps_inactive", this.context.getString(R.string.text_permission_location_inactive_gps));
        }

        public LocationPermission.PageOption getHomePage() {
            return findPage("home");
        }

        public LocationPermission.PageOption getLoginPage() {
            return findPage("login");
        }

        public LocationPermission.PageOption getOrderPage() {
            return findPage("order");
        }

        public LocationPermission.PageOption getRegisterPage() {
            return findPage("register");
        }

        public LocationPermission.PageOption getWebviewPage() {
            return findPage("webview");
        }

    }

    /**
     * A present "camera" section must carry request and rejected strings. If either is missing,
     * the constructor throws and this method returns null.
     */
    public PermissionConfig.Permission getCameraPermission() {
        try {
            if (this.config.has("camera")) {
                return new PermissionConfig.Permission(this.context, this.config.getJSONObject("camera"));
            } else {
                return new PermissionConfig.Permission(this.context, new JSONObject().put("request", this.context.getString(R.string.text_permission_camera_request)).put("rejected", ""));
            }
        } catch (JSONException e) {
            return null;
        }
    }

    public PermissionConfig.Permission getContactPermission() {
        try {
            if (this.config.has("contact")) {
                return new PermissionConfig.Permission(this.context, this.config.getJSONObject("contact"));
            } else {
                return new PermissionConfig.Permission(this.context, new JSONObject().put("request", this.context.getString(R.string.text_permission_contact_request)).put("rejected", ""));
            }
        } catch (JSONException e) {
            return null;
        }
    }

    public PermissionConfig.LocationPermission getLocationPermission() {
        try {
            if (this.config.has("location")) {
                return new PermissionConfig.LocationPermission(this.context, this.config.getJSONObject("location"));
            } else {
                // The default location section lists only "webview", so every other page lookup
                // falls back to disabled.
                return new PermissionConfig.LocationPermission(this.context, new JSONObject().put("request", this.context.getString(R.string.text_permission_location_request)).put("rejected", "").put("options", new JSONObject().put("pages", new JSONArray().put("webview"))));
            }
        } catch (JSONException e) {
            return null;
        }
    }

    public static class Permission {
        Context context;
        HashMap options;
        String request;
        String rejected;

        /**
         * request and rejected are mandatory, while options is optional. The top-level entries of
         * options are copied into a HashMap that holds the raw JSON values.
         */
        public Permission(Context context, JSONObject config) throws JSONException {
            this.context = context;
            this.request = config.getString("request");
            this.rejected = config.getString("rejected");
            this.options = new HashMap();
            if (config.has("options")) {
                JSONObject optionsObj = config.getJSONObject("options");
                Iterator iterator = optionsObj.keys();
                while (iterator.hasNext()) {
                    String option = (String) iterator.next();
                    this.options.put(option, optionsObj.get(option));
                }
            }
        }

        /**
         * The presence of the key decides, not its value, so a present key is returned exactly as
         * stored.
         */
        protected Object optionOrDefault(String key, Object def) {
            return this.options.containsKey(key) ? this.options.get(key) : def;
        }

        public String getRejected() {
            return rejected;
        }

        public String getRequest() {
            return request;
        }

    }

}
