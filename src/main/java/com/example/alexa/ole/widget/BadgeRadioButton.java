/*
 * A radio button that paints a count badge over its normal drawing. setmNum stores the count,
 * clamped at 0, and invalidates the view so onDraw repaints. All three constructors share init,
 * which sets the 8dp circle size and the 10sp white centred text.
 */
package com.example.alexa.ole.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * A RadioButton that draws a number badge, a small red circle at its top right. No badge is
 * drawn while the number is 0.
 */
public class BadgeRadioButton extends AppCompatRadioButton {

    private int mNum = 0;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;

    public BadgeRadioButton(Context context) {
        super(context);
        init();
    }

    public BadgeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgeRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Converts dp to pixels, so on an xhdpi screen with density 2 the radius is 16px.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        circlePaint.setColor(Color.RED);
        circlePaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    public void setmNum(int num) {
        // Negative counts become 0, which hides the badge.
        mNum = Math.max(num, 0);
        invalidate();
    }

    public void clearNum() {
        setmNum(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mNum <= 0) {
            return;
        }
        // Counts above 99 show as "99+", so 150 draws "99+".
        String text = mNum > 99 ? "99+" : String.valueOf(mNum);
        // The centre sits two radii right of the middle, pulled in if the circle would overflow.
        // With radius 16 and width 100, cx = 82 fits because 98 ≤ 100. With width 60, cx = 62
        // overflows to 78 and is moved to 44.
        float cx = getWidth() / 2f + radius * 2;
        if (cx + radius > getWidth()) {
            cx = getWidth() - radius;
        }
        // The circle's top sits half the top padding below the view's top edge.
        float cy = radius + getPaddingTop() / 2f;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Font ascent is negative, so subtracting half of ascent plus descent moves the baseline
        // down until the text is vertically centred on cy.
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
