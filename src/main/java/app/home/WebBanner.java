/*
 * Loads a banner web page into a WebView, starting from an auto-login form of the configured URL.
 * The client hides the progress bar when a page finishes. It hides the whole banner when the main
 * page fails, either with a load error or with an HTTP error status. It answers HTTP
 * authentication with the stored username and token, but only for the banner's own hosts, and
 * cancels it for any other host. Navigation to any URL other than the banner's own is handed to
 * the app instead of loading in the view.
 */
package app.home;

import app.ui.adapter.SectionRenderer;

import android.net.Uri;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.w38s.R;

/** WebView banner with HTTP auth passthrough. */
public class WebBanner {

    private final ProgressBar     progressBar;
    private final WebView         webView;
    public  final SectionRenderer app;
    public  final WebData         data;
    public  final View            root;

    public WebBanner(SectionRenderer app, WebData data) {
        this.app   = app;
        this.data  = data;
        root       = View.inflate(app.activity, R.layout.section_web, null);
        progressBar = root.findViewById(R.id.progress);
        webView     = root.findViewById(R.id.webView);
    }

    public WebBanner bind() {
        webView.setWebViewClient(new WebViewClient() {
            @Override public void onPageFinished(WebView view, String url) {
                // Hides the progress bar on every finished page load, not only on the first one.
                progressBar.setVisibility(View.GONE);
            }
            @Override public void onReceivedError(WebView view,
                                                   WebResourceRequest request,
                                                   WebResourceError error) {
                // A load error of the banner page itself hides the whole banner.
                if (request.isForMainFrame()) {
                    root.setVisibility(View.GONE);
                }
            }
            @Override public void onReceivedHttpAuthRequest(WebView view,
                                                             HttpAuthHandler handler,
                                                             String host, String realm) {
                if (isBannerHost(host)) {
                    handler.proceed(app.repository.getUsername(), app.repository.getToken());
                } else {
                    handler.cancel();
                }
            }
            @Override public void onReceivedHttpError(WebView view,
                                                       WebResourceRequest request,
                                                       WebResourceResponse response) {
                // Only an HTTP error on the main page hides the banner; errors on images or
                // scripts inside it are ignored.
                if (request.isForMainFrame()) {
                    root.setVisibility(View.GONE);
                }
            }
            // Only the banner's own page loads here; any other link is handed to the app.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String rootUrl = app.repository.ensureAbsoluteUrl(data.url).toLowerCase();
                if(!rootUrl.endsWith("/")) rootUrl += "/";
                if(!url.endsWith("/")) url = url + "/";
                if (url.toLowerCase().equals(rootUrl)) return false;
                // Returning true stops the WebView from loading the URL itself; the app's openLink
                // handles it instead.
                app.repository.openLink(url); return true;
            }
        });
        // Settings are applied before loadUrl, so they already hold for the first page.
        app.repository.configureWebView(app.activity, webView, app.listener);
        webView.loadUrl(app.repository.buildAutoLoginUrl(data.url));
        return this;
    }

    /**
     * Accepts the host of the auto-login URL or the host of the absolute banner URL, ignoring
     * case; a null host is rejected.
     */
    private boolean isBannerHost(String host) {
        if (host == null) return false;
        String pageHost  = Uri.parse(app.repository.buildAutoLoginUrl(data.url)).getHost();
        String bannerHost = Uri.parse(app.repository.ensureAbsoluteUrl(data.url)).getHost();
        return host.equalsIgnoreCase(pageHost) || host.equalsIgnoreCase(bannerHost);
    }

    public static class WebData { public String url; }
}
