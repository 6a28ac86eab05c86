/*
 * Tests the archive tab end to end through AppRunner. It covers which record kinds the spinner
 * offers for each user type, what the case and person lists and details show, and how a saved case
 * status flows back through the detail and the list. It also checks that answers arriving for a
 * choice or a screen already left are dropped. Each test logs in first, because the tab opens the
 * login screen when logged out.
 */
package cc.galmeren.app.weijian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;

import cc.galmeren.app.weijian.filesfragments.Content2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class FilesTest extends AppTest {

    /**
     * Reads every kind in the adapter, in order, so the test compares the whole list and not just
     * the shown item.
     */
    private List<Object> spinnerItems() {
        Spinner spinner = (Spinner) app.top().findViewById(R.id.spinner);
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        return items;
    }

    /**
     * weijian gets the case kind plus three person kinds. Indexes 1 to 3 swap the rows, and 陈某
     * appearing only under index 2 shows that the lists are kept apart.
     */
    @Test
    public void usertypeOneListsCasesAndEachKindOfPerson() {
        login("weijian", "123456");
        app.tap("档案");
        assertEquals(Arrays.asList("案件", "涉罪人", "受害人", "监护人"), spinnerItems());
        String screen = app.screen();
        assertTrue(screen, screen.contains("- 标题：张某盗窃案 | 编号：WJ2017001 | 状态：进行中 |"));
        assertTrue(screen, screen.contains("- 标题：刘某故意伤害案 | 编号：WJ2017002 | 状态：已完成 |"));

        app.select(1);
        screen = app.screen();
        assertTrue(screen, screen.contains("- 姓名：张某 | 性别：男 | 出生日期：2001-05-01 |"));
        assertTrue(screen, screen.contains("- 姓名：刘某 |"));
        assertFalse(screen, screen.contains("陈某"));
        app.select(2);
        assertTrue(app.screen().contains("- 姓名：陈某 |"));
        app.select(3);
        assertTrue(app.screen().contains("- 姓名：张父 |"));
    }

    /**
     * shegong's spinner holds only 案件, so the person kinds never appear for that user.
     */
    @Test
    public void otherUsersGetCasesAlone() {
        login("shegong", "654321");
        app.tap("档案");
        assertEquals(Arrays.asList("案件"), spinnerItems());
        assertTrue(app.screen().contains("- 标题：张某盗窃案 |"));
    }

    /**
     * A person row opens FilesContent with Content2. Leaving with 返回 still returns RESULT_OK and
     * an intent.
     */
    @Test
    public void aPersonRowOpensItsDetailAndLeavingReturnsAnIntent() {
        login("weijian", "123456");
        app.tap("档案");
        app.select(1);
        app.row(0);
        Activity content = app.top();
        assertTrue(content instanceof FilesContent);
        assertTrue(content.getFragmentManager().findFragmentById(R.id.contentContainer) instanceof Content2);
        String screen = app.screen();
        assertTrue(screen, screen.contains("姓名：张某\n性别：男\n出生日期：2001-05-01\n"
                + "身份证号：110101200105010015\n手机号码：13900000011\n住址：东城区和平里11号\n"));

        app.tap("返回");
        assertEquals(Activity.RESULT_OK, shadowOf(content).getResultCode());
        assertNotNull(shadowOf(content).getResultIntent());
        assertTrue(app.top() instanceof MainActivity);
    }

    /**
     * Traces an edit. Row 1 is WJ2017002 with status index 1 (已完成). Choosing index 2 and saving
     * shows a toast, and then each 返回 passes a result down, reloading the detail first and then
     * the list.
     */
    @Test
    public void aCaseStatusSavedFromItsDetailReloadsTheDetailAndTheList() {
        login("weijian", "123456");
        app.tap("档案");
        app.row(1);
        assertTrue(app.screen().contains("状态：已完成\n"));
        app.tap("修改");
        assertTrue(app.top() instanceof FilesUpdate);
        Spinner status = (Spinner) app.top().findViewById(R.id.statusSpinner);
        assertEquals(1, status.getSelectedItemPosition());

        app.select(2);
        app.tap("保存");
        assertEquals(Arrays.asList("案件WJ2017002的状态已改为一次退回补充侦查"), app.toasts());
        app.tap("返回");
        assertTrue(app.top() instanceof FilesContent);
        assertTrue(app.screen().contains("状态：一次退回补充侦查\n"));
        app.tap("返回");
        assertTrue(app.screen().contains("- 标题：刘某故意伤害案 | 编号：WJ2017002 | 状态：一次退回补充侦查 |"));
    }

    /**
     * 新增 opens FilesUpdate without a case, so the service's refusal for id -1 comes back as a
     * toast.
     */
    @Test
    public void savingFromNewShowsTheServiceRefusal() {
        login("weijian", "123456");
        app.tap("档案");
        app.tap("新增");
        assertTrue(app.top() instanceof FilesUpdate);
        app.tap("保存");
        assertEquals(Arrays.asList("案件不存在：-1"), app.toasts());
    }

    /**
     * beforeAnswers holds every request the steps start. In the first block, the case list's
     * answer arrives after the person kind is chosen and must not replace it. In the second, the
     * answers arrive after the screens and the app are gone, so no toast may appear.
     */
    @Test
    public void anAnswerForAChoiceOrAScreenLeftBehindIsDropped() {
        login("weijian", "123456");
        app.beforeAnswers(() -> {
            app.tap("档案");
            app.select(1);
        });
        assertEquals(Collections.emptyList(), app.toasts());
        assertTrue(app.screen().contains("- 姓名：张某 |"));

        app.beforeAnswers(() -> {
            app.row(0);
            app.tap("返回");
            app.quit();
        });
        assertEquals(Collections.emptyList(), app.toasts());
    }

    /**
     * Moves the plain HTTP proxy off the test service's port, so these steps pass only if the
     * login and the person detail travel over HTTPS.
     */
    @Test
    public void theLoginAndAPersonsDetailNeedNoCleartextHttp() {
        System.setProperty("http.proxyPort", "1");
        login("weijian", "123456");
        app.tap("档案");
        app.select(1);
        app.row(0);
        assertTrue(app.screen().contains("身份证号：110101200105010015\n手机号码：13900000011\n"));
    }
}
