/*
 * Wraps the Material alert dialog builder so every dialog gets the app's alert dialog theme, and
 * so each setter returns this subclass and calls can chain without casts. Most methods pass their
 * arguments straight to the superclass and return this. The with-prefixed methods do the same for
 * the neutral button and the dismiss listener under new names. At build time create puts in a
 * fixed background drawable before delegating, so that drawable applies to every dialog built
 * here.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.w38s.R;

import androidx.core.content.ContextCompat;

public class DialogBuilder extends MaterialAlertDialogBuilder {
    public DialogBuilder(Context context) {
        // The theme is fixed here; this constructor gives callers no way to pass another theme.
        super(context, R.style.Theme_App_MaterialAlertDialog);
    }

    @Override
    public DialogBuilder setAdapter(ListAdapter b, DialogInterface.OnClickListener clickListener) {
        // Each override exists only to narrow the return type to DialogBuilder, so a chain can go
        // on to the with-prefixed methods.
        super.setAdapter(b, clickListener);
        return this;
    }

    public DialogBuilder setIconDrawable(Drawable drawable) {
        // This sets the dialog background through setBackground. create replaces that background
        // with the app_icon drawable before building, so the value passed here does not reach the
        // built dialog.
        super.setBackground(drawable);
        return this;
    }

    @Override
    public DialogBuilder setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    @Override
    public DialogBuilder setCustomTitle(View view) {
        super.setCustomTitle(view);
        return this;
    }

    @Override
    public DialogBuilder setIcon(Drawable drawable) {
        super.setIcon(drawable);
        return this;
    }

    @Override
    public AlertDialog create() {
        // This runs on every build, after all setters, so the app_icon drawable is always the
        // final background. ContextCompat resolves it against the builder's themed context.
        super.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.app_icon));
        return super.create();
    }

    @Override
    public DialogBuilder setItems(CharSequence[] arr, DialogInterface.OnClickListener onClickListener) {
        super.setItems(arr, onClickListener);
        return this;
    }

    @Override
    public DialogBuilder setMessage(CharSequence charSequence) {
        super.setMessage(charSequence);
        return this;
    }

    @Override
    public DialogBuilder setMultiChoiceItems(CharSequence[] arr, boolean[] zArr, DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener) {
        super.setMultiChoiceItems(arr, zArr, onMultiChoiceClickListener);
        return this;
    }

    /**
     * The int form of each button setter takes a string resource id for the label, and the
     * CharSequence form takes the label text itself.
     */
    @Override
    public DialogBuilder setNegativeButton(int i, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(i, listener);
        return this;
    }

    @Override
    public DialogBuilder setNegativeButton(CharSequence charSequence, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(charSequence, listener);
        return this;
    }

    /**
     * This is a new name rather than an override of setNeutralButton, so it returns DialogBuilder
     * for chaining.
     */
    public DialogBuilder withNeutralButton(int i, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(i, listener);
        return this;
    }

    public DialogBuilder withNeutralButton(CharSequence charSequence, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(charSequence, listener);
        return this;
    }

    public DialogBuilder withOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        // The listener is stored on the builder, and AlertDialog.Builder attaches it to each
        // dialog that create builds afterwards.
        super.setOnDismissListener(onDismissListener);
        return this;
    }

    @Override
    public DialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        super.setOnKeyListener(onKeyListener);
        return this;
    }

    @Override
    public DialogBuilder setPositiveButton(int i, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(i, listener);
        return this;
    }

    @Override
    public DialogBuilder setPositiveButton(CharSequence charSequence, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(charSequence, listener);
        return this;
    }

    @Override
    public DialogBuilder setSingleChoiceItems(ListAdapter b, int i, DialogInterface.OnClickListener listener) {
        super.setSingleChoiceItems(b, i, listener);
        return this;
    }

    @Override
    public DialogBuilder setSingleChoiceItems(CharSequence[] arr, int i, DialogInterface.OnClickListener listener) {
        super.setSingleChoiceItems(arr, i, listener);
        return this;
    }

    @Override
    public DialogBuilder setTitle(int i) {
        super.setTitle(i);
        return this;
    }

    @Override
    public DialogBuilder setTitle(CharSequence charSequence) {
        super.setTitle(charSequence);
        return this;
    }

    @Override
    public DialogBuilder setView(View view) {
        super.setView(view);
        return this;
    }
}
