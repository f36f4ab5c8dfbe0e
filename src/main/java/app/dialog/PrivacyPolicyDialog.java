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
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.w38s.R;

/**
 * Bottom sheet showing the privacy policy page; the buttons only act once the sheet is shown, and
 * only if a listener was set.
 */
public class PrivacyPolicyDialog extends BottomSheetDialog {

    public interface PolicyListener {
        void onAccept();
        void onDecline();
    }

    Activity activity;
    PolicyListener listener;
    boolean readOnly;
    View view;
    WebView webView;

    public PrivacyPolicyDialog(Activity activity, boolean readOnly) {
        super(activity);
        this.activity = activity;
        this.readOnly = readOnly;

        initView();
    }

    private void initView() {
        view = View.inflate(activity, R.layout.dialog_policy, null);

        TextView title = view.findViewById(R.id.tv_title);
        title.setText(R.string.privacy_policy);

        final View decline = view.findViewById(R.id.bt_negative);
        // Decline stays disabled until the page finishes loading, so it can't be tapped before the
        // text appears.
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
                // showing a broken page; decline then stays disabled.
                if (request.isForMainFrame()) {
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps every link tap inside the page from navigating anywhere.
                return true;
            }
        });

        AppPrefs prefs = AppPrefs.getInstance(activity);
        prefs.configureWebView(activity, webView, null);

        // The page is loaded in both modes; read-only mode also hides the buttons.
        if (readOnly) {
            // hide buttons
            view.findViewById(R.id.ll_box_buttons).setVisibility(View.GONE);

            // reset webview padding
            webView.setPadding(0, 0, 0, 0);
        }

        // load URL for privacy policy
        String url = prefs.toAbsoluteUrl("privacy-policy");
        webView.loadUrl(url);

        setContentView(view);
        // With buttons, the sheet closes only through accept or decline; read-only, Back or an
        // outside tap closes it.
        setCancelable(readOnly);
        // Buttons and sheet height are set on show, when the view has been measured and the dialog
        // window exists.
        setOnShowListener(this::onShow);
    }

    private void onAccept(DialogInterface dialog, View view) {
        dialog.dismiss();
        // Dismisses first, then notifies the listener if one was set.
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

    private void onShow(DialogInterface dialog) {
        view.findViewById(R.id.bt_positive).setOnClickListener(v -> onAccept(dialog, v));
        view.findViewById(R.id.bt_negative).setOnClickListener(v -> onDecline(dialog, v));

        BottomSheetDialog sheetDialog = (BottomSheetDialog) dialog;
        if (sheetDialog.getWindow() != null) {
            sheetDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        FrameLayout parent = sheetDialog.findViewById(R.id.design_bottom_sheet);
        if (parent != null) {
            // Sizes the sheet from the inflated view's measured height so the whole content shows
            // at once.
            BottomSheetBehavior.from(parent).setPeekHeight(view.getHeight());
        }
    }

    public PrivacyPolicyDialog setListener(PolicyListener listener) {
        this.listener = listener;
        return this;
    }

}
