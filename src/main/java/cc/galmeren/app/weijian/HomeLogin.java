/*
 * Handles user login. The id and password go to a SOAP web service on a background task, and the
 * JSON reply is parsed on the UI thread. On success the user profile, token and login time are
 * written to the private shared-preferences store named by SHARE_USERINFOS. The static getters
 * read that same store, so other screens can learn the login state without this activity. After
 * saving, loginBack returns RESULT_OK, starts a second task that caches the chat user list in the
 * store, and opens the chat client under the saved login name.
 */
package cc.galmeren.app.weijian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.galmeren.app.weijian.utils.CallWebServices;

import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

//用户登录界面

public class HomeLogin extends Activity {
    /**
     * Name of the preferences file shared by the getters below, both tasks, and MainActivity's
     * logout; every reader and writer depends on this one value.
     */
    public static String SHARE_USERINFOS="shareUserInfos";

    TextView loginText;
    LinearLayout gobackText;
    EditText useridEdit, passwordEdit;

    /**
     * Returns the saved login name, or an empty string when none is stored; MainActivity treats an
     * empty name as logged out.
     */
    public static String getLoginname(Context context){
        String uInfologinname="";
        SharedPreferences shareUserInfo=context.getSharedPreferences(SHARE_USERINFOS, MODE_PRIVATE);
        if (shareUserInfo!=null)
            uInfologinname = shareUserInfo.getString("loginname", "");

        return uInfologinname;
    }
    /**
     * Returns the saved access token, or an empty string; each successful login overwrites the
     * previous token.
     */
    public static String getLogintoken(Context context){
        String uInfologintoken="";
        SharedPreferences shareUserInfo=context.getSharedPreferences(SHARE_USERINFOS, MODE_PRIVATE);
        if (shareUserInfo!=null)
            uInfologintoken = shareUserInfo.getString("token", "");

        return uInfologintoken;
    }
    /**
     * Returns the saved user type, or UserType.UN_KONW (-1) when no login has stored one; compare
     * the result against the UserType constants.
     */
    public static Integer getLoginUserType(Context context){
        Integer uInfouserytpe=UserType.UN_KONW;
        SharedPreferences shareUserInfo=context.getSharedPreferences(SHARE_USERINFOS, MODE_PRIVATE);
        if (shareUserInfo!=null)
            uInfouserytpe=shareUserInfo.getInt("usertype", UserType.UN_KONW);

        return uInfouserytpe;
    }
    /**
     * Returns the chat user list as the raw JSON array text cached by PostTaskChatList, or an
     * empty string before the first successful fetch; callers must parse it themselves.
     */
    public static String getChatUsersList(Context context){
        String jsonUserslist="";
        SharedPreferences shareUserInfo=context.getSharedPreferences(SHARE_USERINFOS, MODE_PRIVATE);
        if (shareUserInfo!=null)
            jsonUserslist = shareUserInfo.getString("chat_userslist", "");

        return jsonUserslist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_login);

        //click.login.
        loginText = (TextView) findViewById(R.id.loginText);
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView loginMessage=(TextView)findViewById(R.id.loginMessage);
                // Shows progress text right away; PostTaskLogin later overwrites this same view
                // with an error, or the screen finishes on success.
                loginMessage.setText("登录中..");

                HomeLogin.this.getRemoteInfo();
            }
        });

        //click.go_back.
        gobackText = (LinearLayout) findViewById(R.id.gobackText);
        gobackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_CANCELED lets MainActivity's handler for request code 5 tell a back-out
                // apart from a login and switch back to the home tab.
                setResult(Activity.RESULT_CANCELED);
                HomeLogin.this.finish();
            }
        });

        //click.regist.
        findViewById(R.id.registText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started without a request code, so registration reports nothing back to this
                // screen.
                startActivity(new Intent(HomeLogin.this, HomeRegist.class));
            }
        });

        //get edittxt input.
        useridEdit = (EditText)findViewById(R.id.useridEdit);
        passwordEdit = (EditText)findViewById(R.id.passwordEdit);

    }

    /**
     * Both fields are trimmed and passed by position; doInBackground reads params[0] as the login
     * name and params[1] as the password, so this order must match.
     */
    private void getRemoteInfo(){
        String loginname = useridEdit.getText().toString().trim();
        String loginpassword = passwordEdit.getText().toString().trim();

        PostTaskLogin postTask =  new PostTaskLogin();
        postTask.execute(loginname, loginpassword);
    }

    /**
     * Called only after PostTaskLogin has saved the profile. It sets RESULT_OK and finishes first;
     * the chat-list task and chat open below still run and use the login name just written.
     */
    private void loginBack(){
        setResult(Activity.RESULT_OK);
        HomeLogin.this.finish();
        //加载自己的用户列表。
        PostTaskChatList taskChatList = new PostTaskChatList();
        taskChatList.execute();

        //leancloud聊天用户。
        LCChatKit.getInstance().open(getLoginname(this), new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e!=null){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs the SOAP login call off the UI thread, then turns the reply into either saved
     * preferences or a message in loginMessage.
     */
    private final class PostTaskLogin extends AsyncTask<String,Integer,String>{
        /**
         * Looked up when the task is constructed in getRemoteInfo, which runs on the UI thread, so
         * onPostExecute can write to the view directly.
         */
        TextView loginMessage=(TextView)findViewById(R.id.loginMessage);
        @Override
        protected String doInBackground(String... params) {
            //创建用于调用webservice接口的变量。
            String serviceNamespace = "http://tempuri.org/";
            String serviceMethod = "Login";
            String servicesUrl = "https://service.example/service/service.asmx";
            String serviceSoapAction = "http://tempuri.org/Login";

            SoapObject wsRequest = new SoapObject(serviceNamespace, serviceMethod);
            //创建属性，并传入默认值.传如参数
            wsRequest.addProperty("loginname", params[0]);
            wsRequest.addProperty("password", params[1]);
            // Uses a SOAP 1.2 envelope; setting dotNet to true makes ksoap2 serialize parameters
            // in the style that .NET web services expect.
            SoapSerializationEnvelope wsEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            //设置请求传出的内容。
            wsEnvelope.bodyOut = wsRequest;
            //设置对net的支持。
            wsEnvelope.dotNet = true;
            //包装请求。
            wsEnvelope.setOutputSoapObject(wsRequest);
            //绑定请求地址
            HttpTransportSE httpRequest = new HttpTransportSE(servicesUrl);
            // Each path below replaces this value with fault text, the first response property, or
            // an exception message, so onPostExecute receives a string in every case.
            String webserviesReturn = "";
            try{
                httpRequest.call(serviceSoapAction,wsEnvelope);
                //判断返回数据是否正确。
                if(wsEnvelope.bodyIn instanceof SoapFault){
                    webserviesReturn = ((SoapFault) wsEnvelope.bodyIn).faultstring;
                    Log.d("ws_login_SoapFault",webserviesReturn);
                }else{
                    //接收返回结果
                    SoapObject myresult=(SoapObject)wsEnvelope.bodyIn;
                    // The service's JSON reply is read from the first property of the response
                    // body.
                    webserviesReturn = myresult.getProperty(0).toString();
                    // 返回内容含token，只记录长度。
                    Log.d("ws_result","received " + webserviesReturn.length() + " chars");
                }
            }catch (Exception e){
                e.printStackTrace();
                // This message is not JSON either, so it also reaches the catch branch in
                // onPostExecute and is shown to the user.
                webserviesReturn="异常导致登录失败，请重试："+e.toString();
            }

            return webserviesReturn;
        }

        @Override
        protected void onPostExecute(String webserviesReturn){
            //json to json
            try{
                // Reads "result", then either "errmsg", or "data" holding "token" and "userinfo";
                // a missing key throws and lands in the catch below.
                JSONObject jsonRoot = new JSONObject(webserviesReturn);
                Boolean result=jsonRoot.getBoolean("result");
                if (result){
                    JSONObject dataList = jsonRoot.getJSONObject("data");
                    //保存信息到本地。
                    JSONObject userInfos=dataList.getJSONObject("userinfo");
                    // Each userinfo field is read with getString or getInt, which throw on a
                    // missing key; the throw happens before apply, so a partial profile saves
                    // nothing.
                    SharedPreferences shareUserInfo=getSharedPreferences(SHARE_USERINFOS, MODE_PRIVATE);
                    SharedPreferences.Editor editor=shareUserInfo.edit();
                    editor.putString("loginname",userInfos.getString("loginname"));
                    editor.putString("name",userInfos.getString("name"));
                    editor.putString("sex",userInfos.getString("sex"));
                    editor.putString("idcard",userInfos.getString("idcard"));
                    editor.putString("birthday",userInfos.getString("birthday"));
                    editor.putString("address",userInfos.getString("address"));
                    editor.putString("mobile",userInfos.getString("mobile"));
                    editor.putString("department",userInfos.getString("department"));
                    editor.putInt("usertype",userInfos.getInt("usertype"));
                    //保存访问token,只保留最后一次的token。
                    editor.putString("token",dataList.getString("token"));
                    //登录时间，用于判断是否需要重新登录。
                    editor.putLong("logintime",System.currentTimeMillis());
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so loginBack's getLoginname already sees the new name.
                    editor.apply();

                    loginBack();
                }else{
                    // When result is false, the server's errmsg is shown and the screen stays
                    // open.
                    loginMessage.setText(jsonRoot.getString("errmsg"));
                }
            }catch (Exception e){
                // Reached for fault text, exception messages and malformed JSON alike; shows the
                // raw reply followed by a retry hint.
                loginMessage.setText(webserviesReturn+",请重试");
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the chat user list right after login and caches it for getChatUsersList.
     */
    class PostTaskChatList extends AsyncTask<String,Integer,String>{
        @Override
        protected String doInBackground(String... strings) {
            // Calls getChatUserList with the arguments 1 and 100 and hands its string reply to
            // onPostExecute.
            return CallWebServices.getChatUserList(HomeLogin.this, 1, 100);
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // On a true result, data.userslist is stored as JSON text under chat_userslist
                // with a chat_updated timestamp; a false result leaves any earlier cache
                // unchanged.
                JSONObject jsonRoot = new JSONObject(s);
                Boolean result = jsonRoot.getBoolean("result");
                if (result){
                    JSONObject jsonData = jsonRoot.getJSONObject("data");
                    JSONArray jsonUserslist = jsonData.getJSONArray("userslist");
                    //local data.
                    SharedPreferences shareUserInfo=getSharedPreferences(HomeLogin.SHARE_USERINFOS,MODE_PRIVATE);
                    SharedPreferences.Editor editor=shareUserInfo.edit();
                    editor.putString("chat_userslist",jsonUserslist.toString());
                    editor.putLong("chat_updated",System.currentTimeMillis());
                    editor.apply();
                }
            }catch (Exception e){
                // Parse or key errors are shown as a long toast and nothing is cached.
                e.printStackTrace();
                Toast.makeText(HomeLogin.this,e.toString(),Toast.LENGTH_LONG).show();
            }
        }
    }
}
