/*
 * Answers the terms dialog for a WebViewActivity: accepting dispatches a back press on that
 * activity, and declining leaves the screen as it is.
 */
package com.w38s;

import app.dialog.TermsDialog;

class TosDialogListener implements TermsDialog.TermsListener {

    private final WebViewActivity activity;

    TosDialogListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDecline() {

    }

    @Override
    public void onAccept() {
        // go back page
        activity.getOnBackPressedDispatcher().onBackPressed();
    }
}
