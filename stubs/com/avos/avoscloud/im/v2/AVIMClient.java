// Stand-in for the chat client of the LeanCloud chat kit: the client of one user id.
package com.avos.avoscloud.im.v2;

public class AVIMClient {
    private final String clientId;

    public AVIMClient(String clientId) {
        this.clientId = clientId;
    }
}
