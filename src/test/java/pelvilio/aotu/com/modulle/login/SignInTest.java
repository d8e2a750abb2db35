/*
 * Exercises the account screens reached from LoginActivity: password sign-in, registration with an
 * SMS code, password reset, and each screen's reaction to StubServer errors. Tests move between
 * screens by following started intents and fill fields with type or enter. They wait for toasts or
 * polled conditions because requests complete asynchronously. Assertions read both the preferences
 * written on success and the codes and accounts held by StubServer, so results depend on the
 * stub's seeded users.
 */
package pelvilio.aotu.com.modulle.login;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.modulle.MainActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Sign-in, register and forgotten password. */
public class SignInTest extends AccountScreens {

    @Test
    public void signInStoresTheUserAndOpensTheScreenOfItsAuditState() {
        List<Class<? extends Activity>> screens = Arrays.asList(GongsirenzhenActivity.class, ShenhezhongActivity.class,
                ShenhezhongfailActivity.class, MainActivity.class);
        // Each pass clears preferences so no earlier user is still signed in. The phone ends in
        // the loop index, and the account with that suffix is expected to open screens.get(state).
        for (int state = 0; state < 4; state++) {
            prefs().edit().clear().commit();
            LoginActivity login = launcher();
            click(login, R.id.tv_login_username);
            LoginshuruActivity screen = follow(login, LoginshuruActivity.class);
            assertEquals("如有疑问请联系客服：400-800-6688", text(screen, R.id.tv_loginshuru_kefu));
            enter(screen, "1380000000" + state, "abc12345");
            follow(screen, screens.get(state));
            // values appends each key's value followed by a "|", so state 2 expects
            // 3|2|13800000002|abc12345|| (userid is state plus one, then renzheng, phone, password
            // and an empty equipmentID).
            assertEquals((state + 1) + "|" + state + "|1380000000" + state + "|abc12345||",
                    values(prefs().getAll(), "userid", "renzheng", "username", "password", "equipmentID"));
        }
    }

    @Test
    public void checksRunInOrderThenTheServerRefusalIsShown() {
        LoginshuruActivity screen = start(LoginshuruActivity.class);
        // Each row passes every earlier check and fails the next one: an empty phone, ten digits,
        // an empty password, seven characters, letters only, then a wrong password and an
        // unregistered number that only the server can reject.
        String[][] cases = {{"", "", "手机号不能为空"}, {"1380000000", "", "手机号格式不正确"},
                {"13800000003", "", "密码不能为空"}, {"13800000003", "abcdefg", "密码不能少于8位"},
                {"13800000003", "abcdefgh", "密码必须由字母和数字组成"}, {"13800000003", "abc12346", "密码错误"},
                {"13900000000", "abc12345", "该手机号未注册"}};
        for (String[] c : cases) {
            enter(screen, c[0], c[1]);
            waitForToast(c[2]);
        }
        // No case may leave the screen or store a user.
        assertNull(next(screen));
        assertFalse(prefs().contains("userid"));
    }

    @Test
    public void registerWithTheCodeThenSignIn() throws Exception {
        LoginActivity login = launcher();
        click(login, R.id.tv_login_register);
        RegisterActivity register = follow(login, RegisterActivity.class);
        type(register, R.id.et_register_username, "13800000000");
        click(register, R.id.tv_register_yzm);
        waitForToast("该手机号已注册");
        type(register, R.id.et_register_username, "13912345678");
        click(register, R.id.tv_register_yzm);
        // Two successive countdown labels show the timer ticking; stopCountdown then halts it
        // before the code is read from StubServer.
        waitFor("countdown", () -> text(register, R.id.tv_register_yzm).equals("59秒"));
        waitFor("countdown", () -> text(register, R.id.tv_register_yzm).equals("58秒"));
        stopCountdown(register);
        String code = StubServer.lastCode("13912345678");
        type(register, R.id.et_register_password, "abc12345");
        // A code with an extra digit must be refused with the code toast before the correct code
        // is tried.
        type(register, R.id.et_register_yzm, code + "0");
        click(register, R.id.bt_register);
        waitForToast("验证码不正确");
        type(register, R.id.et_register_yzm, code);
        click(register, R.id.bt_register);
        follow(register, GongsirenzhenActivity.class);
        // The new account is signed in as userid 5, the first id after the four accounts the
        // sign-in test used (1 to 4).
        assertEquals("5", prefs().getString("userid", null));

        LoginshuruActivity screen = start(LoginshuruActivity.class);
        enter(screen, "13912345678", "abc12345");
        follow(screen, GongsirenzhenActivity.class);
        assertEquals("0", prefs().getString("renzheng", null));
    }

    @Test
    public void forgottenPasswordIsChangedOnTheServer() throws Exception {
        LoginActivity login = launcher();
        click(login, R.id.tv_login_wjmm);
        ForgetActivity forget = follow(login, ForgetActivity.class);
        type(forget, R.id.et_forget_password, "xyz98765");
        // The unregistered 139 number is tried first and must be refused. The 138 number then
        // succeeds, and that success is what moves ForgetActivity on to LoginshuruActivity.
        for (String phone : new String[]{"13900000000", "13800000003"}) {
            type(forget, R.id.et_forget_username, phone);
            click(forget, R.id.tv_forget_yzm);
            settle();
            stopCountdown(forget);
            type(forget, R.id.et_forget_yzm, StubServer.lastCode(phone));
            click(forget, R.id.bt_forget);
            if (phone.startsWith("139")) waitForToast("该手机号未注册");
        }
        LoginshuruActivity screen = follow(forget, LoginshuruActivity.class);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The old password now fails and the new one opens MainActivity, so the change must have
        // reached the server and not only the screen.
        enter(screen, "13800000003", "abc12345");
        waitForToast("密码错误");
        enter(screen, "13800000003", "xyz98765");
        follow(screen, MainActivity.class);
    }

    /** Each click is answered with an HTTP error, shown as the screen's failure toast. */
    private static void failEach(Activity screen, int... ids) {
        // Resetting toasts before each click stops a toast left by an earlier step from satisfying
        // the assertion.
        for (int id : ids) {
            ShadowToast.reset();
            click(screen, id);
            settle();
            assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(screen.isFinishing());
    }

    @Test
    public void serverErrorsLeaveSignInRegisterAndResetOpen() throws Exception {
        // Sign-in and registration requests fail from here on. The sign-in attempt must leave the
        // screen open and store no userid.
        StubServer.outage("userlogin.html", "apprequest");
        LoginshuruActivity screen = start(LoginshuruActivity.class);
        enter(screen, "13800000003", "abc12345");
        settle();
        assertNull(next(screen));
        assertFalse(screen.isFinishing() || prefs().contains("userid"));

        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.et_register_username, "13912345678");
        type(register, R.id.et_register_password, "abc12345");
        failEach(register, R.id.bt_register);

        ForgetActivity forget = start(ForgetActivity.class);
        type(forget, R.id.et_forget_username, "13800000003");
        click(forget, R.id.tv_forget_yzm);
        settle();
        stopCountdown(forget);
        type(forget, R.id.et_forget_yzm, StubServer.lastCode("13800000003"));
        type(forget, R.id.et_forget_password, "xyz98765");
        // The code was fetched before this outage. After it, the reset screen's code and submit
        // buttons and the register screen's code button must each show the failure toast.
        StubServer.outage("sendcode", "forgetpassword");
        failEach(forget, R.id.tv_forget_yzm, R.id.bt_forget);
        failEach(register, R.id.tv_register_yzm);
        assertNull(next(register));
        assertNull(next(forget));
    }
}
