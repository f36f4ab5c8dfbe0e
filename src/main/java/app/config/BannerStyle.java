/*
 * Copies four required string fields from a JSON banner config into a new public-field holder.
 * fromJson throws JSONException if message, background_color, border_color or text_color is
 * absent.
 */
package app.config;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerStyle {
    public String message = "";
    public String backgroundColor = "";
    public String textColor = "";
    public String borderColor = "";

    public static BannerStyle fromJson(JSONObject config) throws JSONException {
        BannerStyle style = new BannerStyle();
        style.message = config.getString("message");
        style.backgroundColor = config.getString("background_color");
        style.borderColor = config.getString("border_color");
        style.textColor = config.getString("text_color");
        return style;
    }
}
