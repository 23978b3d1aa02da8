// Stand-in for the account/device cloud server: the passport calls (login1/login2, SMS login,
// registration reg1/reg2, forgotten password passwd1/passwd2, password check and change,
// nickname, avatar, logout, check_accesstoken).
package standin.cloud;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.cloud.CloudServer.Fail;
import standin.cloud.CloudServer.Req;

final class PassportApi {

    /** The IV each screen encrypts the new password with (RegisterActivity, ForgetPwdActivity, ModifyPwdActivity). */
    private static final String IV_REGISTER = "AES_KEY_16_BYTES";
    private static final String IV_FIND_PWD = "AES_KEY_16_CHARS";
    private static final String IV_CHANGE_PWD = "YOUR_AES_KEY_16B";

    private final CloudServer server;
    private final Store store;

    PassportApi(CloudServer server) {
        this.server = server;
        this.store = server.store;
        server.open("login1", this::loginKey);
        server.open("login2", this::login);
        server.open("api/v1/send_verify_sms", r -> code(r, r.need("phone"), "sms", 6, false));
        server.open("api/v1/login_with_sms", this::loginWithSms);
        server.open("reg1", r -> code(r, r.need("UserName"), "reg", 4, false));
        server.open("reg2", r -> setPassword(r, "reg", IV_REGISTER));
        server.open("passwd1", r -> code(r, r.need("UserName"), "pwd", 4, true));
        server.open("passwd2", r -> setPassword(r, "pwd", IV_FIND_PWD));
        server.open("check_accesstoken", this::checkToken);
        server.on("logout", r -> {
            store.sessions.remove(r.token);
            return null;
        });
        server.on("verify_pw1", r -> {
            r.user.random = store.hex(16);
            JsonObject o = new JsonObject();
            o.addProperty("Random", r.user.random);
            return o;
        });
        server.on("verify_pw2", r -> {
            if (r.user.random == null || !CloudServer.md5(r.user.random + r.user.password).equalsIgnoreCase(r.p("Password"))) {
                throw new Fail(4006, "密码错误");
            }
            r.user.random = null;
            return null;
        });
        server.on("change_pw1", r -> {
            r.user.change = new String[]{store.hex(16), store.hex(12), store.digits(4)};
            JsonObject o = new JsonObject();
            o.addProperty("secret", r.user.change[0]);
            o.addProperty("secretPrefix", r.user.change[1]);
            o.addProperty("verifyCode", r.user.change[2]);
            return o;
        });
        server.on("change_pw2", this::changePassword);
        server.on("api/edit_nickname", r -> {
            r.user.nickname = r.need("nickname");
            return null;
        });
        server.open("api/upload_avatar", r -> {
            if (r.user == null) {
                throw new Fail(1004, "缺少参数 AccessToken");
            }
            byte[] image = r.files.get("image");
            if (image == null) {
                throw new Fail(1004, "缺少参数 image");
            }
            r.user.avatar = saveFile(server, store, "avatar/" + r.user.phone + "_" + System.currentTimeMillis() + ".jpg", image);
            System.out.println("[cloud stand-in] new avatar of " + r.user.phone + " (" + image.length + " bytes" + size(image) + "): " + r.user.avatar);
            JsonObject o = new JsonObject();
            o.addProperty("avatar", r.user.avatar);
            return o;
        });
    }

    /** ", WxH" of a picture, or "" when it is none. */
    private static String size(byte[] picture) {
        try {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(picture));
            return image == null ? "" : ", " + image.getWidth() + "x" + image.getHeight();
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Keeps an uploaded file and returns the address it is served at. */
    static String saveFile(CloudServer server, Store store, String name, byte[] bytes) {
        store.files.put("files/" + name, bytes);
        return server.url() + "/files/" + name;
    }

    /** The logged-in user as the app reads it (UserInfoBean). */
    static JsonObject userJson(CloudServer server, Store.Account a, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", token);
        o.addProperty("phone", a.phone);
        o.addProperty("username", a.phone);
        o.addProperty("userid", a.phone);
        o.addProperty("name", a.phone);
        o.addProperty("nickname", a.nickname);
        o.addProperty("avatar", a.avatar);
        o.addProperty("original_avatar_url", a.avatar);
        return o;
    }

    private Store.Account account(String phone) throws Fail {
        Store.Account a = store.accounts.get(phone);
        if (a == null) {
            throw new Fail(4005, "用户不存在");
        }
        return a;
    }

    private JsonObject loginKey(Req r) throws Fail {
        Store.Account a = account(r.need("UserName"));
        a.plainText = store.hex(16);
        JsonObject o = new JsonObject();
        o.addProperty("SecretKey", store.hex(16));
        o.addProperty("PlainText", a.plainText);
        return o;
    }

    /** login2: Password must be md5(PlainText of login1 + the account's password). */
    private JsonObject login(Req r) throws Fail {
        Store.Account a = account(r.need("UserName"));
        if (a.plainText == null) {
            throw new Fail(4014, "请先获取登录密钥");
        }
        String expected = CloudServer.md5(a.plainText + a.password);
        a.plainText = null;
        if (a.password == null || !expected.equalsIgnoreCase(r.p("Password"))) {
            throw new Fail(4006, "用户名或密码错误");
        }
        return userJson(server, a, store.newSession(a));
    }

    private JsonObject code(Req r, String phone, String purpose, int n, boolean mustExist) throws Fail {
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(4012, "手机号格式不正确");
        }
        if (mustExist) {
            account(phone);
        } else if ("reg".equals(purpose) && store.accounts.containsKey(phone)) {
            throw new Fail(4002, "用户已存在");
        }
        String[] c = store.newCode(phone, purpose, n);
        System.out.println("[cloud stand-in] SMS code for " + phone + " (" + purpose + "): " + c[0]);
        JsonObject o = new JsonObject();
        o.addProperty("SecretPrefix", c[1]);
        return o;
    }

    private String[] takeCode(String phone, String purpose) throws Fail {
        String[] c = store.codes.get(phone + "|" + purpose);
        if (c == null) {
            throw new Fail(4003, "验证码已过期");
        }
        return c;
    }

    private JsonObject loginWithSms(Req r) throws Fail {
        String phone = r.need("phone");
        String[] c = takeCode(phone, "sms");
        if (!c[0].equals(r.p("code"))) {
            throw new Fail(4010, "验证码错误");
        }
        store.codes.remove(phone + "|sms");
        Store.Account a = store.createAccount(phone);
        return userJson(server, a, store.newSession(a));
    }

    /** reg2 / passwd2: NewPassword = hex(AES-CBC(key prefix+code, iv, code+password)). */
    private JsonObject setPassword(Req r, String purpose, String iv) throws Fail {
        String phone = r.need("UserName");
        String[] c = takeCode(phone, purpose);
        String password = decryptPassword(r.need("NewPassword"), c[1] + c[0], iv, c[0]);
        checkStrength(password);
        if ("reg".equals(purpose)) {
            if (store.accounts.containsKey(phone)) {
                throw new Fail(4002, "用户已存在");
            }
            store.createAccount(phone);
        }
        account(phone).password = password;
        store.codes.remove(phone + "|" + purpose);
        return null;
    }

    private JsonObject changePassword(Req r) throws Fail {
        Store.Account a = r.user;
        if (a.change == null) {
            throw new Fail(4003, "请重新获取");
        }
        String expectedSign = CloudServer.md5(a.phone + ":" + r.token + ":/change_pw1");
        if (!expectedSign.equalsIgnoreCase(r.p("Sign"))) {
            throw new Fail(4001, "签名错误");
        }
        if (!CloudServer.md5(a.change[0] + a.password).equalsIgnoreCase(r.p("Password"))) {
            throw new Fail(4006, "原密码错误");
        }
        String password = decryptPassword(r.need("NewPassword"), a.change[1] + a.change[2], IV_CHANGE_PWD, a.change[2]);
        checkStrength(password);
        a.password = password;
        a.change = null;
        return null;
    }

    private static String decryptPassword(String hex, String key, String iv, String code) throws Fail {
        String plain;
        try {
            byte[] data = DeviceApi.hexBytes(hex);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            plain = new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail(4014, "验证码错误");
        }
        if (!plain.startsWith(code)) {
            throw new Fail(4014, "验证码错误");
        }
        return plain.substring(code.length());
    }

    /** At least 8 characters of three of: upper case, lower case, digits, symbols. */
    private static void checkStrength(String password) throws Fail {
        int classes = (password.matches(".*[A-Z].*") ? 1 : 0) + (password.matches(".*[a-z].*") ? 1 : 0)
                + (password.matches(".*[0-9].*") ? 1 : 0) + (password.matches(".*[^A-Za-z0-9].*") ? 1 : 0);
        if (password.length() < 8 || classes < 3) {
            throw new Fail(4013, "密码格式不正确");
        }
    }

    private JsonObject checkToken(Req r) throws Fail {
        if (r.user == null) {
            throw new Fail(4007, "登录已失效，请重新登录");
        }
        JsonObject o = new JsonObject();
        o.addProperty("phone", r.user.phone);
        o.addProperty("username", r.user.phone);
        return o;
    }
}
