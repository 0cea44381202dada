/*
 * Tests MainActivity as host of two channels: the device channel served by DeviceinfoPlugin and a
 * permission channel at ".../device/request". They cover first-launch bookkeeping and window
 * flags, answering or parking getKey, the runtime permission flow for the five permissions in
 * POWERS, volume keys as page keys, and destroy clearing the shared statics. Each test builds a
 * fresh MainActivity, and the base class resets the statics before each test.
 */
package com.calmenex.baolongreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestCase {
    private static final String REQUEST = "com.example.reader/device/request";
    /**
     * The permissions the request call must ask for, in this order, under request code 1.
     */
    private static final String[] POWERS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    @Test
    public void startRegistersTheChannelsAndWritesFirstLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        // isFirst defaults to true when absent, so a clean store reads true before the activity
        // starts.
        assertTrue(SPUtil.getBoolean(app, "isFirst", true));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertFalse(SPUtil.getBoolean(app, "isFirst", true));
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        assertTrue(logs("PushAgent").contains("app start"));
        // getKey with no key waits in the plugin; an unknown method is not implemented
        assertTrue(call(activity, DEVICE, "getKey", null).answers.isEmpty());
        // The unanswered getKey leaves its Result parked in the plugin's static field.
        assertNotNull(DeviceinfoPlugin.result);
        assertEquals(Collections.singletonList("notImplemented"), call(activity, DEVICE, "nothing", null).answers);
    }

    @Test
    public void permissionsGrantedAnswerAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POWERS);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With every permission already granted, the call is answered true without a system
        // request.
        assertEquals(Collections.singletonList(true), call(activity, REQUEST, "request", null).answers);
    }

    @Test
    public void permissionsAreRequestedAndTheFirstDenialAnswersFalse() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Dart dart = call(activity, REQUEST, "request", null);
        // Without grants nothing is answered until the system result comes back.
        assertTrue(dart.answers.isEmpty());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(POWERS), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        int[] granted = new int[POWERS.length];
        // PERMISSION_GRANTED is 0, so a new int array grants everything and answers true.
        activity.onRequestPermissionsResult(1, POWERS, granted);
        int[] oneDenied = new int[POWERS.length];
        // One denied entry, here the fine location permission, is enough for the answer false.
        oneDenied[2] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(1, POWERS, oneDenied);
        // The one Dart Result receives an answer per system result.
        assertEquals(Arrays.asList(true, false), dart.answers);
    }

    @Test
    public void launchKeyAnswersAWaitingGetKeyOnceOrWaitsForIt() {
        MainActivity running = Robolectric.setupActivity(MainActivity.class);
        Dart waiting = call(running, DEVICE, "getKey", null);
        Intent withKey = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key", "book-7");
        // A second MainActivity started with a key answers the getKey already waiting, then clears
        // both the waiting Result and the static key.
        Robolectric.buildActivity(MainActivity.class, withKey).setup();
        assertEquals(Collections.singletonList("book-7"), waiting.answers);
        assertNull(DeviceinfoPlugin.result);
        assertNull(MainActivity.key);

        // With nobody waiting, the key stays in MainActivity.key until the next getKey takes it.
        MainActivity later = Robolectric.buildActivity(MainActivity.class, withKey).setup().get();
        assertEquals("book-7", MainActivity.key);
        assertEquals(Collections.singletonList("book-7"), call(later, DEVICE, "getKey", null).answers);
        assertNull(MainActivity.key);
    }

    @Test
    public void volumeKeysTurnPagesWhileListening() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Dart dart = call(activity, DEVICE, "listenVolume", true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // Volume up answers true and volume down false, both on the one listening Result.
        assertEquals(Arrays.asList(true, false), dart.answers);

        assertEquals(Collections.singletonList(null), call(activity, DEVICE, "listenVolume", false).answers);
        // After listening stops the key is not consumed and no further answer is sent.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(2, dart.answers.size());
    }

    @Test
    public void sessionIsReportedAndDestroyClearsTheStatics() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        call(controller.get(), DEVICE, "getKey", null);
        // Destroy must clear a key left unread as well as the waiting getKey Result.
        MainActivity.key = "left";
        controller.pause().stop().destroy();

        // Resume and pause are both reported under the activity's simple name.
        assertTrue(logs("MobclickAgent").containsAll(Arrays.asList("resume MainActivity", "pause MainActivity")));
        assertNull(MainActivity.context);
        assertNull(MainActivity.key);
        assertNull(DeviceinfoPlugin.result);
    }
}
