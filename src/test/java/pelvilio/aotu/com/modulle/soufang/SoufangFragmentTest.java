/*
 * Drives the house-search map tab of MainActivity under Robolectric against StubServer, through
 * six scenarios: map and list search, radius buckets with paging, marker choice with filters,
 * filter reloads, replaced filter lists, and server outages. Each test begins with open(), which
 * signs in, starts MainActivity, switches to the map tab and waits until the centre address shows.
 * The helpers find markers as map children tagged with a Marker, pick one by its z-index, and
 * count list rows through the RecyclerView adapters. All helpers read the shared field main, so
 * open() must run before any of them.
 */
package pelvilio.aotu.com.modulle.soufang;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;
import com.jaygoo.widget.RangeSeekBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yinglan.scrolllayout.ScrollLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.ScreenTest;
import pelvilio.aotu.com.modulle.MainActivity;
import pelvilio.aotu.com.modulle.home.Activity.XiaoquActivity;
import pelvilio.aotu.com.modulle.view.PopupWindowsoufangshaixuan;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelvilio.aotu.com.modulle.MainActivityTest.row;

public class SoufangFragmentTest extends ScreenTest {
    /**
     * Set by open() and read by every helper; it is null until open() runs, so a helper called
     * first throws NullPointerException.
     */
    private MainActivity main;

    @Test
    public void mapSearchShowsCommunitiesTheirHousesAndTheList() {
        open();
        assertEquals("东华门街道王府井", text(main, R.id.tv_soufang_dizhi));
        assertEquals("东华门街道王府井", text(main, R.id.tv_soufang_didianx));
        click(main, R.id.tv_soufang_dianji);
        // After the tap, two community markers show, and the map's first child carries the Circle,
        // here with a 500 m radius.
        waitFor("markers", () -> markers().size() == 2);
        assertEquals(500, ((Circle) map().getChildAt(0).getTag()).getRadius(), 0);
        assertTrue(((Marker) marker(0).getTag()).getIcon().getBitmap().getWidth() > 0);

        click(main, R.id.ll_soufang_leibiao);
        // Opening the list at 500 m gives six nearby houses.
        waitFor("nearby houses", () -> rows(R.id.rv_soufang_leiiao) == 6);
        assertEquals(View.VISIBLE, main.findViewById(R.id.cl_soufang_top).getVisibility());
        // The back button must hide the header and send the list panel to EXIT before the markers
        // can be tapped.
        click(main, R.id.iv_soufang_fanhui);
        assertEquals(View.GONE, main.findViewById(R.id.cl_soufang_top).getVisibility());
        assertEquals(ScrollLayout.Status.EXIT, ((ScrollLayout) main.findViewById(R.id.sl_xiaoqu_liebiao)).getCurrentStatus());

        // A marker opens its community's houses; the map then centres on it.
        marker(0).performClick();
        // marker(0) is the marker with z-index 0, not the first child. Its community name then
        // shows with a count of 3, which matches the three rows.
        waitFor("houses of 阳光花园", () -> rows(R.id.rv_common) == 3);
        assertEquals("阳光花园(3)", text(main, R.id.tv_soufang_xiaoquname));
        assertEquals(ScrollLayout.Status.EXPANDED, ((ScrollLayout) main.findViewById(R.id.sl_xiaoqufangyuan)).getCurrentStatus());
        assertTrue(title(R.id.rv_common, 0).contains("阳光花园"));

        click(main, R.id.tv_soufang_xiaoquxiangqing);
        // The details tap must lead to XiaoquActivity showing the same community.
        XiaoquActivity xiaoqu = start(next(main), XiaoquActivity.class);
        waitFor("community", () -> "阳光花园".equals(text(xiaoqu, R.id.tv_xiaoqu_name)));

        // A swipe down on its list closes the panel; the map's controls then take taps again.
        View panel = main.findViewById(R.id.sl_xiaoqufangyuan);
        // A drag from 20% to 90% of the panel's height is a downward swipe.
        swipe(panel, 0.2f, 0.9f);
        assertEquals(ScrollLayout.Status.EXIT, ((ScrollLayout) panel).getCurrentStatus());
        View filter = main.findViewById(R.id.ll_soufang_shaixuan);
        // A drag that starts and ends at the same point acts as a tap. The popup showing proves
        // the tap reached the filter control once the panel had exited.
        drag(filter, filter.getWidth() / 2f, filter.getHeight() / 2f, filter.getWidth() / 2f, filter.getHeight() / 2f);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void radiusBucketsSetLabelsCircleAndCommunitiesInRange() {
        open();
        // A fresh bar has one thumb: a drag from 55% to 70% sets 2 km.
        RangeSeekBar bar = main.findViewById(R.id.rs_soufang);
        drag(bar, bar.getWidth() * 0.55f, bar.getHeight() / 2f, bar.getWidth() * 0.7f, bar.getHeight() / 2f);
        // The 2 km setting from the drag above gives four markers. This matches the km4 entry of
        // inRange below.
        waitFor("communities within 2 km", () -> markers().size() == 4);
        assertEquals(2000, ((Circle) map().getChildAt(0).getTag()).getRadius(), 0);

        int[] labels = {R.id.tv_soufang_km1, R.id.tv_soufang_km2, R.id.tv_soufang_km3, R.id.tv_soufang_km4, R.id.tv_soufang_km5, R.id.tv_soufang_km6};
        // inRange[i] is the marker count at (i + 1) * 500 m. For example, i = 3 is 2000 m with 4
        // markers, and i = 5 is 3000 m with 5 markers.
        int[] inRange = {2, 2, 4, 4, 5, 5};
        for (int i = 0; i < 6; i++) {
            click(main, labels[i]);
            // Copied into n because the lambda needs an effectively final value, and the loop
            // changes i.
            int n = inRange[i];
            waitFor("communities within " + (i + 1) * 500 + " m", () -> markers().size() == n);
            assertEquals((i + 1) * 500, ((Circle) map().getChildAt(0).getTag()).getRadius(), 0);
            // Labels up to and including the chosen one turn orange and the rest stay grey. For
            // example, at i = 2 labels 0 to 2 are #FF9F00 and labels 3 to 5 are #999999.
            for (int k = 0; k < 6; k++)
                assertEquals(k <= i ? Color.parseColor("#FF9F00") : Color.parseColor("#999999"), ((TextView) main.findViewById(labels[k])).getCurrentTextColor());
        }

        // The list at 3 km: twelve houses, ten a page; a pull up at its end loads the next.
        click(main, R.id.ll_soufang_leibiao);
        waitFor("first page", () -> rows(R.id.rv_soufang_leiiao) == 10);
        SmartRefreshLayout more = main.findViewById(R.id.srl_soufang_leibiao);
        // Position 9 is the last row of the first page, so the following pull up starts at the
        // list's end and triggers loading more.
        RecyclerView houses = scrolled(R.id.rv_soufang_leiiao, 9);
        swipe(houses, 0.8f, 0.2f);
        // Waits both for 12 rows and for loading to end before the next drag.
        waitFor("second page", () -> rows(R.id.rv_soufang_leiiao) == 12 && !more.isLoading());

        // A drag down that the list can take scrolls it; at its top the panel closes and the header hides.
        ScrollLayout panel = main.findViewById(R.id.sl_xiaoqu_liebiao);
        // From row 11 the list can still scroll up, so the downward swipe below is taken by the
        // list and the panel stays EXPANDED.
        assertTrue(scrolled(R.id.rv_soufang_leiiao, 11).canScrollVertically(-1));
        swipe(houses, 0.1f, 0.9f);
        assertEquals(ScrollLayout.Status.EXPANDED, panel.getCurrentStatus());
        // At row 0 the list cannot scroll up any further, so the same downward swipe goes to the
        // panel, which exits and hides the header.
        swipe(scrolled(R.id.rv_soufang_leiiao, 0), 0.1f, 0.9f);
        assertEquals(ScrollLayout.Status.EXIT, panel.getCurrentStatus());
        assertEquals(View.GONE, main.findViewById(R.id.cl_soufang_top).getVisibility());
    }

    @Test
    public void markerIndexPicksItsCommunityAndFiltersApplyToTheSearch() {
        open();
        click(main, R.id.tv_soufang_dianji);
        waitFor("markers", () -> markers().size() == 2);
        assertEquals(1, ((Marker) marker(1).getTag()).getZIndex(), 0);
        marker(1).performClick();
        // Waits for the name and the three rows together, since they may arrive in either order.
        waitFor("houses of 金台小区", () -> "金台小区(3)".equals(text(main, R.id.tv_soufang_xiaoquname)) && rows(R.id.rv_common) == 3);
        assertTrue(title(R.id.rv_common, 0).contains("金台小区"));
        SmartRefreshLayout more = main.findViewById(R.id.refreshLayout);
        swipe(main.findViewById(R.id.rv_common), 0.8f, 0.2f);
        waitFor("no next page", () -> !more.isLoading());
        // The community has only three houses, so a pull up at the end loads nothing more.
        assertEquals(3, rows(R.id.rv_common));

        click(main, R.id.tv_soufang_shaixuan);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View filters = popup.getContentView();
        // The popup's lists come from the server: five directions and six rent ranges.
        assertEquals(5, ((RecyclerView) filters.findViewById(R.id.rl_shaixuan_chaoxiang)).getAdapter().getItemCount());
        assertEquals(6, ((RecyclerView) filters.findViewById(R.id.rl_popsoufangshaixuan_zujin)).getAdapter().getItemCount());
        filters.findViewById(R.id.tv_popsoufangshaixuan_zhengzu).performClick();
        ((RangeSeekBar) filters.findViewById(R.id.rs_popsoufang)).setProgress(50, 100);
        // The rent label follows the bar's chosen range.
        assertEquals("5000元以上", ((TextView) filters.findViewById(R.id.tv_popsoufangshaixuan_zujin)).getText().toString());
        // The confirm button closes the popup and applies the filters to the search.
        filters.findViewById(R.id.bt_popshuaxin_w).performClick();
        assertTrue(!popup.isShowing());
        // The map now centres on 金台小区: within 0.5 km only its one whole-rent house of 5000 or more.
        waitFor("filtered markers", () -> markers().size() == 1);
        // Loading more of the open community's houses still pages 金台小区.
        assertTrue(more.autoLoadmore());
        waitFor("no next page", () -> !more.isLoading());
        assertEquals("金台小区(3)", text(main, R.id.tv_soufang_xiaoquname));
        // After filtering only one marker is left, and it has z-index 0.
        marker(0).performClick();
        // The count in the name drops from 3 to 1 once the filtered houses load.
        waitFor("filtered houses", () -> "金台小区(1)".equals(text(main, R.id.tv_soufang_xiaoquname)) && rows(R.id.rv_common) == 1);
        assertEquals("整租·金台小区 3室2厅 大平层", title(R.id.rv_common, 0));
    }

    @Test
    public void filtersReloadTheOpenListFromItsFirstPage() {
        open();
        // km6 is the 3000 m bucket, which has twelve houses: a page of 10, then 2 more.
        click(main, R.id.tv_soufang_km6);
        click(main, R.id.ll_soufang_leibiao);
        waitFor("first page", () -> rows(R.id.rv_soufang_leiiao) == 10);
        swipe(scrolled(R.id.rv_soufang_leiiao, 9), 0.8f, 0.2f);
        waitFor("second page", () -> rows(R.id.rv_soufang_leiiao) == 12);
        // Within 3 km: seven whole-rent houses, then five shared ones.
        int[] tabs = {R.id.tv_popsoufangshaixuan_zhengzu, R.id.tv_popsoufangshaixuan_hezu};
        int[] found = {7, 5};
        // The popup is reopened each round because the confirm button dismisses it.
        for (int i = 0; i < 2; i++) {
            click(main, R.id.tv_soufang_shaixuan);
            View filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            filters.findViewById(tabs[i]).performClick();
            filters.findViewById(R.id.bt_popshuaxin_w).performClick();
            settle();
            // Both counts, 7 and 5, are less than the 12 rows loaded before. This shows the
            // filtered list replaces the loaded pages and starts again from page one, instead of
            // adding to them.
            assertEquals(found[i], rows(R.id.rv_soufang_leiiao));
        }
    }

    @Test
    public void filterPopupShowsNewListsAndDropsEarlierPicks() {
        open();
        settle();
        click(main, R.id.tv_soufang_dianji);
        waitFor("markers", () -> markers().size() == 2);
        click(main, R.id.tv_soufang_shaixuan);
        // The cast gives access to setlist and setZujinlist, which replace the popup's lists.
        PopupWindowsoufangshaixuan popup = (PopupWindowsoufangshaixuan) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View filters = popup.getContentView();
        RecyclerView directions = filters.findViewById(R.id.rl_shaixuan_chaoxiang), rents = filters.findViewById(R.id.rl_popsoufangshaixuan_zujin);
        // 北 alone would keep only 阳光花园.
        row(directions, 1).findViewById(R.id.tv_itempopshuaxin).performClick();
        // Replacing the lists should drop the earlier pick of 北.
        popup.setlist(Arrays.asList(tag("1", "南"), tag("2", "北")), Arrays.asList(tag("1", "近地铁")), Arrays.asList(tag("2", "自采暖")));
        assertEquals(2, directions.getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) filters.findViewById(R.id.rl_shaixuan_fangyuantese)).getAdapter().getItemCount());
        // A rent entry carries id and name plus jinname as its label and min and max as its
        // bounds.
        Map<String, Object> preset = tag("9", "");
        preset.put("jinname", "1500-5000元");
        preset.put("min", "1500");
        preset.put("max", "5000");
        popup.setZujinlist(Arrays.asList(preset));
        assertEquals(1, rents.getAdapter().getItemCount());
        // Tapping the row puts its jinname into the rent label.
        row(rents, 0).performClick();
        assertEquals("1500-5000元", ((TextView) filters.findViewById(R.id.tv_popsoufangshaixuan_zujin)).getText().toString());
        filters.findViewById(R.id.bt_popshuaxin_w).performClick();
        // Both communities have a house of 1500 to 5000.
        settle();
        // Two markers rather than one shows that the dropped 北 pick no longer narrows the search.
        assertEquals(2, markers().size());
    }

    @Test
    public void serverErrorsLeaveTheMapTabWorking() {
        // These four endpoints fail from the start, so both the markers and the list get server
        // errors.
        StubServer.outage("screenconditions", "rentinterval", "nearbysource", "nearbyhouse");
        open();
        click(main, R.id.tv_soufang_dianji);
        click(main, R.id.ll_soufang_leibiao);
        settle();
        assertEquals(0, markers().size());
        assertEquals(0, rows(R.id.rv_soufang_leiiao));
        // Even with the error, the list must not be left stuck in its loading state.
        assertFalse(((SmartRefreshLayout) main.findViewById(R.id.srl_soufang_leibiao)).isLoading());
        click(main, R.id.iv_soufang_fanhui);
        // With the communities back, a marker's houses fail to load.
        StubServer.reset();
        StubServer.outage("conditionalscreen");
        click(main, R.id.tv_soufang_dianji);
        waitFor("markers", () -> markers().size() == 2);
        marker(0).performClick();
        settle();
        // The name and count come from the marker data, so they show even though its rows fail to
        // load.
        assertEquals("阳光花园(3)", text(main, R.id.tv_soufang_xiaoquname));
        assertEquals(0, rows(R.id.rv_common));
        assertFalse(main.isFinishing());
    }

    /**
     * Builds a filter entry in the map form that setlist and setZujinlist take, with id and name
     * keys.
     */
    private static Map<String, Object> tag(String id, String name) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", id);
        m.put("name", name);
        return m;
    }

    /**
     * Signs in before starting the activity. It calls layout after the map appears so views have a
     * size before any drag, then waits for a non-empty centre address.
     */
    private void open() {
        signIn("4", "13800000003", "abc12345", "3");
        main = start(MainActivity.class);
        click(main, R.id.cl_nav_soufang);
        waitFor("map tab", () -> main.findViewById(R.id.soufang_map) != null);
        layout(main);
        waitFor("address of the centre", () -> text(main, R.id.tv_soufang_dizhi).length() > 0);
    }

    /** A vertical drag down the middle of the view, between fractions of its height. */
    private static void swipe(View view, float from, float to) {
        drag(view, view.getWidth() / 2f, view.getHeight() * from, view.getWidth() / 2f, view.getHeight() * to);
    }

    /**
     * scrollToPosition only asks for a scroll, and the layout pass that follows makes the target
     * row present before the list is returned.
     */
    private RecyclerView scrolled(int id, int position) {
        RecyclerView list = main.findViewById(id);
        list.scrollToPosition(position);
        layout(main);
        return list;
    }

    private ViewGroup map() {
        return main.findViewById(R.id.soufang_map);
    }

    /**
     * Rebuilds the list on every call. A child counts only if its tag is a Marker, so the Circle
     * child is left out.
     */
    private List<View> markers() {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < map().getChildCount(); i++)
            if (map().getChildAt(i).getTag() instanceof Marker) out.add(map().getChildAt(i));
        return out;
    }

    /**
     * Selects by z-index, not by child order. If no marker matches, it throws AssertionError so
     * the test fails and names the missing index.
     */
    private View marker(int index) {
        for (View v : markers()) if (((Marker) v.getTag()).getZIndex() == index) return v;
        throw new AssertionError("no marker " + index);
    }

    /**
     * Counts adapter items, so rows that are not laid out on screen are included.
     */
    private int rows(int id) {
        return ((RecyclerView) main.findViewById(id)).getAdapter().getItemCount();
    }

    /**
     * Runs layout first because findViewHolderForAdapterPosition returns null for a row that is
     * not laid out, which would throw here.
     */
    private String title(int id, int row) {
        layout(main);
        RecyclerView rv = main.findViewById(id);
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_itemgoodslist_title)).getText().toString();
    }
}
