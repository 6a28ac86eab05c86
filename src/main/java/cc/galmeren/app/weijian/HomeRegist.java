/*
 * Only shows the registration layout; it sets no result, and HomeLogin opens it without waiting
 * for one.
 */
package cc.galmeren.app.weijian;

import android.app.Activity;
import android.os.Bundle;

public class HomeRegist extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_regist);
    }
}
