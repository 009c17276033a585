/*
 * Builds a custom two-button dialog. The setters only store values and return this for chaining;
 * show() then creates a fresh Dialog from R.layout.dialog_action and applies all the values at
 * once. Setters called after show() do not change the dialog already on screen. Every colour
 * passes through color(), and a button with no listener simply dismisses the dialog.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elratra.app.pocketthesaurus.R;

/**
 * A prompt with a title, a message and two buttons. Each colour is a colour resource, or a colour
 * value where it names no resource.
 */
public class ActionDialog {

    public interface OnClickListener {
        void onClick();
    }

    private final Activity activity;
    private Dialog dialog;
    private String title;
    private CharSequence message;
    /**
     * Defaults to true, so the back key closes the dialog unless this is set otherwise.
     */
    private boolean cancelable = true;
    /**
     * A colour left unset stays 0, which names no resource, so color() returns 0, a fully
     * transparent colour.
     */
    private int backgroundColor;
    private String positiveText;
    private int positiveBackgroundColor;
    private int positiveTextColor;
    private String negativeText;
    private int negativeTextColor;
    private OnClickListener onPositiveClicked;
    private OnClickListener onNegativeClicked;

    public ActionDialog(Activity activity) {
        this.activity = activity;
    }

    public ActionDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ActionDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public ActionDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ActionDialog setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public ActionDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public ActionDialog setPositiveBackgroundColor(int color) {
        this.positiveBackgroundColor = color;
        return this;
    }

    public ActionDialog setPositiveTextColor(int color) {
        this.positiveTextColor = color;
        return this;
    }

    public ActionDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public ActionDialog setNegativeTextColor(int color) {
        this.negativeTextColor = color;
        return this;
    }

    public ActionDialog setOnPositiveClicked(OnClickListener listener) {
        this.onPositiveClicked = listener;
        return this;
    }

    public ActionDialog setOnNegativeClicked(OnClickListener listener) {
        this.onNegativeClicked = listener;
        return this;
    }

    public void show() {
        // Each show() builds a new Dialog and replaces the reference, so dismiss() reaches only
        // the latest one.
        dialog = new Dialog(activity);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_action);
        dialog.setCancelable(cancelable);

        dialog.findViewById(R.id.action_container).setBackgroundColor(color(backgroundColor));
        ((TextView) dialog.findViewById(R.id.action_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.action_message)).setText(message);

        Button positive = dialog.findViewById(R.id.action_positive);
        positive.setText(positiveText);
        positive.setBackgroundColor(color(positiveBackgroundColor));
        positive.setTextColor(color(positiveTextColor));
        positive.setOnClickListener(view -> click(onPositiveClicked));

        Button negative = dialog.findViewById(R.id.action_negative);
        negative.setText(negativeText);
        negative.setTextColor(color(negativeTextColor));
        // With no negative text the negative button is hidden; the positive button is always
        // shown.
        negative.setVisibility(negativeText == null ? View.GONE : View.VISIBLE);
        negative.setOnClickListener(view -> click(onNegativeClicked));

        dialog.show();
    }

    /**
     * Tries the int as a colour resource id first; if no resource has that id, the int itself is
     * used as the colour, e.g. 0xFFFF0000 gives opaque red.
     */
    private int color(int colorResOrValue) {
        try {
            return ContextCompat.getColor(activity, colorResOrValue);
        } catch (Resources.NotFoundException value) {
            return colorResOrValue;
        }
    }

    /**
     * A listener replaces the default action, so the dialog stays open unless the listener calls
     * dismiss().
     */
    private void click(OnClickListener listener) {
        if (listener != null) {
            listener.onClick();
        } else {
            dismiss();
        }
    }

    public void dismiss() {
        // Does nothing if show() was never called.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
