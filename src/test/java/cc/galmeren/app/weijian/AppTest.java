package cc.galmeren.app.weijian;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts the app afresh, with a service stand-in of its own. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppRunner app;

    @Before
    public void startApp() throws Exception {
        app = new AppRunner();
        app.toasts();
    }

    @After
    public void stopApp() {
        app.close();
    }

    /** Logs in from the login screen that 我的 opens while logged out. */
    protected void login(String loginname, String password) {
        app.tap("我的");
        app.type("useridEdit", loginname);
        app.type("passwordEdit", password);
        app.tap("登录");
        app.toasts();
    }
}
