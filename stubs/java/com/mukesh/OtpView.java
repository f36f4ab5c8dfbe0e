package com.mukesh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stand-in for com.mukesh:android-otpview-pinview's OtpView (not served): an EditText drawn as a
 * row of boxes, one character each, that reports the code once as many characters as boxes are
 * typed.
 */
public class OtpView extends AppCompatEditText {
    /**
     * Unlike the library's OtpView, this stub reads no item attributes from XML. The count starts
     * at 4 and changes only through setItemCount, and every box is a fixed 48dp square with 8dp
     * between boxes.
     */
    private int itemCount = 4;
    private String maskingChar;
    private Drawable itemBackground;
    private OnOtpCompletionListener otpCompletionListener;
    private final int itemSize = dp(48);
    private final int itemSpacing = dp(8);

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCursorVisible(false);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
        requestLayout();
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        this.otpCompletionListener = listener;
    }

    /**
     * Every typed character is shown as this one; null shows the characters themselves.
     */
    public void setMaskingChar(String maskingChar) {
        this.maskingChar = maskingChar;
        setTransformationMethod(null);
        invalidate();
    }

    public void setItemBackground(Drawable itemBackground) {
        this.itemBackground = itemBackground;
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (otpCompletionListener != null && text.length() == itemCount) {
            otpCompletionListener.onOtpCompleted(text.toString());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + itemCount * itemSize + (itemCount - 1) * itemSpacing;
        int height = getPaddingTop() + getPaddingBottom() + itemSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText() == null ? "" : getText();
        if (maskingChar == null && getTransformationMethod() != null) {
            text = getTransformationMethod().getTransformation(text, this);
        }
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        float baseline = getPaddingTop() + itemSize / 2f - (paint.descent() + paint.ascent()) / 2f;
        for (int i = 0; i < itemCount; i++) {
            int left = getPaddingLeft() + i * (itemSize + itemSpacing);
            if (itemBackground != null) {
                itemBackground.setBounds(left, getPaddingTop(), left + itemSize, getPaddingTop() + itemSize);
                itemBackground.draw(canvas);
            }
            if (i < text.length()) {
                String shown = maskingChar != null ? maskingChar : String.valueOf(text.charAt(i));
                canvas.drawText(shown, left + itemSize / 2f, baseline, paint);
            }
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
