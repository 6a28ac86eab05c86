// Stand-in for the chat kit's profile provider: answers user ids with their profiles.
package cn.leancloud.chatkit;

import java.util.List;

public interface LCChatProfileProvider {
    void fetchProfiles(List<String> userIdList, LCChatProfilesCallBack callBack);
}
