package pelvilio.aotu.com;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import pelvilio.aotu.com.modulle.login.LoginActivity;

/**
 * The start runner: the host's part only. Starts the server stand-in, launches the launcher screen under
 * Robolectric and prints the texts that the screen shows.
 * Run: mvn -q test-compile exec:exec
 */
public class LauncherScreen extends ScreenTest {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LauncherScreen.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() {
        LoginActivity login = start(LoginActivity.class);
        waitFor("service phone", () -> prefs().contains("tel"));
        System.out.println("== " + login.getClass().getSimpleName() + " ==");
        print(login.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
