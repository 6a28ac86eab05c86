/*
 * Tests the help tab for the shegong login: the list of helps, and one help's case, record and
 * plans. It also checks what happens when answers come late or the service is down.
 */
package cc.galmeren.app.weijian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class HelpsTest extends AppTest {

    /**
     * Row 0 opens HelpsContent with both parts filled. Row 1 of the plan list only shows a toast.
     */
    @Test
    public void aHelpOpensItsCaseItsHelpAndItsPlans() {
        login("shegong", "654321");
        app.tap("帮教");
        String screen = app.screen();
        assertTrue(screen, screen.contains("- 案件标题：张某盗窃案 | 姓名：张某 | 性别：男 |"));
        assertTrue(screen, screen.contains("- 案件标题：刘某故意伤害案 | 姓名：刘某 |"));

        app.row(0);
        assertTrue(app.top() instanceof HelpsContent);
        screen = app.screen();
        assertTrue(screen, screen.contains("编号：WJ2017001\n标题：张某盗窃案\n"));
        assertTrue(screen, screen.contains("标题：张某帮教档案\n状态：帮教中\n创建时间：2017-01-12\n"));
        assertTrue(screen, screen.contains("- 计划标题：第一阶段帮教计划 | 姓名：张某 | 状态：已完成 |"));

        app.row(1);
        assertEquals(Arrays.asList("计划标题：第二阶段帮教计划"), app.toasts());
    }

    /**
     * All requests are held until the screens are left and the app has quit, so their answers must
     * show nothing.
     */
    @Test
    public void leavingBeforeTheAnswersArriveDropsThem() {
        login("shegong", "654321");
        app.tap("帮教");
        app.beforeAnswers(() -> {
            app.row(0);
            app.tap("返回");
            app.tap("首页");
            app.tap("帮教");
            app.quit();
        });
        assertEquals(Collections.emptyList(), app.toasts());
    }

    /**
     * The service stops after the list has loaded, so opening a help must fail visibly: exactly
     * three toasts, each starting with 异常, and no placeholder plan rows.
     */
    @Test
    public void plansThatFailToLoadLeaveNoPlaceholdersAndSayWhy() {
        login("shegong", "654321");
        app.tap("帮教");
        app.service.stop();
        app.row(0);
        String screen = app.screen();
        assertFalse(screen, screen.contains("帮教计划01"));
        List<String> toasts = app.toasts();
        assertEquals(toasts.toString(), 3, toasts.size());
        for (String toast : toasts) {
            assertTrue(toast, toast.startsWith("异常"));
        }
    }
}
