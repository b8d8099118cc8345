/*
 * Offers a choice of two modes, and each button reports to the host activity, which must implement
 * TargetHeightDialog.DistanceModeListener. The HeightChangeListener declared here is the interface
 * that TargetHeightDialog calls.
 */
package com.lordavia.camerarange.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lordavia.zyyvx.distancemeter.R;

/**
 * Opened after a simple-mode photo: go on in distance mode from the measured distance, or stay in
 * simple mode. Both restart the stopped preview, so only a choice closes it.
 */
public class RangeResultDialog extends DialogFragment {

    public interface HeightChangeListener {
        void onHeightChanged(int height);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        // The cast is done when the dialog is built, so a host without the interface fails as the
        // dialog is shown, not on the tap.
        final TargetHeightDialog.DistanceModeListener listener = (TargetHeightDialog.DistanceModeListener) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.range_result)
                .setPositiveButton(R.string.distance_mode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDistanceModeSelected();
                    }
                })
                .setNegativeButton(R.string.simple_mode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSimpleModeSelected();
                    }
                })
                .create();
    }
}
