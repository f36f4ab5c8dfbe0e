/*
 * Shows a bottom sheet with a message to send to a phone number described by ShareInfo. show
 * builds the whole view: an HTML title and body, the plain message text, and a send button that
 * opens a chat link or the SMS app depending on channel. It also adds a copy button and a done
 * button that stays disabled until a countdown of expiryMinutes ends. Because cancelable is off,
 * back presses and outside taps do not close the sheet; the done button does, once enabled.
 */
package app.dialog;

import app.config.AppPrefs;
import app.data.ToastUtil;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.w38s.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ShareDialog extends BottomSheetDialog {

    public ShareDialog(Activity context, ShareInfo shareInfo) {
        super(context);
        activity = context;
        this.shareInfo = shareInfo;
        setCancelable(false);
    }

    Activity activity;
    ShareInfo shareInfo;

    private void sendWhatsApp(View view) {
        // Only type 0 sends, so for other types the button does nothing on this channel. The plus
        // sign is stripped from the phone number, and the message is URL-encoded as UTF-8 into the
        // text query parameter.
        if (shareInfo.type == 0) {
            try {
                String link = "https://wa.me/" + shareInfo.phone.replace("+", "") + "?text=" + URLEncoder.encode(shareInfo.message, "UTF-8");
                AppPrefs prefs = AppPrefs.getInstance(activity);
                prefs.openLink(link);
            } catch (UnsupportedEncodingException e) {
                ToastUtil.makeToast(activity, "Tidak dapat mengirim pesan!", Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
            }
        }
    }

    private void sendSms(View view) {
        // Opens the messaging app through the legacy SMS MIME type, with the number and body as
        // extras. NEW_TASK lets it start as a separate task.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.putExtra("address", shareInfo.phone);
        sendIntent.putExtra("sms_body", shareInfo.message);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(sendIntent);

    }

    @Override
    public void show() {
        View view = View.inflate(activity, R.layout.layout_dialog_share, null);

        TextView title = view.findViewById(R.id.title);
        title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        title.setText(R.string.title_send_message);

        ((TextView) view.findViewById(R.id.message_title)).setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(shareInfo.titleHtml, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(shareInfo.titleHtml));
        ((TextView) view.findViewById(R.id.text)).setText(shareInfo.message);
        // An empty bodyHtml hides the body view, while titleHtml is always parsed. fromHtml gets
        // the mode flag only from API 24 on.
        if (!shareInfo.bodyHtml.isEmpty()) {
            ((TextView) view.findViewById(R.id.message_body)).setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(shareInfo.bodyHtml, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(shareInfo.bodyHtml));
        } else {
            view.findViewById(R.id.message_body).setVisibility(View.GONE);
        }

        // channel must be non-null. Any value other than whatsapp, ignoring case, falls back to
        // SMS.
        if (shareInfo.channel.equalsIgnoreCase("whatsapp")) {
            view.findViewById(R.id.btn_send).setOnClickListener(v -> sendWhatsApp(v));
        } else {
            view.findViewById(R.id.btn_send).setOnClickListener(v -> sendSms(v));
        }


        MaterialButton cancel = view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(v -> onCancelClick(v));

        // The close button stays disabled until the countdown ends
        cancel.setEnabled(false);

        // The start and end seconds differ by expiryMinutes times 60, so the default of 2 gives
        // 120000 ms. It gives 119000 ms if the wall clock crosses a second boundary between the
        // two reads. Ticks come every second.
        new CountDownTimer((((System.currentTimeMillis() / 1000) + (shareInfo.expiryMinutes * 60L)) - (System.currentTimeMillis() / 1000)) * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Shows minutes and seconds within the hour, so 95000 ms left prints 01:35, and
                // any whole hours are dropped.
                String hms = String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                cancel.setText(String.format("%s (%s)", activity.getString(R.string.action_done), hms));
            }

            public void onFinish() {
                cancel.setText(R.string.action_done);
                cancel.setEnabled(true);
            }
        }.start();


        view.findViewById(R.id.action_copy).setOnClickListener(v -> copyMessage(v));

        super.setContentView(view);
        super.show();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void copyMessage(View v) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText(activity.getString(R.string.title_send_message), shareInfo.message);
            clipboard.setPrimaryClip(clip);
            // A toast confirms the copy; nothing happens when no clipboard service is returned.
            Toast.makeText(activity, activity.getString(R.string.msg_public_success).replace("{STR}", activity.getString(R.string.title_token)), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A plain holder filled by the caller. phone, channel and message have no defaults and are
     * used without checks, while the HTML parts default to empty and the countdown to 2 minutes.
     */
    public static class ShareInfo {
        public int type;
        public String phone;
        public String channel;
        public String message;
        public String titleHtml = "";
        public String bodyHtml = "";
        public int expiryMinutes = 2;
    }
}
