// Stand-in for FancyGifDialog (FancyGifDialog-Android), which no registry serves.
// build() shows a plain android.app.AlertDialog with the title, the message, the picture as its
// icon, and the two buttons in their texts and background colours, each calling its listener.
package com.shashank.sony.fancygifdialoglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;

public class FancyGifDialog {

    private FancyGifDialog() {
    }

    public static class Builder {
        private final Activity activity;
        private String title, message, positiveBtnText, negativeBtnText;
        private String positiveBtnBackground, negativeBtnBackground;
        private int gifResource;
        private boolean cancellable = true;
        private FancyGifDialogListener positiveListener, negativeListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String positiveBtnText) {
            this.positiveBtnText = positiveBtnText;
            return this;
        }

        public Builder setNegativeBtnText(String negativeBtnText) {
            this.negativeBtnText = negativeBtnText;
            return this;
        }

        public Builder setPositiveBtnBackground(String color) {
            this.positiveBtnBackground = color;
            return this;
        }

        public Builder setNegativeBtnBackground(String color) {
            this.negativeBtnBackground = color;
            return this;
        }

        public Builder setGifResource(int gifResource) {
            this.gifResource = gifResource;
            return this;
        }

        public Builder isCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public Builder OnPositiveClicked(FancyGifDialogListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder OnNegativeClicked(FancyGifDialogListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public AlertDialog build() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancellable)
                    .setPositiveButton(positiveBtnText, clickCalling(positiveListener))
                    .setNegativeButton(negativeBtnText, clickCalling(negativeListener));
            if (gifResource != 0) {
                // The picture is set as the dialog's small title icon, which Android draws as a
                // still image, unlike FancyGifDialog, which plays the GIF in the body of its own
                // dialog layout.
                builder.setIcon(gifResource);
            }
            AlertDialog dialog = builder.show();
            paint(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveBtnBackground);
            paint(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeBtnBackground);
            return dialog;
        }

        private static DialogInterface.OnClickListener clickCalling(final FancyGifDialogListener listener) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.OnClick();
                    }
                }
            };
        }

        private static void paint(Button button, String color) {
            if (button != null && color != null) {
                button.setBackgroundColor(Color.parseColor(color));
                button.setTextColor(Color.WHITE);
            }
        }
    }
}
