// Stand-in for the chat kit's user: a chat contact's id, name and avatar.
package cn.leancloud.chatkit;

public class LCChatKitUser {
    private final String userId;
    private final String name;
    private final String avatarUrl;

    public LCChatKitUser(String userId, String name, String avatarUrl) {
        this.userId = userId;
        this.name = name;
        this.avatarUrl = avatarUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
