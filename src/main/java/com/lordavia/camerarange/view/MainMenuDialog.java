/*
 * Lists the measures from a string array resource. Row 0 opens DistanceDialog for distance, and
 * any other row opens it for height under the tag "dialog_distance". The list dialog closes itself
 * on the tap.
 */
package com.lordavia.camerarange.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lordavia.zyyvx.distancemeter.R;

/**
 * Lists the two measures, distance and height; a choice opens DistanceDialog for it.
 */
public class MainMenuDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(R.array.measures, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DistanceDialog.newInstance(which == 0).show(getFragmentManager(), "dialog_distance");
                    }
                })
                .create();
    }
}
