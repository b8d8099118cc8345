/*
 * Shows the help title and text with an OK button that only closes the dialog; it keeps no state
 * and calls nothing back.
 */
package com.lordavia.camerarange.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.lordavia.zyyvx.distancemeter.R;

/**
 * How to measure.
 */
public class HelpDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.help)
                .setMessage(R.string.help_text)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
