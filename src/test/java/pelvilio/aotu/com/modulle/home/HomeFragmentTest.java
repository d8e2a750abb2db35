/*
 * Tests the home tab of the main screen for a signed-in user, with replies from the stub server.
 * The first test reads the banner pager and the quality-house list once replies settle. It then
 * clicks a house row, each shortcut and the search box, checking the Intent each click queues, and
 * last switches to the map tab. The second test makes the banner and quality-house requests fail
 * and checks that the tab stays shown with an empty list.
 */
package pelvilio.aotu.com.modulle.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.ScreenTest;
import pelvilio.aotu.com.modulle.MainActivity;
import pelvilio.aotu.com.modulle.home.Activity.GoodDetailsActivity;
import pelvilio.aotu.com.modulle.home.Activity.GoosListActivity;
import pelvilio.aotu.com.modulle.home.Activity.SousuoActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelvilio.aotu.com.modulle.MainActivityTest.row;
import static pelvilio.aotu.com.modulle.MainActivityTest.signedInStart;
import static pelvilio.aotu.com.modulle.MainActivityTest.texts;

public class HomeFragmentTest extends ScreenTest {

    @Test
    public void bannerQualityHousesAndShortcuts() {
        MainActivity main = start(signedInStart(), MainActivity.class);
        settle();
        // The banner's first child is cast to the ViewPager, so this line breaks if the banner's
        // view hierarchy changes.
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.ban_home)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        RecyclerView quality = main.findViewById(R.id.rv_shouye);
        assertEquals(6, quality.getAdapter().getItemCount());
        // texts gathers the title of each row, and index 1 is the second row. That is the same row
        // clicked next, whose Intent must carry id "4".
        assertEquals("整租·金台小区 1室1厅 精装", texts(quality, R.id.tv_itemshouye_title).get(1));
        row(quality, 1).performClick();
        Intent details = next(main);
        assertEquals(GoodDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("4", details.getStringExtra("id"));

        // shortcuts and states are parallel arrays: clicking shortcuts[i] must open the list
        // screen with extra "state" equal to states[i]. For example, the first shortcut gives "2",
        // and the last three all give "4".
        int[] shortcuts = {R.id.ll_home_zhengzu, R.id.ll_home_hezu, R.id.ll_home_quabu, R.id.bt_shouye_gengduoziyuan, R.id.tv_home_pinzhijingxuan};
        String[] states = {"2", "3", "4", "4", "4"};
        for (int i = 0; i < shortcuts.length; i++) {
            click(main, shortcuts[i]);
            // next(main) takes the Intent this click queued, so each pass checks only the Intent
            // of its own click.
            Intent list = next(main);
            assertEquals(GoosListActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(states[i], list.getStringExtra("state"));
        }
        click(main, R.id.tv_home_sousuo);
        assertEquals(SousuoActivity.class.getName(), next(main).getComponent().getClassName());

        click(main, R.id.ll_home_dituzhaofang);
        // Idling the main looper runs the pending fragment transaction; without it the switch to
        // the other fragment is not yet applied.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(main.soufangfragment, main.nowFragment);
        assertTrue(main.soufangfragment.isVisible() && main.homefragment.isHidden());
    }

    @Test
    public void serverErrorsLeaveTheHomeTabEmpty() {
        Intent intent = signedInStart();
        // The outage is set before start so that the screen's very first requests already fail.
        StubServer.outage("bannerrequest", "highqualityhousingsource");
        MainActivity main = start(intent, MainActivity.class);
        settle();
        // The failed quality-house request must leave the list with no rows, not stale or partial
        // ones.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv_shouye)).getAdapter().getItemCount());
        assertTrue(main.homefragment.isVisible());
    }
}
