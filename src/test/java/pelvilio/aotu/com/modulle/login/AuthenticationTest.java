/*
 * Tests the authentication screen and the two audit screens the launcher routes to. fillAndSubmit
 * triggers each empty-field check one field at a time and confirms the server's success dialog,
 * and the tests then read what the stub server stored for the user. The audit screens must show
 * the service phone the launcher stored and, on a second back press, close together with the
 * launcher. A server error on either tab must show a toast and leave the user's audit state at
 * "0".
 */
package pelvilio.aotu.com.modulle.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.modulle.view.IsDialog;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Authentication, audit pending and audit failed. */
public class AuthenticationTest extends AccountScreens {

    /** Submits with each field empty in turn, filling it after its toast, then confirms the server's dialog. */
    private static void fillAndSubmit(GongsirenzhenActivity auth, int[] ids, String[] toasts, String[] values) {
        // ids, toasts and values are parallel arrays. Each pass submits with field i still empty,
        // waits for toasts[i] and then fills the field, so fields must be listed in the order the
        // screen checks them.
        for (int i = 0; i < ids.length; i++) {
            click(auth, R.id.bt_renzheng);
            waitForToast(toasts[i]);
            type(auth, ids[i], values[i]);
        }
        click(auth, R.id.bt_renzheng);
        // The reply arrives asynchronously, so waitFor polls until the latest dialog is the
        // IsDialog.
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() instanceof IsDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("提交成功，请耐心等待审核", ((TextView) dialog.findViewById(R.id.tv_isdialog_tishi)).getText().toString());
        dialog.findViewById(R.id.tv_isdialog_queren).performClick();
        // Confirming the dialog must move the user to the pending-audit screen.
        follow(auth, ShenhezhongActivity.class);
    }

    @Test
    public void companyAuthenticationMovesTheUserToPending() {
        // With audit state "0" the launcher routes to the authentication screen; "1" and "2" below
        // route to the pending and failed screens.
        signIn("1", "13800000000", "abc12345", "0");
        GongsirenzhenActivity auth = follow(launcher(), GongsirenzhenActivity.class);
        // The tax number is typed with a space at each end, and the stored value below keeps both
        // spaces, so the value is sent untrimmed.
        type(auth, R.id.et_renzheng_nsrsbh, " 91110101MA01 ");
        fillAndSubmit(auth, new int[]{R.id.et_shangjianname, R.id.et_gongsirenzheng_name, R.id.et_renzheng_phone, R.id.et_renzheng_gongsiaddress},
                new String[]{"商家名称不能为空", "姓名不能为空", "联系人电话不能为空", "公司地址不能为空"},
                new String[]{"安居置业", "赵六", "13911110000", "东城区1号"});
        // The company tab stores authtype "2", and submitting sets is_audit to "1".
        assertEquals("2| 91110101MA01 |安居置业|东城区1号|赵六|13911110000|1|", values(StubServer.user("1"),
                "authtype", "tax_no", "companyname", "companyaddress", "username", "userPhone", "is_audit"));
    }

    @Test
    public void personalTabSendsAuthtype1() {
        // Only the userid preference is set; the screen is started directly rather than through
        // the launcher.
        prefs().edit().putString("userid", "3").commit();
        GongsirenzhenActivity auth = start(GongsirenzhenActivity.class);
        click(auth, R.id.tv_renzheng_gerentile);
        // Switching to the personal tab hides the whole company block.
        assertEquals(View.GONE, auth.findViewById(R.id.cl_renzheng_gongsi).getVisibility());
        fillAndSubmit(auth, new int[]{R.id.et_gerenrenzheng_lianxiname, R.id.et_gerenrenzheng_lianxiphone},
                new String[]{"联系人姓名不能为空", "联系人电话不能为空"}, new String[]{"王五", "13922220000"});
        // The personal tab stores authtype "1".
        assertEquals("1|王五|13922220000|1|", values(StubServer.user("3"), "authtype", "username", "userPhone", "is_audit"));
    }

    private static void backTwiceClosesAll(LoginActivity login, Activity screen) {
        // The first back press only shows the exit toast. The second finishes both this screen and
        // the launcher below it.
        screen.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing() && login.isFinishing());
    }

    @Test
    public void auditScreensShowTheServicePhoneAndExitOnDoubleBack() {
        signIn("2", "13800000001", "abc12345", "1");
        LoginActivity login = launcher();
        ShenhezhongActivity pending = follow(login, ShenhezhongActivity.class);
        assertEquals("如有疑问请联系客服：400-800-6688", text(pending, R.id.tv_shenhezhong_lianxi));
        backTwiceClosesAll(login, pending);

        signIn("3", "13800000002", "abc12345", "2");
        login = launcher();
        ShenhezhongfailActivity failed = follow(login, ShenhezhongfailActivity.class);
        assertEquals("如有疑问请联系客服：400-800-6688", text(failed, R.id.tv_shenhefail_lianxi));
        // The failed screen's button leads back to the authentication screen.
        click(failed, R.id.bt_shenhefail);
        GongsirenzhenActivity auth = follow(failed, GongsirenzhenActivity.class);
        backTwiceClosesAll(login, failed);
        // The authentication screen opened from the failed screen is finished along with the
        // others.
        assertTrue(auth.isFinishing());
    }

    @Test
    public void aServerErrorOnEitherTabShowsTheFailureToast() {
        StubServer.outage("authenticationrequest");
        prefs().edit().putString("userid", "1").commit();
        GongsirenzhenActivity auth = start(GongsirenzhenActivity.class);
        // All six fields on both tabs are filled, so neither tab stops at an empty-field check and
        // every submit reaches the server.
        for (int id : new int[]{R.id.et_shangjianname, R.id.et_gongsirenzheng_name, R.id.et_renzheng_phone,
                R.id.et_renzheng_gongsiaddress, R.id.et_gerenrenzheng_lianxiname, R.id.et_gerenrenzheng_lianxiphone}) {
            type(auth, id, "13911110000");
        }
        for (int tab : new int[]{R.id.tv_renzheng_shangjiatile, R.id.tv_renzheng_gerentile}) {
            click(auth, tab);
            // Resetting the toasts before each submit ensures the check reads the toast from this
            // tab's own submit.
            ShadowToast.reset();
            click(auth, R.id.bt_renzheng);
            settle();
            assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(auth.isFinishing());
        // The failed requests must leave the stored audit state at "0".
        assertEquals("0", StubServer.user("1").get("is_audit").toString());
    }
}
