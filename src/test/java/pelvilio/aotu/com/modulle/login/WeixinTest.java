/*
 * Tests the WeChat path: WXEntryActivity receiving an auth answer, WeixinActivity binding a phone
 * to an openId, and the handling of wrong passwords, missing codes and server errors. answer
 * builds the intent WeChat would deliver and starts WXEntryActivity with it. bind starts
 * WeixinActivity with an openId and access token, optionally fetches an SMS code from StubServer,
 * then submits. Results are checked through the next started screen, the stored preferences and
 * StubServer's user records.
 */
package pelvilio.aotu.com.modulle.login;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import pelvilio.aotu.com.PelvilioApp;
import pelvilio.aotu.com.R;
import pelvilio.aotu.com.modulle.entity.Data;
import pelvilio.aotu.com.modulle.https.HttpApiService;
import pelvilio.aotu.com.wxapi.WXEntryActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** WeChat sign-in, WeChat's answer and binding a phone. */
public class WeixinTest extends AccountScreens {

    /** WeChat's intent with an auth answer, with the checksum that the SDK's handleIntent checks. */
    private static WXEntryActivity answer(int errCode) {
        // The Resp fields are written into the bundle by toBundle, so WXEntryActivity reads the
        // same errCode and code back out.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "wx-auth-code";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The content, sdk version and package written here are the same three values passed on
        // the checksum line, so changing one means changing both.
        extras.putString("_mmessage_content", "weixin://sendresp");
        extras.putInt("_mmessage_sdkVersion", 1);
        extras.putString("_mmessage_appPackage", "com.tencent.mm");
        extras.putByteArray("_mmessage_checksum", a.a("weixin://sendresp", 1, "com.tencent.mm"));
        return start(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras), WXEntryActivity.class);
    }

    /** WeixinActivity as WXEntryActivity opens it, filled and submitted. */
    private static WeixinActivity bind(String openId, String phone, String code, String password) throws Exception {
        WeixinActivity screen = start(new Intent(RuntimeEnvironment.getApplication(), WeixinActivity.class)
                .putExtra("openId", openId).putExtra("access", "wx-access-token"), WeixinActivity.class);
        type(screen, R.id.et_weixin_username, phone);
        // A null code skips fetching one, which the bind test uses to reach the missing-code
        // check.
        if (code != null) {
            click(screen, R.id.tv_weixin_yzm);
            // A countdown label ending in the seconds character shows the code button was
            // accepted. The countdown is then stopped before the code is read from StubServer.
            waitFor("countdown", () -> text(screen, R.id.tv_weixin_yzm).endsWith("秒"));
            stopCountdown(screen);
            type(screen, R.id.et_weixin_yzm, StubServer.lastCode(phone));
        }
        type(screen, R.id.et_weixin_password, password);
        click(screen, R.id.bt_weixin);
        return screen;
    }

    @Test
    public void weixinAnswerGoesToTheTradeAndABoundPhoneSignsIn() throws Exception {
        LoginActivity login = launcher();
        click(login, R.id.iv_login_weixin);
        click(login, R.id.tv_login_username);
        click(follow(login, LoginshuruActivity.class), R.id.iv_loginshuru_weixin);
        // Both WeChat buttons are clicked before the answer arrives. An ERR_OK answer makes
        // WXEntryActivity attempt the trade, which fails here and finishes the screen with the
        // failure toast.
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_OK);
        waitFor("trade fails", entry::isFinishing);
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());

        // Binding an existing account's phone with its own password signs that account in; its
        // renzheng of 2 routes it to ShenhezhongfailActivity.
        follow(bind("oWX_wangwu_0002", "13800000002", "sent", "abc12345"), ShenhezhongfailActivity.class);
        assertEquals("3|2|", values(prefs().getAll(), "userid", "renzheng"));
        // A direct weixinlogin call through the app's Retrofit client confirms the server now maps
        // this openId to userId 3.
        Data reply = PelvilioApp.retrofit.create(HttpApiService.class)
                .weixinlogin(Collections.singletonMap("wxopenid", "oWX_wangwu_0002")).execute().body();
        assertEquals("3", ((Map<?, ?>) reply.getInfo()).get("userId"));
    }

    @Test
    public void bindChecksThePasswordOrMakesANewUserAndACancelledAnswerFinishes() throws Exception {
        // The existing number with a wrong password is refused, and a new number without a code is
        // refused. Only with a code is a new user created, routed as renzheng 0 and holding the
        // openId on the server.
        bind("oWX_new_0003", "13800000002", "sent", "abc99999");
        waitForToast("密码错误");
        bind("oWX_new_0003", "13912345678", null, "abc12345");
        waitForToast("请先获取验证码");
        follow(bind("oWX_new_0003", "13912345678", "sent", "abc12345"), GongsirenzhenActivity.class);
        assertEquals("0", prefs().getString("renzheng", null));
        assertEquals("oWX_new_0003", StubServer.user(prefs().getString("userid", null)).get("wxopenid"));

        // A cancelled answer finishes WXEntryActivity without starting another screen.
        WXEntryActivity cancelled = answer(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertTrue(cancelled.isFinishing());
        assertNull(next(cancelled));
    }

    @Test
    public void serverErrorsOnCodeAndBindShowTheFailureToast() {
        StubServer.outage("sendcode", "wxbinduser");
        WeixinActivity screen = start(new Intent(RuntimeEnvironment.getApplication(), WeixinActivity.class)
                .putExtra("openId", "oWX_new_0003").putExtra("access", "wx-access-token"), WeixinActivity.class);
        settle();
        type(screen, R.id.et_weixin_username, "13912345678");
        type(screen, R.id.et_weixin_password, "abc12345");
        // Each click resets toasts first, so only the toast from that click is read.
        for (int id : new int[]{R.id.tv_weixin_yzm, R.id.bt_weixin}) {
            ShadowToast.reset();
            click(screen, id);
            settle();
            assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(screen.isFinishing());
        assertNull(next(screen));
    }
}
