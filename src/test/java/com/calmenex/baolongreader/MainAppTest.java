/*
 * Tests MainApp's startup as Robolectric runs it from the manifest, and the storage and preference
 * helpers. Startup sets the update download folder, the channel, the fresh-install flag and the
 * analytics init; a 32-character lowercase hex token is logged later, so the test polls for it.
 * Only emulated primary storage with registered free space yields a storage path.
 */
package com.calmenex.baolongreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.android.app.update.UpdateManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public class MainAppTest extends AppTestCase {

    /** Emulated primary storage with 4 MB free, as on a phone; the app is started again on it. */
    static void startOnEmulatedStorage() {
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        Environment.getExternalStorageDirectory().mkdirs();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        ((MainApp) RuntimeEnvironment.getApplication()).onCreate();
    }

    @Test
    public void startSetsFolderChannelFirstLaunchAndPush() throws Exception {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        // The folder is "mofa/download/" under external storage, with a trailing slash.
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mofa/download/";
        assertEquals(folder, UpdateManager.getInstance().getFolder());
        assertTrue(Constants.isNew);
        assertTrue(await(() -> logs("mofayuedu").stream().anyMatch(token -> token.matches("[0-9a-f]{32}"))));
        assertEquals("official", DeviceinfoPlugin.getMeta(app));
        assertTrue(logs("UMConfigure").contains("init YOUR_UMENG_APP_KEY channel official"));

        // Marking isFirst false before starting again makes isNew false, while the folder stays
        // the same.
        SPUtil.putBoolean(app, "isFirst", false);
        startOnEmulatedStorage();
        assertFalse(Constants.isNew);
        assertEquals(folder, UpdateManager.getInstance().getFolder());
    }

    @Test
    public void storageIsEmulatedPrimaryWithRoomElseNone() {
        // Without emulated storage there is no path; emulated but with no registered free space
        // there is still none.
        assertNull(SDCardUtils.getExternalSdCardPath());
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        Environment.getExternalStorageDirectory().mkdirs();
        assertNull(SDCardUtils.getExternalSdCardPath());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), SDCardUtils.getExternalSdCardPath());
    }

    @Test
    public void preferencesRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        SPUtil.putString(context, "s", "text");
        SPUtil.putInt(context, "i", 7);
        // 1L << 40 needs more than 32 bits, so this checks longs are stored without truncation.
        SPUtil.putLong(context, "l", 1L << 40);
        SPUtil.putBitmap(context, "b", Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888));
        assertEquals("text", SPUtil.getString(context, "s"));
        assertEquals(7, SPUtil.getInt(context, "i"));
        assertEquals(1L << 40, SPUtil.getLong(context, "l"));
        assertEquals(12, SPUtil.getBitmap(context, "b").getWidth());
        // A missing int key reads 0.
        assertEquals(0, SPUtil.getInt(context, "none"));
        // Bitmaps are stored in the same "MF" preferences file as the other values.
        assertTrue(context.getSharedPreferences("MF", Context.MODE_PRIVATE).contains("b"));

        // Storing a null bitmap makes it read back as null.
        SPUtil.putBitmap(context, "b", null);
        assertNull(SPUtil.getBitmap(context, "b"));
    }
}
