/*
 * Plays the Weibo client for a Robolectric MainActivity: each test calls a channel method through
 * the inherited call helper, then answers the activity-for-result request that the stub SDK
 * handler started, which Robolectric delivers to onActivityResult. The assertions check the whole
 * answers list of the object that call returns, so an extra or a missing answer fails the test.
 */
package com.calmenex.baolongreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Weibo login and share, from the channel call through MainActivity.onActivityResult. */
public class WeiboTest extends AppTestCase {

    /** The Weibo client's answer to the request that the activity started last. */
    private static void weiboAnswers(MainActivity activity, String action, int resultCode, Intent data) {
        // Takes the pending request off the shadow's queue, so each call answers the request
        // started most recently and not yet answered.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
    }

    @Test
    public void loginAnswersTheUserOrNullOnCancel() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Dart login = call(activity, DEVICE, "weiboLogin", null);
        // The stub SsoHandler reads the uid and access_token extras, while the expected map below
        // holds the token under the key token.
        weiboAnswers(activity, SsoHandler.ACTION_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra("uid", "1001").putExtra("access_token", "token-1"));
        Map<String, String> user = new HashMap<>();
        user.put("uid", "1001");
        user.put("token", "token-1");
        assertEquals(Collections.singletonList(user), login.answers);

        Dart cancelled = call(activity, DEVICE, "weiboLogin", null);
        // Null data is enough here because the stub handler checks for RESULT_CANCELED before it
        // reads any extra.
        weiboAnswers(activity, SsoHandler.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList(null), cancelled.answers);
    }

    @Test
    public void shareAnswersOnceWithTheOutcome() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (int outcome = 0; outcome < 3; outcome++) {
            Dart share = call(activity, DEVICE, "weiboShare", "chapter " + outcome);
            assertEquals("chapter " + outcome, shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("text"));
            weiboAnswers(activity, WbShareHandler.ACTION_SHARE, Activity.RESULT_OK, new Intent().putExtra("share_result", outcome));
            // A stray success callback arrives after the result. For outcome 1 the list must stay
            // [false], so this later callback may add no answer.
            activity.onWbShareSuccess();
            assertEquals(Collections.singletonList(outcome == 0), share.answers);
        }
    }
}
