/*
 * Shows a configured info page in a WebView and switches between a loading spinner, an error panel
 * and the page itself. onCreate reads the URL, and onViewCreated finds the views and calls
 * loadPage. The inner WebViewClient then drives the panels through the shared hasError flag:
 * onPageStarted clears it, the error callbacks set it and show the error panel, and onPageFinished
 * decides what stays visible. Links outside the /autologin and /info paths leave the WebView
 * through AppPrefs.openLink.
 */
package info;

import app.config.AppPrefs;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.w38s.R;

public class InfoPageFragment extends Fragment {
    private WebView webView;
    private AppPrefs api;
    BottomSheetDialog bottomSheet;
    LinearLayout loadingLayout;
    LinearLayout errorLayout;
    /**
     * Set by the error callbacks and read by onPageFinished; it is reset at the start of each page
     * load.
     */
    boolean hasError = false;

    /**
     * Target of the first load; HTTP errors reported while the WebView is on exactly this URL do
     * not show the error panel.
     */
    String infoUrl;

    private void loadPage(String url) {
        webView.setWebViewClient(new InfoWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString("WebView");
        webView.loadUrl(url);
        // requireView throws unless the fragment's view exists, so this must run from
        // onViewCreated or later.
        requireView().findViewById(R.id.reload_page).setOnClickListener(this::onRetry);
    }

    private class InfoWebViewClient extends WebViewClient {
        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // When an error was flagged during this load, the WebView is hidden so only the error
            // panel shows.
            if (hasError) {
                view.setVisibility(View.GONE);
            }
            // Hide loading layout
            hideLoading();
            if (!hasError) {
                // Hide error layout
                errorLayout.setVisibility(View.GONE);
                // Show webview
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            hasError = false;
        }

        @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Failures of images, scripts and other subresources are ignored; only a failure of
            // the main document switches to the error panel.
            if (!request.isForMainFrame()) {
                return;
            }
            hasError = true;
            TextView error_content = requireView().findViewById(R.id.app_description);
            // Below API 23 a generic message replaces the platform's error description.
            String description = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? error.getDescription().toString() : getString(R.string.client_error);
            error_content.setText(description);

            // Show error page
            errorLayout.setVisibility(View.VISIBLE);

            // Hide loading layout
            hideLoading();
        }

        @Override public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Compares the WebView's current URL, not the failing request, with infoUrl. For
            // example, a 404 while on infoUrl only hides the spinner, while a 404 after navigating
            // to another page shows the error panel.
            if (view.getUrl() != null && !view.getUrl().equals(infoUrl)) {
                hasError = true;
                TextView error_content = requireView().findViewById(R.id.app_description);
                error_content.setText(getString(R.string.client_error));

                // Show error page
                errorLayout.setVisibility(View.VISIBLE);
            }

            // Hide loading layout
            hideLoading();
        }

        @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The spinner shows for every navigation. It is hidden again for links handed out to
            // openLink.
            loadingLayout.setVisibility(View.VISIBLE);
            if (bottomSheet != null) {
                bottomSheet.dismiss();
            }
            String path = request.getUrl().getPath();
            // A URL without a path, or one under /autologin or /info, stays in the WebView. For
            // example, /info/help loads here, while /orders goes to openLink, and returning true
            // stops the WebView from loading it.
            if (path != null && !path.startsWith("/autologin") && !path.startsWith("/info")) {
                api.openLink(request.getUrl().toString());
                hideLoading();
                return true;
            }
            // False lets the WebView load the URL; the spinner stays until onPageFinished.
            return false;
        }
    }

    private void hideLoading() {
        // Hide loading layout
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * onPageStarted clears hasError once the reload begins, and onPageFinished then settles which
     * view shows.
     */
    private void onRetry(View view) {
        // Hide error layout
        errorLayout.setVisibility(View.GONE);
        // Show loading spinner
        loadingLayout.setVisibility(View.VISIBLE);
        // Reload page
        webView.reload();
    }

    public static InfoPageFragment newInstance() {
        Bundle args = new Bundle();
        InfoPageFragment f = new InfoPageFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = AppPrefs.getInstance(getContext());
        // Falls back to the absolute form of the relative path "info" when the config has no
        // info_url.
        infoUrl = (String) api.getConfigValue("info_url", api.toAbsoluteUrl("info"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_info_page, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView = view.findViewById(R.id.infoWebView);
        // The loading layout is the progress bar's parent, so hiding it hides the spinner together
        // with everything around it.
        loadingLayout = (LinearLayout) view.findViewById(R.id.progressbar).getParent();
        errorLayout = view.findViewById(R.id.error_page);
        loadPage(infoUrl);
    }
}
