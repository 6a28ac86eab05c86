package cc.galmeren.app.weijian.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cc.galmeren.app.weijian.AppTest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CallWebServicesTest extends AppTest {

    @Test
    public void publicCallsAnswerTheServiceJson() throws Exception {
        login("weijian", "123456");
        Context context = app.top();

        JSONArray types = new JSONObject(CallWebServices.getPublicInfoTypes(null)).getJSONObject("data").getJSONArray("type");
        assertEquals(4, types.length());
        // Index 1 is the second of the four types, since JSONArray counts from 0.
        assertEquals("法治宣传", types.getJSONObject(1).getString("value"));

        Map<String, Object> news = new HashMap<>();
        news.put("type", 3);
        news.put("startindex", 1);
        news.put("endindex", 100);
        JSONArray list = new JSONObject(CallWebServices.getPublicInfoList(news)).getJSONObject("data").getJSONArray("publicinfolist");
        // Only rows of type 3 are kept, and rows 1 to 100 of them are asked for, so the single row
        // means the data holds one such item.
        assertEquals(1, list.length());
        assertEquals("帮教对象重返校园", list.getJSONObject(0).getString("title"));

        // the second contact alone: startindex and endindex count from 1
        JSONArray contacts = new JSONObject(CallWebServices.getChatUserList(context, 2, 2)).getJSONObject("data").getJSONArray("userslist");
        assertEquals(1, contacts.length());
        assertEquals("shetuan", contacts.getJSONObject(0).getString("loginname"));

        JSONObject status = new JSONObject(CallWebServices.setCaseStatus(context, "1", 4));
        assertEquals("案件WJ2017001的状态已改为二次退回补充侦查", status.getString("errmsg"));
        assertFalse(new JSONObject(CallWebServices.setCaseStatus(context, "1", 5)).getBoolean("result"));
    }

    @Test
    public void aSavedHelpPlanIsListedUnderItsHelp() throws Exception {
        login("shegong", "654321");
        String plan = new JSONObject().put("helpid", "22").put("helpfiletitle", "回访计划").put("content", "每月回访一次。").toString();
        assertTrue(new JSONObject(CallWebServices.saveHelpFile(app.top(), plan)).getBoolean("result"));

        app.tap("帮教");
        app.row(1);
        assertTrue(app.screen(), app.screen().contains("- 计划标题：回访计划 | 姓名：刘某 | 状态：进行中 | 计划内容：每月回访一次。 |"));
    }

    @Test
    public void anUnknownLoginnameIsRefusedAndAnUnknownMethodIsAFault() throws Exception {
        JSONObject refused = new JSONObject(CallWebServices.getChatUserList(app.top(), 1, 100));
        assertFalse(refused.getBoolean("result"));
        assertEquals("用户不存在：", refused.getString("errmsg"));
        assertEquals("ws_homefrag_SoapFault", CallWebServices.calling("NoSuchMethod", null));
    }
}
