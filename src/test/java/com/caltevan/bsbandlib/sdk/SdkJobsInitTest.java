/*
 * Covers BSBandSDKManager's start-up: configuration strings, initSDK refusals, destroySDK, the key
 * file's content rules, and the check after connect that the band's manufacturer is licensed. Key
 * files are built here as AES encryptions of a lenient JSON licence. They are checked through the
 * manager's private checkKeyContent by reflection. tearDown resets the gates and the debugMode and
 * license fields that these tests change.
 */
package com.caltevan.bsbandlib.sdk;

import android.content.Context;

import com.caltevan.bsbandlib.SdkConfig;
import com.caltevan.bsbandlib.c.AesCipher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubs.band.StandInBand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J24: init, configuration, the licence key file's rules and the gate after connect. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsInitTest {
    private static final String PASSWORD = "made-up test password";
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        BandBehindGates.tearDown();
        // Resets debugMode and license, which loadConfig and the preset licence change, so that
        // later tests start from their defaults.
        BandBehindGates.set(null, "debugMode", false);
        BandBehindGates.set(null, "license", null);
    }

    /** A key file as a licence issuer would make it, with a made-up password. */
    private static byte[] keyFile(String json) throws Exception {
        // The AES key is the 32-byte SHA-256 digest of the password, so the cipher is AES-256. ECB
        // with PKCS5 padding leaves no IV to store in the file.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(PASSWORD.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return c.doFinal(json.getBytes(StandardCharsets.UTF_8));
    }

    private static String licence(String pkg, String devices) {
        // Keys are unquoted and strings single-quoted, so the manager's parser must accept this
        // lenient form.
        return "{version:1,platform:'Android',desc:'t',apps:[{id:'" + pkg + "'}],devices:" + devices + "}";
    }

    /** The manager's own check of a key file's content, decrypted as readKeyFileBytes does. */
    private static boolean check(byte[] keyFile, String password) throws Exception {
        Method m = BSBandSDKManager.class.getDeclaredMethod("checkKeyContent", byte[].class);
        m.setAccessible(true);
        // Decrypts with the password given, so each case exercises checkKeyContent alone on the
        // resulting bytes.
        return (Boolean) m.invoke(BSBandSDKManager.getSDKManager(), AesCipher.decrypt(password, keyFile));
    }

    @Test
    public void initRefusesWithoutKeyOrNativeLibraryAndDestroyEndsTheManager() throws Exception {
        // The flag padded with a leading space does not count, while the same flag after other
        // text and an empty entry does.
        BSBandSDKManager.loadConfig(" " + SdkConfig.DEBUG_MODE);
        assertEquals(false, BandBehindGates.get(null, "debugMode"));
        BSBandSDKManager.loadConfig("x||" + SdkConfig.DEBUG_MODE);
        assertEquals(true, BandBehindGates.get(null, "debugMode"));

        byte[] key = keyFile(licence(app.getPackageName(), "[{id:1}]"));
        assertFalse(BSBandSDKManager.initSDK(app, new ByteArrayInputStream(new byte[0])));
        // A key file or a preset, but no native library: refused, not thrown.
        assertFalse(BSBandSDKManager.initSDK(app, new ByteArrayInputStream(key)));
        BSBandSDKManager.loadConfig(SdkConfig.SDK_PRESET_LICENSE);
        // The preset licence replaces the key file, yet init still refuses and no manager is left
        // afterwards.
        assertFalse(BSBandSDKManager.initSDK(app, null));
        assertNull(BSBandSDKManager.getSDKManager());
        BandBehindGates.set(null, "license", null);

        BandBehindGates.connect(app);
        BSBandSDKManager sdk = BSBandSDKManager.getSDKManager();
        // With a manager already running, a second initSDK is refused and leaves that manager in
        // place.
        assertFalse(BSBandSDKManager.initSDK(app, new ByteArrayInputStream(key)));
        assertEquals(sdk, BSBandSDKManager.getSDKManager());
        sdk.destroySDK();
        assertNull(BSBandSDKManager.getSDKManager());
        assertNull(sdk.getDeviceInfo());
        // A second destroySDK on the same object must not throw.
        sdk.destroySDK();
    }

    @Test
    public void keyFileRules() throws Exception {
        BandBehindGates.install(app);
        String pkg = app.getPackageName();
        // 74565 is 0x12345, and the cached id is 0x2345, so ids are kept to their low 16 bits.
        assertTrue(check(keyFile(licence(pkg, "[{id:74565},{id:7}]")), PASSWORD));
        assertEquals(Arrays.asList(0x2345, 7), BSDevFuncManager.cachedIds);
        // The app may appear anywhere in apps. An empty devices array is accepted and empties the
        // cache.
        assertTrue(check(keyFile("{version:1,platform:'Android',apps:[{id:'other'},{id:'" + pkg + "'}],devices:[]}"), PASSWORD));
        assertTrue(BSDevFuncManager.cachedIds.isEmpty());

        // Each of these must fail: a wrong password, another package, version 2, another platform,
        // no devices key, no apps, and text that is not JSON.
        assertFalse(check(keyFile(licence(pkg, "[{id:1}]")), "another password"));
        assertFalse(check(keyFile(licence("com.other.app", "[{id:1}]")), PASSWORD));
        assertFalse(check(keyFile(licence(pkg, "[{id:1}]").replace("version:1", "version:2")), PASSWORD));
        assertFalse(check(keyFile(licence(pkg, "[{id:1}]").replace("Android", "iOS")), PASSWORD));
        assertFalse(check(keyFile("{version:1,platform:'Android',apps:[{id:'" + pkg + "'}]}"), PASSWORD));
        assertFalse(check(keyFile("{version:1,platform:'Android',apps:[],devices:[]}"), PASSWORD));
        assertFalse(check(keyFile("not json"), PASSWORD));
    }

    @Test
    public void gateAfterConnectDropsABandTheLicenceDoesNotList() throws Exception {
        StandInBand band = BandBehindGates.install(app);
        assertTrue(check(keyFile(licence(app.getPackageName(), "[{id:2}]")), PASSWORD));
        // The licence lists only id 2, so until the band's manufacturer is set to 2, bind fails
        // and leaves the band disconnected.
        assertFalse(BandBehindGates.bind());
        assertFalse(band.isConnected());
        assertNull(BSBandSDKManager.getSDKManager().getConnectedDevice());

        band.setManufacturer(2);
        assertTrue(BandBehindGates.bind());
        assertNotNull(BSBandSDKManager.getSDKManager().getConnectedDevice());
    }
}
