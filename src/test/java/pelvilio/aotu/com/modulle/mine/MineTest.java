/*
 * Tests the signed-in mine area: the tab header and row links, profile display and photo upload,
 * password change by SMS code, the favourites, browse-history and booking lists with paging and
 * refresh, and settings for cache, version check and sign-out. It also checks behaviour when
 * StubServer requests fail or answer late. Static helpers wrap the common steps: mine signs in and
 * opens the tab, open follows a click into the started screen, and rv lays out the shared list so
 * its rows get bound. server sends a GET straight to the local test server to seed or read state,
 * and Media is a ContentProvider under the media authority that supplies file paths for picked
 * images.
 */
package pelvilio.aotu.com.modulle.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.*;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import pelvilio.aotu.com.R;
import pelvilio.aotu.com.ScreenTest;
import pelvilio.aotu.com.modulle.MainActivity;
import pelvilio.aotu.com.modulle.home.Activity.GoodDetailsActivity;
import pelvilio.aotu.com.modulle.login.LoginActivity;
import pelvilio.aotu.com.modulle.mine.Activity.*;
import pelvilio.aotu.com.modulle.mine.Adapter.YuyueAdapter;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends ScreenTest {
    /**
     * The phone of user 4, the account most tests here sign in as.
     */
    static final String PHONE = "13800000003";

    /** The mine tab of a signed-in MainActivity, once its header has loaded. */
    static MainActivity mine() {
        // Signs in as userid 4 with renzheng 3. It then waits for the header name, because the tab
        // loads it asynchronously.
        signIn("4", PHONE, "abc12345", "3");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.cl_nav_mine);
        waitFor("mine header", () -> "张三".equals(text(main, R.id.tv_mine_name)));
        return main;
    }

    /**
     * Asserts that the started intent targets type, then starts that same intent so its extras
     * reach the new screen.
     */
    static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        click(from, id);
        Intent i = next(from);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return start(i, type);
    }

    static RecyclerView rv(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rv_common);
        // Measuring 1080 wide with a tall AT_MOST bound and laying out makes the list bind many
        // rows at once, so findViewHolderForAdapterPosition can find holders for the rows being
        // read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(19200, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv;
    }

    static int count(Activity a) {
        // Lays the list out again before reading the count, like every other list helper here.
        return rv(a).getAdapter().getItemCount();
    }

    static View row(Activity a, int pos) {
        // If pos has no bound holder after layout, the call yields null and the dereference
        // throws, failing the calling test.
        return rv(a).findViewHolderForAdapterPosition(pos).itemView;
    }

    static String rowText(Activity a, int pos, int id) {
        return ((TextView) row(a, pos).findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static CheckBox pick(Activity a, int pos) {
        return row(a, pos).findViewById(R.id.cb_itemshoucang);
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String toast(Activity a, int id) {
        // Toasts are reset first, so a click that shows no toast returns null rather than an older
        // text; the password checks rely on this for their last row.
        ShadowToast.reset();
        click(a, id);
        return ShadowToast.getTextOfLatestToast();
    }

    static void confirm(String question) {
        // Checks the prompt on the latest dialog, then presses its confirm view.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) d.findViewById(R.id.tv_isdialog_tishi)).getText().toString());
        d.findViewById(R.id.tv_isdialog_queren).performClick();
    }

    static String server(String call) throws Exception {
        // The response is closed by try-with-resources once the body has been read as a string.
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url("http://localhost:8765/" + call).build()).execute()) {
            return r.body().string();
        }
    }

    /**
     * Checks both the target screen and the id extra it was given.
     */
    static void assertOpens(Intent intent, Class<?> type, String id) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
    }

    /** MediaStore: the DATA path of each image Uri. */
    public static class Media extends ContentProvider {
        /**
         * Filled by insert and by the tests directly. query returns one row holding the stored
         * path, or null when the Uri was never added.
         */
        final Map<Uri, String> paths = new HashMap<>();
        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        public Uri insert(Uri uri, ContentValues v) {
            // New ids are 100 plus the current map size, counting entries the tests put in, so the
            // first insert into an empty map gets id 100.
            Uri u = ContentUris.withAppendedId(uri, paths.size() + 100);
            paths.put(u, v.getAsString(MediaStore.Images.Media.DATA));
            return u;
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The single value per row fits only a one-column projection; with more columns addRow
            // throws IllegalArgumentException.
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{paths.get(u)});
            return c;
        }
    }

    @Test
    public void mineTabShowsProfileAndOpensEachRow() {
        MainActivity main = mine();
        assertEquals("北京安居科技有限公司", text(main, R.id.tv_mine_address));
        assertEquals(PHONE, prefs().getString("phone", ""));
        int[] rows = {R.id.cl_mine_gerenxinxi, R.id.cl_mine_shezhi, R.id.cl_mine_xiugaimima, R.id.cl_mine_yuyue, R.id.tv_mine_liulanlist, R.id.tv_mine_shouchanglist};
        Class<?>[] screens = {GerenxinxiActivity.class, ShezhiActivity.class, XiugaimimaActivity.class, YuyueActivity.class, LulanActivity.class, ShoucangActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
        }
    }

    @Test
    public void profileShowsUserAndUploadsPickedPhoto() throws Exception {
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        MainActivity main = mine();
        GerenxinxiActivity p = open(main, R.id.cl_mine_gerenxinxi, GerenxinxiActivity.class);
        waitFor("profile", () -> "张三".equals(text(p, R.id.tv_gerenxinxi_xingmingx)));
        assertEquals("北京安居科技有限公司", text(p, R.id.tv_gerenxinxi_gongsinamex));
        assertEquals(PHONE, text(p, R.id.tv_gerenxinxi_shoujiphonex));
        assertEquals("三哥", text(p, R.id.tv_gerenxinxi_weixinnamex));
        assertEquals("已绑定", text(p, R.id.tv_gerenxinxi_weixinbangdingx));
        click(p, R.id.bt_gerexinxi);
        // Saving with no photo picked just finishes the screen, without an upload.
        assertTrue("no photo: just closes", p.isFinishing());

        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        Uri galleryUri = Uri.parse("content://media/external/images/media/7");
        // The gallery Uri maps to a real temp file, so the screen has bytes to upload.
        media.paths.put(galleryUri, picked.getPath());
        String[] actions = {Intent.ACTION_PICK, MediaStore.ACTION_IMAGE_CAPTURE};
        int[] choices = {R.id.cl_from_picture, R.id.cl_photo};
        // Pass 0 picks from the gallery and pass 1 uses the camera. The server names the uploads
        // 4_1.jpg and then 4_2.jpg, which is why the suffix is i + 1.
        for (int i = 0; i < 2; i++) {
            GerenxinxiActivity g = open(main, R.id.cl_mine_gerenxinxi, GerenxinxiActivity.class);
            click(g, R.id.riv_gexinxixi_touxiang);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(choices[i]).performClick();
            assertFalse(popup.isShowing());
            Intent intent = shadowOf(g).getNextStartedActivityForResult().intent;
            assertEquals(actions[i], intent.getAction());
            if (i == 0) {
                shadowOf(g).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(galleryUri));
            } else {
                // A camera result carries no data. The test therefore writes bytes to a file named
                // by the output Uri's last path segment in the screen's external pictures dir.
                Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                Files.write(new File(g.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment()).toPath(), new byte[]{4, 5, 6});
                shadowOf(g).receiveResult(intent, Activity.RESULT_OK, null);
            }
            click(g, R.id.bt_gerexinxi);
            // The upload is asynchronous: right after the click the screen is still open, and it
            // finishes only once the reply arrives.
            assertFalse(g.isFinishing());
            waitFor("upload", g::isFinishing);
            assertTrue(server("userInfo?userId=4").contains("\"userphoto\":\"Uploads/head/4_" + (i + 1) + ".jpg\""));
        }
    }

    @Test
    public void passwordChangeNeedsTheSentCode() throws Exception {
        XiugaimimaActivity x = open(mine(), R.id.cl_mine_xiugaimima, XiugaimimaActivity.class);
        assertEquals(PHONE, text(x, R.id.et_xiugai_shoujiphone));
        // Pressing next with no code entered is refused with the code toast.
        assertEquals("验证码不正确", toast(x, R.id.bt_xiugaimima_xiayibu));
        click(x, R.id.tv_xiugaimima_yzm);
        // Waits both for the server to have issued a code and for the button to count down before
        // the code is read.
        waitFor("code", () -> StubServer.lastCode(PHONE) != null && text(x, R.id.tv_xiugaimima_yzm).endsWith("秒"));
        type(x, R.id.et_xiugaimima_yzm, StubServer.lastCode(PHONE) + "1");
        assertEquals("验证码不正确", toast(x, R.id.bt_xiugaimima_xiayibu));
        assertFalse(shown(x, R.id.cl_xiugai_xinmima));
        type(x, R.id.et_xiugaimima_yzm, StubServer.lastCode(PHONE));
        click(x, R.id.bt_xiugaimima_xiayibu);
        assertTrue(shown(x, R.id.cl_xiugai_xinmima) && !shown(x, R.id.cl_xiugai_yanzheng));

        // The rows are checked in order against a confirm field holding abcd5679. The last row
        // passes every check but differs from the confirm value, and the expected null means that
        // click shows no toast.
        String[][] checks = {{"", "密码不能为空"}, {"abc123", "密码不能少于8位"}, {"abcdefgh", "密码必须由字母和数字组成"}, {"abcd5678", null}};
        type(x, R.id.et_xiugaimima_qrxinmima, "abcd5679");
        for (String[] c : checks) {
            type(x, R.id.et_xiugaimima_xinmima, c[0]);
            assertEquals(c[1], toast(x, R.id.bt_xiugaimima_queding));
        }
        type(x, R.id.et_xiugaimima_qrxinmima, "abcd5678");
        click(x, R.id.bt_xiugaimima_queding);
        waitForToast("密码修改成功");
        assertTrue(x.isFinishing());
        assertEquals("abcd5678", prefs().getString("password", ""));
        // The server is asked to log in with the new and old passwords, so the change is checked
        // beyond the stored preference.
        assertTrue(server("userLogin.html?phone=" + PHONE + "&password=abcd5678").contains("\"status\":1"));
        assertTrue(server("userLogin.html?phone=" + PHONE + "&password=abc12345").contains("密码错误"));
    }

    @Test
    public void favouritesEditSelectAndCancel() {
        ShoucangActivity f = open(mine(), R.id.tv_mine_shouchanglist, ShoucangActivity.class);
        // User 4 starts with three favourites, and rows are read only once the list reports three
        // items.
        waitFor("favourites", () -> count(f) == 3);
        assertEquals("合租·东华苑 主卧 拎包入住", rowText(f, 0, R.id.tv_itemshoucang_title));
        // A row click passes its house id in the id extra; the second favourite is house 4.
        row(f, 1).performClick();
        assertOpens(next(f), GoodDetailsActivity.class, "4");

        CheckBox all = f.findViewById(R.id.ck_shoucang_quanxuan);
        // The bar button toggles edit mode. With 取消 showing, the select-all bar and the row
        // checkboxes are visible; with 编辑 showing, they are hidden. Three clicks leave the screen
        // in edit mode.
        for (String mode : new String[]{"取消", "编辑", "取消"}) {
            click(f, R.id.tv_bar_right);
            assertEquals(mode, text(f, R.id.tv_bar_right));
            assertEquals(mode.equals("取消"), shown(f, R.id.cl_shanchu_quanxuan) && pick(f, 2).getVisibility() == View.VISIBLE);
        }
        // Picking one of three rows leaves select-all unchecked.
        pick(f, 0).performClick();
        assertFalse(all.isChecked());
        click(f, R.id.tv_shoucang_quxiao);
        confirm("确认取消收藏吗？");
        // After the confirmed cancel the first row is gone, two remain, and the screen has left
        // edit mode.
        waitFor("two left", () -> count(f) == 2 && "整租·金台小区 1室1厅 精装".equals(rowText(f, 0, R.id.tv_itemshoucang_title)));
        assertEquals("编辑", text(f, R.id.tv_bar_right));

        // Back in edit mode no row is picked from before, so picking both remaining rows is what
        // checks select-all.
        click(f, R.id.tv_bar_right);
        pick(f, 0).performClick();
        assertFalse("the cancelled row is no longer picked", all.isChecked());
        pick(f, 1).performClick();
        assertTrue("picking every row checks 全选", all.isChecked());
        // Two clicks on select-all turn it off and on again, leaving every row picked, so the next
        // cancel removes both rows.
        all.performClick();
        all.performClick();
        assertTrue(pick(f, 1).isChecked());
        click(f, R.id.tv_shoucang_quxiao);
        confirm("确认取消收藏吗？");
        waitFor("empty view", () -> shown(f, R.id.fl_kong));
        assertFalse(all.isChecked());
        assertEquals("亲，你还没有收藏哦～", text(f, R.id.tv_wu_tishi));
    }

    @Test
    public void browseHistoryListsAndClears() {
        LulanActivity l = open(mine(), R.id.tv_mine_liulanlist, LulanActivity.class);
        // User 4 starts with two browse records.
        waitFor("records", () -> count(l) == 2);
        assertEquals("整租·明珠公寓 2室1厅 高层景观", rowText(l, 0, R.id.tv_itemgoodslist_title));
        row(l, 1).performClick();
        assertOpens(next(l), GoodDetailsActivity.class, "2");
        click(l, R.id.tv_bar_right);
        confirm("确认要清除所有记录？");
        waitFor("empty view", () -> shown(l, R.id.fl_kong));
        assertEquals("亲，你还没有浏览哦～", text(l, R.id.tv_wu_tishi));
        // A fresh LulanActivity must also show the empty view, so the clear must have reached the
        // server.
        LulanActivity again = start(LulanActivity.class);
        waitFor("cleared on the server", () -> shown(again, R.id.fl_kong));
    }

    @Test
    public void bookingsAndOneBookingsDetails() {
        YuyueActivity y = open(mine(), R.id.cl_mine_yuyue, YuyueActivity.class);
        waitFor("bookings", () -> count(y) == 1);
        assertEquals("订单号：YY000001", rowText(y, 0, R.id.tv_item_dingdanhao));
        row(y, 0).performClick();
        // The row passes its order number as the orderNo extra, and the details screen loads from
        // it.
        Intent intent = next(y);
        assertEquals("YY000001", intent.getStringExtra("orderNo"));
        YuyuedetailsActivity d = start(intent, YuyuedetailsActivity.class);
        waitFor("details", () -> "订单号：YY000001".equals(text(d, R.id.tv_yuyuedetails_dingdanhao)));
        int[] ids = {R.id.tv_yuyuedetails_tile, R.id.tv_yuyuedetails_fgjxingming, R.id.tv_yuyuedetails_fgjdianhua,
                R.id.tv_yuyuedetails_time, R.id.tv_yuyuedetails_yuyuetime, R.id.tv_yuyuedetails_shuxing1, R.id.tv_yuyuedetails_shuxing2};
        String[] texts = {"整租·东华苑 2室1厅 近地铁", "李娜", "13911110002", "2025-06-18 09:12", "2025-06-20 10:30", "近地铁", "精装修"};
        for (int i = 0; i < ids.length; i++) assertEquals(texts[i], text(d, ids[i]));
        // Only two attribute labels get values here, and the third is GONE.
        assertEquals(View.GONE, d.findViewById(R.id.tv_yuyuedetails_shuxing3).getVisibility());
        click(d, R.id.cl_yuyuedetails_top);
        assertOpens(next(d), GoodDetailsActivity.class, "7");
    }

    @Test
    public void settingsCacheVersionAndSignOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        start(LoginActivity.class);
        // Starting LoginActivity first stores the service phone that the settings screen shows
        // later.
        waitFor("service phone stored", () -> !prefs().getString("tel", "").isEmpty());
        // 5000 bytes in the cache dir make the cache size nonzero, so clearing it visibly drops
        // the label to the zero-size text.
        Files.write(new File(app.getCacheDir(), "junk").toPath(), new byte[5000]);
        ShezhiActivity s = open(mine(), R.id.cl_mine_shezhi, ShezhiActivity.class);
        assertEquals("400-800-6688", text(s, R.id.tv_shezhi_phone));
        assertEquals("1.0", text(s, R.id.tv_shezhi_banben));
        assertNotEquals(Formatter.formatFileSize(app, 0), text(s, R.id.tv_shezhi_huanchun));
        assertEquals("清除成功", toast(s, R.id.cl_shezhi_qingchuhuancun));
        assertEquals(Formatter.formatFileSize(app, 0), text(s, R.id.tv_shezhi_huanchun));

        // With the default installed versionCode, a dialog offers V1.1.0. Confirming it dismisses
        // the dialog, and the download request must then appear in the DownloadManager log.
        click(s, R.id.cl_shezhi_banbengengxin);
        waitFor("version dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("V1.1.0", ((TextView) d.findViewById(R.id.tv_banben_banbenhao)).getText().toString());
        d.findViewById(R.id.bt_banben).performClick();
        assertFalse(d.isShowing());
        waitFor("apk download", () -> ShadowLog.getLogsForTag("DownloadManager").stream()
                .anyMatch(l -> l.msg.contains("https://app-host.example/Public/Uploads/app/anzhuo.apk")));

        // Sign-out blanks userid and renzheng rather than removing them, since a removed key would
        // return the x default, and then opens LoginActivity.
        click(s, R.id.bt_shezhi_tuichu);
        assertEquals("", prefs().getString("userid", "x"));
        assertEquals("", prefs().getString("renzheng", "x"));
        assertEquals(LoginActivity.class.getName(), next(s).getComponent().getClassName());
    }

    /** 14 favourites, 13 browse records and 13 bookings for user 4. */
    static void seedPages() throws Exception {
        // The calls go straight to the server, so the rows for houses 2 to 14 exist before any
        // screen asks for a page.
        for (int h = 2; h <= 14; h++) {
            server("addCollection?userId=4&houseId=" + h);
            server("houseDetail?userId=4&houseId=" + h);
            server("houseOrder?userId=4&houseId=" + h + "&orderDate=2025-07-01&orderTime=10:00");
        }
    }

    @Test
    public void listsLoadTenAtATimeNewestFirst() throws Exception {
        seedPages();
        signIn("4", PHONE, "abc12345", "3");
        List<Class<? extends Activity>> screens = Arrays.asList(ShoucangActivity.class, LulanActivity.class, YuyueActivity.class);
        int[] totals = {14, 13, 13}, titles = {R.id.tv_itemshoucang_title, R.id.tv_itemgoodslist_title, R.id.tv_itemyinyue_title};
        for (int i = 0; i < 3; i++) {
            Activity a = start(screens.get(i));
            SmartRefreshLayout r = a.findViewById(R.id.refreshLayout);
            int total = totals[i];
            // The first page holds ten rows, and the same newest title heads all three lists. The
            // second load brings the rest (4, 3 and 3 rows), and a third load finds nothing and
            // marks load-more finished.
            waitFor("page 1", () -> count(a) == 10);
            assertEquals("合租·望京花园 主卧 独卫", rowText(a, 0, titles[i]));
            r.autoLoadmore();
            waitFor("page 2", () -> count(a) == total);
            r.autoLoadmore();
            waitFor("no more", r::isLoadmoreFinished);
            assertEquals(total, count(a));
            // A refresh drops back to the first ten rows and allows loading more again.
            r.autoRefresh();
            waitFor("refreshed", () -> count(a) == 10 && !r.isRefreshing());
            assertFalse(r.isLoadmoreFinished());
        }
    }

    @Test
    public void profileWithoutWeChatShowsUnbound() {
        signIn("2", "13800000001", "abc12345", "1");
        GerenxinxiActivity p = start(GerenxinxiActivity.class);
        waitFor("profile", () -> "李四".equals(text(p, R.id.tv_gerenxinxi_xingmingx)));
        assertEquals("未绑定", text(p, R.id.tv_gerenxinxi_weixinbangdingx));
    }

    @Test
    public void installedServerVersionNeedsNoUpdate() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        signIn("4", PHONE, "abc12345", "3");
        ShezhiActivity s = start(ShezhiActivity.class);
        click(s, R.id.cl_shezhi_banbengengxin);
        waitForToast("已是最新版本");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedPagesAreAskedAgainAndRefreshClearsTheShownList() throws Exception {
        signIn("4", PHONE, "abc12345", "3");
        List<Class<? extends Activity>> screens = Arrays.asList(ShoucangActivity.class, LulanActivity.class, YuyueActivity.class);
        String[] paths = {"usercollection", "browserecord", "orderlist"};
        int[] totals = {14, 13, 13};
        for (int i = 0; i < 3; i++) {
            // Each screen starts from a reset and reseeded server, since the previous pass left an
            // outage behind.
            StubServer.reset();
            seedPages();
            Activity a = start(screens.get(i));
            SmartRefreshLayout r = a.findViewById(R.id.refreshLayout);
            int total = totals[i];
            waitFor("page 1", () -> count(a) == 10);
            // A failing next page must end the loading state without adding rows. Once the server
            // is restored, asking again must fetch that page.
            StubServer.outage(paths[i]);
            r.autoLoadmore();
            settle();
            assertFalse(r.isLoading());
            StubServer.reset();
            seedPages();
            r.autoLoadmore();
            waitFor("page 2 asked again", () -> count(a) == total);

            RecyclerView rv = a.findViewById(R.id.rv_common);
            // The list gets a fixed 800 height and is scrolled by 3000 while the refresh runs; the
            // refresh must still end with exactly ten rows.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 800);
            r.autoRefresh();
            rv.scrollBy(0, 3000);
            waitFor("refreshed", () -> count(a) == 10 && !r.isRefreshing());
            // A failed refresh empties the shown list: refreshing stops and the empty view
            // appears.
            StubServer.outage(paths[i]);
            r.autoRefresh();
            settle();
            assertTrue(!r.isRefreshing() && shown(a, R.id.fl_kong));
        }
    }

    @Test
    public void unlockedRowBoundAfterALockedOneShowsItsCount() throws Exception {
        server("addCollection?userId=4&houseId=5");
        signIn("4", PHONE, "abc12345", "3");
        ShoucangActivity f = start(ShoucangActivity.class);
        waitFor("favourites", () -> count(f) == 4);
        // a booked house that has since been let
        Map<String, Object> booked = (Map<String, Object>) ((List<?>) new Gson().fromJson(server("orderList?userId=4&page=1"), Map.class).get("info")).get(0);
        Map<String, Object> locked = new HashMap<>(booked);
        locked.put("is_lock", "1");
        // Each adapter binds position 0 and then position 1 into the same holder. The second bind
        // must reset the label and show the count again after the locked row.
        RecyclerView.Adapter[] adapters = {rv(f).getAdapter(), new YuyueAdapter(f, Arrays.asList(locked, booked))};
        int[][] ids = {{R.id.tv_itemshoucang_yuyue, R.id.tv_itemshoucang_yuyuexianshi}, {R.id.tv_itemyuyue_yuyue, R.id.tv_itemyuyue_yuyuexianshi}};
        for (int k = 0; k < 2; k++) {
            RecyclerView.ViewHolder h = adapters[k].createViewHolder(rv(f), 0);
            TextView count = h.itemView.findViewById(ids[k][0]), label = h.itemView.findViewById(ids[k][1]);
            adapters[k].bindViewHolder(h, 0);
            assertEquals("已锁定", label.getText().toString());
            adapters[k].bindViewHolder(h, 1);
            assertEquals("人预约", label.getText().toString());
            assertEquals(View.VISIBLE, count.getVisibility());
        }
    }

    @Test
    public void mineHeaderAnsweredAfterTheScreenClosed() {
        signIn("4", PHONE, "abc12345", "3");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // Idling the main looper inside the lock runs the click's posted work while the reply is
        // held back. The screen is destroyed first, and the settle below delivers the reply to the
        // closed screen, which must not throw.
        synchronized (StubServer.class) {
            // the server stand-in answers only after the screen is gone
            click(c.get(), R.id.cl_nav_mine);
            shadowOf(Looper.getMainLooper()).idle();
            c.pause().stop().destroy();
        }
        settle();
    }

    @Test
    public void profileSurvivesServerErrorsAndAPickWithoutAPath() throws Exception {
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        Uri known = Uri.parse("content://media/external/images/media/7");
        media.paths.put(known, File.createTempFile("picked", ".jpg").getPath());
        // With profile info and photo upload both failing, the name stays empty.
        StubServer.outage("userinfo", "changephoto");
        signIn("4", PHONE, "abc12345", "3");
        GerenxinxiActivity g = start(GerenxinxiActivity.class);
        settle();
        assertEquals("", text(g, R.id.tv_gerenxinxi_xingmingx));
        // The first pick is a Uri that Media has no path for, and the second has one. Neither may
        // crash, and saving while the upload fails keeps the screen open.
        for (Uri picked : new Uri[]{Uri.parse("content://media/external/images/media/8"), known}) {
            click(g, R.id.riv_gexinxixi_touxiang);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cl_from_picture).performClick();
            shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        }
        click(g, R.id.bt_gerexinxi);
        settle();
        assertFalse(g.isFinishing());
    }

    @Test
    public void mineScreensSurviveServerErrors() throws Exception {
        // Every listed request fails for the whole test, and each screen must stay open and show
        // its own failure message.
        StubServer.outage("userinfo", "appointmentdetail", "getversion", "sendcode", "clearbrowserecord", "cancelcollection");
        signIn("4", PHONE, "abc12345", "3");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.cl_nav_mine);
        settle();
        YuyuedetailsActivity d = start(new Intent(RuntimeEnvironment.getApplication(), YuyuedetailsActivity.class).putExtra("orderNo", "YY000001"), YuyuedetailsActivity.class);
        settle();
        assertFalse(d.isFinishing());
        // The version check shows a different failure toast from the other screens.
        click(start(ShezhiActivity.class), R.id.cl_shezhi_banbengengxin);
        waitForToast("请求失败");
        // The field is set by reflection on a null target because it is static.
        Field wait = XiugaimimaActivity.class.getDeclaredField("notClick");
        wait.setAccessible(true);
        wait.set(null, false); // the countdown is shared by every instance; another case may have left it running
        click(start(XiugaimimaActivity.class), R.id.tv_xiugaimima_yzm);
        waitForToast("网络连接失败");

        LulanActivity l = start(LulanActivity.class);
        waitFor("records", () -> count(l) == 2);
        click(l, R.id.tv_bar_right);
        confirm("确认要清除所有记录？");
        settle();
        // With clearing failing, both records remain.
        assertEquals(2, count(l));
        ShoucangActivity f = start(ShoucangActivity.class);
        waitFor("favourites", () -> count(f) == 3);
        click(f, R.id.tv_bar_right);
        pick(f, 0).performClick();
        click(f, R.id.tv_shoucang_quxiao);
        confirm("确认取消收藏吗？");
        settle();
        // With cancelling failing, all three favourites remain.
        assertEquals(3, count(f));
    }
}
