/*
 * Checks that launching the app downloads the resource package and unpacks it under the app's
 * files folder. The installed version is recorded in the "resource_sp" preferences. Each test
 * clears the manager's static singleton by reflection, launches, then polls until the recorded
 * version reads "1" or the manager reports valid resources. The repair cases first seed an empty
 * dice folder and an older or equal recorded version.
 */
package com.gardera.daxin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;

/** The resource package (dice frames, grab animations) fetched and unpacked at the start. */
public class ResourceManagerTest extends AppTest {

    private File resources;

    @Before
    public void setUp() throws ReflectiveOperationException {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        // A new process: the manager of an earlier test's application is gone.
        Field instance = ResourceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so it is set with a null receiver; getInstance then has nothing
        // cached and builds a manager for this test's application.
        instance.set(null, null);
        resources = new File(AppHost.application().getFilesDir(), "resources");
    }

    private static String installedVersion() {
        // "0" is what a device with nothing recorded reads, so a wait for "1" ends only once an
        // install has been recorded.
        return AppHost.application().getSharedPreferences("resource_sp", Context.MODE_PRIVATE).getString("current_version", "0");
    }

    @Test
    public void theStartFetchesAndUnpacksTheResourcePackage() {
        AppHost.launch();
        assertTrue(AppHost.runUntil(() -> "1".equals(installedVersion())));
        ResourceManager manager = ResourceManager.getInstance(AppHost.application());
        assertTrue(manager.isResourcesValid());
        // A bare frame name such as "win_frame_07" maps to its file inside the anim_dice_win
        // folder.
        assertEquals(new File(resources, "anim_dice_win/win_frame_07.png"), manager.getResourceFile("win_frame_07"));
        assertTrue(manager.getResourceFile("win_frame_07").length() > 0);
        assertEquals(30, manager.getDiceFrames("lose").size());
        assertTrue(new File(resources, "anim_grab_red_packet/useCoupon.svga").isFile());
    }

    @Test
    public void aBrokenOlderInstallIsReplacedByTheWholePackage() {
        // Version "0.9" was installed but lost its dice frames.
        assertTrue(new File(resources, "anim_dice_win").mkdirs());
        // commit() writes synchronously, so the older version is stored before the launch reads
        // it.
        AppHost.application().getSharedPreferences("resource_sp", Context.MODE_PRIVATE).edit().putString("current_version", "0.9").commit();
        AppHost.launch();
        assertTrue(AppHost.runUntil(() -> "1".equals(installedVersion())));
        assertEquals(30, ResourceManager.getInstance(AppHost.application()).getDiceFrames("win").size());
        assertTrue(ResourceManager.getInstance(AppHost.application()).isResourcesValid());
    }

    @Test
    public void aBrokenInstallOfTheCurrentVersionIsDownloadedAgain() {
        // Version "1", the server's, was installed but lost its dice frames.
        assertTrue(new File(resources, "anim_dice_win").mkdirs());
        AppHost.application().getSharedPreferences("resource_sp", Context.MODE_PRIVATE).edit().putString("current_version", "1").commit();
        AppHost.launch();
        // The recorded version already equals the server's "1", so waiting on it would pass at
        // once; the wait is on the resource check instead.
        assertTrue(AppHost.runUntil(() -> ResourceManager.getInstance(AppHost.application()).isResourcesValid()));
        assertEquals(30, ResourceManager.getInstance(AppHost.application()).getDiceFrames("win").size());
    }
}
