/*
 * Builds and immediately shows a custom confirmation dialog through a fluent Builder. build() puts
 * the dialog_confirm_box layout in a title-less Dialog with a transparent window and applies only
 * the options that were set: null texts, zero colours and a non-positive icon id leave the
 * layout's own values. It wires both buttons so every click ends in dismissal, shows the dialog,
 * then returns a ConfirmDialog that copies the builder's values. Only the listeners and cancelable
 * have setters here, so the other builder fields stay at their defaults.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elratra.app.pocketthesaurus.R;

public class ConfirmDialog {

    public static class Builder {
        private String title, message, confirmText, cancelText;
        private Activity activity;
        /**
         * A value of 0 in any colour field means unset, and iconResId is applied only when greater
         * than zero.
         */
        private int iconResId, confirmColor, cancelColor, backgroundColor;
        private Animation animation;
        private ButtonListener confirmListener;
        private ButtonListener cancelListener;
        private boolean cancelable;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setConfirmListener(ButtonListener listener) {
            confirmListener = listener;
            return this;
        }

        public Builder setCancelListener(ButtonListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ConfirmDialog build() {
            final Dialog dialog = new Dialog(activity, R.style.ConfirmDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The window background is made transparent so that only the inflated layout's own
            // drawing shows around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(cancelable);

            // The layout must be set before the findViewById calls below, or they would find
            // nothing.
            dialog.setContentView(R.layout.dialog_confirm_box);

            View container = dialog.findViewById(R.id.container);
            TextView titleView = dialog.findViewById(R.id.title);
            TextView messageView = dialog.findViewById(R.id.message);
            ImageView iconView = dialog.findViewById(R.id.icon);
            Button cancelButton = dialog.findViewById(R.id.cancel_button);
            Button confirmButton = dialog.findViewById(R.id.confirm_button);

            if (title != null)
                titleView.setText(title);
            if (message != null)
                messageView.setText(message);
            if (confirmText != null)
                confirmButton.setText(confirmText);

            // The casts rely on the layout giving both buttons GradientDrawable backgrounds; only
            // a non-zero colour triggers them.
            if (confirmColor != 0) {
                ((GradientDrawable) confirmButton.getBackground()).setColor(confirmColor);
            }

            if (cancelColor != 0) {
                ((GradientDrawable) cancelButton.getBackground()).setColor(cancelColor);
            }

            if (cancelText != null)
                cancelButton.setText(cancelText);
            if (iconResId > 0)
                iconView.setImageResource(iconResId);
            // The icon view is made visible whether or not an icon resource was applied.
            iconView.setVisibility(View.VISIBLE);

            if (backgroundColor != 0)
                container.setBackgroundColor(backgroundColor);

            // The confirm button always closes the dialog; with a listener set, the listener runs
            // first.
            if (confirmListener != null) {
                confirmButton.setOnClickListener(view -> onConfirmClicked(dialog, view));
            } else {
                confirmButton.setOnClickListener(view -> dismissDialog(dialog, view));
            }
            // Without a cancel listener, the cancel button keeps whatever visibility and behaviour
            // the layout gives it.
            if (cancelListener != null) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(view -> onCancelClicked(dialog, view));
            }

            // Showing happens inside build, so a caller gets a visible dialog without any further
            // call.
            dialog.show();

            return new ConfirmDialog(this);
        }

        /**
         * The listener runs before dismissal, so it executes while the dialog is still on screen.
         */
        private void onConfirmClicked(Dialog dialog, View v) {
            confirmListener.onClick();
            dialog.dismiss();
        }

        private static void dismissDialog(Dialog dialog, View v) {
            dialog.dismiss();
        }

        private void onCancelClicked(Dialog dialog, View v) {
            cancelListener.onClick();
            dialog.dismiss();
        }

    }

    /**
     * Click callback with no arguments; neither the dialog nor the clicked view is passed.
     */
    public interface ButtonListener {
        public void onClick();
    }

    private String title, message;
    private Activity activity;
    private int iconResId, confirmColor, cancelColor, backgroundColor;
    private Animation animation;
    private ButtonListener confirmListener, cancelListener;
    private String confirmText, cancelText;
    private boolean cancelable;

    /**
     * Copies the builder's values field by field; the shown Dialog itself is not kept.
     */
    private ConfirmDialog(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.activity = builder.activity;
        this.iconResId = builder.iconResId;
        this.animation = builder.animation;
        this.confirmListener = builder.confirmListener;
        this.cancelListener = builder.cancelListener;
        this.confirmText = builder.confirmText;
        this.cancelText = builder.cancelText;
        this.confirmColor = builder.confirmColor;
        this.cancelColor = builder.cancelColor;
        this.backgroundColor = builder.backgroundColor;
        this.cancelable = builder.cancelable;
    }
}
