package app.data;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// Stops every navigation started from the embedded content.
class BlockingWebViewClient extends WebViewClient {
    final WebAppBridge bridge;
    BlockingWebViewClient(WebAppBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true cancels the load in this WebView, so links in the embedded HTML never
        // open.
        return true;
    }
}
