/*
 * Tests the 我的 tab: the profile saved at login, logout, the chat room's contacts, and the chat
 * entry when nobody is logged in.
 */
package cc.galmeren.app.weijian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.LCChatProfilesCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class InfosTest extends AppTest {

    /**
     * Logout shows 已退出, goes back to tab 0, clears the saved login name and closes the chat
     * client, so its current user id becomes null.
     */
    @Test
    public void myPageShowsTheSavedUserUntilLogout() {
        login("weijian", "123456");
        app.tap("我的");
        assertTrue(app.screen(), app.screen().contains("王检\n男\n110101198001010011\n13800000001\n"));
        app.toasts();

        app.tap("退出");
        assertEquals(Arrays.asList("已退出"), app.toasts());
        assertEquals(0, ((TabHost) app.top().findViewById(R.id.tabHost)).getCurrentTab());
        assertEquals("", HomeLogin.getLoginname(app.top()));
        assertNull(LCChatKit.getInstance().getCurrentUserId());
    }

    /**
     * The room lists the contacts saved for shegong. fetchProfiles with one unknown id returns
     * only the known name. The assertion right after the call needs the callback to have run
     * already.
     */
    @Test
    public void theChatRoomListsTheContactsSavedAtLogin() {
        login("shegong", "654321");
        app.tap("我的");
        app.tap("聊天室");
        assertTrue(app.top() instanceof ChatRoom);
        assertEquals("shegong", LCChatKit.getInstance().getCurrentUserId());
        assertTrue(app.screen(), app.screen().contains("- 王检 | \n- 赵社团 | \n"));

        final List<String> names = new ArrayList<>();
        LCChatKit.getInstance().getProfileProvider().fetchProfiles(Arrays.asList("shetuan", "nobody"),
                new LCChatProfilesCallBack() {
                    @Override
                    public void done(List<LCChatKitUser> users, Exception e) {
                        for (LCChatKitUser user : users) {
                            names.add(user.getName());
                        }
                    }
                });
        assertEquals(Arrays.asList("赵社团"), names);
    }

    /**
     * Calling the chat entry directly, without a login, shows 不能为空 and starts no activity.
     */
    @Test
    public void theChatEntryWithoutALoginnameShowsItCannotBeEmpty() {
        ((MainActivity) app.top()).onOpenChatRoomInteraction();
        app.settle();
        assertEquals(Arrays.asList("不能为空"), app.toasts());
        assertTrue(app.top() instanceof MainActivity);
    }
}
