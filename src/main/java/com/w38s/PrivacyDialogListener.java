/*
 * Answers the privacy policy dialog for a WebViewActivity: accepting dispatches a back press on
 * that activity, and declining does nothing.
 */
package com.w38s;

import app.dialog.PrivacyPolicyDialog;

class PrivacyDialogListener implements PrivacyPolicyDialog.PolicyListener {

    private final WebViewActivity activity;

    PrivacyDialogListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDecline() {

    }

    @Override
    public void onAccept() {
        activity.getOnBackPressedDispatcher().onBackPressed();
    }
}
