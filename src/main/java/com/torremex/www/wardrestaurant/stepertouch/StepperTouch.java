/*
 * Builds a horizontal three-label quantity picker and keeps its count in an inner Stepper that
 * owns the value, the bounds and the listeners. Taps on the side labels reach Stepper.step only
 * while side taps are enabled; step rejects any move outside [min, max], updates the middle label
 * through setValue and then notifies callbacks in the order they were added. setValue is public
 * and writes value and label with no bounds check and no callbacks.
 */
package com.torremex.www.wardrestaurant.stepertouch;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torremex.www.wardrestaurant.utils.UiConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Quantity picker: "-", the value and "+" in a row. With side taps enabled, tapping "-" or "+"
 * steps the value by one within [min, max] and tells every step callback.
 */
public class StepperTouch extends LinearLayout {

    private final Stepper stepper = new Stepper();
    private final TextView valueText;
    /**
     * False by default, so the minus and plus labels ignore taps until enableSideTap(true) is
     * called.
     */
    private boolean sideTapEnabled;

    public StepperTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        TextView minus = addLabel("-", UiConstants.Colors.colorAccent);
        // The order of these three calls fixes the child order, minus first, value in the middle,
        // plus last, because addView appends.
        valueText = addLabel("0", UiConstants.Colors.colorBlack);
        TextView plus = addLabel("+", UiConstants.Colors.colorAccent);
        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sideTapEnabled) stepper.step(-1);
            }
        });
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sideTapEnabled) stepper.step(1);
            }
        });
    }

    private TextView addLabel(String text, int color) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextColor(color);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        label.setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels; at density 2.0 this gives 24 px on each side, and the int cast
        // truncates any fraction.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        label.setPadding(padding, 0, padding, 0);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return label;
    }

    public void enableSideTap(boolean enabled) {
        sideTapEnabled = enabled;
    }

    public Stepper getStepper() {
        return stepper;
    }

    public class Stepper {
        /**
         * Defaults are 0 and Integer.MAX_VALUE; value starts at 0, matching the initial "0" label.
         */
        private int min = 0;
        private int max = Integer.MAX_VALUE;
        private int value;
        private final List<OnStepCallback> callbacks = new ArrayList<>();

        public void setMin(int min) {
            this.min = min;
        }

        public void setMax(int max) {
            this.max = max;
        }

        /**
         * No clamp against min or max here; only step enforces the bounds.
         */
        public void setValue(int value) {
            this.value = value;
            valueText.setText(String.valueOf(value));
        }

        public int getValue() {
            return value;
        }

        public void addStepCallback(OnStepCallback callback) {
            callbacks.add(callback);
        }

        private void step(int by) {
            // Rejects the whole step rather than clamping: with min 0 and value 0, a minus tap
            // computes -1 < 0 and returns, leaving value, label and callbacks untouched. At value
            // Integer.MAX_VALUE, value + 1 overflows to a negative number and fails the min check
            // instead.
            if (value + by < min || value + by > max) return;
            setValue(value + by);
            for (OnStepCallback callback : callbacks) {
                // Callbacks see the already updated value; positive is true for a +1 step.
                callback.onStep(value, by > 0);
            }
        }
    }
}
