/*
 * Hosts the app's four-tab shell. Each tab swaps one of four fragments into a single container. A
 * splash image fades after three seconds, and a connectivity receiver stays registered for the
 * activity's lifetime. Every tab except home checks the saved login name through HomeLogin and
 * opens the login screen instead when that name is empty. The fragments call back through the
 * listener methods, which start detail screens with request codes 1 to 5; onActivityResult then
 * reacts per code, for example by refreshing the files fragment or returning to the home tab after
 * login. Logout clears the shared user store and closes the chat client.
 */
package cc.galmeren.app.weijian;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cc.galmeren.app.weijian.chat.CustomUserProvider;
import cc.galmeren.app.weijian.mainfragments.FilesFragment;
import cc.galmeren.app.weijian.mainfragments.HelpsFragment;
import cc.galmeren.app.weijian.mainfragments.HomeFragment;
import cc.galmeren.app.weijian.mainfragments.InfosFragment;
import cc.galmeren.app.weijian.receiver.NetworkReceiver;

import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class MainActivity extends Activity implements
        TabHost.OnTabChangeListener,
        HomeFragment.OnFragmentInteractionListener,
        FilesFragment.OnFragmentInteractionListener,
        HelpsFragment.OnFragHelpsInteractionListener,
        InfosFragment.OnLoginInteractionListener {
    /**
     * Log tag used by the result handler.
     */
    static String TAG = "weijian_"+ MainActivity.class.getSimpleName();
    ImageView welcomeImage;
    TabHost tabHost;
    /**
     * Set in onCreate and reused by onTabChanged, which begins every tab-switch transaction from
     * it.
     */
    FragmentManager fragmentManager;

    //fragment.home,file.helps,infos
    HomeFragment homeFragment ;
    /**
     * Each fragment is created once in onCreate, and the same instance is swapped back in on every
     * tab switch instead of a new one.
     */
    FilesFragment fileFragment ;
    HelpsFragment helpsFragment ;
    InfosFragment infosFragment ;

    //network receiver
    NetworkReceiver networkReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 超时过期设置，过期则结束应用程序。
        if(timeUp())
            finish();

        // setup() must run before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        tabHost=(TabHost)findViewById(R.id.tabHost);
        tabHost.setup();

        //create tabs.
        tabHost.addTab(tabHost.newTabSpec("home").setIndicator(createTabHomeView("首页")).setContent(R.id.tab1));
        // The tags passed to newTabSpec ("home", "files", "helps", "infos") are the keys
        // onTabChanged switches on; renaming one here means changing the matching case there.
        tabHost.addTab(tabHost.newTabSpec("files").setIndicator(createTabFileView("档案")).setContent(R.id.tab2));
        tabHost.addTab(tabHost.newTabSpec("helps").setIndicator(createTabEducateView("帮教")).setContent(R.id.tab3));
        tabHost.addTab(tabHost.newTabSpec("infos").setIndicator(createTabMyView("我的")).setContent(R.id.tab4));

        // The current tab is set before the listener is attached, so this first selection does not
        // run onTabChanged; the home fragment is added directly below instead.
        tabHost.setCurrentTab(0);
        tabHost.setOnTabChangedListener(this);

        // create fragments.
        homeFragment = new HomeFragment();
        fileFragment = new FilesFragment();
        helpsFragment = new HelpsFragment();
        infosFragment = new InfosFragment();

        //添加默认的fragment
        fragmentManager = getFragmentManager();
        // Places the home fragment in homeContainer and adds it to the back stack, as every later
        // switch does, though onBackPressed finishes the activity without popping it.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.homeContainer,homeFragment);
        transaction.addToBackStack(null);
        transaction.commit();

        //设置启动闪屏。
        welcomeImage=(ImageView)findViewById(R.id.welcomeImage);
        // Tapping the splash hides it and detaches it from the root layout right away; the delayed
        // runnable below does the same after its fade.
        welcomeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                welcomeImage.setVisibility(View.GONE);
                RelativeLayout mainLayout=(RelativeLayout)findViewById(R.id.activity_main);
                mainLayout.removeView(welcomeImage);
            }
        });
        // After 3000 ms the splash fades to transparent over 500 ms, and the end action then hides
        // it and removes it from the root layout.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //execute the task
                welcomeImage.animate().setDuration(500).alpha(0).withEndAction(new Runnable() {
                    @Override public void run() {
                        welcomeImage.setVisibility(View.GONE);
                        RelativeLayout mainLayout=(RelativeLayout)findViewById(R.id.activity_main);
                        mainLayout.removeView(welcomeImage);
                    }
                });;
            }
        }, 3000);

        //设置网络监听。
        setupNetworkReceiver();

        //聊天用户资料。
        LCChatKit.getInstance().setProfileProvider(CustomUserProvider.getInstance(getApplicationContext()));
    }
    //设置tab界面
    private View createTabHomeView(String text){
        // The four tab-view builders differ only in the indicator layout they inflate; each puts
        // its label into that layout's tabText view.
        View tabView = LayoutInflater.from(this).inflate(R.layout.tab_home_indicator,null);
        TextView tabHeader = (TextView)tabView.findViewById(R.id.tabText);
        tabHeader.setText(text);
        return tabView;
    }
    private View createTabFileView(String text){
        View tabView = LayoutInflater.from(this).inflate(R.layout.tab_file_indicator,null);
        TextView tabHeader = (TextView)tabView.findViewById(R.id.tabText);
        tabHeader.setText(text);
        return tabView;
    }
    private View createTabEducateView(String text){
        View tabView = LayoutInflater.from(this).inflate(R.layout.tab_educate_indicator,null);
        TextView tabHeader = (TextView)tabView.findViewById(R.id.tabText);
        tabHeader.setText(text);
        return tabView;
    }
    private View createTabMyView(String text){
        View tabView = LayoutInflater.from(this).inflate(R.layout.tab_my_indicator,null);
        TextView tabHeader = (TextView)tabView.findViewById(R.id.tabText);
        tabHeader.setText(text);
        return tabView;
    }
    //tab事件
    @Override
    public void onTabChanged(String s) {
        // A transaction is begun on every change but committed only in branches that swap a
        // fragment; the login branches leave it uncommitted.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        switch (s){
            case "home":
                transaction.replace(R.id.homeContainer, homeFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case "files":
                // An empty saved login name means logged out: the login screen opens with request
                // code 5, and its result handler moves back to tab 0.
                if (HomeLogin.getLoginname(this).isEmpty()) {
                    onLoginInteraction("toLogin.MainActivity");
                } else{
                    transaction.replace(R.id.homeContainer, fileFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                break;
            case "helps":
                if (HomeLogin.getLoginname(this).isEmpty()) {
                    onLoginInteraction("toLogin.MainActivity");
                } else{
                     transaction.replace(R.id.homeContainer, helpsFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                break;
            case "infos":
                if (HomeLogin.getLoginname(this).isEmpty()) {
                    onLoginInteraction("toLogin.MainActivity");
                } else{
                    transaction.replace(R.id.homeContainer, infosFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                break;
            // Any unknown tag falls back to the home fragment.
            default:
                //默认情况。
                transaction.replace(R.id.homeContainer, homeFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
        }
    }

    //首页fragment。点击后触发事件。
    @Override
    public void onFragmentInteraction(String title, String url){
        // Passes the title and url keys that HomeContent reads; request code 1 results are only
        // logged.
        Intent intent = new Intent(this,HomeContent.class);
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putString("url",url);
        intent.putExtras(bundle);
        //跳转到详细的网页。
        startActivityForResult(intent,1);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 home web page, 2 file detail, 3 file add or edit, 4 help item, 5 login;
        // any other code shows a toast.
        switch (requestCode){
            case 1:
                if (resultCode == RESULT_OK) {
                    //nothing todo.
                    Log.d(TAG,"home content finished.");
                }else{
                    Log.d(TAG,"hone content ont OK.");
                }
                break;
            case 2://档案fragment.内容选择。
                if (resultCode==RESULT_OK){
                    //刷新
                    fileFragment.reloadDatas();
                    Log.d(TAG,"files content.refresh.");
                }else{
                    Log.d(TAG,"files content.fial error crash.");
                }
                break;
            case 3: //进行增加或者修改
                if (resultCode==RESULT_OK){
                    Log.d(TAG,"files update.refresh");
                }else{
                    Log.d(TAG,"files update.fail error crash.");
                }
                break;
            case 4: //help item select.
                break;
            case 5:
                if (resultCode==RESULT_OK){
                    //用户登录完成，
                    Toast.makeText(this,HomeLogin.getLoginname(this)+"，已登录。",Toast.LENGTH_SHORT).show();
                    //定位到home。
                    tabHost.setCurrentTab(0);
                }else if(resultCode==RESULT_CANCELED){
                    Log.d(TAG,"login canceled.");
                    // Switching to tab 0 from another tab fires onTabChanged("home"), which puts
                    // the home fragment back in the container.
                    tabHost.setCurrentTab(0);
                }else {
                    Toast.makeText(this,"login unkown.",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                Toast.makeText(this,"unkown",Toast.LENGTH_SHORT).show();
        }
    }

    //档案fragment。点击后触发事件。
    @Override
    public void onFragmentInteraction(int position,String positionText, String itemId, String itemTitle) {
        Bundle bundle = new Bundle();
        bundle.putInt("position",position);
        bundle.putString("positionText",positionText);
        bundle.putString("itemId",itemId);
        bundle.putString("itemTitle",itemTitle);

        // An itemId of "-1" (compared ignoring case) marks a new record and opens FilesUpdate with
        // code 3; any other id opens FilesContent with code 2. Both screens get the same bundle.
        if(!itemId.equalsIgnoreCase("-1")) {
            Intent intent = new Intent(this, FilesContent.class);
            intent.putExtras(bundle);
            //跳转到档案详细的内容。
            startActivityForResult(intent, 2);
        }else{
            //开始添加。
            Intent intent = new Intent(this, FilesUpdate.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 3);
        }

    }

    //帮教fragment，点击后触发事件。
    @Override
    public void onFragHelpsInteraction(String id, String caseid, String helpid, String title) {
        // Bundle keys read by HelpsContent; its result, under code 4, is ignored by the result
        // handler.
        Bundle bundle = new Bundle();
        bundle.putString("itemId",id);
        bundle.putString("itemTitle",title);
        bundle.putString("itemCaseId",caseid);
        bundle.putString("itemHelpId",helpid);

        Intent intent = new Intent(this, HelpsContent.class);
        intent.putExtras(bundle);
        //跳转到帮教内容。
        startActivityForResult(intent, 4);
    }

    //需要登录时，触发事件。
    @Override
    public void onLoginInteraction(String uri) {
        //处理登录事件.
        Intent intent = new Intent(this,HomeLogin.class);
        // Request code 5 sends the login result to the handler that shows a toast or returns to
        // the home tab.
        startActivityForResult(intent,5);
    }
    //退出触发事件。
    @Override
    public void onLogoutInteraction(String uri){
        // Moves to the home tab first so the user is not left on a tab that needs login.
        tabHost.setCurrentTab(0);
        //clear userinfo.
        SharedPreferences shareUserInfos = getSharedPreferences(HomeLogin.SHARE_USERINFOS,MODE_PRIVATE);
        SharedPreferences.Editor editor = shareUserInfos.edit();
        // Clears every key in the shared user store, including profile, token, login time and the
        // cached chat list, so HomeLogin's getters return their defaults and the other tabs ask
        // for login again.
        editor.clear();
        editor.apply();
        Toast.makeText(this,"已退出",Toast.LENGTH_SHORT).show();

        //断开leancloud.
        if (LCChatKit.getInstance().getCurrentUserId()!=null){
            LCChatKit.getInstance().close(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    if (e!=null){
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    @Override
    public void onOpenChatRoomInteraction(){
        // The saved login name is also the chat client id; a blank name shows a toast, and the
        // chat room starts only after the open call succeeds.
        String clientId = HomeLogin.getLoginname(this);
        if (TextUtils.isEmpty(clientId.trim())){
            Toast.makeText(this,"不能为空",Toast.LENGTH_SHORT).show();
        }else{
            LCChatKit.getInstance().open(clientId, new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    if (e==null){
                        Intent intent = new Intent(MainActivity.this, ChatRoom.class);
                        startActivity(intent);
                    }else{
                        Toast.makeText(MainActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed(){
        // Back finishes the activity directly instead of popping the fragment back stack.
        finish();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        //取消网络监听。
        if (networkReceiver!=null){
            unregisterReceiver(networkReceiver);
        }
    }
    //detect network connected.
    private  void setupNetworkReceiver(){
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Both callbacks are empty, so connectivity changes produce no visible UI change here.
        networkReceiver = new NetworkReceiver(new NetworkReceiver.ActivityCallBack() {
            @Override
            public void changeConnectedUi() {
            }
            @Override
            public void changeDisconnectedUi() {
            }
        });

        // Registered on this activity and paired with the unregister in onDestroy.
        MainActivity.this.registerReceiver(networkReceiver, filter);
    }
    //判断是否超时。
    private boolean timeUp(){
        // Compares the current time with a fixed cutoff date, parsed as midnight in the device's
        // default time zone. It returns true once that moment has passed or when parsing fails,
        // and onCreate then finishes the activity.
        Long tsNow=new Date().getTime();
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        boolean result=false;
        try{
            Long tsPlan=simpleDateFormat.parse("2017-04-30").getTime();
            if (tsNow>tsPlan) {
                result = true;
                Toast.makeText(this,"expired.",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            result=true;
        }

        return result;
    }
    //获取设备唯一ID
    private String getDeviceID(){
        final TelephonyManager tm = (TelephonyManager) getBaseContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Prefixing with "" turns a null result into the text "null", so the hashCode calls below
        // do not meet a null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = ""
                + Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The ANDROID_ID hash forms the high 64 bits; the low 64 bits are the device id hash
        // shifted left 32 and OR'd with the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }
    //判断网络
    private void detectNetworkConnection(){
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifiConn,isMobileConn;
        // Looks up the Wi-Fi and mobile connections separately and logs whether each one is
        // connected.
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        isWifiConn = networkInfo.isConnected();
        networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        isMobileConn = networkInfo.isConnected();
        Log.d("mainactivity","Wifi connected: "+isWifiConn);
        Log.d("mainactivity", "Mobile connected: " + isMobileConn);
    }
    //判断网络连接。
    private boolean isOnline(){
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // When there is no active network the result is null, which counts as offline.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
}
