/*
 * Names the preferences file shared by BaseActivity and PrefsUtils.
 */
package com.lordavia.camerarange.constant;

public class PrefKeys {
    /** The app's default preferences file. */
    public static final String defaultPrefName = "distancemeter";
}
