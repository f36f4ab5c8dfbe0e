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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

public class ApiClient {
    /**
     * Per request exactly one of these is called, on the UI thread, and neither is called if the
     * activity was destroyed first.
     */
    public interface ApiCallback {
        void onSuccess(String body);
        void onError(String message);
    }

    private final Activity activity;
    /**
     * Application context, used only to read the fallback failure string resource.
     */
    private final Context appContext;
    private final AppPrefs settings;

    public ApiClient(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.settings = AppPrefs.getInstance(activity);
    }

    /**
     * Runs on the UI thread. The body is read as a string and given to onSuccess first; only then
     * is it parsed to pick up a rotated token. A body that is not a JSON object is ignored here,
     * so non-JSON responses still count as success. An IOException while reading goes to onError,
     * and onSuccess is then not called.
     */
    private void deliverResponse(ApiCallback callback, ResponseBody response) {
        try {
            String body = response.string();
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
     * Authenticator for non-https URLs. It replays the challenged request with a Basic
     * Authorization header, after replacing a null user or token with an empty string.
     */
    private static Request buildBasicAuthRequest(String authUser, String authToken, Route route, Response res) {
        if (authUser == null) {
            authUser = "";
        }

        if (authToken == null) {
            authToken = "";
        }

        final String credential = Credentials.basic(authUser, authToken);
        return res.request().newBuilder().header("Authorization", credential).build();
    }

    /**
     * Authenticator for the https client: the same as buildBasicAuthRequest, but user and token go
     * to Credentials.basic unchanged.
     */
    private static Request buildAuthRequest(String authUser, String authToken, Route route, Response res) {
        final String credential = Credentials.basic(authUser, authToken);
        return res.request().newBuilder().header("Authorization", credential).build();
    }

    /**
     * An empty message is swapped for the http_failure_message resource before it reaches onError;
     * message must not be null.
     */
    private void deliverError(ApiCallback callback, String message) {
        if (message.isEmpty()) {
            message = appContext.getString(R.string.http_failure_message);
        }

        callback.onError(message);
    }

    /**
     * Derives a client from the given one, with 60-second connect, read and write timeouts and the
     * Basic-auth authenticator.
     */
    private static OkHttpClient createHttpsClient(OkHttpClient client, String authUser, String authToken) {
        OkHttpClient.Builder clientBuilder = client.newBuilder();
        clientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        clientBuilder.readTimeout(60, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(60, TimeUnit.SECONDS);
        clientBuilder.authenticator((route, response) -> buildAuthRequest(authUser, authToken, route, response));
        return clientBuilder.build();
    }

    /**
     * The auth values are read before the loop. Because the loop copies every entry, they are also
     * sent as ordinary form fields. Null values become empty strings in the form.
     */
    private void doRequest(String url, Map<String, String> payload, ApiCallback callback, boolean useTransportSecurity) {
        String authUser = payload.containsKey("auth_username") ? payload.get("auth_username") : "";
        String authToken = payload.containsKey("auth_token") ? payload.get("auth_token") : "";
        FormBody.Builder form = new FormBody.Builder();

        for (final Map.Entry<String, String> entry : payload.entrySet()) {
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }

        final Request req = new Request.Builder().url(url).post(form.build()).build();
        OkHttpClient client;

        if (url.contains("https://")) {
            try {
                client = createHttpsClient(new OkHttpClient(), authUser, authToken);
            } catch (Exception e) {
                if (!activity.isDestroyed()) activity.runOnUiThread(() -> reportError(callback, e));
                return;
            }
        } else {
            client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .authenticator((route, response) -> buildBasicAuthRequest(authUser, authToken, route, response))
                    .build();
        }

        client.newCall(req).enqueue(
            new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    String message;

                    // Failure text comes from AppPrefs: the order endpoint has its own message and
                    // every other URL uses the default one, each falling back to the string
                    // resource.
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
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is copied into memory before close, because the UI-thread runnable
                    // reads it after this method has closed the response. Long.MAX_VALUE puts no
                    // size limit on the copy.
                    final ResponseBody body = response.peekBody(Long.MAX_VALUE);

                    if (!activity.isDestroyed()) {
                        activity.runOnUiThread(() -> deliverResponse(callback, body));
                    }

                    response.close();
                }
            });
    }

    /**
     * useTransportSecurity is true when url starts with the API base from AppPrefs; doRequest
     * chooses its client from the URL text.
     */
    public void request(String url, Map<String, String> payload, ApiCallback callback) {
        boolean useTransportSecurity = url.startsWith(settings.buildApiUrl("/"));
        doRequest(url, payload, callback, useTransportSecurity);
    }
}
