package app.data;

import app.config.AppPrefs;

import android.app.Activity;
import android.content.Context;

import com.w38s.R;

import java.io.EOFException;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import w4.A_2;
import w4.C_2;
import w4.E_2;
import w4.F_2;
import w4.G_2;
import w4.e_2;
import w4.f_2;
import w4.p_2;
import w4.t_2;

/**
 * Results reach callbacks on the UI thread and are dropped once the activity is destroyed.
 */
public class ApiClient {
    public interface ApiCallback {
        void onSuccess(String body);
        void onError(String message);
    }

    private final Activity activity;
    private final Context appContext;
    private final AppPrefs settings;

    public ApiClient(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.settings = AppPrefs.getInstance(activity);
    }

    /**
     * onSuccess runs before the token check, so a new_token in this response is stored only after
     * the callback returns. A body that is not a JSON object leaves the stored token unchanged.
     */
    private void deliverResponse(ApiCallback callback, F_2 response) {
        try {
            String body = response.i();
            callback.onSuccess(body);

            try {
                JSONObject data = new JSONObject(body);

                if (data.has("new_token")) {
                    settings.setToken(data.getString("new_token"));
                }
            } catch (JSONException ignored) {

            }
        } catch (IOException e) {
            callback.onError(e.getMessage());
        }
    }

    private void reportError(ApiCallback callback, Exception e) {
        callback.onError(e.getMessage());
    }

    /**
     * Null credentials become "" here; buildAuthRequest has no such guard.
     */
    private static C_2 buildBasicAuthRequest(String authUser, String authToken, G_2 route, E_2 res) {
        if (authUser == null) {
            authUser = "";
        }

        if (authToken == null) {
            authToken = "";
        }

        final String credential = p_2.a(authUser, authToken);
        return res.f0().i().c("Authorization", credential).a();
    }

    private static C_2 buildAuthRequest(String authUser, String authToken, G_2 route, E_2 res) {
        final String credential = p_2.a(authUser, authToken);
        return res.f0().i().c("Authorization", credential).a();
    }

    /**
     * An empty message is replaced by the default failure text.
     */
    private void deliverError(ApiCallback callback, String message) {
        if (message.isEmpty()) {
            message = appContext.getString(R.string.http_failure_message);
        }

        callback.onError(message);
    }

    private static A_2 createHttpsClient(A_2 client, String authUser, String authToken) {
        A_2.a_2 clientBuilder = client.z();
        clientBuilder.d(60, TimeUnit.SECONDS);
        clientBuilder.J(60, TimeUnit.SECONDS);
        clientBuilder.L(60, TimeUnit.SECONDS);
        clientBuilder.a((route, response) -> buildAuthRequest(authUser, authToken, route, response));
        return clientBuilder.b();
    }

    private void doRequest(String url, Map<String, String> payload, ApiCallback callback, boolean useTransportSecurity) {
        // The auth values are read from the payload, and they are also added to form along with
        // every other entry. Null values are added as "".
        String authUser = payload.containsKey("auth_username") ? payload.get("auth_username") : "";
        String authToken = payload.containsKey("auth_token") ? payload.get("auth_token") : "";
        t_2.a_2 form = new t_2.a_2();

        for (final Map.Entry<String, String> entry : payload.entrySet()) {
            form.a(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }

        final C_2 req = new C_2.a_2().h(url).f(form.b()).a();
        A_2 client;

        if (url.contains("https://")) {
            try {
                client = createHttpsClient(new A_2(), authUser, authToken);
            } catch (Exception e) {
                if (!activity.isDestroyed()) activity.runOnUiThread(() -> reportError(callback, e));
                return;
            }
        } else {
            client = new A_2.a_2()
                    .d(60, TimeUnit.SECONDS)
                    .J(60, TimeUnit.SECONDS)
                    .L(60, TimeUnit.SECONDS)
                    .a((route, response) -> buildBasicAuthRequest(authUser, authToken, route, response))
                    .b();
        }

        client.b(req).f(
            new f_2() {
                @Override
                public void a(e_2 call, IOException e) {
                    String message;

                    // Failures on the order URL use the "order" message and everything else uses
                    // "default", each falling back to the bundled text.
                    if (url.equals(settings.buildApiUrl("order"))) {
                        message = settings.getHttpFailureMessage("order", appContext.getString(R.string.http_failure_message));
                    } else {
                        message = settings.getHttpFailureMessage("default", appContext.getString(R.string.http_failure_message));
                    }

                    if (!activity.isDestroyed()) {
                        activity.runOnUiThread(() -> deliverError(callback, message));
                    }
                }

                @Override
                public void b(e_2 call, E_2 response) throws EOFException {
                    final F_2 body = response.N(Long.MAX_VALUE);

                    if (!activity.isDestroyed()) {
                        activity.runOnUiThread(() -> deliverResponse(callback, body));
                    }

                    // Runs right after posting, without waiting for deliverResponse on the UI
                    // thread.
                    response.close();
                }
            });
    }

    public void request(String url, Map<String, String> payload, ApiCallback callback) {
        boolean useTransportSecurity = url.startsWith(settings.buildApiUrl("/"));
        doRequest(url, payload, callback, useTransportSecurity);
    }
}
