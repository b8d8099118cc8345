/*
 * Gives every subclass the app's private default preferences file, opened in onCreate, so
 * sharedPreferences is null until a subclass has called super.onCreate.
 */
package com.lordavia.camerarange;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lordavia.camerarange.constant.PrefKeys;

public class BaseActivity extends AppCompatActivity {
    /** The default preferences file. */
    protected SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences(PrefKeys.defaultPrefName, Context.MODE_PRIVATE);
    }
}
