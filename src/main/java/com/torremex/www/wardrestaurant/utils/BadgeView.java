package com.torremex.www.wardrestaurant.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count shown over a corner of a target view. On show the target is moved into a
 * FrameLayout that takes its place in the parent (once per target; later badges reuse it), so
 * the target must already have a parent. The target keeps its own id.
 */
public class BadgeView extends TextView {

    private static final String FRAME_TAG = "BadgeFrame";

    private final View target;
    private int badgePosition = 4;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(10 * density);
        background.setColor(UiConstants.Colors.colorRed);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (18 * density));
        setPadding((int) (5 * density), 0, (int) (5 * density), 0);
        setVisibility(GONE);
    }

    /**
     * 1 top left, 2 top right, 3 bottom left, 4 bottom right (the default).
     */
    public void setBadgePosition(int position) {
        badgePosition = position;
    }

    public void show(boolean animate) {
        if (getParent() == null)
            frame().addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, gravity()));
        setVisibility(VISIBLE);
        if (animate) {
            AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(200);
            startAnimation(fadeIn);
        }
    }

    /**
     * Hides the badge and takes it off the target.
     */
    public void hide(boolean animate) {
        setVisibility(GONE);
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
    }

    private int gravity() {
        int vertical = badgePosition <= 2 ? Gravity.TOP : Gravity.BOTTOM;
        int horizontal = badgePosition % 2 == 1 ? Gravity.START : Gravity.END;
        return vertical | horizontal;
    }

    private FrameLayout frame() {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout && FRAME_TAG.equals(parent.getTag()))
            return (FrameLayout) parent;
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        frame.setTag(FRAME_TAG);
        parent.addView(frame, index, params);
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }
}
