/*
 * Tests the home tab's news: the type spinner and the pictures that pick a type, the rows each
 * type lists, opening a news page, and leaving before the types arrive.
 */
package cc.galmeren.app.weijian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class NewsTest extends AppTest {

    /**
     * Index 1 lists its news and hides the home page. 返回首页 resets the spinner to 0 and shows the
     * page again at full opacity. imageNav4 then picks index 4, which replaces the earlier rows.
     */
    @Test
    public void aTypeFromTheSpinnerOrItsPictureListsItsNews() {
        Spinner spinner = (Spinner) app.top().findViewById(R.id.spinner);
        List<Object> types = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            types.add(spinner.getItemAtPosition(i));
        }
        assertEquals(Arrays.asList("首页", "未检动态", "法治宣传", "帮教风采", "通知公告"), types);

        app.select(1);
        String screen = app.screen();
        assertTrue(screen, screen.contains("- [urlImageView] | 未检工作座谈会召开 | 2017-03-01 | 座谈会总结了去年的未检工作。 | 未检动态 |"));
        // an empty img shows no picture
        assertTrue(screen, screen.contains("- 未检科开展业务培训 | 2017-03-05 | 培训围绕帮教方法展开。 | 未检动态 |"));
        View homePage = app.top().findViewById(R.id.homePageLayout);
        assertEquals(View.GONE, homePage.getVisibility());

        app.tap("返回首页");
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals(View.VISIBLE, homePage.getVisibility());
        assertEquals(1f, homePage.getAlpha(), 0f);

        app.tap("imageNav4");
        assertEquals(4, spinner.getSelectedItemPosition());
        screen = app.screen();
        assertTrue(screen, screen.contains("- 关于帮教计划填报的通知 | 2017-03-15 | 请各社工按时填报帮教计划。 | 通知公告 |"));
        assertFalse(screen, screen.contains("未检工作座谈会召开"));
    }

    /**
     * Row 0 of type 2 opens HomeContent with the item's title and loads its page URL in the web
     * view. 返回 then returns RESULT_OK.
     */
    @Test
    public void aNewsRowOpensItsPageUntilGoBack() {
        app.select(2);
        app.row(0);
        Activity content = app.top();
        assertTrue(content instanceof HomeContent);
        assertEquals("法治进校园", ((TextView) content.findViewById(R.id.titleText)).getText().toString());
        assertEquals("http://service.example/news/3.html",
                shadowOf((WebView) content.findViewById(R.id.webHost)).getLastLoadedUrl());

        app.tap("返回");
        assertEquals(Activity.RESULT_OK, shadowOf(content).getResultCode());
        assertTrue(app.top() instanceof MainActivity);
    }

    /**
     * Going home and quitting while the requests are held leaves the types' answers with no
     * screen, so no toast may appear.
     */
    @Test
    public void leavingTheAppBeforeTheNewsTypesArriveDropsThem() {
        login("weijian", "123456");
        app.tap("档案");
        app.beforeAnswers(() -> {
            app.tap("首页");
            app.quit();
        });
        assertEquals(Collections.emptyList(), app.toasts());
    }
}
