/*
 * Robolectric tests drive MainActivity through its real views, menus, dialogs and exit popup, then
 * check what is shown, which intents start and which picture rows stay. Each test seeds the
 * picture DAO or shared preferences before start() builds the activity, and the assertions then
 * read what the activity made of that state. Dialog fragments and list changes are posted to the
 * main looper, so each click that opens or changes them is followed by idle() before the next
 * lookup. measure, chooseHeight, messageOkFinishes and idle are static and package-visible, so
 * other tests in the package can reuse the same click paths.
 */
package com.lordavia.camerarange;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.camerarange.constant.PrefKeys;
import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.camerarange.db.xddistance.PictureInfoDao;
import com.lordavia.zyyvx.distancemeter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Taken from the application in each test, so rows inserted through it are the ones
     * MainActivity lists.
     */
    private PictureInfoDao dao;

    @Before
    public void setUp() {
        // The camera feature is on by default; noCameraDialogOkFinishes turns it off again before
        // it starts the activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        dao = BaseApplication.getInstance().getPictureInfoDao();
    }

    /**
     * Runs every task already posted to the main looper, such as DeviceCamera's jpeg callback, so
     * its effects show in the next assertion.
     */
    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private MainActivity start() {
        // setup() takes the activity through create, start, resume and becoming visible; idle()
        // then drains the work those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private void addPicture(String distance, String sortKey) {
        // Every row has the same path and timestamp, and only distance and sortKey vary, so tests
        // tell rows apart by distance.
        dao.insert(new PictureInfo(null, "/none.png", distance, "2026-12-15 10:00:00", sortKey));
    }

    private SharedPreferences preferences() {
        // The PrefKeys.defaultPrefName file, where the no-ad test writes KEY_NO_AD_EXPIRE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.defaultPrefName, Context.MODE_PRIVATE);
    }

    /** The camera button, the distance measure, then the height dialog's button. */
    static Intent measure(MainActivity activity, int height) {
        activity.findViewById(R.id.fab_camera).performClick();
        idle();
        // Item 0 of the dialog_main list is the choice that measureChoiceStartsCameraScreen shows
        // leads to isdistance true; clickOnItem selects it without drawing the list.
        shadowOf((AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog_main")).getDialog()).clickOnItem(0);
        idle();
        // The height dialog is looked up only after idle(), because the fragment transaction that
        // adds it runs only then.
        chooseHeight(activity.getFragmentManager().findFragmentByTag("dialog_distance"), height);
        // Null if the button started nothing; reading it also takes the intent off the started
        // list.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void chooseHeight(android.app.Fragment fragment, int height) {
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragment).getDialog();
        ((SeekBar) dialog.findViewById(R.id.seek_height)).setProgress(height);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private RecyclerView.ViewHolder item(MainActivity activity, int position) {
        // Gives null for a position that is not laid out, so callers must start() and idle()
        // first.
        return ((RecyclerView) activity.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void startWithoutPicturesShowsEmptyImageAndBanner() {
        MainActivity activity = start();
        assertEquals("Distance Meter", ((Toolbar) activity.findViewById(R.id.toolbar_main)).getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_nopicture).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycler).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_ad).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void picturesShowInTwoColumnsBySortKey() {
        // Inserted in reverse sortKey order, so a list kept in insertion order would show 2.00
        // first and fail the checks below.
        addPicture("2.00", "b");
        addPicture("1.00", "a");
        MainActivity activity = start();
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        assertEquals(View.VISIBLE, recycler.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_nopicture).getVisibility());
        assertEquals(2, ((StaggeredGridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertEquals("1.00", ((TextView) item(activity, 0).itemView.findViewById(R.id.tv_item_distance)).getText());
        assertEquals("2.00", ((TextView) item(activity, 1).itemView.findViewById(R.id.tv_item_distance)).getText());
    }

    @Test
    public void noAdExpiryInTheFutureHidesBannerUntilItPasses() {
        // One minute ahead: the banner stays hidden.
        preferences().edit().putLong("KEY_NO_AD_EXPIRE", System.currentTimeMillis() + 60000).apply();
        assertEquals(View.GONE, start().findViewById(R.id.lv_ad).getVisibility());
        // One millisecond in the past: the next start shows the banner again, so the expiry is
        // compared with the current time on each start.
        preferences().edit().putLong("KEY_NO_AD_EXPIRE", System.currentTimeMillis() - 1).apply();
        assertEquals(View.VISIBLE, start().findViewById(R.id.lv_ad).getVisibility());
    }

    @Test
    public void noCameraDialogOkFinishes() {
        // Overrides the true set in setUp, so start() meets no camera and shows the MessageDialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        messageOkFinishes(start(), R.string.nocamera);
    }

    /** The latest MessageDialog shows the message, and its OK finishes the activity. */
    static void messageOkFinishes(android.app.Activity activity, int message) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarMenuOpensSettingsAndLoadsAd() {
        MainActivity activity = start();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_main);
        // performIdentifierAction returns true only when some handler took the item.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_setting, 0));
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.action_ad, 0);
        // Passes only while R.string.ad reads "Ad", the text InterstitialAdManager.loadAd toasts.
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsGoOutWithTheNextCameraStart() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.et_position_flag)).setText("3");
        ((EditText) settings.findViewById(R.id.et_factor)).setText("-7");
        // Saving finishes the screen; a fresh SettingActivity then shows the saved 3, so the
        // values outlast the first instance.
        settings.findViewById(R.id.btn_save).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("3", ((EditText) Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.et_position_flag)).getText().toString());

        MainActivity activity = start();
        // startCamera is called directly, skipping the dialogs. It sends et_position_flag as
        // distance_flag 3 and et_factor as distancex -7.
        activity.startCamera(true, 170f);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The default 0 differs from 3 and -7, so a missing extra fails these checks.
        assertEquals(3, intent.getIntExtra("distance_flag", 0));
        assertEquals(-7, intent.getIntExtra("distancex", 0));
    }

    @Test
    public void measureChoiceStartsCameraScreen() {
        MainActivity activity = start();
        Intent intent = measure(activity, 170);
        assertEquals(Camera2Activity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isdistance", false));
        // Delta 0 demands exactly 170f.
        assertEquals(170f, intent.getFloatExtra("float_progress", 0), 0);
        assertEquals(170, intent.getIntExtra("height_men", 0));
    }

    @Test
    public void tapOpensPictureDetail() {
        addPicture("3.25", "a");
        MainActivity activity = start();
        item(activity, 0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The default -1 is no valid position, so a missing extra fails.
        assertEquals(0, intent.getIntExtra("position_detail", -1));
        // The same intent goes to a new PhotoDetailActivity, which has to find the row and show
        // its distance, 3.25.
        PhotoDetailActivity detail = Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup().get();
        assertEquals("3.25", ((TextView) detail.findViewById(R.id.tv_detail_distance)).getText().toString());
    }

    @Test
    public void longPressSelectsAndDeletingTheLastEndsSelection() {
        addPicture("1.00", "a");
        addPicture("2.00", "b");
        MainActivity activity = start();
        // A long press enters selection mode and shows each item's delete button after idle().
        item(activity, 0).itemView.performLongClick();
        idle();
        View delete = item(activity, 0).itemView.findViewById(R.id.btn_item_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // In selection mode a tap on another item starts no activity.
        item(activity, 1).itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Deletes row "1.00", so "2.00" is left as the only row.
        delete.performClick();
        idle();
        assertEquals("2.00", dao.loadAll().get(0).getDistance());
        assertEquals(1, dao.count());
        // The surviving row is now at position 0, so its delete button is looked up again instead
        // of reusing the old view.
        item(activity, 0).itemView.findViewById(R.id.btn_item_delete).performClick();
        idle();
        assertEquals(0, dao.count());
        // Deleting the last row brings back the empty image.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_nopicture).getVisibility());
    }

    @Test
    public void backOpensExitPopup() {
        MainActivity activity = start();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // btn_sureexit finishes the activity, so a second activity is built to test the other
        // buttons.
        popup.getContentView().findViewById(R.id.btn_sureexit).performClick();
        assertTrue(activity.isFinishing());

        activity = start();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // btn_gotorate dismisses the popup and opens the store page for this package.
        popup.getContentView().findViewById(R.id.btn_gotorate).performClick();
        assertFalse(popup.isShowing());
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The same PopupWindow object comes back on each back press, which is why the popup
        // variable stays valid after cancleexit.
        popup.getContentView().findViewById(R.id.cancleexit).performClick();
        assertFalse(popup.isShowing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(popup.isShowing());
        // A click on the content outside the buttons also dismisses it, and none of these three
        // ways finishes the activity.
        popup.getContentView().performClick();
        assertFalse(popup.isShowing());
        assertFalse(activity.isFinishing());
    }
}
