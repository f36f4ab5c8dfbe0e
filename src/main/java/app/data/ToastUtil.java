/*
 * Builds a toast whose view is white, centred text on a rounded coloured background, with the
 * colour chosen by one of the TYPE_ constants.
 */
package app.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_ERROR = 2;
    public static final int TYPE_INFO = 3;
    public static final int TYPE_WARNING = 4;

    /**
     * One entry per TYPE_ constant, in the same order, so a type is used directly as the index.
     */
    private static final int[] COLORS = {0xFF424242, 0xFF2E7D32, 0xFFC62828, 0xFF1565C0, 0xFFEF6C00};

    public static Toast makeToast(Context context, String message, int duration, int type) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        // A type outside 0 to 4, such as 7 or -1, falls back to TYPE_DEFAULT rather than throwing.
        background.setColor(COLORS[type >= 0 && type < COLORS.length ? type : TYPE_DEFAULT]);
        // Sizes are dp scaled by density. At a density of 2 the radius is 16 px and pad is 24 px,
        // which gives 48 px left and right and 24 px top and bottom.
        background.setCornerRadius(8 * density);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setBackground(background);
        int pad = (int) (12 * density);
        text.setPadding(2 * pad, pad, 2 * pad, pad);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(text);
        // Returned without being shown; the caller must call show.
        return toast;
    }
}
