/*
 * Loads two integer settings from PrefsUtils into edit fields, then on save writes both back and
 * closes the screen.
 */
package com.lordavia.camerarange;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.lordavia.camerarange.util.PrefsUtils;
import com.lordavia.zyyvx.distancemeter.R;

/**
 * Shows and stores position_flag and factor, which the next camera start takes along.
 */
public class SettingActivity extends AppCompatActivity {
    private EditText positionFlagEdit;
    private EditText factorEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        positionFlagEdit = (EditText) findViewById(R.id.et_position_flag);
        factorEdit = (EditText) findViewById(R.id.et_factor);
        // Concatenating with "" turns the int into text; an unset key reads as 0, so the field
        // shows "0".
        positionFlagEdit.setText("" + PrefsUtils.getInt("position_flag"));
        factorEdit.setText("" + PrefsUtils.getInt("factor"));
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are written before finish; a blank field, text such as "12a" or a
                // number beyond int range is stored as 0 through readInt.
                PrefsUtils.putInt("position_flag", readInt(positionFlagEdit));
                PrefsUtils.putInt("factor", readInt(factorEdit));
                finish();
            }
        });
    }

    /** An empty or unreadable field counts as 0. */
    private int readInt(EditText edit) {
        try {
            // parseInt accepts a leading sign, so "-5" is kept as -5, but surrounding spaces make
            // it fail and give 0.
            return Integer.parseInt(edit.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
