/*
 * Checks what MainActivity does at start: the expiry toast and finishing, while the rest of its
 * start still builds the four tabs, the welcome image, the home fragment and the network receiver.
 * It then times how long the welcome image stays on the main looper.
 */
package cc.galmeren.app.weijian;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cc.galmeren.app.weijian.mainfragments.HomeFragment;
import cc.galmeren.app.weijian.receiver.NetworkReceiver;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void theExpiryCheckFinishesAndTheRestOfOnCreateRuns() {
        MainActivity main = (MainActivity) app.top();
        assertTrue(ShadowToast.showedToast("expired."));
        assertTrue(main.isFinishing());

        String screen = app.screen();
        assertTrue(screen, screen.contains("首页\n档案\n帮教\n我的\n"));
        assertTrue(screen, screen.contains("[welcomeImage]"));
        assertTrue(main.getFragmentManager().findFragmentById(R.id.homeContainer) instanceof HomeFragment);
        boolean registered = false;
        for (ShadowApplication.Wrapper wrapper
                : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // The |= keeps the flag true once any registered receiver is a NetworkReceiver,
            // wherever it sits in the list.
            registered |= wrapper.getBroadcastReceiver() instanceof NetworkReceiver;
        }
        assertTrue(registered);

        // The image must outlast 2.9 more seconds of main-looper time and be gone one second
        // later, so its removal falls within that second.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(app.screen().contains("[welcomeImage]"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(app.screen().contains("[welcomeImage]"));
    }
}
