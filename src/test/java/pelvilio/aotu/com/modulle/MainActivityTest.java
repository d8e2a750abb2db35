/*
 * Checks the main screen a signed-in user reaches. signedInStart routes a stored user through the
 * sign-in screen to get the main screen's starting intent. The tests then drive the bottom tabs,
 * the exit dialog, the sign-in check repeated on restart, and the stub server's outages. Rows of
 * recycler lists are made by calling the adapter directly, without laying the list out.
 * signedInStart, row and texts are public so that the list tests can reuse them.
 */
package pelvilio.aotu.com.modulle;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.ScreenTest;
import pelvilio.aotu.com.modulle.login.LoginActivity;
import pelvilio.aotu.com.utils.ResUtils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ScreenTest {

    /** The intent with which the sign-in screen routes the seeded user in audit state 3. */
    public static Intent signedInStart() {
        // The sign-in screen reads these stored values when it starts; with renzheng "3" the test
        // expects its next screen to be MainActivity, which the check below enforces.
        signIn("4", "13800000003", "abc12345", "3");
        // start runs the sign-in screen through setup, so its redirect is already recorded and
        // next needs no waiting; a null here would throw on getComponent below.
        Intent intent = next(start(LoginActivity.class));
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A list row as its adapter makes and binds it; its taps reach the screen's listeners. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        // The unchecked cast lets createViewHolder and bindViewHolder accept the holder the
        // adapter made; the view type is asked of the adapter so each position gets its own
        // layout.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        // The holder is never attached to the list and is never laid out, so only its bound texts,
        // images and listeners are meaningful.
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Builds a fresh row for every adapter position, so the result has getItemCount entries
        // however few rows the list itself shows; a three-item adapter gives three strings.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        return out;
    }

    private static String dialogText() {
        // Reads the most recent dialog shown by any screen; it throws a NullPointerException if no
        // dialog has been shown yet.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_isdialog_tishi)).getText().toString();
    }

    /**
     * A tab of 0 means no click, only a check of an icon and label pair; this verifies that the
     * tab just left has fallen back to its plain art and colour.
     */
    private static void tab(MainActivity main, int tab, int icon, int text, int art, int color) {
        if (tab != 0) click(main, tab);
        shadowOf(Looper.getMainLooper()).idle();
        // getCreatedFromResId compares the resource the background was made from, so a drawable
        // that looks alike but comes from another resource fails.
        assertEquals(art, shadowOf(((ImageView) main.findViewById(icon)).getBackground()).getCreatedFromResId());
        assertEquals(ResUtils.getColor(color), ((TextView) main.findViewById(text)).getCurrentTextColor());
    }

    @Test
    public void tabsSwitchStartImagesAndExit() {
        MainActivity main = start(signedInStart(), MainActivity.class);
        // settle waits until the requests sent on start have answered; only then are the missing
        // dialog and the two stored flags meaningful.
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("1", prefs().getString("is_visible", ""));
        assertEquals("1", prefs().getString("qidongyeversion", ""));

        // Each switch is checked twice: the clicked tab lights up, and the tab lit before it
        // (passed with 0) returns to its plain art.
        tab(main, R.id.cl_nav_mine, R.id.iv_nav_mine, R.id.tv_nav_mine, R.mipmap.mine_y, R.color.maincs);
        tab(main, 0, R.id.iv_nav_home, R.id.tv_nav_home, R.mipmap.home_n, R.color.mainn);
        assertTrue(main.minefragment.isVisible() && main.homefragment.isHidden());
        tab(main, R.id.cl_nav_soufang, R.id.iv_nav_soufang, R.id.tv_nav_soufang, R.mipmap.soufang_y, R.color.maincs);
        tab(main, 0, R.id.iv_nav_mine, R.id.tv_nav_mine, R.mipmap.mine_n, R.color.mainn);
        assertTrue(main.soufangfragment.isVisible() && main.minefragment.isHidden());
        tab(main, R.id.cl_nav_home, R.id.iv_nav_home, R.id.tv_nav_home, R.mipmap.home_y, R.color.maincs);
        assertTrue(main.homefragment.isVisible() && main.soufangfragment.isHidden());

        // Back does not close the screen at once; it opens a confirm dialog, and tapping its
        // confirm view finishes the activity.
        main.onBackPressed();
        assertEquals("确认要退出吗？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_isdialog_queren).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void refusedSignInOnRestartLeadsBackToSignIn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, signedInStart()).setup();
        // The password is changed only after setup, so the first check passes and the check
        // repeated on restart is refused.
        prefs().edit().putString("password", "abc99999").commit();
        // restart drives onRestart, where the screen repeats its sign-in check against the stored
        // credentials.
        controller.pause().stop().restart().resume();
        settle();
        assertEquals("密码错误", dialogText());
        // A refused check clears renzheng; the default "x" tells a cleared value ("") apart from a
        // missing key.
        assertEquals("", prefs().getString("renzheng", "x"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_isdialog_queren).performClick();
        assertEquals(LoginActivity.class.getName(), next(controller.get()).getComponent().getClassName());

        // With no stored phone the check goes by the stored wxopenid.
        Object refused = ShadowDialog.getLatestDialog();
        prefs().edit().putString("username", "").putString("wxopenid", "oWX_zhangsan_0001").commit();
        controller.pause().stop().restart().resume();
        settle();
        // assertSame shows that no new dialog appeared, so the stub server accepts this wxopenid.
        assertSame(refused, ShadowDialog.getLatestDialog());
        prefs().edit().putString("wxopenid", "oWX_nobody").commit();
        controller.pause().stop().restart().resume();
        settle();
        assertEquals("该微信尚未绑定手机号", dialogText());
    }

    @Test
    public void serverErrorsOnSignInChecksAndStartImages() {
        Intent intent = signedInStart();
        // With the sign-in, wechat-login and start-page endpoints all failing, opening must show
        // no dialog and must leave is_visible unset.
        StubServer.outage("userlogin.html", "weixinlogin", "startpage");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", prefs().getString("is_visible", ""));
        prefs().edit().putString("username", "").putString("wxopenid", "oWX_zhangsan_0001").commit();
        controller.pause().stop().restart().resume();
        settle();
        // A failed check on restart only shows a toast and keeps renzheng at "3", unlike the
        // refused check in the test above, which clears it.
        waitForToast("网络连接失败");
        assertEquals("3", prefs().getString("renzheng", ""));
    }
}
