/*
 * Shows the terms of service fetched from the API in a WebView, or opens them externally when no
 * inline content exists. onCreate sets up the toolbar and pull-to-refresh, then requests "tos"
 * with the session's params. Non-empty content is loaded through appSession.loadHtmlContent
 * together with the WebAppBridge in lockHelper; the loading overlay slides away when the page
 * finishes, and link taps go to appSession.openLink. Empty or "null" content, or a failed request,
 * opens the absolute "tos" URL and finishes.
 */
package com.w38s;

import app.dialog.ErrorDialogHelper;

import app.data.WebAppBridge;
import app.data.ApiClient;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TosActivity extends BaseActivity {

  private void onBackClick(View v) {
    onBackPressed();
  }

  /**
   * Relaunches with the same Intent and finishes, so the terms are requested again from scratch.
   */
  private void reloadScreen() {
    startActivity(getIntent());
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created before any content loads; the same instance is later passed to loadHtmlContent.
    lockHelper = new WebAppBridge(this);
    setContentView(R.layout.activity_tos);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setNavigationOnClickListener(this::onBackClick);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    SwipeRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
    refreshLayout.setOnRefreshListener(this::reloadScreen);

    final RelativeLayout overlay = findViewById(R.id.loadingLayout);
    final WebView webView = findViewById(R.id.webView);
    Map<String, String> body = appSession.buildRequestParams();
    // Asks the "get" endpoint for the single "tos" request key.
    body.put("requests[0]", "tos");
    new ApiClient(this).request(appSession.buildApiUrl("get"), body, new ApiClient.ApiCallback() {
      @Override
      public void onSuccess(String response) {
        try {
          JSONObject json = new JSONObject(response);
          boolean success = json.getBoolean("success");
          if (success) {
            String content = json.getJSONObject("tos").getString("content");
            // A literal "null" string counts as no content, just like an empty one.
            if (!content.isEmpty() && !content.equals("null")) {
              webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                  // Slides the overlay down by its own height over 600 ms with alpha kept at 1.0;
                  // only when the animation ends is the WebView shown and the overlay removed.
                  overlay.animate().translationY(overlay.getHeight()).alpha(1.0f).setDuration(600).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                      webView.setVisibility(View.VISIBLE);
                      overlay.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                  });
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                  // Every navigation inside the page is handed to openLink, and returning true
                  // keeps the WebView on the terms content.
                  appSession.openLink(url);
                  return true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                  // Only an error of the page itself hides the overlay and shows this dialog.
                  if (request.isForMainFrame()) {
                    overlay.setVisibility(View.GONE);
                    ErrorDialogHelper.showErrorDialog(context, getString(R.string.tos_load_failed), false);
                  }
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                  // Same handling for HTTP error statuses; errors for subresources are ignored.
                  if (request.isForMainFrame()) {
                    overlay.setVisibility(View.GONE);
                    ErrorDialogHelper.showErrorDialog(context, getString(R.string.tos_load_failed), false);
                  }
                }
              });
              // Sets a fixed user agent string of "WebView" before the content is loaded.
              webView.getSettings().setUserAgentString("WebView");
              appSession.loadHtmlContent(TosActivity.this, webView, content, lockHelper);
            } else {
              // No inline content: open the terms page externally
              appSession.openLink(appSession.toAbsoluteUrl("tos"));
              finish();
            }
          } else {
            overlay.setVisibility(View.GONE);
            // Shows the server's message with true as the last argument, while the parse-error
            // dialog below passes false.
            ErrorDialogHelper.showErrorDialog(context, json.getString("message"), true);
          }
        } catch (JSONException e) {
          ErrorDialogHelper.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
        }
      }

      @Override
      public void onError(String error) {
        // A failed request falls back to the external terms page instead of an error dialog and
        // closes this screen.
        appSession.openLink(appSession.toAbsoluteUrl("tos"));
        finish();
      }
    });
  }
}
