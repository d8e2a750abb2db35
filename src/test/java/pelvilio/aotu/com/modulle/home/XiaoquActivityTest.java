/*
 * Tests the community screen: opening it from a house's details, its address and building fields,
 * and up to five image tabs tied to a pager. It also covers the houses for rent in the same
 * community and the nearby communities, and the list screen of its houses. Other tests cover a
 * community with five image tabs, a failed detail request, and closing the screen before its
 * reply; the shared helpers come from GoodDetailsActivityTest.
 */
package pelvilio.aotu.com.modulle.home;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.ScreenTest;
import pelvilio.aotu.com.modulle.home.Activity.GoodDetailsActivity;
import pelvilio.aotu.com.modulle.home.Activity.GoosListActivity;
import pelvilio.aotu.com.modulle.home.Activity.XiaoquActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pelvilio.aotu.com.modulle.home.GoodDetailsActivityTest.followSettled;
import static pelvilio.aotu.com.modulle.home.GoodDetailsActivityTest.openHouse;
import static pelvilio.aotu.com.modulle.home.GoodDetailsActivityTest.pages;
import static pelvilio.aotu.com.modulle.home.GoodDetailsActivityTest.row;
import static pelvilio.aotu.com.modulle.home.GoodDetailsActivityTest.visible;

public class XiaoquActivityTest extends ScreenTest {

    @Test
    public void communityFromDetails() {
        GoodDetailsActivity d = openHouse(GoodDetailsActivityTest.HOUSE_1);
        click(d, R.id.tv_details_xiaoquxiangqing);
        XiaoquActivity x = followSettled(d, XiaoquActivity.class);
        assertEquals("阳光花园", text(x, R.id.tv_xiaoqu_name));
        assertEquals("东城区王府井大街18号", text(x, R.id.tv_xiaoqu_adrss));
        // Five fields are joined with spaces into one comparison, so a single mismatch shows all
        // five values.
        assertEquals("2005年 民水 集中供暖 板楼 民电", text(x, R.id.tv_xiaoqu_jianzhujiandai) + " " + text(x, R.id.tv_xiaoqu_yongshuileixing) + " "
                + text(x, R.id.tv_xiaoqu_gongnuanfangshi) + " " + text(x, R.id.tv_xiaoqu_jianzhuleixing) + " " + text(x, R.id.tv_xiaoqu_yongdianleixing));
        assertEquals("王磊", text(x, R.id.tv_xiaoqu_fangguanjianame));
        // The count in the button text agrees with the three rows of the rent list below and the
        // three houses the list screen shows.
        assertEquals("同小区共3套在租房源", text(x, R.id.bt_xiaoquzaizufangyuan));

        assertEquals("外景 内景 配套", text(x, R.id.tv_xiaoqubanner0) + " " + text(x, R.id.tv_xiaoqubanner1) + " " + text(x, R.id.tv_xiaoqubanner2));
        // This community has three image tabs, so the fourth and fifth tab labels must be hidden.
        assertFalse(visible(x, R.id.tv_xiaoqubanner3) || visible(x, R.id.tv_xiaoqubanner4));
        ViewPager pager = x.findViewById(R.id.vp_xuanhuan);
        // Three tabs give four pages. Page 0 shows the third tab's indicator, page 1 the first and
        // page 2 the second, so page p maps to indicator (p - 1) mod 3, as the checks below trace.
        assertEquals(4, pages(pager).size());
        assertTrue(visible(x, R.id.iv_xiaoqu_banner2) && !visible(x, R.id.iv_xiaoqu_banner0));
        pager.setCurrentItem(1);
        assertTrue(visible(x, R.id.iv_xiaoqu_banner0) && !visible(x, R.id.iv_xiaoqu_banner2));
        pager.setCurrentItem(2);
        assertTrue(visible(x, R.id.iv_xiaoqu_banner1) && !visible(x, R.id.iv_xiaoqu_banner0));

        assertEquals(3, ((RecyclerView) x.findViewById(R.id.rv_xiaoqu_zaizufangyuan)).getAdapter().getItemCount());
        // row finds a row by its title, so the test does not depend on the order of rows.
        row(x, R.id.rv_xiaoqu_zaizufangyuan, "合租·阳光花园 主卧 带独卫").performClick();
        assertEquals("合租·阳光花园 主卧 带独卫", text(followSettled(x, GoodDetailsActivity.class), R.id.tv_gooddetails_title));
        row(x, R.id.rv_xiaoqu_fujinxiaoqu, "金台小区").performClick();
        // Following a nearby community opens another community screen that shows its own address.
        assertEquals("东城区东单北大街36号", text(followSettled(x, XiaoquActivity.class), R.id.tv_xiaoqu_adrss));

        click(x, R.id.bt_xiaoquzaizufangyuan);
        GoosListActivity list = followSettled(x, GoosListActivity.class);
        // The community's list of houses opens with "state" "4".
        assertEquals("4", list.getIntent().getStringExtra("state"));
        RecyclerView houses = list.findViewById(R.id.rv_common);
        assertEquals(3, houses.getAdapter().getItemCount());
        // The three titles looked up by row match the three rows counted just above.
        for (String title : new String[]{"整租·阳光花园 2室1厅 南北通透", "合租·阳光花园 主卧 带独卫", "合租·阳光花园 次卧 转租"}) row(list, R.id.rv_common, title);
    }

    @Test
    public void atMostFiveImageTabs() {
        // The user signs in directly and the screen starts with regionId "5", without going
        // through a house's details.
        signIn("4", "13800000003", "abc12345", "3");
        XiaoquActivity x = start(new Intent(RuntimeEnvironment.getApplication(), XiaoquActivity.class).putExtra("regionId", "5"), XiaoquActivity.class);
        settle();
        assertEquals("外景 花园", text(x, R.id.tv_xiaoqubanner0) + " " + text(x, R.id.tv_xiaoqubanner4));
        assertTrue(visible(x, R.id.tv_xiaoqubanner4));
        // With five tabs the adapter counts five pages, while three tabs gave four.
        assertEquals(5, ((ViewPager) x.findViewById(R.id.vp_xuanhuan)).getAdapter().getCount());
    }

    @Test
    public void serverErrorAndClosingBeforeTheReply() {
        signIn("4", "13800000003", "abc12345", "3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XiaoquActivity.class).putExtra("regionId", "1");
        // The detail request fails from the start, so the pager must come up with no pages.
        StubServer.outage("regiondetail");
        XiaoquActivity x = start(intent, XiaoquActivity.class);
        settle();
        assertEquals(0, ((ViewPager) x.findViewById(R.id.vp_xuanhuan)).getAdapter().getCount());
        // The reset brings replies back, so closeBeforeTheReplies tests a close while a reply is
        // pending rather than a failure.
        StubServer.reset();
        closeBeforeTheReplies(XiaoquActivity.class, intent);
        // The first screen stays open: closing the second instance must not finish it.
        assertFalse(x.isFinishing());
    }
}
