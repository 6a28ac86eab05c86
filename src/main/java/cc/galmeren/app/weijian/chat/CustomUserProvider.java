/*
 * Turns a user list that the login code stores as a JSON array into chat profiles. One shared
 * instance keeps the parsed users. getAllUsers fills that list from the stored string, and
 * fetchProfiles only matches against it, so profiles resolve only after getAllUsers has run once
 * with non-empty data.
 */
package cc.galmeren.app.weijian.chat;

import android.content.Context;
import android.util.Log;

import cc.galmeren.app.weijian.HomeLogin;

import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.LCChatProfileProvider;
import cn.leancloud.chatkit.LCChatProfilesCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomUserProvider implements LCChatProfileProvider {
  /**
   * Created on the first getInstance call, which keeps the context passed then; contexts passed in
   * later calls are ignored.
   */
  private static CustomUserProvider customUserProvider;
  private List<LCChatKitUser> partUsers = new ArrayList<>();
  Context mContext;

  public synchronized static CustomUserProvider getInstance(Context context) {
    if (null == customUserProvider) {
      customUserProvider = new CustomUserProvider(context);
    }
    return customUserProvider;
  }

  private CustomUserProvider(Context context) {
    mContext = context;
  }

  @Override
  public void fetchProfiles(List<String> list, LCChatProfilesCallBack callBack) {
    List<LCChatKitUser> userList = new ArrayList<>();
    for (String userId : list) {
      // Requested ids are matched against the cached users, and ids with no match are skipped, so
      // the result can be shorter than the request; the callback's error argument is always null.
      for (LCChatKitUser user : partUsers) {
        if (user.getUserId().equals(userId)) {
          userList.add(user);
          break;
        }
      }
    }

    callBack.done(userList, null);
  }

  public List<LCChatKitUser> getAllUsers() {
    String jsonString;
    jsonString = HomeLogin.getChatUsersList(mContext);
    Log.d("CustomUserProvider", jsonString);

    // The user list is only parsed once, on the first call with data
    if (!jsonString.isEmpty() && partUsers.isEmpty()) {
      try {
        JSONArray userslist = new JSONArray(jsonString);
        JSONObject user;
        for (int i = 0; i < userslist.length(); i++) {
          user = userslist.getJSONObject(i);
          // Each entry needs loginname, realname and avatar. A missing key throws and is printed,
          // and users added before it stay in the list.
          partUsers.add(new LCChatKitUser(user.getString("loginname"), user.getString("realname"), user.getString("avatar")));
        }
        Log.d("CustomUserProvider", "getUsersList done!");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return partUsers;
  }

}
