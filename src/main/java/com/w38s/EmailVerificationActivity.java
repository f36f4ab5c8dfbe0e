package com.w38s;

/**
 * Sends the verification of the account's email address through verification/send/email.
 */
public class EmailVerificationActivity extends PhoneVerificationActivity {

    @Override
    protected String getVerificationType() {
        return "email";
    }
}
