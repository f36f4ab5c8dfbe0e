/*
 * Holds a label, a value and a meta map; the setters return this for chaining.
 */
package app.config;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoRow {
    private String label;
    private String value;
    private HashMap meta = new HashMap();

    public String getLabel() {
        return label;
    }

    public InfoRow setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getValue() {
        return value;
    }

    public InfoRow setValue(String value) {
        this.value = value;
        return this;
    }

    public HashMap getMeta() {
        return meta;
    }

    /**
     * Replaces meta with the caller's map by reference, discarding anything setExtras added
     * earlier; later setExtras calls then write into that map.
     */
    public InfoRow setCopyFlags(HashMap flags) {
        this.meta = flags;
        return this;
    }

    /**
     * Copies each key of extras into meta, replacing an existing entry under the same key.
     */
    public InfoRow setExtras(JSONObject extras) throws JSONException {
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            meta.put(key, extras.get(key));
        }
        return this;
    }
}
