package com.lordavia.camerarange.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.zyyvx.distancemeter.R;

/**
 * Stand-in for the ad service's banner, which is not rebuilt: it shows a plain placeholder. It
 * never touches the no-ad expiry (KEY_NO_AD_EXPIRE).
 */
public class BannerAdManager {
    private static final BannerAdManager instance = new BannerAdManager();
    private View banner;

    public static BannerAdManager getInstance() {
        return instance;
    }

    public void showBanner(Activity activity, ViewGroup container, ViewGroup.LayoutParams params) {
        TextView view = new TextView(activity);
        view.setText(R.string.ad);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        container.addView(view, params);
        banner = view;
    }

    public void destroy() {
        if (banner != null && banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = null;
    }
}
