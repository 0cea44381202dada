/*
 * Tests how push notifications and deep links start the app: each launch activity is built with
 * its intent, must finish, and must start MainActivity with a "key" extra. The tests also check
 * the analytics events for a first versus a later launch, and that a getKey already waiting in a
 * running MainActivity gets the forwarded key.
 */
package com.calmenex.baolongreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push launches through EmptyActivity and deep links through PullActivity. */
public class LaunchActivitiesTest extends AppTestCase {

    /** The key the launch forwards to MainActivity; the activity has finished. */
    private static String forwarded(Activity activity) {
        // The launch activity must have finished itself before its forward is read.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("key");
    }

    private static Activity push(String key, String channal) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmptyActivity.class)
                .putExtra("push", key).putExtra("channal", channal);
        return Robolectric.buildActivity(EmptyActivity.class, intent).setup().get();
    }

    private static Activity link(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Resolving through the manifest first makes the test fail if PullActivity's intent filter
        // no longer takes this URI.
        assertEquals(PullActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(PullActivity.class, intent).setup().get();
    }

    @Test
    public void pushReportsFirstOrLaterLaunchAndForwardsTheKey() {
        // The first push counts as a fresh install: it writes isFirst false and records the key
        // and the push flag in Constants.
        assertEquals("book-1", forwarded(push("book-1", "umeng")));
        assertFalse(SPUtil.getBoolean(RuntimeEnvironment.getApplication(), "isFirst", true));
        assertEquals("book-1", Constants.pushLink);
        assertTrue(Constants.isPush);

        // Clearing isNew makes the second push a later launch, so it logs 1003 after the first
        // launch's 1002.
        Constants.isNew = false;
        assertEquals("book-2", forwarded(push("book-2", "umeng")));
        assertEquals(Arrays.asList("event 1002", "event 1003"), events());
    }

    @Test
    public void pushAnswersTheWaitingKeyOfARunningApp() {
        MainActivity running = Robolectric.setupActivity(MainActivity.class);
        Dart dart = call(running, DEVICE, "getKey", null);
        // This push has a null channel; the waiting getKey still gets its key and the stored
        // Result is cleared.
        forwarded(push("book-3", null));
        assertEquals(Collections.singletonList("book-3"), dart.answers);
        assertNull(DeviceinfoPlugin.result);
    }

    @Test
    public void deepLinkReportsItsChannelAndForwardsTheKey() {
        assertEquals("book-4", forwarded(link("baolongreader://open?key=book-4&channal=weixin")));
        Constants.isNew = false;
        assertEquals("book-5", forwarded(link("baolongreader://open?key=book-5&channal=qq")));
        // A link with no key forwards a null key but still logs its channel event.
        assertNull(forwarded(link("baolongreader://open?channal=qq")));
        // weixin on the first launch gives 1011; both later qq links give 1012.
        assertEquals(Arrays.asList("event 1011 weixin", "event 1012 qq", "event 1012 qq"), events());
    }

    @Test
    public void deepLinkWithoutChannelAnswersTheWaitingKey() {
        MainActivity running = Robolectric.setupActivity(MainActivity.class);
        Dart dart = call(running, DEVICE, "getKey", null);
        assertEquals("book-6", forwarded(link("baolongreader://open?key=book-6")));
        assertEquals(Collections.singletonList("book-6"), dart.answers);
        // A link without channal logs no analytics event.
        assertTrue(events().isEmpty());
    }
}
