package pelvilio.aotu.com.modulle.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Timer;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.ScreenTest;


/** Helpers of the account screen tests. */
abstract class AccountScreens extends ScreenTest {

    /** The launcher, once it has stored the service phone. */
    static LoginActivity launcher() {
        LoginActivity login = start(LoginActivity.class);
        waitFor("service phone", () -> prefs().contains("tel"));
        return login;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Stops the code countdown's Timer, which the screen never stops, so that it cannot post into later tests,
     * and lets a code be asked for again, as the countdown's end does. */
    static void stopCountdown(Activity screen) throws ReflectiveOperationException {
        Field timer = screen.getClass().getDeclaredField("timer");
        timer.setAccessible(true);
        ((Timer) timer.get(screen)).cancel();
        Field notClick = screen.getClass().getDeclaredField("notClick"), time = screen.getClass().getDeclaredField("time");
        notClick.setAccessible(true);
        time.setAccessible(true);
        notClick.setBoolean(null, false);
        time.setInt(null, 60);
    }

    /** The values of the keys, each followed by "|". */
    static String values(Map<String, ?> map, String... keys) {
        StringBuilder out = new StringBuilder();
        for (String key : keys) out.append(map.get(key)).append('|');
        return out.toString();
    }

    static void enter(LoginshuruActivity screen, String phone, String password) {
        type(screen, R.id.et_loginshuru_username, phone);
        type(screen, R.id.et_loginshuru_password, password);
        click(screen, R.id.bt_loginshuru);
    }
}
