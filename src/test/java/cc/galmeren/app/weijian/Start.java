package cc.galmeren.app.weijian;

import android.net.ConnectivityManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (mvn -Pstart test, see README): MainActivity under Robolectric as its host,
 * against the service stand-in; prints what the screen shows, then after each of the steps
 * given in -Dsteps="step; step; ...": tap TEXT-OR-ID, type ID TEXT, row N, select N, back,
 * wait SECONDS, net wifi|mobile|none.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppRunner app = new AppRunner();
        app.settle(Duration.ofSeconds(4));
        show(app, "start");
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] words = step.trim().split(" ", 3);
            switch (words[0]) {
                case "":
                    continue;
                case "tap":
                    app.tap(step.trim().substring(4));
                    break;
                case "type":
                    app.type(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "row":
                    app.row(Integer.parseInt(words[1]));
                    break;
                case "select":
                    app.select(Integer.parseInt(words[1]));
                    break;
                case "back":
                    app.back();
                    break;
                case "wait":
                    app.settle(Duration.ofSeconds(Long.parseLong(words[1])));
                    break;
                case "net":
                    app.network(words[1].equals("wifi") ? Integer.valueOf(ConnectivityManager.TYPE_WIFI)
                            : words[1].equals("mobile") ? Integer.valueOf(ConnectivityManager.TYPE_MOBILE) : null);
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            show(app, step.trim());
        }
        app.close();
    }

    private static void show(AppRunner app, String step) {
        System.out.println("=== " + step + ": " + app.top().getClass().getSimpleName()
                + (app.top().isFinishing() ? " (finishing)" : ""));
        System.out.print(app.screen());
        for (String toast : app.toasts()) {
            System.out.println("toast: " + toast);
        }
    }
}
