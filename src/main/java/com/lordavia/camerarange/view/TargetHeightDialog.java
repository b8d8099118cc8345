/*
 * Reuses DistanceDialog's seek bar with an OK label, set in the constructor before onCreateDialog
 * reads it, and sends the chosen height to the host's RangeResultDialog.HeightChangeListener
 * instead of starting the camera.
 */
package com.lordavia.camerarange.view;

import com.lordavia.zyyvx.distancemeter.R;

/**
 * Asks for the height in centimetres that the camera screen measures with.
 */
public class TargetHeightDialog extends DistanceDialog {

    public interface DistanceModeListener {
        void onDistanceModeSelected();

        void onSimpleModeSelected();
    }

    public TargetHeightDialog() {
        buttonText = R.string.ok;
    }

    @Override
    protected void onHeightChosen(int height) {
        ((RangeResultDialog.HeightChangeListener) getActivity()).onHeightChanged(height);
    }
}
