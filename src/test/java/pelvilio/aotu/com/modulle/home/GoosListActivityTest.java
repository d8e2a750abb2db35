/*
 * Checks the house list: paging by pulling at the list's end, refreshing from its top, opening
 * details, rebinding a recycled row, and each filter popup (lease type, location and keyword, rent
 * range, more filters and sorting). A filter is applied by opening its tab's popup, tapping views
 * inside it and waiting for the reloaded list. Later steps keep tapping a content view returned by
 * an earlier popup call, which relies on the tab showing the same content again. Row texts come
 * from freshly bound adapter rows, so counts are item counts and not what fits on screen.
 */
package pelvilio.aotu.com.modulle.home;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jaygoo.widget.RangeSeekBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.ScreenTest;
import pelvilio.aotu.com.modulle.MainActivity;
import pelvilio.aotu.com.modulle.home.Activity.GoodDetailsActivity;
import pelvilio.aotu.com.modulle.home.Activity.GoosListActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelvilio.aotu.com.modulle.MainActivityTest.row;
import static pelvilio.aotu.com.modulle.MainActivityTest.signedInStart;
import static pelvilio.aotu.com.modulle.MainActivityTest.texts;

public class GoosListActivityTest extends ScreenTest {
    /**
     * A tab label's colour with an active filter (ON) and without one (OFF), compared against
     * getCurrentTextColor.
     */
    private static final int ON = Color.parseColor("#FF9F00"), OFF = Color.parseColor("#343434");
    /**
     * Set by open or directly by a test; every helper below reads from it.
     */
    private GoosListActivity list;

    /** The house list as a home shortcut opens it. */
    private void open(int shortcut) {
        MainActivity main = start(signedInStart(), MainActivity.class);
        click(main, shortcut);
        // The intent the shortcut asked for is started as it is, so any extras the shortcut put on
        // it reach the list.
        list = start(next(main), GoosListActivity.class);
        settle();
    }

    private List<String> rows(int id) {
        return texts(list.findViewById(R.id.rv_common), id);
    }

    private int count() {
        return rows(R.id.tv_itemgoodslist_title).size();
    }

    private void assertRents(String rents) {
        // Joins the rows' rents with spaces and strips the currency sign and "/月", so "￥4800/月"
        // contributes "4800".
        assertEquals(rents, String.join(" ", rows(R.id.tv_itemgoodslist_jiage)).replaceAll("￥|/月", ""));
    }

    private void assertLabel(int id, String label, int colour) {
        assertEquals(label, text(list, id));
        assertEquals(colour, ((TextView) list.findViewById(id)).getCurrentTextColor());
    }

    private int art(int id) {
        // The resource id the view's background drawable was made from.
        return shadowOf(list.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Opens the popup of a tab, taps the given views in it, waits for the list; returns the popup. */
    private View popup(int tab, int... taps) {
        click(list, tab);
        // The popup is found as the application's latest popup window, so it must be the one this
        // click opened.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // performClick returns false for a view with no click listener, which fails the step.
        for (int id : taps) assertTrue(popup.findViewById(id).performClick());
        settle();
        return popup;
    }

    private static void pick(View popup, int list, int position) {
        // The row comes from the adapter and is not laid out; its click listener is what makes the
        // pick.
        row(popup.findViewById(list), position).performClick();
        settle();
    }

    private static void chip(View popup, int group, int position) {
        // The tap goes to the chip's text view, not to the row itself.
        row(popup.findViewById(group), position).findViewById(R.id.tv_itempopshuaxin).performClick();
    }

    /** A finger pulls the list up with it scrolled to its end, or down with it at its top. */
    private void pull(boolean up) {
        RecyclerView rv = list.findViewById(R.id.rv_common);
        // Scrolling to the last item puts the list at its end, so an upward pull loads more;
        // position 0 puts it at its top, so a downward pull refreshes.
        rv.scrollToPosition(up ? rv.getAdapter().getItemCount() - 1 : 0);
        layout(list);
        // The finger travels between 20% and 80% of the list's height; for a list 1500 pixels
        // tall, an upward pull moves from 1200 to 300.
        float top = rv.getHeight() * 0.2f, bottom = rv.getHeight() * 0.8f;
        drag(rv, 100, up ? bottom : top, 100, up ? top : bottom);
        settle();
    }

    @Test
    public void pagesRefreshesAndOpensDetails() {
        open(R.id.ll_home_quabu);
        // The first page holds 10 rows. The first upward pull adds four (14), the second adds
        // none, and a downward pull refreshes back to the first page of 10.
        assertEquals(10, count());
        for (int size : new int[]{14, 14}) {
            pull(true);
            assertEquals(size, count());
        }
        pull(false);
        assertEquals(10, count());

        row(list.findViewById(R.id.rv_common), 3).performClick();
        Intent details = next(list);
        assertEquals(GoodDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Row 3's details are asked for with the id "4" as the extra.
        assertEquals("4", details.getStringExtra("id"));
    }

    @Test
    public void failedPagesEndTheirPullAndAreAskedAgain() {
        open(R.id.ll_home_quabu);
        SmartRefreshLayout refresh = list.findViewById(R.id.refreshLayout);
        StubServer.outage("conditionalscreen");
        pull(true);
        // A failed page keeps the 10 rows and ends the loading state; that is what lets the next
        // pull ask again and get 14.
        assertTrue(count() == 10 && !refresh.isLoading());
        StubServer.reset();
        pull(true);
        assertEquals(14, count());

        StubServer.outage("conditionalscreen");
        pull(false);
        // Laying the list out makes its child count reflect the emptied adapter; a failed refresh
        // leaves no rows and ends the refreshing state.
        layout(list);
        assertTrue(((RecyclerView) list.findViewById(R.id.rv_common)).getChildCount() == 0 && !refresh.isRefreshing());
    }

    @Test
    public void serverErrorsOnOpening() {
        MainActivity main = start(signedInStart(), MainActivity.class);
        click(main, R.id.ll_home_quabu);
        // The outages are set before the list starts, so each of the five requests it makes on
        // opening fails; the list must stay empty and open.
        StubServer.outage("regionlist", "businesslist", "rentinterval", "screenconditions", "conditionalscreen");
        list = start(next(main), GoosListActivity.class);
        settle();
        assertTrue(count() == 0 && !list.isFinishing());
    }

    @Test
    public void recycledRowShowsItsOwnLockAndTags() {
        open(R.id.ll_home_quabu);
        RecyclerView rv = list.findViewById(R.id.rv_common);
        List<String> titles = rows(R.id.tv_itemgoodslist_title);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        // One holder is rebound to three houses in turn, so a tag or lock shown for one house must
        // not remain on the next.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
        int[] shown = {R.id.tv_itemgoodslist_shuxing1, R.id.tv_itemgoodslist_shuxing2, R.id.tv_itemgoodslist_shuxing3, R.id.tv_itemgoodslist_yuyue};
        String[] expected = {"近地铁|精装修|拎包入住|28|人已预约", "精装修|已锁定", "精装修|拎包入住|87|人已预约"};
        String[] houses = {"整租·阳光花园 2室1厅 南北通透", "整租·金台小区 3室2厅 大平层", "整租·金台小区 1室1厅 精装"};
        for (int i = 0; i < houses.length; i++) {
            adapter.bindViewHolder(holder, titles.indexOf(houses[i]));
            StringBuilder s = new StringBuilder();
            for (int id : shown) {
                TextView view = holder.itemView.findViewById(id);
                // Only visible views with non-empty text count, so views that are hidden or
                // blanked for a house are left out.
                if (view.getVisibility() == View.VISIBLE && view.getText().length() > 0) s.append(view.getText()).append('|');
            }
            // The reservation text is appended after the tags; the first house gives
            // "近地铁|精装修|拎包入住|28|" followed by "人已预约".
            assertEquals(expected[i], s + ((TextView) holder.itemView.findViewById(R.id.tv_itemgoodslist_yuyuexianshi)).getText().toString());
        }
    }

    @Test
    public void leaseTypePresetAndPopup() {
        open(R.id.ll_home_hezu);
        // The hezu shortcut opens the list with the lease filter preset: the label is lit and six
        // rows show.
        assertLabel(R.id.tv_goodlist_zhenghezu, "合租", ON);
        assertEquals(6, count());
        popup(R.id.cl_goodlist_zhenghezu, R.id.cl_pop_zhengzu, R.id.bt_popzhenghezu_w);
        assertLabel(R.id.tv_goodlist_zhenghezu, "整租", ON);
        assertEquals(8, count());
        // Picking 不限 and confirming clears the filter: the default label comes back in OFF and all
        // 10 rows return.
        popup(R.id.cl_goodlist_zhenghezu, R.id.cl_pop_buxian, R.id.bt_popzhenghezu_w);
        assertLabel(R.id.tv_goodlist_zhenghezu, "合/整租", OFF);
        assertEquals(10, count());
    }

    @Test
    public void locationAndKeywordReplaceEachOther() {
        open(R.id.ll_home_quabu);
        View pop = popup(R.id.cl_goodlist_weizhi);
        // Picking row 3 of the popup's second-level list selects the region whose name the label
        // then shows.
        pick(pop, R.id.ll_weizhipopup_erji, 3);
        assertLabel(R.id.tv_goodlist_weizhi, "朝阳区", ON);
        assertEquals(4, count());
        // A business area replaces the region, and the regions' 不限 clears both.
        popup(R.id.cl_goodlist_weizhi, R.id.cl_weizhipoptoo);
        pick(pop, R.id.ll_weizhipopup_erji, 2);
        assertLabel(R.id.tv_goodlist_weizhi, "东单", ON);
        assertEquals(3, count());
        popup(R.id.cl_goodlist_weizhi, R.id.cl_weizhipoptop);
        pick(pop, R.id.ll_weizhipopup_erji, 0);
        assertLabel(R.id.tv_goodlist_weizhi, "位置", OFF);
        assertEquals(10, count());

        EditText keyword = list.findViewById(R.id.et__goodslist_sousuo);
        keyword.setText("金台");
        // The search action runs a keyword search; the location label stays at its default while
        // the keyword filters.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertLabel(R.id.tv_goodlist_weizhi, "位置", OFF);
        assertRents("4800 9500 1900");

        popup(R.id.cl_goodlist_weizhi, R.id.cl_weizhipoptop);
        pick(pop, R.id.ll_weizhipopup_erji, 2);
        // Picking a region empties the keyword box, so the region alone filters the rents.
        assertEquals("", keyword.getText().toString());
        assertLabel(R.id.tv_goodlist_weizhi, "西城区", ON);
        assertRents("1600 8800");
    }

    @Test
    public void regionOfACommunityUntilALocationIsPicked() {
        signIn("4", "13800000003", "abc12345", "3");
        // The regionId extra limits the first list to that region until a location is picked in
        // the popup.
        list = start(new Intent(RuntimeEnvironment.getApplication(), GoosListActivity.class).putExtra("state", "4").putExtra("regionId", "3"), GoosListActivity.class);
        settle();
        assertRents("5600 3100");
        pick(popup(R.id.cl_goodlist_weizhi, R.id.cl_weizhipoptoo), R.id.ll_weizhipopup_erji, 4);
        assertLabel(R.id.tv_goodlist_weizhi, "国贸", ON);
        assertRents("3600 7800 6900 2600");
    }

    @Test
    public void rentRanges() {
        open(R.id.ll_home_quabu);
        View pop = popup(R.id.cl_goodlist_zujin);
        // Row 2 of the presets is picked; the range takes effect only once the confirm button is
        // tapped in the next popup.
        pick(pop, R.id.rl_zujin, 2);
        popup(R.id.cl_goodlist_zujin, R.id.bt_popzhenghezu_w);
        assertLabel(R.id.tv_goodlist_zujin, "2000-3000元", ON);
        assertRents("2800 2200 2600");

        RangeSeekBar bar = pop.findViewById(R.id.rs_popzujin);
        // The labels checked here tie one step of the bar to 100 yuan: a right thumb at 20 gives
        // "2000元以下" and a left thumb at 80 gives "8000元以上".
        bar.setProgress(0, 20);
        popup(R.id.cl_goodlist_zujin, R.id.bt_popzhenghezu_w);
        assertLabel(R.id.tv_goodlist_zujin, "2000元以下", ON);
        assertRents("1900 1600");
        // With the right thumb at the end of the bar the top is open, so only a lower bound
        // applies.
        bar.setProgress(80, 100);
        popup(R.id.cl_goodlist_zujin, R.id.bt_popzhenghezu_w);
        assertLabel(R.id.tv_goodlist_zujin, "8000元以上", ON);
        assertRents("9500 8800");
        // The clear button resets the range before confirming, so the label returns to "租金" in OFF
        // and all 10 rows show.
        popup(R.id.cl_goodlist_zujin, R.id.bt_popzhenghezu_c, R.id.bt_popzhenghezu_w);
        assertLabel(R.id.tv_goodlist_zujin, "租金", OFF);
        assertEquals(10, count());
    }

    @Test
    public void moreFiltersAndSorting() {
        open(R.id.ll_home_quabu);
        View pop = popup(R.id.cl_goodlist_shaixuan);
        // While the more-filters popup is open, its tab icon shows the lit art; after confirming
        // it shows goodslistxian.
        assertEquals(R.mipmap.tv_gooddetails_shaixuay, art(R.id.iv_goodlist_shaixuan));
        chip(pop, R.id.rl_shaixuan_chaoxiang, 0);
        chip(pop, R.id.rl_shaixuan_gongnuanfangshi, 0);
        chip(pop, R.id.rl_shaixuan_youwudianti, 1);
        popup(R.id.cl_goodlist_shaixuan, R.id.bt_popshuaxin_w);
        assertEquals(R.mipmap.goodslistxian, art(R.id.iv_goodlist_shaixuan));
        // One chip each from the orientation, heating and lift groups narrows the list to three
        // rents.
        assertRents("2800 3100 6900");
        chip(pop, R.id.rl_shaixuan_fangyuantese, 3);
        chip(pop, R.id.rl_shaixuan_mianji, 3);
        popup(R.id.cl_goodlist_shaixuan, R.id.bt_popshuaxin_w);
        // Adding a feature chip and an area chip to those three leaves one house.
        assertRents("6900");
        popup(R.id.cl_goodlist_shaixuan, R.id.bt_popshuaxin_c, R.id.bt_popshuaxin_w);
        assertEquals(10, count());

        // After the first sort option the top row is the ￥1600/月 house, and after the second the
        // 126㎡ house leads.
        popup(R.id.cl_goodlist_paixu, R.id.cl_pop_digao, R.id.bt_popzhenghezu_w);
        assertEquals(R.mipmap.zonghey, art(R.id.iv_details_zonghe));
        assertEquals("￥1600/月", rows(R.id.tv_itemgoodslist_jiage).get(0));
        popup(R.id.cl_goodlist_paixu, R.id.cl_pop_daxiao, R.id.bt_popzhenghezu_w);
        assertEquals("126㎡|高楼层/共6层", rows(R.id.tv_itemgoodslist_mianji).get(0));
    }

    @Test
    public void popupsTakeNewListsAndSendAnOpenTopRent() {
        open(R.id.ll_home_quabu);
        // Builds a map shaped like the popups' list entries, with id, name and jinname, the last
        // two holding the same value.
        java.util.function.BiFunction<String, String, java.util.Map<String, Object>> tag = (id, name) -> {
            java.util.Map<String, Object> m = new java.util.HashMap<>();
            m.put("id", id);
            m.put("name", name);
            m.put("jinname", name);
            return m;
        };
        // A left thumb above zero with the right one at the end is a lower bound only.
        View rents = popup(R.id.cl_goodlist_zujin);
        ((RangeSeekBar) rents.findViewById(R.id.rs_popzujin)).setProgress(5, 100);
        // A left thumb at 5 with the right one at the end sends a lower bound of 500 only, which
        // all 10 first-page houses meet.
        popup(R.id.cl_goodlist_zujin, R.id.bt_popzhenghezu_w);
        assertLabel(R.id.tv_goodlist_zujin, "500元以上", ON);
        assertEquals(10, count());
        // New presets are the rows shown and the rows a tap picks from.
        java.util.Map<String, Object> preset = tag.apply("9", "2000-3000元");
        preset.put("min", "2000");
        preset.put("max", "3000");
        ((pelvilio.aotu.com.modulle.view.PopupWindowzhengzujin) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow())
                .setZujinlist(java.util.Collections.singletonList(preset));
        // setZujinlist replaced the presets, so the rent list now shows one row.
        assertEquals(1, ((RecyclerView) rents.findViewById(R.id.rl_zujin)).getAdapter().getItemCount());
        // Tapping row 0 picks the new preset, so its min 2000 and max 3000 become the filter.
        pick(rents, R.id.rl_zujin, 0);
        popup(R.id.cl_goodlist_zujin, R.id.bt_popzhenghezu_w);
        assertLabel(R.id.tv_goodlist_zujin, "2000-3000元", ON);
        assertRents("2800 2200 2600");

        // New filter tags are shown, and a tag picked before them no longer filters.
        View more = popup(R.id.cl_goodlist_shaixuan);
        chip(more, R.id.rl_shaixuan_chaoxiang, 0);
        List<java.util.Map<String, Object>> none = new java.util.ArrayList<>();
        ((pelvilio.aotu.com.modulle.view.PopupWindowzhengshaixuan) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow())
                .setlist(java.util.Arrays.asList(tag.apply("2", "北"), tag.apply("3", "东")), none, none, none, none);
        // setlist replaced the five tag groups; the orientation chip picked before the call no
        // longer filters.
        assertEquals(2, ((RecyclerView) more.findViewById(R.id.rl_shaixuan_chaoxiang)).getAdapter().getItemCount());
        // Row 0 is now the tag "北" with id "2", which leaves one rent.
        chip(more, R.id.rl_shaixuan_chaoxiang, 0);
        popup(R.id.cl_goodlist_shaixuan, R.id.bt_popshuaxin_w);
        assertRents("2200");

        // New districts arriving while the business areas show leave those rows and their taps alone.
        View where = popup(R.id.cl_goodlist_weizhi, R.id.cl_weizhipoptoo);
        ((pelvilio.aotu.com.modulle.view.PopupWindowweizhi) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow())
                .setquyulist(java.util.Arrays.asList(tag.apply("", "不限"), tag.apply("1", "东城区")));
        // New districts arrived while the business areas were showing; row 2 still shows 东单, and
        // tapping it picks 东单, not a district.
        assertEquals("东单", ((TextView) row(where.findViewById(R.id.ll_weizhipopup_erji), 2).findViewById(R.id.tv_item_popweizhi)).getText().toString());
        pick(where, R.id.ll_weizhipopup_erji, 2);
        assertLabel(R.id.tv_goodlist_weizhi, "东单", ON);
    }
}
