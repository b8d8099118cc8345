/*
 * Mirrors a seek bar's value live in a text view and hands it on when the button is pressed. The
 * measure kind travels in the fragment arguments under "isdistance", so it survives re-creation,
 * and the hosting activity must implement DistanceListener. Subclasses change the button label
 * through buttonText and redirect the result by overriding onHeightChosen.
 */
package com.lordavia.camerarange.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.zyyvx.distancemeter.R;

/**
 * Asks for the user's height in centimetres, then starts the camera for the chosen measure.
 */
public class DistanceDialog extends DialogFragment {
    /**
     * Read only in onCreateDialog, so a subclass must set it in its constructor to take effect.
     */
    protected int buttonText = R.string.start;

    public interface DistanceListener {
        void startCamera(boolean isDistance, float floatProgress);
    }

    /** isDistance: the distance measure, else the height measure. */
    public static DistanceDialog newInstance(boolean isDistance) {
        DistanceDialog dialog = new DistanceDialog();
        Bundle args = new Bundle();
        args.putBoolean("isdistance", isDistance);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_height, null);
        final TextView valueText = (TextView) view.findViewById(R.id.tv_height_value);
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seek_height);
        // Shows the starting value at once, since the listener below fires only on later changes.
        valueText.setText("" + seekBar.getProgress());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.height_cm)
                .setView(view)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The value is read when the button is pressed, so the last position of
                        // the bar counts, e.g. 170 for 170 cm.
                        onHeightChosen(seekBar.getProgress());
                    }
                })
                .create();
    }

    /**
     * The int height widens to the float parameter, so 170 arrives as 170.0f; a host that does not
     * implement DistanceListener throws ClassCastException here.
     */
    protected void onHeightChosen(int height) {
        ((DistanceListener) getActivity()).startCamera(getArguments().getBoolean("isdistance"), height);
    }
}
