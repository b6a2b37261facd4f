/*
 * Tests how DeviceIDManager stores the device id, with external storage reported mounted. Each
 * test clears the static cached id through reflection first, so getDeviceId must create or read
 * the id instead of returning one kept from another test, then clears it again so a new manager
 * has to read the id back from its files.
 */
package com.garvevo.mobilesdk.compatibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.garvevo.mobilesdk.SdkTestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIDManagerTest {

    @Test
    public void deviceIdIsKeptEncryptedAndReadBackTheSame() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdkTestSupport.setStatic(DeviceIDManager.class, "deviceId", null);
        DeviceIDManager manager = new DeviceIDManager(context);

        String id = manager.getDeviceId();

        assertNotNull(id);
        File internal = manager.getInternalStorageFile();
        File external = manager.getExternalStorageFile();
        // ISO-8859-1 maps each byte to one char, so any file content decodes and an id stored as
        // plain text would show up.
        assertFalse(new String(Files.readAllBytes(internal.toPath()), "ISO-8859-1").contains(id));
        assertEquals(id, new DeviceIDManager(context).readDeviceId(internal));
        assertEquals(id, new DeviceIDManager(context).readDeviceId(external));
        // A new process finds the id in its file.
        SdkTestSupport.setStatic(DeviceIDManager.class, "deviceId", null);
        assertEquals(id, new DeviceIDManager(context).getDeviceId());
    }

    @Test
    public void deviceIdIsKeptInternallyWhenTheExternalWriteFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdkTestSupport.setStatic(DeviceIDManager.class, "deviceId", null);
        DeviceIDManager manager = new DeviceIDManager(context);
        // A file where the external folder goes makes the external write throw.
        File blocker = new File(manager.getExternalDirectoryPath());
        blocker.getParentFile().mkdirs();
        // createNewFile must succeed, or no file sits where the folder goes and the external write
        // is not made to fail.
        assertTrue(blocker.createNewFile());

        String id = manager.getDeviceId();

        // With the external write failed, the id must come back from the internal file.
        SdkTestSupport.setStatic(DeviceIDManager.class, "deviceId", null);
        assertEquals(id, new DeviceIDManager(context).getDeviceId());
    }
}
