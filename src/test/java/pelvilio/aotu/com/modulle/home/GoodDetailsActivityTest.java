/*
 * Checks the house details screen, opened as a user would from a row of the house list. Static
 * helpers find text anywhere in a view tree, lay recycler lists out to find a row, collect a
 * pager's pages in order, and follow to a screen and wait for its replies; the other home tests
 * import them. The tests cover the details fields, media pages and tabs, the favourite box against
 * the stub server, locked and media-less houses, server errors, closing before the replies arrive,
 * and a user with nothing stored.
 */
package pelvilio.aotu.com.modulle.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.jzvd.Jzvd;
import pelvilio.aotu.com.R;
import pelvilio.aotu.com.ScreenTest;
import pelvilio.aotu.com.modulle.home.Activity.GoodDetailsActivity;
import pelvilio.aotu.com.modulle.home.Activity.GoosListActivity;
import pelvilio.aotu.com.modulle.mine.Activity.LulanActivity;
import pelvilio.aotu.com.modulle.view.MyJzvdStd;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoodDetailsActivityTest extends ScreenTest {
    /**
     * The title of the first seeded house: it is the row text tapped in the list and the title
     * expected on the details screen.
     */
    static final String HOUSE_1 = "整租·阳光花园 2室1厅 南北通透";

    /**
     * A depth-first walk that adds the view itself and then each descendant of the given type,
     * parents before children, into found, which is also returned.
     */
    static <T extends View> List<T> all(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    static boolean shows(View view, String text) {
        // Matches whole text only, never a substring; subclasses of TextView, such as buttons and
        // check boxes, are searched too.
        return all(view, TextView.class, new ArrayList<>()).stream().anyMatch(t -> text.equals(t.getText().toString()));
    }

    /** Lays the list out and returns its row that shows the text. */
    static View row(Activity activity, int listId, String text) {
        RecyclerView list = activity.findViewById(listId);
        // The AT_MOST height of 20000 lets the list grow tall enough to lay out every row as a
        // child, not just the rows one screen height would hold.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Only laid-out children are searched, and the first match is returned.
        for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        throw new AssertionError("no row shows " + text);
    }

    /** The pager's pages in order (a page, once made, is added after the others). */
    static List<View> pages(ViewPager pager) {
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Jumping to each index without smooth scrolling makes the pager create that page and
            // its neighbours; new children are appended, so first appearance gives page order.
            pager.setCurrentItem(i, false);
            // contains skips views already taken, since one page stays a child across several
            // indices; each page is therefore listed once.
            for (int c = 0; c < pager.getChildCount(); c++) if (!pages.contains(pager.getChildAt(c))) pages.add(pager.getChildAt(c));
        }
        return pages;
    }

    /** Follows to the next screen, then waits for its replies. */
    public static <T extends Activity> T followSettled(Activity from, Class<T> type) {
        // follow waits until the screen asks for the next one and then starts it; settle then
        // waits for the requests that the new screen sent on start.
        T screen = ScreenTest.follow(from, type);
        settle();
        return screen;
    }

    /** Opens a house the way the app does: a row of the house list ("more houses" on the home tab). */
    static GoodDetailsActivity openHouse(String title) {
        signIn("4", "13800000003", "abc12345", "3");
        // The list is started with the same "state" extra that the other list tests use, and
        // settle waits for its rows before the title is looked for.
        GoosListActivity list = start(new Intent(RuntimeEnvironment.getApplication(), GoosListActivity.class).putExtra("state", "4"), GoosListActivity.class);
        settle();
        // row throws if no laid-out row shows the title, so a house missing from the list fails
        // here.
        row(list, R.id.rv_common, title).performClick();
        return followSettled(list, GoodDetailsActivity.class);
    }

    static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void detailsFromAHouseRow() {
        GoodDetailsActivity d = openHouse(HOUSE_1);
        // The five fields are compared as one joined string, so a failure shows them all at once.
        assertEquals(HOUSE_1 + " 6500 78㎡(建筑面积) 王磊 阳光花园", text(d, R.id.tv_gooddetails_title) + " " + text(d, R.id.tv_details_jiage) + " "
                + text(d, R.id.tv_details_mianji) + " " + text(d, R.id.tv_details_fangguanjianame) + " " + text(d, R.id.tv_details_xiaoquname));
        assertTrue(shows(d.findViewById(R.id.rv_details_cainixihuan), "合租·阳光花园 主卧 带独卫"));

        ViewPager pager = d.findViewById(R.id.vp_xuanhuan);
        MyJzvdStd video = (MyJzvdStd) pager.getChildAt(0);
        assertEquals("http://house.example/Uploads/video/house_1.mp4", video.jzDataSource.getCurrentUrl());
        // Here the video page stays in the preparing state, because no surface is handed to the
        // player (unlike CeshiActivityTest).
        assertEquals(Jzvd.STATE_PREPARING, video.state);
        List<View> pages = pages(pager);
        // Five pages: the video, three pictures with counters 1/3 to 3/3, and one floor-plan page.
        assertEquals(5, pages.size());
        assertEquals(video, pages.get(0));
        assertTrue(shows(pages.get(1), "实景图 1/3") && shows(pages.get(3), "实景图 3/3") && shows(pages.get(4), "户型图"));
        assertTrue(visible(d, R.id.cl_gooddetalis_huxing) && !visible(d, R.id.cl_gooddetalis_tu));
        click(d, R.id.tv_gooddetails_tu);
        // The picture tab jumps to page 1, the first picture after the video, and swaps which of
        // the two marker groups is visible.
        assertTrue(pager.getCurrentItem() == 1 && visible(d, R.id.cl_gooddetalis_tu) && !visible(d, R.id.cl_gooddetalis_huxing));

        RecyclerView facilities = d.findViewById(R.id.rv_details_fangyuanxiangqing);
        assertEquals(8, facilities.getChildCount());
        // The last of the eight facility cells sits lower than the first, so the cells wrap onto
        // more than one row.
        assertTrue(shows(facilities.getChildAt(0), "空调") && facilities.getChildAt(7).getTop() > facilities.getChildAt(0).getTop());

        TextView intro = d.findViewById(R.id.tv_details_fangyuanxiangqingtext);
        click(d, R.id.cl_details_dianjizhankai);
        // Expanding raises the intro's line limit to 100, and collapsing sets it back to 3; the
        // control's label swaps each time.
        assertTrue(text(d, R.id.tv_details_dianjizhankai).equals("点此收回") && intro.getMaxLines() == 100);
        click(d, R.id.cl_details_dianjizhankai);
        assertTrue(text(d, R.id.tv_details_dianjizhankai).equals("点此展开") && intro.getMaxLines() == 3);

        click(d, R.id.bt_details_diahuazixun);
        Intent dial = next(d);
        assertEquals(Intent.ACTION_DIAL + " tel:13911110001", dial.getAction() + " " + dial.getDataString());

        // Opening the details should have recorded a visit, so the history list is expected to
        // show this house in its first row.
        LulanActivity history = start(LulanActivity.class);
        settle();
        // This call lays the history list out; it throws if no row shows the title, before the
        // first-row check runs.
        row(history, R.id.rv_common, HOUSE_1);
        assertTrue(shows(((RecyclerView) history.findViewById(R.id.rv_common)).getChildAt(0), HOUSE_1));
    }

    @Test
    public void favouriteBoxAddsAndCancelsOnTheServer() {
        GoodDetailsActivity d = openHouse(HOUSE_1);
        CheckBox box = d.findViewById(R.id.cb_details_shoucang);
        // The seeded user starts with this house marked as a favourite.
        assertTrue(box.isChecked());
        // Each click toggles the box. Reopening from the same intent and loading again shows that
        // the state came back from the server and was not only kept locally: off, on, then off.
        for (boolean on : new boolean[]{false, true, false}) {
            box.performClick();
            settle();
            assertEquals(on, box.isChecked());
            d = start(d.getIntent(), GoodDetailsActivity.class);
            settle();
            box = d.findViewById(R.id.cb_details_shoucang);
            assertEquals(on, box.isChecked());
        }
    }

    @Test
    public void lockedHouseAndMissingMedia() {
        GoodDetailsActivity locked = openHouse("整租·金台小区 3室2厅 大平层");
        // A booked house shows this label on a disabled booking button; its video tab is hidden
        // while its floor-plan tab stays visible.
        assertEquals("房源已被预订", text(locked, R.id.bt_details_yuyuekanfang));
        assertFalse(locked.findViewById(R.id.bt_details_yuyuekanfang).isEnabled());
        assertTrue(!visible(locked, R.id.tv_gooddetails_shipin) && visible(locked, R.id.tv_gooddetails_huxing));

        GoodDetailsActivity sublet = openHouse("合租·阳光花园 次卧 转租");
        // This sublet has neither a video nor a floor plan, so the pager holds one page and both
        // of those tabs are gone.
        assertEquals(1, ((ViewPager) sublet.findViewById(R.id.vp_xuanhuan)).getAdapter().getCount());
        assertEquals(View.GONE, sublet.findViewById(R.id.tv_gooddetails_shipin).getVisibility());
        assertEquals(View.GONE, sublet.findViewById(R.id.cl_gooddetalis_huxing).getVisibility());
        assertTrue(visible(sublet, R.id.tv_gooddetails_tu) && !visible(sublet, R.id.tv_gooddetails_huxing));
        assertEquals("预计2025-09-01可入住", text(sublet, R.id.tv_gooddetails_yujishuijian));
        assertFalse(visible(sublet, R.id.cl_details_dianjizhankai));
        assertTrue(sublet.findViewById(R.id.bt_details_yuyuekanfang).isEnabled());

        // Without a video, the first picture is page 0: its tab is lit on opening, and 图片 goes back to it.
        GoodDetailsActivity noVideo = openHouse("合租·东华苑 主卧 拎包入住");
        assertTrue(visible(noVideo, R.id.cl_gooddetalis_tu));
        click(noVideo, R.id.tv_gooddetails_huxing);
        click(noVideo, R.id.tv_gooddetails_tu);
        assertEquals(0, ((ViewPager) noVideo.findViewById(R.id.vp_xuanhuan)).getCurrentItem());
        assertTrue(visible(noVideo, R.id.cl_gooddetalis_tu) && !visible(noVideo, R.id.cl_gooddetalis_huxing));
    }

    @Test
    public void serverErrorsAndClosingBeforeTheReply() {
        GoodDetailsActivity d = openHouse(HOUSE_1);
        CheckBox box = d.findViewById(R.id.cb_details_shoucang);
        // With these three endpoints down, both toggles and a reload must leave a freshly started
        // details screen open.
        StubServer.outage("cancelcollection", "addcollection", "housedetail");
        box.performClick();
        settle();
        box.performClick();
        settle();
        assertFalse(start(d.getIntent(), GoodDetailsActivity.class).isFinishing());
        settle();
        StubServer.reset();
        // closeBeforeTheReplies holds the stub server's lock through the screen's whole lifecycle,
        // so the replies arrive only after destroy; the test passes if they are handled without a
        // crash.
        closeBeforeTheReplies(GoodDetailsActivity.class, d.getIntent());
        assertFalse(d.isFinishing());
    }

    @Test
    public void favouriteBoxWithNoStoredUser() {
        // This test stores no user, so the screen is started directly with id "1" instead of
        // through the list.
        GoodDetailsActivity d = start(new Intent(RuntimeEnvironment.getApplication(), GoodDetailsActivity.class).putExtra("id", "1"), GoodDetailsActivity.class);
        settle();
        assertEquals(HOUSE_1, text(d, R.id.tv_gooddetails_title));
        CheckBox box = d.findViewById(R.id.cb_details_shoucang);
        box.performClick();
        settle();
        box.performClick();
        settle();
        // Two clicks end with the box unchecked, so it toggles even with no stored user.
        assertFalse(box.isChecked());
    }
}
