/*
 * Checks the DingUtils rules the lock screens use: phone number shape, the numeric-suffix test, a
 * name length in which Chinese characters weigh two, and model and firmware gates for one-time
 * passwords and fingerprint capacity. It also checks saving a downloaded avatar with its path
 * recorded under headuri, and reading a camera password from shared preferences. The avatar test
 * serves an image from a JDK HttpServer on a free local port, then polls SPUtil until the path
 * appears.
 */
package com.norbetro.valtetro.utils;

import android.app.Application;

import com.norbetro.valtetro.StartSupport;
import com.norbetro.valtetro.application.ValtetroApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Input checks and model rules the lock screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DingUtilsTest {

    @Test
    public void phoneNumbers() {
        assertTrue(DingUtils.isValidPhoneNum("13812345678"));
        // A second digit of 2 is rejected, and ten digits are too short.
        assertFalse(DingUtils.isValidPhoneNum("12812345678"));
        assertFalse(DingUtils.isValidPhoneNum("1381234567"));
    }

    @Test
    public void gatewayNameSuffixMustBeDigits() {
        assertTrue(DingUtils.isNumeric("12"));
        // An empty string does not count as numeric.
        assertFalse(DingUtils.isNumeric(""));
        assertFalse(DingUtils.isNumeric("A"));
    }

    @Test
    public void chineseCharactersCountDoubleInNames() {
        // Ten Chinese characters weigh 20, which fits a limit of 20. One more ASCII letter makes
        // 21 and fails. Twenty ASCII letters weigh 20 and pass.
        assertTrue(DingUtils.nameLengthIsValid("一二三四五六七八九十", 20));
        assertFalse(DingUtils.nameLengthIsValid("一二三四五六七八九十a", 20));
        assertTrue(DingUtils.nameLengthIsValid("abcdefghijklmnopqrst", 20));
    }

    @Test
    public void oneTimePasswordNeedsFirmwareOnOlderModels() {
        assertFalse(DingUtils.isShowOneTimePassword("DSL-C05", "2.7.2.9"));
        assertTrue(DingUtils.isShowOneTimePassword("DSL-C05", "2.7.3.0"));
        assertTrue(DingUtils.isShowOneTimePassword("PFPL803", null));
        assertFalse(DingUtils.isShowOneTimePassword("DSL-C04", "9.9.9.9"));
    }

    @Test
    public void fingerprintCapacityByModel() {
        // For the first model, 39 existing fingerprints still allow one more but 40 do not; the
        // other model still allows one at 99.
        assertTrue(DingUtils.isAllowedAddFp("DSL-C04", 39));
        assertFalse(DingUtils.isAllowedAddFp("DSL-C04", 40));
        assertTrue(DingUtils.isAllowedAddFp("DSL-C09", 99));
    }

    @Test
    @Config(application = ValtetroApplication.class)
    public void aSavedAvatarIsWhereHeaduriPoints() throws Exception {
        // Port 0 asks the system for any free port, which is read back through getAddress below.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/head.png", x -> {
            // The declared length is the image's byte count; the bytes are then written and the
            // exchange closed.
            x.sendResponseHeaders(200, StartSupport.adImage().length);
            x.getResponseBody().write(StartSupport.adImage());
            x.close();
        });
        http.start();
        Application app = RuntimeEnvironment.getApplication();
        String path = app.getFilesDir().getPath() + "/dingding/pictures/head.jpg";
        DingUtils.savePicture("http://127.0.0.1:" + http.getAddress().getPort() + "/head.png", path);
        // savePicture finishes on another thread, so the test polls up to 200 × 25 ms, about five
        // seconds, until headuri is no longer empty.
        for (int i = 0; i < 200 && "".equals(SPUtil.getInstance(app).get("headuri", "")); i++) {
            Thread.sleep(25);
        }
        // The server stops before the assertions, so a failing assert does not leave it running.
        http.stop(0);
        assertEquals(path, SPUtil.getInstance(app).get("headuri", ""));
        // The file must exist with content, not just the recorded path.
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void cameraPasswordIsReadWhereTheCloudReplyStoredIt() {
        Application app = RuntimeEnvironment.getApplication();
        // HttpRequestUtils.getCatCameraDeviceLoginPassword keeps it under "cat_pw" + uuid[0..8].
        SPUtil.getInstance(app).put("cat_pw" + "abcdef12", "pw-9");
        assertEquals("pw-9", DingUtils.getCatCameraDevicePW(app, "abcdef1234567890"));
        // One store with the other SPUtil classes.
        assertEquals("pw-9", com.valtetro.common_util.SPUtil.get(app, "cat_pwabcdef12", ""));
    }
}
