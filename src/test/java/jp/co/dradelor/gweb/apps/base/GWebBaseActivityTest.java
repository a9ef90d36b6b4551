/*
 * Drives the base screen class under Robolectric: forward and back transitions between the main
 * list and schedule screens, a screen destroyed mid-initialisation, GPS listener registration
 * driven by stored preferences, and the nearest-fix lookup of GpsLocations. The start helper
 * builds each screen and waits for its initialisation thread. Each test starts its own screens, so
 * state moves between steps only through the recorded intents and the default shared preferences.
 */
package jp.co.dradelor.gweb.apps.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;

import jp.co.dradelor.gweb.TestDevice;
import jp.co.dradelor.gweb.apps.activity.MainListActivity;
import jp.co.dradelor.gweb.apps.activity.ScheduleCondActivity;
import jp.co.dradelor.gweb.boring.R;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataCalledCondition.TransitionDirection;
import jp.co.dradelor.gweb.data.dedicated.DataMainListItem;
import stubs.host.ShadowGpsLocationManager;

/**
 * 画面遷移の引き渡し、GPS 状態。
 */
@RunWith(RobolectricTestRunner.class)
public class GWebBaseActivityTest {

    /** 画面を作り、初期化スレッドの終了とその通知の処理を待つ */
    private static <T extends GWebBaseActivity> T start(Class<T> pClass, Intent pIntent) throws Exception {
        // Only create() is run, so the screen never reaches start or resume; the caller gets it as
        // soon as onCreate has launched its initialisation.
        T activity = Robolectric.buildActivity(pClass, pIntent).create().get();
        TestDevice.joinInit(activity);
        return activity;
    }

    @Test
    public void nextAndPreviousHandTheConditionOnAndPreviousDropsTheGroup() throws Exception {
        // A null intent stands for a launch with no calling screen.
        GWebBaseActivity home = start(MainListActivity.class, null);
        // 起動時は呼び出し元のない前進
        assertEquals(TransitionDirection.Forward, home.getCalledCondition().getDirection());
        // The list data and selected index are filed under the main list's group before leaving,
        // so they can be found again after the return trip.
        home.setDeliveryData(MainListActivity.class, MainListActivity.DELI_KEY_LIST_DATA, new ArrayList<DataMainListItem>());
        home.setDeliveryData(MainListActivity.class, MainListActivity.DELI_KEY_SELECTED_IDX, 0);
        // The status passed here is what the next screen reads back as its result status; the call
        // also finishes the current screen.
        home.nextActivity(new Intent(home, ScheduleCondActivity.class), Activity.RESULT_OK);
        assertTrue(home.isFinishing());

        // Robolectric records the intent instead of starting the screen, so the intent is handed
        // to start by hand to carry the condition across.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ScheduleCondActivity.class.getName(), next.getComponent().getClassName());
        GWebBaseActivity schedule = start(ScheduleCondActivity.class, next);
        DataCalledCondition cond = schedule.getCalledCondition();
        assertEquals(TransitionDirection.Forward, cond.getDirection());
        assertEquals(Activity.RESULT_OK, cond.getResultStatus());
        assertTrue(cond.isCallerClass(MainListActivity.class));

        // 去る画面のグループだけが消える
        schedule.setDeliveryData("KEY", "schedule");
        // The two-argument setDeliveryData above files the value under the current screen's own
        // class, which is why it is read back with ScheduleCondActivity.class; going back drops
        // only that group and keeps the main list's entries.
        schedule.previousActivity(new Intent(schedule, MainListActivity.class), GWebBaseActivity.RESULT_DATA_UPDATE);
        assertNull(schedule.getDeliveryData(ScheduleCondActivity.class, "KEY"));
        assertNotNull(schedule.getDeliveryData(MainListActivity.class, MainListActivity.DELI_KEY_LIST_DATA));

        GWebBaseActivity back = start(MainListActivity.class, shadowOf(schedule).getNextStartedActivity());
        cond = back.getCalledCondition();
        assertEquals(TransitionDirection.Previous, cond.getDirection());
        assertEquals(GWebBaseActivity.RESULT_DATA_UPDATE, cond.getResultStatus());
        assertTrue(cond.isCallerClass(ScheduleCondActivity.class));
        // The condition names only the screen that was left, not the one being returned to.
        assertFalse(cond.isCallerClass(MainListActivity.class));
    }

    @Test
    public void destroyedWhileInitializingClosesTheProgressDialog() throws Exception {
        // create() begins the initialisation and shows the progress dialog, which the next line
        // picks up as the latest dialog.
        ActivityController<ScheduleCondActivity> controller = Robolectric.buildActivity(ScheduleCondActivity.class).create();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // 初期化の終了を待たずに破棄(回転など)
        controller.destroy();
        // The dialog must be dismissed even though the initialisation thread has not yet reported
        // back.
        assertFalse(progress.isShowing());
        // The initialisation thread is still joined, so it finishes inside this test.
        TestDevice.joinInit(controller.get());
    }

    @Test
    public void gpsStartsByThePreferencesAndStopsWhenTheScreenCloses() throws Exception {
        GWebBaseActivity home = start(MainListActivity.class, null);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(home);
        // By default the start-on setting is true and the finish-off key is stored as false, so
        // the first screen turns GPS on.
        assertTrue(sp.getBoolean(home.getString(R.string.mainlist_setting_gps_start_on_key), false));
        assertTrue(sp.contains(home.getString(R.string.mainlist_setting_gps_finish_off_key)));
        assertFalse(sp.getBoolean(home.getString(R.string.mainlist_setting_gps_finish_off_key), true));
        // The cast holds because the location manager is shadowed by ShadowGpsLocationManager,
        // which exposes both listener lists.
        ShadowGpsLocationManager lm = (ShadowGpsLocationManager) shadowOf(
                (LocationManager) home.getSystemService(Context.LOCATION_SERVICE));
        assertTrue(lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(home));
        assertEquals(1, lm.getGpsStatusListeners().size());

        // 画面を閉じると受信を止め、開始時ONを切った後の画面は GPS を使わない
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(home);
        assertTrue(lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals(0, lm.getGpsStatusListeners().size());
        // commit() writes synchronously, so the next screen reads start-on as false during its
        // initialisation.
        sp.edit().putBoolean(home.getString(R.string.mainlist_setting_gps_start_on_key), false).commit();
        GWebBaseActivity next = start(MainListActivity.class, null);
        lm = (ShadowGpsLocationManager) shadowOf((LocationManager) next.getSystemService(Context.LOCATION_SERVICE));
        assertEquals(0, lm.getGpsStatusListeners().size());
    }

    @Test
    public void gpsLocationsTakesTheNearestFixWithin30Seconds() throws Exception {
        GWebBaseActivity home = start(MainListActivity.class, null);
        // GpsLocations is an inner class, so it is created through a screen instance.
        GWebBaseActivity.GpsLocations locations = home.new GpsLocations();
        Location first = new Location(LocationManager.GPS_PROVIDER);
        first.setLatitude(35.5);
        first.setTime(1000000000000L);
        Location second = new Location(LocationManager.GPS_PROVIDER);
        second.setLatitude(36.25);
        second.setTime(1000000060000L);
        // Lookups are matched against the clock read around each add, not the fix times set above;
        // the queries are built from before and after.
        long before = System.currentTimeMillis();
        locations.addLocationInfo(first, 4);
        long mid = System.currentTimeMillis();
        // Spins until the clock is at least two milliseconds past mid, so the second fix is stored
        // at a strictly later time than the first.
        while (System.currentTimeMillis() <= mid + 1) {
            Thread.sleep(1);
        }
        locations.addLocationInfo(second, 7);
        long after = System.currentTimeMillis();

        // 1件目の少し前(30秒以内)は1件目
        assertTrue(locations.getLocationInfo(before - 20000));
        assertEquals(4, locations.getGPS_SATELLITECNT());
        assertEquals("3530", locations.getGPS_LATITUDE());
        // 2件目の後(30秒以内)は2件目
        assertTrue(locations.getLocationInfo(after + 29000));
        assertEquals(7, locations.getGPS_SATELLITECNT());
        assertEquals("3615", locations.getGPS_LATITUDE());
        // 30秒を超えて離れた時刻は取得失敗
        assertFalse(locations.getLocationInfo(after + 31000));
        assertFalse(locations.getLocationInfo(before - 31000));
    }
}
