/*
 * Shows the terms-of-service page in a web view inside a bottom sheet, optionally with accept and
 * decline buttons that report to a listener. The page loads in the constructor, and decline stays
 * disabled until the page finishes loading. onShow wires the buttons, removes the background
 * dimming and sets the peek height once the sheet is laid out.
 */
package app.dialog;

import app.config.AppPrefs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.w38s.R;

public class TermsDialog extends BottomSheetDialog {

    public interface TermsListener {
        void onAccept();
        void onDecline();
    }

    Activity activity;
    TermsListener listener;
    boolean readOnly;
    /**
     * Inflated in initView and used again by onShow and getView.
     */
    View view;
    WebView webView;

    public TermsDialog(Activity activity, boolean readOnly) {
        super(activity);
        this.activity = activity;
        this.readOnly = readOnly;

        initView();
    }

    private void initView() {
        view = View.inflate(activity, R.layout.dialog_policy, null);

        // Disabled until onPageFinished, so the user cannot decline before the terms have loaded.
        final View decline = view.findViewById(R.id.bt_negative);
        decline.setEnabled(false);

        webView = view.findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                decline.setEnabled(true);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On a load error of the page itself the web view is hidden rather than left
                // showing a broken page.
                if (request.isForMainFrame()) {
                    webView.setVisibility(View.GONE);
                }
            }

            // Returning true blocks every link navigation inside the page, so the web view stays
            // on the terms page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });

        AppPrefs prefs = AppPrefs.getInstance(activity);
        // Applied before loadUrl, so the first load already uses this setup.
        prefs.configureWebView(activity, webView, null);

        // The terms page is loaded in both modes; read-only also hides the buttons.
        if (readOnly) {
            view.findViewById(R.id.ll_box_buttons).setVisibility(View.GONE);
            webView.setPadding(0, 0, 0, 0);
        }
        // AppPrefs turns the relative path tos into a full URL.
        webView.loadUrl(prefs.toAbsoluteUrl("tos"));

        setContentView(view);
        // With buttons, only they close the sheet; a read-only sheet closes with Back or an outside tap.
        setCancelable(readOnly);
        setOnShowListener(this::onShow);
    }

    private void onAccept(DialogInterface dialog, View view) {
        dialog.dismiss();
        // The listener, if one was set, is told after the sheet has closed.
        if (listener != null) {
            listener.onAccept();
        }
    }

    private void onDecline(DialogInterface dialog, View view) {
        dialog.dismiss();
        if (listener != null) {
            listener.onDecline();
        }
    }

    /**
     * Runs after the sheet is shown, when view.getHeight() has been measured; the buttons are
     * wired here so their clicks dismiss this dialog instance.
     */
    private void onShow(DialogInterface dialog) {
        view.findViewById(R.id.bt_positive).setOnClickListener(v -> onAccept(dialog, v));
        view.findViewById(R.id.bt_negative).setOnClickListener(v -> onDecline(dialog, v));

        BottomSheetDialog sheetDialog = (BottomSheetDialog) dialog;
        if (sheetDialog.getWindow() != null) {
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the sheet undimmed.
            sheetDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        FrameLayout parent = sheetDialog.findViewById(R.id.design_bottom_sheet);
        if (parent != null) {
            BottomSheetBehavior.from(parent).setPeekHeight(view.getHeight());
        }
    }

    public View getView() {
        return view;
    }

    public TermsDialog setListener(TermsListener listener) {
        this.listener = listener;
        return this;
    }

}
