/*
 * Runs the app's own cloud clients against the server that StartSupport.prepare() returns. Each
 * test first seeds accounts, SMS codes or bound locks through that server's helpers, then calls a
 * client method and checks what its callback received. Replies arrive through the main looper, so
 * every call goes through a Call that pumps it. Calls made after login depend on
 * GlobalParam.mUserInfo holding the logged-in user, whose token goes with them. The SDK's own
 * client needs that token handed to it separately through setAccessToken4C.
 */
package standin.cloud;

import android.os.Looper;

import com.norbetro.valtetro.StartSupport;
import com.norbetro.ydbleapi.security.MD5Util;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.entity.CommonDevice;
import com.valtetro.ydservice.entity.UserDevicesEntity;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.manager.impl.NetDeviceManager;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.UserInfoBean;
import com.valtetro.ydservice.model.ble.LockerInfo;
import com.valtetro.ydservice.model.ble.UuidAndSecretInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own cloud clients (HttpMethods, HttpMethod4C, NetDeviceManager) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudClientTest {

    /**
     * Set afresh before each test; the tests seed it with accounts and locks before calling the
     * clients.
     */
    private CloudServer server;

    @Before
    public void setUp() {
        server = StartSupport.prepare();
        // Resets the global user, so a login left over from an earlier test does not carry its
        // token into this one.
        GlobalParam.mUserInfo = new UserInfoBean();
    }

    /** Records one callback of a cloud call; await() runs the main looper until it arrived. */
    static final class Call implements HttpInterface.GeneralCallback, HttpInterface.GeneralCallbackInBle,
            com.norbetro.ydblesdk.httpclient.HttpInterface.GeneralCallback {
        /**
         * Volatile because the callback may set it on another thread while await() is polling it.
         */
        volatile boolean done;
        Object[] results;
        /**
         * Integer.MIN_VALUE marks "no error reported", so any real code, including -1 or 0, can be
         * told apart from it.
         */
        int code = Integer.MIN_VALUE;
        String msg;

        public void onSuccess(Object... objects) {
            results = objects;
            done = true;
        }

        public void onError(int errCode, String errMsg) {
            code = errCode;
            msg = errMsg;
            done = true;
        }

        /**
         * The BLE-side callback reports failures here; they are recorded as errors, so tests check
         * code and msg the same way for every client.
         */
        public void onWrong(int status, String m) {
            onError(status, m);
        }

        public void onWrong(String m) {
            // Has no status of its own and is recorded as code -1.
            onError(-1, m);
        }

        /**
         * Nothing resets done, so each Call serves exactly one request.
         */
        Call await() throws InterruptedException {
            // At most 500 rounds of idling the main looper and sleeping 10 ms, about five seconds
            // in all, before the assertion fails with "no reply".
            for (int i = 0; i < 500 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no reply", done);
            return this;
        }
    }

    /** login1 then login2 as LoginActivity does: md5(PlainText + password). */
    private Call login(String phone, String password) throws InterruptedException {
        // Step one fetches the login key; results[1] is the text that is prefixed to the password
        // before hashing.
        Call key = new Call();
        HttpMethods.getLoginKey(phone, key);
        key.await();
        assertNotNull("login1: " + key.msg, key.results);
        Call login = new Call();
        // Step two sends the MD5 of key text plus password, so a wrong password changes the hash
        // and the server refuses it.
        HttpMethods.Login(phone, MD5Util.toMd5((key.results[1] + password).getBytes(), false), "test-os", login);
        return login.await();
    }

    /** Account 1380000000n registered and logged in, with a DSL-C05 lock SN000n bound to it: the lock's uuid. */
    private String loggedInWithLock(int n) throws InterruptedException {
        // For n = 5 this gives phone 13800000005, lock SN0005 and MAC AABBCCDDEE05.
        String phone = "1380000000" + n;
        server.register(phone, "Abc12345!");
        // Storing the logged-in user globally lets later client calls send its token.
        GlobalParam.mUserInfo = (UserInfoBean) login(phone, "Abc12345!").results[0];
        return server.bindLock(phone, "SN000" + n, "AABBCCDDEE0" + n, "DSL-C05", "2.3.0.0")[0];
    }

    @Test
    public void registeredAccountLogsInWithItsPassword() throws Exception {
        server.register("13800000001", "Abc12345!");
        Call login = login("13800000001", "Abc12345!");
        UserInfoBean user = (UserInfoBean) login.results[0];
        assertEquals("13800000001", user.getPhone());
        assertTrue(user.isLogin());
        assertNotNull(user.getAccessToken());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersError() throws Exception {
        server.register("13800000002", "Abc12345!");
        Call login = login("13800000002", "wrong-password");
        // The server's error code and message are passed through to onError unchanged.
        assertEquals(4006, login.code);
        assertEquals("用户名或密码错误", login.msg);
    }

    @Test
    public void smsLoginWithTheCodeSent() throws Exception {
        Call sent = new Call();
        HttpMethods.sendVerifySms("13800000003", sent);
        sent.await();
        // Reads back the code the server recorded as sent to this phone.
        String code = server.lastSmsCode("13800000003");
        Call wrong = new Call();
        // Builds a wrong code by keeping the first five characters and swapping the sixth:
        // "123450" becomes "123451", and "123457" becomes "123450".
        HttpMethods.loginWithSms("13800000003", code.substring(0, 5) + (code.endsWith("0") ? "1" : "0"), wrong);
        assertEquals(4010, wrong.await().code);
        Call login = new Call();
        HttpMethods.loginWithSms("13800000003", code, login);
        assertEquals("13800000003", ((UserInfoBean) login.await().results[0]).getPhone());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void boundLockAppearsInBothDeviceLists() throws Exception {
        server.register("13800000004", "Abc12345!");
        GlobalParam.mUserInfo = (UserInfoBean) login("13800000004", "Abc12345!").results[0];
        LockerInfo locker = new LockerInfo();
        locker.setSn("SN0004");
        locker.setMac("AABBCCDDEEFF");
        locker.setModelName("DSL-C04");
        locker.setApp_version("1.0.0");
        Call registered = new Call();
        // Registers the lock with the cloud first; results[1] carries the uuid the cloud assigned
        // to it.
        new HttpMethod4C().getServerUuid(RuntimeEnvironment.getApplication(), locker, registered);
        String uuid = ((UuidAndSecretInfo) registered.await().results[1]).getUuid();
        Call bound = new Call();
        new HttpMethod4C().bindUserDevice(RuntimeEnvironment.getApplication(), uuid, bound);
        // A success callback with 0 in results[0] means the bind went through.
        assertEquals(0, bound.await().results[0]);

        Call old = new Call();
        HttpMethods.getUserDeviceList(RuntimeEnvironment.getApplication(),
                HttpManager.getGeneralParam(RuntimeEnvironment.getApplication(), HttpUrl.METHOD_GET_DEVICES), old);
        List<LockInfo> locks = (List<LockInfo>) old.await().results[0];
        assertEquals(uuid, locks.get(0).getUuid());

        final Object[] v2 = new Object[1];
        // This callback is not a Call, so an array holds the reply for the lambda and the loop
        // below waits for it.
        NetDeviceManager.getInstance().getUserDevices((ok, obj) -> v2[0] = obj);
        for (int i = 0; i < 500 && v2[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If no reply came within the wait, v2[0] is still null and this line fails.
        List<CommonDevice> devices = ((UserDevicesEntity) v2[0]).getData();
        assertEquals("SN0004", devices.get(0).getSn());
    }

    /** The lock settings' theme page sends only {sn} (the login's token goes with it); the OTA page reads no package when none is due. */
    @Test
    @SuppressWarnings("unchecked")
    public void lockThemesAndOtaInfoAsTheSettingsPagesAskForThem() throws Exception {
        String uuid = loggedInWithLock(5);
        com.loopj.android.http.RequestParams choice = new com.loopj.android.http.RequestParams();
        choice.put("sn", "SN0005");
        choice.put("id", 2);
        Call set = new Call();
        HttpMethods.setLockTheme(RuntimeEnvironment.getApplication(), choice, set);
        // A success callback leaves results non-null; on failure the message is shown in the
        // assertion.
        assertNotNull("set theme: " + set.msg, set.await().results);
        com.loopj.android.http.RequestParams sn = new com.loopj.android.http.RequestParams();
        sn.put("sn", "SN0005");
        Call themes = new Call();
        HttpMethods.getLockThemeList(RuntimeEnvironment.getApplication(), sn, themes);
        List<com.valtetro.ydservice.model.ble.LockThemeInfo> list = (List<com.valtetro.ydservice.model.ble.LockThemeInfo>) themes.await().results[0];
        assertEquals(4, list.get(1).getState()); // the one in use

        Call ota = new Call();
        HttpMethods.getLockOtaInfo(RuntimeEnvironment.getApplication(), uuid, ota);
        // When no package is due, results[0] is 0 and results[1] is null.
        assertEquals(0, ota.await().results[0]);
        assertEquals(null, ota.results[1]);
    }

    /** A BLE key the phone cannot decrypt (sent under another crypt secret) fails the reset, as the bind must not hand it on. */
    @Test
    public void aBleKeyThatDoesNotDecryptIsAnError() throws Exception {
        String uuid = loggedInWithLock(6);
        Call reset = new Call();
        new HttpMethod4C().resetBleToken(RuntimeEnvironment.getApplication(), uuid, "0123456789abcdef", reset);
        // The success callback never fired, so results stays null and only the error code is set.
        assertEquals(null, reset.await().results);
        assertEquals(-1, reset.code);
    }

    /** A value with "&" in it is signed as it is sent: a lock's name by the app's transport, a network's name by the SDK's. */
    @Test
    @SuppressWarnings("unchecked")
    public void aValueWithAnAmpersandIsSignedAsItIsSent() throws Exception {
        String uuid = loggedInWithLock(7);
        Call renamed = new Call();
        HttpMethods.updateNickName(RuntimeEnvironment.getApplication(), uuid, "Front & Back", renamed);
        assertNotNull("rename: " + renamed.await().msg, renamed.results);
        Call locks = new Call();
        HttpMethods.getUserDeviceList(RuntimeEnvironment.getApplication(),
                HttpManager.getGeneralParam(RuntimeEnvironment.getApplication(), HttpUrl.METHOD_GET_DEVICES), locks);
        assertEquals("Front & Back", ((List<LockInfo>) locks.await().results[0]).get(0).getNickname());

        // The SDK's client keeps its own token, so the app's login token must be handed to it
        // before its call.
        com.norbetro.ydblesdk.manager.YDBleManager.getInstance().setAccessToken4C(RuntimeEnvironment.getApplication(), GlobalParam.mUserInfo.getAccessToken());
        Call net = new Call();
        // "Home&Net" contains the separator used between form fields, so the call succeeds only if
        // it is signed as sent.
        new com.norbetro.ydblesdk.httpclient.HttpMethod4C().bleCenterNetAccess(RuntimeEnvironment.getApplication(), "GW0007", "Home&Net", net);
        assertNotNull("net access: " + net.await().msg, net.results);
        assertEquals(0, net.results[0]);
    }
}
