package com.lordavia.camerarange.b;

public class PrefKeys {
    /** The app's default preferences file. */
    public static final String defaultPrefName = "distancemeter";
}
