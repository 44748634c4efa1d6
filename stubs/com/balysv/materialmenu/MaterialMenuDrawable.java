// Stand-in for material-menu's MaterialMenuDrawable (com.balysv:material-menu), which no registry
// serves. It draws a plain hamburger (three lines) or, once set to ARROW, a back arrow of lines in
// the given colour, pointing left, or right when RTL is enabled. No animation.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum Stroke {
        /**
         * THIN is the only stroke here, unlike the library, which also has REGULAR and EXTRA_THIN;
         * the dp value sets the line width at the screen density.
         */
        THIN(2);

        private final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    public enum IconState {
        /**
         * Only BURGER and ARROW exist in this stub, unlike material-menu, which also offers X and
         * CHECK states.
         */
        BURGER, ARROW
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;
    private boolean rtlEnabled;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(24 * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.dp * density);
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    public void setRTLEnabled(boolean rtlEnabled) {
        this.rtlEnabled = rtlEnabled;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float pad = b.width() / 6f;
        float left = b.left + pad, right = b.right - pad;
        float cy = b.exactCenterY(), half = (right - left) / 2f;
        canvas.save();
        if (rtlEnabled) {
            canvas.scale(-1, 1, b.exactCenterX(), cy);
        }
        if (iconState == IconState.ARROW) {
            canvas.drawLine(left, cy, right, cy, paint);
            canvas.drawLine(left, cy, left + half, cy - half, paint);
            canvas.drawLine(left, cy, left + half, cy + half, paint);
        } else {
            float gap = (right - left) / 3f;
            canvas.drawLine(left, cy - gap, right, cy - gap, paint);
            canvas.drawLine(left, cy, right, cy, paint);
            canvas.drawLine(left, cy + gap, right, cy + gap, paint);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
