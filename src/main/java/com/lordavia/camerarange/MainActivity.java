/*
 * Shows the main screen, which lists saved PictureInfo rows from the database, sorted ascending by
 * SortKey, in a two-column staggered grid, or an empty-state image when there are none. The
 * floating button opens a MainMenuDialog. As the DistanceListener, startCamera launches
 * Camera2Activity with extras that include positionFlag and factor, both re-read from preferences
 * in onResume. A long press starts an action mode that turns off the adapter's static simpleMode;
 * deletes reload the list, and ending the mode turns simpleMode back on. The back key opens an
 * exit popup whose layout depends on a stored rating flag, and a banner ad container is hidden
 * only while a stored no-ad expiry time is in the future.
 */
package com.lordavia.camerarange;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.gc.materialdesign.views.ButtonFloat;
import com.lordavia.camerarange.ad.BannerAdManager;
import com.lordavia.camerarange.ad.InterstitialAdManager;
import com.lordavia.camerarange.adapter.PictureAdapter;
import com.lordavia.camerarange.constant.PrefKeys;
import com.lordavia.camerarange.util.PrefsUtils;
import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.camerarange.db.xddistance.PictureInfoDao;
import com.lordavia.camerarange.view.DistanceDialog;
import com.lordavia.camerarange.view.MainMenuDialog;
import com.lordavia.camerarange.view.MessageDialog;
import com.lordavia.zyyvx.distancemeter.R;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener, DistanceDialog.DistanceListener {
    private ButtonFloat cameraFab;
    /**
     * Read from the "factor" preference on each resume and sent to the camera screen as the
     * "distancex" extra.
     */
    private int factor;
    private StaggeredGridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ActionMode actionMode;
    private MainMenuDialog menuDialog;
    private SwipeRefreshLayout swipeRefresh;
    private PictureAdapter photoAdapter;
    /**
     * The settings item opens SettingActivity and the ad item loads an interstitial; returning
     * true marks every item as consumed, including ids not handled here.
     */
    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_setting:
                    Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.action_ad:
                    InterstitialAdManager.getInstance().loadAd(MainActivity.this);
                    break;
            }
            return true;
        }
    };
    private Toolbar toolbar;
    private LinearLayout adContainer;
    private PopupWindow exitPopup;
    private ImageView emptyView;
    /**
     * Drives the selection mode started by a long press; onDestroyActionMode undoes what
     * onItemLongClick set up.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            boolean result = false;
            // Accepts a mode only when none is recorded, so at most one action mode is tracked at
            // a time; returning false refuses the new one.
            if (actionMode == null) {
                actionMode = mode;
                result = true;
            }
            return result;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Any action item ends the mode, which then runs onDestroyActionMode.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            // simpleMode is static, so it is shared by every PictureAdapter instance and must be
            // restored here before the refresh redraws the items.
            PictureAdapter.simpleMode = true;
            photoAdapter.refresh();
            // Deletes made during the mode can empty the list, so the empty image is shown on
            // exit.
            if (photoAdapter.getItems().size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Read from the "position_flag" preference on each resume and sent to the camera screen as
     * "distance_flag".
     */
    private int positionFlag;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //状态栏设置为透明色
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above the layout extends behind a transparent status bar; older
            // versions use the translucent-status window flag instead.
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);

            getWindow().setStatusBarColor(Color.TRANSPARENT );
        }else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if ("com.example.mi.distancemeter".equals("com.example.distancemeter.pro")){
            setContentView(R.layout.activity_main_pro);
        }else{
            setContentView(R.layout.activity_main);
        }
        // bindViews must run first, because setupListeners and refreshList use the views it finds.
        bindViews();
        setupListeners();
        boolean hasCamera = hasCamera(this);
        // Without a camera feature the dialog's OK button closes the activity, but the list below
        // is still loaded.
        if (!hasCamera) {
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle(R.string.nocamera);
            dialog.setTextSize(18.0F);
            dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            dialog.show();
        }
        // onResume reloads the list again after every return to this screen.
        refreshList();
    }

    private boolean hasCamera(Context context) {
        android.content.pm.PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA);
    }

    private void showExitPopup() {
        View contentView;
        Button btnsure;
        Button btncale;
        // Chooses the popup layout by whether the user has already been sent to the rating page;
        // the flag is set in onClick.
        boolean isCommented = sharedPreferences.getBoolean("KEY_IS_COMMENTED", false);
        if (!isCommented) {
            contentView = View.inflate(this, R.layout.pop_exit_not_review, null);
            btnsure = (Button) contentView.findViewById(R.id.btn_sureexit);
            btncale = (Button) contentView.findViewById(R.id.btn_gotorate);
        } else {
            contentView = View.inflate(this, R.layout.pop_exit_after_review, null);
            btnsure = (Button) contentView.findViewById(R.id.suretoexit);
            btncale = (Button) contentView.findViewById(R.id.cancleexit);
            // Only the after-review layout relabels its confirm button.
            btnsure.setText(getResources().getString(R.string.sure_exit_app));
        }

        // Both layouts send their buttons to this activity's onClick, which switches on the button
        // ids of both layouts.
        btncale.setOnClickListener(this);
        btnsure.setOnClickListener(this);
        // A tap on the popup's own background, outside the buttons, closes it.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopup.dismiss();
            }
        });

        // The window is built once and reused; only its content view is replaced on each call, so
        // the layout follows the current rating flag.
        if (exitPopup == null) {
            exitPopup = new PopupWindow(this);
            exitPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            exitPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        /*
         * 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
		 */
            exitPopup.setBackgroundDrawable(new BitmapDrawable());
            // 设置好参数之后再show
            exitPopup.setAnimationStyle(R.style.popwindow_bottom_menu);
            exitPopup.setFocusable(true);
            exitPopup.setOutsideTouchable(true);
            exitPopup.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
            exitPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        exitPopup.setContentView(contentView);
        exitPopup.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        exitPopup.update();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat from holding back, so the popup opens once per
        // press; returning true stops the default back handling from finishing the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            showExitPopup();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    protected void onResume() {
        // A new menu dialog is created on every resume, before the floating button can be pressed.
        initMenuDialog();
        // Re-read on each resume so values changed in other screens reach the next camera launch.
        positionFlag = PrefsUtils.getInt("position_flag");
        factor = PrefsUtils.getInt("factor");
        Log.d("focal", positionFlag + "zzzz" + factor);

        SharedPreferences preferences = getSharedPreferences(PrefKeys.defaultPrefName, Context.MODE_PRIVATE);
        // A value of -1 means no expiry is stored. The banner hides only while now is before the
        // expiry: with an expiry of 5000 ms, the banner is hidden at 4000 and shown again at 5000.
        long system_expiretime = preferences.getLong("KEY_NO_AD_EXPIRE", -1);
        if (system_expiretime == -1 || System.currentTimeMillis() >= system_expiretime) {
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
        // Reloads from the database so changes made in other screens appear on return.
        refreshList();
        super.onResume();
    }

    private void refreshList() {
        ArrayList<PictureInfo> items = loadPictures();
        // A null list and an empty list both count as having no pictures.
        boolean hasItems = items != null && !items.isEmpty();

        // Pull-to-refresh stays disabled; the list is reloaded only by this method.
        swipeRefresh.setEnabled(false);

        if (hasItems) {
            // Each reload builds a new adapter around the fresh list instead of updating the old
            // one.
            setupAdapter(items);
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

        }
    }

    private void initMenuDialog() {
        menuDialog = new MainMenuDialog();
    }

    private void bindViews() {
        cameraFab = (ButtonFloat) findViewById(R.id.fab_camera);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.WHITE);
        adContainer = (LinearLayout) findViewById(R.id.lv_ad);
        emptyView = (ImageView) findViewById(R.id.img_nopicture);
        setSupportActionBar(toolbar);
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light);
        // Starts in the empty state until refreshList decides what to show.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        // Both ad managers are singletons tied to this activity; the banner is released in
        // onDestroy.
        InterstitialAdManager.getInstance().init(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        BannerAdManager.getInstance().showBanner(this, adContainer, params);
    }

    @Override
    protected void onDestroy() {
        BannerAdManager.getInstance().destroy();
        super.onDestroy();
    }

    private void setupListeners() {
        cameraFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.show(getFragmentManager(), "dialog_main");
            }
        });
        toolbar.setOnMenuItemClickListener(menuItemListener);

    }

    @Override
    public void startCamera(boolean isDistance, float floatProgress) {
        Intent intent = new Intent(this, Camera2Activity.class);
        intent.putExtra("isdistance", isDistance);
        intent.putExtra("float_progress", floatProgress);
        intent.putExtra("distance_flag", positionFlag);

        intent.putExtra("distancex", factor);
        intent.putExtra("height_men", (int) floatProgress);
        startActivity(intent);
    }

    private ArrayList<PictureInfo> loadPictures() {
        // Queries every row sorted ascending by SortKey and casts the DAO's list to ArrayList.
        return (ArrayList) BaseApplication.getInstance().getPictureInfoDao().queryBuilder()
                .orderAsc(PictureInfoDao.Properties.SortKey)
                .build()
                .list();
    }

    private void setupAdapter(ArrayList<PictureInfo> items) {
        photoAdapter = new PictureAdapter(MainActivity.this);
        recyclerView.setVisibility(View.VISIBLE);
        // Two columns, scrolling vertically.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        photoAdapter.setListener(new PictureAdapter.OnPictureActionListener() {
            @Override
            public void onItemClick(int position, PictureInfo bean) {
                // Taps do nothing while the selection mode is active, so the detail screen opens
                // only in normal mode.
                if (actionMode == null) {
                    Intent intent = new Intent(MainActivity.this, PhotoDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("photoBean", bean);
                    bundle.putInt("position_detail", position);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }

            @Override
            public void onItemLongClick(int position) {
                if (actionMode == null) {
                    // Set before refresh so the adapter redraws its items in selection mode.
                    PictureAdapter.simpleMode = false;
                    actionMode = startSupportActionMode(actionModeCallback);
                    photoAdapter.refresh();
                }
            }

            @Override
            public void onItemDelete(int position) {
                // position indexes the adapter's current list. After deleting that row, the whole
                // list is reloaded from the database, so the SortKey order holds without any local
                // removal.
                BaseApplication.getInstance().getPictureInfoDao().delete(photoAdapter.getItems().get(position));
                ArrayList<PictureInfo> list = loadPictures();
                photoAdapter.clearItems();
                photoAdapter.addItems(list);
                photoAdapter.refresh();
                // Deleting the last picture ends the action mode, and its destroy callback then
                // shows the empty image.
                if (list.size() == 0) {
                    actionMode.finish();
                }
            }
        });
        photoAdapter.addItems(items);
        recyclerView.setAdapter(photoAdapter);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        if ("com.example.mi.distancemeter".equals("com.example.distancemeter.pro")){
            getMenuInflater().inflate(R.menu.menu_main_pro, menu);
        }else {
            getMenuInflater().inflate(R.menu.menu_main_mi, menu);
        }
        return true;
    }



    @Override
    public void onClick(View view) {
        // Cancel only closes the popup, and both exit buttons close it and finish the activity.
        // Rate stores the flag, so later popups use the after-review layout, and then opens this
        // package's store listing.
        switch (view.getId()) {
            case R.id.cancleexit:
                exitPopup.dismiss();
                break;
            case R.id.suretoexit:
                exitPopup.dismiss();
                finish();
                break;
            case R.id.btn_sureexit:
                exitPopup.dismiss();
                finish();
                break;
            case R.id.btn_gotorate:
                exitPopup.dismiss();
                // apply() writes the preference in the background without blocking the click.
                sharedPreferences.edit().putBoolean("KEY_IS_COMMENTED", true).apply();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                break;
        }
    }
}
