/*
 * Tests the viewing-booking screen opened from a house's details: its summary fields, the date and
 * time pickers, and the checks before booking. It follows a successful booking to the success
 * screen and from there to the home screen or the booking's details. It also covers failed booking
 * requests and closing the screen before its replies.
 */
package pelvilio.aotu.com.modulle.home;

import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.ScreenTest;
import pelvilio.aotu.com.modulle.MainActivity;
import pelvilio.aotu.com.modulle.home.Activity.GoodDetailsActivity;
import pelvilio.aotu.com.modulle.home.Activity.YuYuekanfangActivity;
import pelvilio.aotu.com.modulle.home.Activity.YuyuechenggongActivity;
import pelvilio.aotu.com.modulle.mine.Activity.YuyuedetailsActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static pelvilio.aotu.com.modulle.home.GoodDetailsActivityTest.all;
import static pelvilio.aotu.com.modulle.home.GoodDetailsActivityTest.followSettled;
import static pelvilio.aotu.com.modulle.home.GoodDetailsActivityTest.openHouse;
import static org.junit.Assert.assertFalse;

public class YuYuekanfangActivityTest extends ScreenTest {

    /**
     * Opens the house with this title, clicks the booking button on its details and returns the
     * booking screen once its replies settle.
     */
    static YuYuekanfangActivity booking(String title) {
        GoodDetailsActivity d = openHouse(title);
        click(d, R.id.bt_details_yuyuekanfang);
        return followSettled(d, YuYuekanfangActivity.class);
    }

    /**
     * Each view gives its text if VISIBLE or "-" if not, followed by "|", so one string comparison
     * covers both visibility and text. For example, a hidden third attribute shows as "-|".
     */
    static String texts(YuYuekanfangActivity b, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(b.findViewById(id).getVisibility() == View.VISIBLE ? text(b, id) : "-").append('|');
        return s.toString();
    }

    /** Opens a picker, lets the test turn its wheels, then presses "确定". */
    static List<NumberPicker> pick(YuYuekanfangActivity b, int id, int... values) {
        click(b, id);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // all collects every NumberPicker in the dialog's view tree.
        List<NumberPicker> wheels = all(dialog, NumberPicker.class, new ArrayList<>());
        // The values go to the last values.length wheels, in order, so 9 and 5 set the last two
        // wheels. With no values no wheel turns and each keeps its starting value.
        for (int i = 0; i < values.length; i++) wheels.get(wheels.size() - values.length + i).setValue(values[i]);
        // Pressing the button labeled "确定" commits the wheels' values to the screen.
        for (Button button : all(dialog, Button.class, new ArrayList<>())) if (button.getText().toString().equals("确定")) button.performClick();
        // The wheels are returned so a test can still read their ranges after the dialog closes.
        return wheels;
    }

    @Test
    public void bookingFromDetailsToItsSuccessScreen() {
        YuYuekanfangActivity b = booking(GoodDetailsActivityTest.HOUSE_1);
        assertEquals(GoodDetailsActivityTest.HOUSE_1 + "|78m2|中楼层/共18层|￥6500/月|357|28|近地铁|精装修|拎包入住|东城区-王府井 阳光花园|", texts(b, R.id.tv_yuyuekanfang_title,
                R.id.tv_yuyuekanfang_mianji, R.id.tv_yuyuekanfang_jiage, R.id.tv_yuyuekanfang_yuyueshu, R.id.tv_yuyuekanfang_yuyue,
                R.id.tv_yuyuekanfang_shuxing1, R.id.tv_yuyuekanfang_shuxing2, R.id.tv_yuyuekanfang_shuxing3, R.id.tv_yuyuekanfang_dizhi));

        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        // No values are passed, so the date picker commits its starting values, which must be
        // today.
        List<NumberPicker> date = pick(b, R.id.tv_yuyuekanfang_riqixuanze);
        assertEquals(today, text(b, R.id.tv_yuyuekanfang_riqixuanze));
        // The minimum of each wheel is today as well, so no earlier date can be picked.
        assertEquals(today, String.format(Locale.ROOT, "%d-%02d-%02d", date.get(0).getMinValue(), date.get(1).getMinValue(), date.get(2).getMinValue()));
        // The last two wheels are set to 9 and 5, and the screen shows them zero-padded as
        // "09:05".
        pick(b, R.id.tv_yuyuekanfang_timexuanze, 9, 5);
        assertEquals("09:05", text(b, R.id.tv_yuyuekanfang_timexuanze));

        click(b, R.id.bt_yuyuekanfang);
        // settle lets the booking reply arrive before the test follows the success screen.
        settle();
        YuyuechenggongActivity done = followSettled(b, YuyuechenggongActivity.class);
        click(done, R.id.bt_fanhuishouye);
        assertEquals(MainActivity.class.getName(), next(done).getComponent().getClassName());
        click(done, R.id.bt_chakanyueyue);
        YuyuedetailsActivity order = followSettled(done, YuyuedetailsActivity.class);
        assertEquals("订单号：YY000002", text(order, R.id.tv_yuyuedetails_dingdanhao));
        // The booking details show the date picked earlier together with the picked time.
        assertEquals(today + " 09:05", text(order, R.id.tv_yuyuedetails_yuyuetime));
    }

    @Test
    public void checksBeforeBookingAndCappedSummary() {
        YuYuekanfangActivity b = booking("整租·金台小区 1室1厅 精装");
        // The booking count shows as "999+", and the hidden third attribute reads "-".
        assertEquals("999+|87|精装修|拎包入住|-|", texts(b, R.id.tv_yuyuekanfang_yuyueshu, R.id.tv_yuyuekanfang_yuyue,
                R.id.tv_yuyuekanfang_shuxing1, R.id.tv_yuyuekanfang_shuxing2, R.id.tv_yuyuekanfang_shuxing3));
        click(b, R.id.bt_yuyuekanfang);
        // With no date picked, booking stops at a toast; once a date is picked, the missing time
        // is reported next.
        waitForToast("请选择预约日期");
        pick(b, R.id.tv_yuyuekanfang_riqixuanze);
        click(b, R.id.bt_yuyuekanfang);
        waitForToast("请选择预约时间");
        // No Intent was queued, so no screen opens while a check fails.
        assertNull(next(b));
    }

    @Test
    public void serverErrorsAndClosingBeforeTheReply() {
        YuYuekanfangActivity b = booking(GoodDetailsActivityTest.HOUSE_1);
        // Both requests of the booking flow fail from here on.
        StubServer.outage("appointmentinterface", "houseorder");
        pick(b, R.id.tv_yuyuekanfang_riqixuanze);
        pick(b, R.id.tv_yuyuekanfang_timexuanze, 9, 5);
        click(b, R.id.bt_yuyuekanfang);
        settle();
        // A failed booking must not open the success screen.
        assertNull(next(b));
        // A new booking screen started with the same Intent still opens and stays open while
        // requests fail.
        assertFalse(start(b.getIntent(), YuYuekanfangActivity.class).isFinishing());
        settle();
        StubServer.reset();
        closeBeforeTheReplies(YuYuekanfangActivity.class, b.getIntent());
        // Closing the other instance before its replies arrive must not finish the first screen.
        assertFalse(b.isFinishing());
    }
}
