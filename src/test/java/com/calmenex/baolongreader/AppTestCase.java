package com.calmenex.baolongreader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import io.flutter.plugin.common.MethodChannel;

/**
 * Runs the app as Android joins it (MainApp from the manifest) and plays the Dart side of its
 * channels. The app's statics outlive a test in the same sandbox, so each test starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static final String DEVICE = "com.example.reader/device";

    @Before
    public void clearStatics() {
        MainActivity.context = null;
        MainActivity.key = null;
        DeviceinfoPlugin.result = null;
        DeviceinfoPlugin.VolumeResult = null;
        DeviceinfoPlugin.wbShareResult = null;
        DeviceinfoPlugin.mSsoHandler = null;
        DeviceinfoPlugin.shareHandler = null;
        Constants.isListen = false;
    }

    /** What the Dart side is answered on one call. */
    static class Dart implements MethodChannel.Result {
        final List<Object> answers = new ArrayList<>();

        @Override
        public void success(Object result) {
            answers.add(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answers.add("error " + errorCode + " " + errorMessage);
        }

        @Override
        public void notImplemented() {
            answers.add("notImplemented");
        }
    }

    static Dart call(MainActivity activity, String channel, String method, Object arguments) {
        Dart dart = new Dart();
        activity.getFlutterView().invokeMethod(channel, method, arguments, dart);
        return dart;
    }

    /** Runs the main looper until the condition holds; false after ten seconds. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** The analytics events reported so far. */
    static List<String> events() {
        List<String> events = logs("MobclickAgent");
        events.removeIf(message -> !message.startsWith("event "));
        return events;
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
