/*
 * Checks the toasts shown on connectivity broadcasts. The first Wi-Fi report shows nothing, mobile
 * data warns of cost, losing the network says so, and Wi-Fi after that reports the link.
 */
package cc.galmeren.app.weijian;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class NetworkTest extends AppTest {

    @Test
    public void connectivityChangesShowToasts() {
        app.network(ConnectivityManager.TYPE_WIFI);
        assertEquals(Collections.emptyList(), app.toasts());
        app.network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(Arrays.asList("你正在使用蜂窝网络，可能会产生大量费用，建议在WIFI下使用"), app.toasts());
        app.network(null);
        assertEquals(Arrays.asList("ops，没联网！"), app.toasts());
        app.network(ConnectivityManager.TYPE_WIFI);
        assertEquals(Arrays.asList("已链接到WIFI"), app.toasts());
    }
}
