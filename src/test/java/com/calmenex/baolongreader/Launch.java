package com.calmenex.baolongreader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.android.app.update.server.UpdateServer;

import java.io.File;
import java.net.URI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README), not a test: starts the app as Android does (MainApp from the
 * manifest, then the launcher activity), asks for the launch key as the Flutter side does, opens the
 * deep link of -Dlink through the activity whose intent filter takes it, then checks for an update
 * against the update server stand-in, and prints what the Flutter side is answered.
 */
public class Launch extends AppTestCase {

    private static Activity start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = (MainActivity) start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Dart key = call(main, DEVICE, "getKey", null);
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("link", "baolongreader://open?key=demo"))));
        System.out.println("getKey -> " + key.answers);
        System.out.println("analytics -> " + events());

        UpdateServer server = new UpdateServer(URI.create(System.getProperty("update.host")).getPort(),
                new File("target/app.apk"), app.getPackageName(), DeviceinfoPlugin.getMeta(app), 2, 1, "新版本");
        Dart update = call(main, DEVICE, "checkUpdate", null);
        await(() -> !update.answers.isEmpty());
        server.stop();
        System.out.println("checkUpdate -> " + update.answers);
    }
}
