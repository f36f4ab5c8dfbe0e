/*
 * Shared superclass for the app's activities. onCreate stores the activity as context and fetches
 * the AppPrefs singleton once into six fields, so a subclass must call super.onCreate before it
 * touches any of them. The other methods are stateless helpers that subclasses call: a typeface
 * loaded from assets and applied to menu titles, phone-number cleanup, caret placement after
 * setting text, and a date picker that reports zero-padded strings.
 */
package com.w38s;

import app.config.AppPrefs;
import app.data.WebAppBridge;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;

import java.util.Calendar;
import java.util.Locale;

/**
 * Base of the app's screens: the activity context, the one AppPrefs instance under every name the
 * screens read it by, and small helpers for fonts, numbers, text fields and dates.
 */
public class BaseActivity extends AppCompatActivity {
    protected Context context;
    protected AppPrefs appSession, appPrefs, appConfig, appUtils, prefs, config;
    protected WebAppBridge webAppBridge, lockHelper;

    public interface DateListener {
        void onDateSet(String year, String month, String day);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        appSession = appPrefs = appConfig = appUtils = prefs = config = AppPrefs.getInstance(this);
    }

    public Typeface getCustomTypeface() {
        // Builds a new Typeface from the asset path named by the font_fuji string on every call,
        // because nothing is cached.
        return Typeface.createFromAsset(getAssets(), getString(R.string.font_fuji));
    }

    public void applyFontToMenuItem(MenuItem item) {
        SpannableString title = new SpannableString(item.getTitle());
        // The span runs from 0 to the title's length, so it covers the whole title. Inclusive
        // flags let the font also apply to text inserted at either end.
        title.setSpan(new CalligraphyTypefaceSpan(getCustomTypeface()), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(title);
    }

    // Keeps digits and dots; a leading "628" becomes "08"
    public String normalizeNumber(String number) {
        // Null and empty input come back unchanged. Example: "+62 812-34" is stripped to
        // "6281234". That starts with "628", so it becomes "08" + "1234" = "081234".
        if (number == null || number.isEmpty()) return number;
        number = number.replaceAll("[^\\d.]", "");
        return number.startsWith("628") ? "08" + number.substring(3) : number;
    }

    public void setTextKeepingCursor(EditText editText, String text) {
        editText.setText(text);
        // Puts the caret after the last character of the new text.
        editText.setSelection(editText.getText().length());
    }

    public void showDatePicker(TextInputEditText editText, DateListener listener) {
        Calendar now = Calendar.getInstance();
        // The picker opens on today's date. The month it reports is zero-based, so 0 for January
        // is sent as "01", and day 5 is sent as "05".
        new DatePickerDialog(this, (view, year, month, day) -> listener.onDateSet(String.valueOf(year),
                String.format(Locale.US, "%02d", month + 1), String.format(Locale.US, "%02d", day)),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }
}
