/*
 * Drives LoginActivity under Robolectric against StubServer. It covers the service-phone footer,
 * the exit dialog on back, routing by the stored renzheng value, and a server failure or early
 * destroy. The tests lean on ScreenTest helpers to start screens, poll conditions and read the
 * shared preferences.
 */
package pelvilio.aotu.com.modulle.login;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.ScreenTest;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends ScreenTest {

    @Test
    public void launcherShowsServicePhoneAndAsksBeforeExit() {
        LoginActivity login = start(LoginActivity.class);
        // The phone arrives asynchronously, so the test polls for the "tel" preference before
        // reading it; the footer must then be the fixed prefix followed by that same value.
        waitFor("service phone", () -> prefs().contains("tel"));
        String tel = prefs().getString("tel", "");
        assertTrue(tel.length() > 0);
        assertEquals("如有疑问请联系客服：" + tel, text(login, R.id.tv_login_kefu));

        login.onBackPressed();
        assertEquals("确认要退出吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_isdialog_tishi)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_isdialog_queren).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void signedInUserIsRoutedByAuditState() {
        // The array index equals the renzheng value written below, so for example state 2 must
        // open ShenhezhongfailActivity and state 3 MainActivity.
        Class<?>[] screens = {GongsirenzhenActivity.class, ShenhezhongActivity.class,
                ShenhezhongfailActivity.class, pelvilio.aotu.com.modulle.MainActivity.class};
        for (int state = 0; state < screens.length; state++) {
            prefs().edit().putString("renzheng", String.valueOf(state)).commit();
            LoginActivity login = start(LoginActivity.class);
            assertEquals(screens[state].getName(), next(login).getComponent().getClassName());
        }
    }

    @Test
    public void launcherOutlivesAServerErrorAndAnExitBeforeTheTopImage() {
        // Both the service-phone request and the top-image request fail here, and the screen must
        // show the failure toast while staying open.
        StubServer.outage("servicetel", "backimg");
        LoginActivity login = start(LoginActivity.class);
        settle();
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        StubServer.reset();
        // A second screen is set up and destroyed at once, before its replies can be handled.
        // Settling afterwards must not throw, and the tel preference must be present once the
        // reply has landed.
        ActivityController<LoginActivity> closed = Robolectric.buildActivity(LoginActivity.class).setup();
        closed.destroy();
        settle();
        assertTrue(prefs().contains("tel"));
    }
}
