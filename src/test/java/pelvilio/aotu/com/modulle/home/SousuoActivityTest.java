/*
 * Tests the search screen as opened from the home tab's search box. The first test checks the
 * hot-word and history lists and deletes a history row behind a loading dialog. It then checks
 * that a hot word, a history row and the search button each queue a list-screen Intent with the
 * keyword, and that a typed keyword comes first in the history once the screen comes back. The
 * second test checks that the dialog closes and the lists empty out when the server fails.
 */
package pelvilio.aotu.com.modulle.home;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.ScreenTest;
import pelvilio.aotu.com.modulle.MainActivity;
import pelvilio.aotu.com.modulle.home.Activity.GoosListActivity;
import pelvilio.aotu.com.modulle.home.Activity.SousuoActivity;
import pelvilio.aotu.com.modulle.view.DialogLoading;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pelvilio.aotu.com.modulle.MainActivityTest.row;
import static pelvilio.aotu.com.modulle.MainActivityTest.texts;
import static pelvilio.aotu.com.modulle.MainActivityTest.signedInStart;

public class SousuoActivityTest extends ScreenTest {

    /**
     * Every search path must open the same list screen with "state" "1"; only the keyword differs
     * between them.
     */
    private static void assertSearch(Intent intent, String keyword) {
        assertEquals(GoosListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("state"));
        assertEquals(keyword, intent.getStringExtra("keyword"));
    }

    /** The search screen as the home tab's search box opens it, with its first replies in. */
    private static ActivityController<SousuoActivity> openSearch() {
        MainActivity main = start(signedInStart(), MainActivity.class);
        click(main, R.id.tv_home_sousuo);
        // The search screen is built from the very Intent the click queued, so it gets the same
        // extras as in the app. setup takes it through create, start and resume.
        ActivityController<SousuoActivity> controller = Robolectric.buildActivity(SousuoActivity.class, next(main)).setup();
        // settle lets the first replies arrive before any test reads the hot-word and history
        // lists.
        settle();
        return controller;
    }

    @Test
    public void hotWordsHistoryDeleteAndSearch() {
        ActivityController<SousuoActivity> controller = openSearch();
        SousuoActivity search = controller.get();
        RecyclerView hot = search.findViewById(R.id.rv_sousuo_remen), history = search.findViewById(R.id.rv_sousuo_lishi);
        assertEquals(6, hot.getAdapter().getItemCount());
        assertEquals(Arrays.asList("整租", "阳光花园"), texts(history, R.id.tv_item_sousuo));

        // Clicking the delete icon of history row 0 sends a delete request. The dialog is fetched
        // at once, before settle, because it shows only while the request is pending.
        row(history, 0).findViewById(R.id.iv_sousuolishi).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof DialogLoading && loading.isShowing());
        settle();
        assertFalse(loading.isShowing());
        // After the reply only the former second entry remains, now as the only row.
        assertEquals(Arrays.asList("阳光花园"), texts(history, R.id.tv_item_sousuo));

        // Hot-word row 4 carries a community name, which becomes the keyword as it stands.
        row(hot, 4).performClick();
        assertSearch(next(search), "金台小区");
        row(history, 0).performClick();
        assertSearch(next(search), "阳光花园");
        ((EditText) search.findViewById(R.id.et_sousuo)).setText("东华苑");
        click(search, R.id.tv_sousuo_sousuo);
        Intent typed = next(search);
        assertSearch(typed, "东华苑");

        // Starting the list screen with the typed Intent checks that the keyword reaches its
        // search box and that the stub finds two houses for it.
        GoosListActivity list = start(typed, GoosListActivity.class);
        settle();
        assertEquals("东华苑", text(list, R.id.et__goodslist_sousuo));
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.rv_common)).getAdapter().getItemCount());
        // Taking the search screen through pause, stop, restart and resume makes it fetch its
        // history again, which now has the typed keyword on top.
        controller.pause().stop().restart().resume();
        settle();
        assertEquals(Arrays.asList("东华苑", "阳光花园"), texts(history, R.id.tv_item_sousuo));

        // A hot word that is a feature finds every house that has it.
        row(hot, 1).performClick();
        // The list screen started from the hot-word Intent is the one counted below.
        GoosListActivity near = start(next(search), GoosListActivity.class);
        settle();
        assertEquals(5, ((RecyclerView) near.findViewById(R.id.rv_common)).getAdapter().getItemCount());
    }

    @Test
    public void serverErrorsAndAReturnWithFailingReplies() {
        ActivityController<SousuoActivity> controller = openSearch();
        SousuoActivity search = controller.get();
        // layout makes the RecyclerViews lay out their rows. getChildCount counts laid-out rows,
        // unlike the adapter count, and here it gives 2 for the two history entries.
        layout(search);
        RecyclerView hot = search.findViewById(R.id.rv_sousuo_remen), history = search.findViewById(R.id.rv_sousuo_lishi);
        assertEquals(2, history.getChildCount());

        // From here on the delete, hot-word and history requests all fail, including the ones the
        // restart below sends.
        StubServer.outage("deletehistorysearch", "hotwords", "searchhistory");
        row(history, 0).findViewById(R.id.iv_sousuolishi).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        settle();
        // The loading dialog must close on a failed reply just as on a successful one.
        assertFalse(loading.isShowing());

        // Back on the screen the emptied lists show no rows of before, though their replies fail.
        controller.pause().stop().restart().resume();
        settle();
        layout(search);
        // Summing the child counts checks both lists at once: neither may keep a row from before
        // the restart.
        assertEquals(0, hot.getChildCount() + history.getChildCount());
    }
}
