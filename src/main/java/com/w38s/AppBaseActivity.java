package com.w38s;

/**
 * Base of the screens that need both the contact picker and the helpers of BaseActivity.
 */
public class AppBaseActivity extends ContactPickerActivity {
}
