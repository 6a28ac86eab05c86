// Stand-in for the chat kit's answer to fetchProfiles.
package cn.leancloud.chatkit;

import java.util.List;

public interface LCChatProfilesCallBack {
    void done(List<LCChatKitUser> userList, Exception exception);
}
