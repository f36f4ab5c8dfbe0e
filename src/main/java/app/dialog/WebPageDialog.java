/*
 * Shows a web page in a bottom sheet. showUrl inflates the WebView layout, sets it as content and
 * shows the dialog. The show callback then sizes the sheet, attaches a PageClient and lets prefs
 * configure the WebView with the given bridge. Finally it loads the page through the auto-login
 * address built from the url.
 */
package app.dialog;

import app.config.AppPrefs;

import app.data.WebAppBridge;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.w38s.R;

public class WebPageDialog extends BottomSheetDialog {
    Activity activity;
    WebAppBridge webRequest;

    public WebPageDialog(Activity activity, WebAppBridge webRequest) {
        super(activity);
        this.activity = activity;
        this.webRequest = webRequest;
    }

    /**
     * This runs after show so the inflated view has a height for the peek. The client is installed
     * before loadUrl so every callback of that load reaches it, and the sheet frame, which may be
     * null, goes to it as the layout.
     */
    private void configureWebView(View view, WebView webView, AppPrefs prefs, String url, ProgressBar progressBar, DialogInterface dialogInterface) {
        if (getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setPeekHeight(view.getHeight());

        }

        webView.setWebViewClient(new PageClient(this, prefs, url, webView, bottomSheet, view, progressBar));
        prefs.configureWebView(activity, webView, webRequest);
        webView.loadUrl(prefs.buildAutoLoginUrl(url));
    }

    public void showUrl(String url) {
        AppPrefs prefs = AppPrefs.getInstance(activity);
        View view = View.inflate(activity, R.layout.layout_dialog_webview, null);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        WebView webView = view.findViewById(R.id.web_view);
        setContentView(view);
        setOnShowListener((dialogInterface) -> configureWebView(view, webView, prefs, url, progressBar, dialogInterface));
        show();
    }

}
