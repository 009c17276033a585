/*
 * Dialog fragment that shows a fixed title and text from string resources with one OK button; the
 * null button listener means a tap just closes the dialog.
 */
package gpt;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elratra.app.pocketthesaurus.R;

/**
 * The settings' disclaimer: what the app is and where its words come from.
 */
public class AboutDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Building the dialog in onCreateDialog lets the fragment recreate it after a
        // configuration change.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.about_title)
                .setMessage(R.string.about_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
