/*
 * A DialogFragment that shows a title and a message with a single OK button. newInstance packs
 * both strings into the arguments bundle, and onCreateDialog reads them back from there, so they
 * survive the fragment being recreated.
 */
package melbemex.applab.raicesradio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Alert with a title, a message and one button that closes it.
 */
public class RaicesAlertDialog extends DialogFragment {

    private static final String TITLE = "title";
    private static final String MESSAGE = "message";

    public static RaicesAlertDialog newInstance(String title, String message) {
        RaicesAlertDialog dialog = new RaicesAlertDialog();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener on the positive button still dismisses the dialog, so OK does nothing
        // beyond closing it.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(TITLE))
                .setMessage(getArguments().getString(MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
