package com.mukesh;

/**
 * Stand-in for com.mukesh:android-otpview-pinview (not served): told when every box of an OtpView
 * is filled.
 */
public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
