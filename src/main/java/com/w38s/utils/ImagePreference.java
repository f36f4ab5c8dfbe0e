/*
 * A settings preference that shows a bitmap in the widget frame next to its title and summary. It
 * keeps the last bound view holder, so setImage and setSpannableSummary can update the visible row
 * at once when isConfig is true. Otherwise they only store the values, and onBindViewHolder
 * applies them on the next bind.
 */
package com.w38s.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.w38s.R;

public class ImagePreference extends Preference {
    Bitmap image;
    /**
     * The last holder passed to onBindViewHolder; it is null until the row is first bound, and
     * while it is null the live updates are skipped.
     */
    PreferenceViewHolder holder;

    protected ImagePreference(Context context) {
        super(context);
    }

    @Override
    public void setTitle(CharSequence summary) {
        super.setTitle(summary);
    }

    public void setImage(Bitmap image, boolean isConfig) {
        this.image = image;

        if(isConfig && holder != null){
            LinearLayout layout = (LinearLayout) holder.findViewById(android.R.id.widget_frame);

            boolean visible = false;
            if(image != null) {
                // Old views are cleared only when a new image arrives; a null image just hides the
                // frame.
                layout.removeAllViews();

                ImageView imageView = (ImageView) View.inflate(getContext(), R.layout.layout_item_preference_image, null);
                imageView.setImageBitmap(image);

                layout.addView(imageView);
                visible = true;
            }

            layout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setSpannableSummary(SpannableString summary, boolean isConfig) {
        super.setSummary(summary);

        if(isConfig && holder != null){
            ((TextView) holder.findViewById(android.R.id.summary)).setText(getSummary());
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        this.holder = holder;

        // Update title, summary and image views
        ((TextView) holder.findViewById(android.R.id.title)).setText(getTitle());
        ((TextView) holder.findViewById(android.R.id.summary)).setText(getSummary());

        LinearLayout layout = (LinearLayout) holder.findViewById(android.R.id.widget_frame);
        // Holders are reused, so old children are removed before a fresh ImageView is added;
        // without this, images would stack up.
        layout.removeAllViews();

        boolean visible = false;
        if(image != null) {
            ImageView imageView = (ImageView) View.inflate(getContext(), R.layout.layout_item_preference_image, null);
            imageView.setImageBitmap(image);

            layout.addView(imageView);
            visible = true;
        }

        // GONE rather than INVISIBLE, so an empty frame takes up no space.
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
