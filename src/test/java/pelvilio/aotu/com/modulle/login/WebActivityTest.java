/*
 * Checks that the agreement and privacy links on the launcher, sign-in and register screens open
 * WebActivity with the right title and the server's text, and that the toolbar's navigation button
 * closes it. Also checks that a failed request leaves the content empty and shows the failure
 * toast.
 */
package pelvilio.aotu.com.modulle.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pelvilio.aotu.com.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The agreement and privacy texts from the three screens that link them. */
public class WebActivityTest extends AccountScreens {

    private static void opens(Activity from, int link, String title, String text) {
        click(from, link);
        WebActivity web = follow(from, WebActivity.class);
        assertEquals(title, text(web, R.id.tv_web_title));
        // The body loads asynchronously, so the test polls until the content starts with the
        // expected opening text.
        waitFor(title, () -> text(web, R.id.tv_web_content).startsWith(text));
        Toolbar bar = web.findViewById(R.id.toolbar_web);
        // The navigation icon is reached by clicking every ImageButton child of the toolbar rather
        // than by id.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        assertTrue(web.isFinishing());
    }

    @Test
    public void agreementAndPrivacyShowTheServersText() {
        LoginActivity login = launcher();
        click(login, R.id.tv_login_username);
        LoginshuruActivity signIn = follow(login, LoginshuruActivity.class);
        click(signIn, R.id.tv_loginshuru_register);
        RegisterActivity register = follow(signIn, RegisterActivity.class);
        for (Activity screen : new Activity[]{login, signIn, register}) {
            opens(screen, R.id.tv_yonghushiyong, "用户协议", "欢迎使用本租房服务。");
            opens(screen, R.id.tv_yinsishuoming, "隐私说明", "我们仅收集提供服务所需的信息");
        }
    }

    @Test
    public void aServerErrorShowsTheFailureToast() {
        StubServer.outage("useragreement");
        // State "1" is passed directly in the intent. With the useragreement request failing, the
        // screen must stay open with empty content.
        WebActivity web = start(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("state", "1"), WebActivity.class);
        settle();
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        assertFalse(web.isFinishing());
        assertEquals("", text(web, R.id.tv_web_content));
    }
}
