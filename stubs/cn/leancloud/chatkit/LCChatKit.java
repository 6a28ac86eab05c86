// Stand-in for the LeanCloud chat kit, which no registry here serves: it keeps the chat client
// that is open and the registered profile provider. It reaches no chat server.
package cn.leancloud.chatkit;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

public final class LCChatKit {
    private static final LCChatKit INSTANCE = new LCChatKit();

    private LCChatProfileProvider profileProvider;
    private String currentUserId;

    private LCChatKit() {
    }

    public static LCChatKit getInstance() {
        return INSTANCE;
    }

    public void setProfileProvider(LCChatProfileProvider profileProvider) {
        this.profileProvider = profileProvider;
    }

    public LCChatProfileProvider getProfileProvider() {
        return profileProvider;
    }

    public void open(String clientId, AVIMClientCallback callback) {
        if (clientId == null || clientId.isEmpty()) {
            callback.done(null, new AVIMException("clientId is empty"));
            return;
        }
        currentUserId = clientId;
        callback.done(new AVIMClient(clientId), null);
    }

    public void close(AVIMClientCallback callback) {
        AVIMClient client = new AVIMClient(currentUserId);
        currentUserId = null;
        callback.done(client, null);
    }

    public String getCurrentUserId() {
        return currentUserId;
    }
}
