/*
 * Checks the payment-options screen reached from a house's details. For the first seeded house the
 * list holds four options, whose deposit, fee and monthly prices are checked. With the paytype
 * endpoint down, the list stays empty and the screen stays open. Both tests open the house through
 * GoodDetailsActivityTest's helpers.
 */
package pelvilio.aotu.com.modulle.home;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.ScreenTest;
import pelvilio.aotu.com.modulle.home.Activity.FukuangfangshiActivity;
import pelvilio.aotu.com.modulle.home.Activity.GoodDetailsActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pelvilio.aotu.com.modulle.home.GoodDetailsActivityTest.followSettled;
import static pelvilio.aotu.com.modulle.home.GoodDetailsActivityTest.openHouse;
import static pelvilio.aotu.com.modulle.home.GoodDetailsActivityTest.row;
import static pelvilio.aotu.com.modulle.home.GoodDetailsActivityTest.shows;
import static org.junit.Assert.assertFalse;

public class FukuangfangshiActivityTest extends ScreenTest {

    @Test
    public void paymentOptionsOfTheHouse() {
        GoodDetailsActivity d = openHouse(GoodDetailsActivityTest.HOUSE_1);
        click(d, R.id.tv_details_fukuanfangshi);
        // followSettled also waits for the payment screen's own request, so the adapter count
        // below reflects the reply.
        FukuangfangshiActivity pay = followSettled(d, FukuangfangshiActivity.class);
        assertEquals("付款方式", text(pay, R.id.tvTitle));
        assertEquals(4, ((RecyclerView) pay.findViewById(R.id.rv_fukuanfangshi)).getAdapter().getItemCount());
        // row lays the list out and returns the first row that shows "月付", so both checks on it
        // read the same row.
        assertTrue(shows(row(pay, R.id.rv_fukuanfangshi, "月付"), "押金￥6500元，服务费￥6240元/年"));
        assertTrue(shows(row(pay, R.id.rv_fukuanfangshi, "月付"), "￥6825元/月"));
        assertTrue(shows(row(pay, R.id.rv_fukuanfangshi, "年付"), "￥6175元/月"));
    }

    @Test
    public void serverErrorLeavesTheListEmpty() {
        GoodDetailsActivity d = openHouse(GoodDetailsActivityTest.HOUSE_1);
        // The outage begins only after the details screen has loaded, so the only request that
        // fails is the payment screen's.
        StubServer.outage("paytype");
        click(d, R.id.tv_details_fukuanfangshi);
        FukuangfangshiActivity pay = followSettled(d, FukuangfangshiActivity.class);
        assertEquals(0, ((RecyclerView) pay.findViewById(R.id.rv_fukuanfangshi)).getAdapter().getItemCount());
        assertFalse(pay.isFinishing());
    }
}
