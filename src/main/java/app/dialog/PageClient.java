/*
 * Drives the page shown in a WebPageDialog. Once a load finishes it reveals the WebView and, when
 * a bottom sheet frame is known, registers a LayoutWaiter that reads this object's fields to size
 * and reveal the sheet. Errors on the main page close the dialog, and stored credentials answer
 * auth challenges from the page's own host. Navigation to any other address closes the dialog and
 * opens that address outside it.
 */
package app.dialog;

import app.config.AppPrefs;

import android.net.Uri;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

class PageClient extends WebViewClient {

    /**
     * These fields are package-visible so LayoutWaiter can reach the views and the dialog's
     * activity.
     */
    final WebPageDialog dialog;
    final AppPrefs prefs;
    final String url;
    final WebView webView;
    final FrameLayout layout;
    final View content;
    final ProgressBar progressBar;


    PageClient(WebPageDialog dialog, AppPrefs prefs, String url, WebView webView, FrameLayout layout, View content, ProgressBar progressBar) {
        this.dialog = dialog;
        this.prefs = prefs;
        this.url = url;
        this.webView = webView;
        this.layout = layout;
        this.content = content;
        this.progressBar = progressBar;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        webView.setVisibility(View.VISIBLE);
        // layout is the sheet frame passed in by WebPageDialog and may be null, in which case no
        // LayoutWaiter is added. requestLayout forces a new layout pass, so the listener gets a
        // chance to see the page's height.
        if (layout != null) {
            webView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutWaiter(this));
            webView.requestLayout();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // A failed load of the main page closes the whole dialog.
        if (request.isForMainFrame()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Credentials are handed over only when the challenge comes from the same host as the
        // dialog's own page, compared ignoring case. Challenges from other hosts get the base
        // WebViewClient handling.
        String pageHost = Uri.parse(prefs.ensureAbsoluteUrl(url)).getHost();
        if (pageHost != null && pageHost.equalsIgnoreCase(host)) {
            handler.proceed(prefs.getUsername(), prefs.getToken());
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // An HTTP error status on the main page closes the dialog.
        if (request.isForMainFrame()) {
            dialog.dismiss();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
        // Both sides get a trailing slash and are compared in lower case. So for a page at
        // .../help, a link to .../HELP/ counts as the same page and stays in the dialog.
        String range1 = prefs.ensureAbsoluteUrl(url).toLowerCase();
        if (!range1.endsWith("/")) {
            range1 += "/";
        }

        if (!newUrl.endsWith("/")) {
            newUrl += "/";
        }

        // Only the page itself stays in the dialog; any other link is opened outside
        if (newUrl.toLowerCase().equals(range1)) {
            return false;
        }
        // The dialog is dismissed before the link opens, and the link passed on carries any slash
        // added above.
        dialog.dismiss();
        prefs.openLink(newUrl);
        return true;
    }
}
