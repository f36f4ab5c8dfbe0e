/*
 * fromJson is the only place that fills the fields: it reads one JSON object once and formats the
 * amount, and the getters then just return the stored values.
 */
package app.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of deposit_history: the payment name as title, the date as subtitle, the status label,
 * the amount formatted as currency and the status flags (same is_* keys as a transaction).
 */
public class DepositItemMapper {
    private int id;
    private String title;
    private String subtitle;
    private String status;
    private String amount;
    private boolean success;
    private boolean pending;
    private boolean failed;
    private boolean canceled;
    private boolean expired;

    /**
     * id, payment, date, status and amount are required: a missing or mistyped one throws
     * JSONException and no item is returned. The is_* flags use optBoolean, so an absent key reads
     * false.
     */
    public static DepositItemMapper fromJson(Context context, JSONObject data) throws JSONException {
        DepositItemMapper item = new DepositItemMapper();
        item.id = data.getInt("id");
        item.title = data.getString("payment");
        item.subtitle = data.getString("date");
        item.status = data.getString("status");
        // The raw amount is read as a long and turned into display text by
        // AppPrefs.formatCurrency, so only the formatted string is kept.
        item.amount = AppPrefs.getInstance(context).formatCurrency(data.getLong("amount"));
        // Each flag is read on its own; nothing requires exactly one of them to be true.
        item.success = data.optBoolean("is_success");
        item.pending = data.optBoolean("is_pending");
        item.failed = data.optBoolean("is_failed");
        item.canceled = data.optBoolean("is_canceled");
        item.expired = data.optBoolean("is_expired");
        return item;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isExpired() {
        return expired;
    }
}
