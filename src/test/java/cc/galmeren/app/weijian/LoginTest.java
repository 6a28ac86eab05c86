/*
 * Tests the login screen that a tab opens while logged out. It covers what a login saves to
 * SharedPreferences and the chat kit, how the service's error messages are shown, going back, and
 * the way to registration.
 */
package cc.galmeren.app.weijian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.TabHost;
import android.widget.TextView;

import cn.leancloud.chatkit.LCChatKit;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class LoginTest extends AppTest {

    /**
     * The preferences file that HomeLogin saves to, read through whichever activity is on top.
     */
    private SharedPreferences saved() {
        return app.top().getSharedPreferences(HomeLogin.SHARE_USERINFOS, Activity.MODE_PRIVATE);
    }

    /**
     * A good login returns RESULT_OK to MainActivity on tab 0. It saves the name, usertype 1, a
     * token and a contacts list that leaves the user out, then opens the chat client as weijian.
     */
    @Test
    public void aLoginSavesTheProfileAndContactsAndOpensTheChatClient() {
        app.tap("档案");
        Activity login = app.top();
        assertTrue(login instanceof HomeLogin);
        app.type("useridEdit", "weijian");
        app.type("passwordEdit", "123456");
        app.tap("登录");

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(app.top() instanceof MainActivity);
        assertEquals(Arrays.asList("weijian，已登录。"), app.toasts());
        assertEquals(0, ((TabHost) app.top().findViewById(R.id.tabHost)).getCurrentTab());
        assertEquals("王检", saved().getString("name", ""));
        assertEquals(1, saved().getInt("usertype", -1));
        assertFalse(saved().getString("token", "").isEmpty());
        String contacts = saved().getString("chat_userslist", "");
        assertTrue(contacts, contacts.contains("李社工") && contacts.contains("赵社团") && !contacts.contains("王检"));
        assertEquals("weijian", LCChatKit.getInstance().getCurrentUserId());
    }

    /**
     * Both messages come from the service and show in loginMessage. A failed login keeps the
     * screen open and saves no login name.
     */
    @Test
    public void anEmptyFieldOrAWrongPasswordShowsTheServiceErrmsg() {
        app.tap("档案");
        TextView message = (TextView) app.top().findViewById(R.id.loginMessage);
        app.tap("登录");
        assertEquals("用户名和密码不能为空", message.getText().toString());

        app.type("useridEdit", "weijian");
        app.type("passwordEdit", "654321");
        app.tap("登录");
        assertEquals("用户名或密码错误", message.getText().toString());
        assertTrue(app.top() instanceof HomeLogin);
        assertEquals("", HomeLogin.getLoginname(app.top()));
    }

    /**
     * 返回 closes the login with RESULT_CANCELED, lands on tab 0 and shows no toast.
     */
    @Test
    public void goBackCancelsTheLoginAndReturnsHome() {
        app.tap("帮教");
        Activity login = app.top();
        app.tap("返回");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertEquals(0, ((TabHost) app.top().findViewById(R.id.tabHost)).getCurrentTab());
        assertEquals(Collections.emptyList(), app.toasts());
    }

    /**
     * The register link on the login screen opens HomeRegist.
     */
    @Test
    public void theRegisterScreenOpensFromTheLoginScreen() {
        app.tap("我的");
        app.tap("注册");
        assertTrue(app.top() instanceof HomeRegist);
        assertTrue(app.screen().contains("用户注册"));
    }
}
