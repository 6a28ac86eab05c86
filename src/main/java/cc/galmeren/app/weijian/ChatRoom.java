/*
 * Shows the chat contacts held by the app's CustomUserProvider as a plain list of names, and
 * closes when the back label is clicked. The provider is read once in onCreate, so contacts added
 * later don't appear until the screen is opened again.
 */
package cc.galmeren.app.weijian;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.galmeren.app.weijian.chat.CustomUserProvider;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.LCChatKitUser;

import java.util.ArrayList;
import java.util.List;

//聊天室：登录时保存的联系人。
public class ChatRoom extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);

        ((TextView) findViewById(R.id.titleText)).setText("聊天室");

        // The cast requires that the chat kit's profile provider is a CustomUserProvider. Rows
        // follow the order that getAllUsers returns.
        CustomUserProvider provider = (CustomUserProvider) LCChatKit.getInstance().getProfileProvider();
        List<String> names = new ArrayList<>();
        for (LCChatKitUser user : provider.getAllUsers()) {
            names.add(user.getName());
        }
        ListView listView = (ListView) findViewById(R.id.listHost);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));

        findViewById(R.id.gobackText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatRoom.this.finish();
            }
        });
    }
}
