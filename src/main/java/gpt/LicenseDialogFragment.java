/*
 * Shows an AlertDialog built from string resources with only an OK button, which closes it because
 * no listener is set.
 */
package gpt;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elratra.app.pocketthesaurus.R;

/**
 * The settings' open source licences.
 */
public class LicenseDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DialogFragment calls this again when it restores itself, for instance after rotation.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.licenses_title)
                .setMessage(R.string.licenses_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
