package com.lordavia.camerarange.ad;

import android.app.Activity;
import android.widget.Toast;

import com.lordavia.zyyvx.distancemeter.R;

/**
 * Stand-in for the ad service's interstitial ads, which are not rebuilt: loading one shows a plain
 * placeholder. It never touches the no-ad expiry (KEY_NO_AD_EXPIRE).
 */
public class InterstitialAdManager {
    private static final InterstitialAdManager instance = new InterstitialAdManager();

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    /** The stand-in has no service to set up. */
    public void init(Activity activity) {
    }

    public void loadAd(Activity activity) {
        Toast.makeText(activity, R.string.ad, Toast.LENGTH_SHORT).show();
    }
}
