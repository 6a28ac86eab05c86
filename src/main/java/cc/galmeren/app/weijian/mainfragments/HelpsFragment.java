/*
 * Loads the help-and-education list for the logged-in user as soon as its view is created. A
 * PostTask calls the GetHelpUsersList SOAP method off the UI thread, parses the JSON reply into
 * row maps and replaces the placeholder list with a SimpleAdapter. Clicking a row hands its
 * usercaseid, caseid, helpid and case title to the host activity through
 * OnFragHelpsInteractionListener, which onAttach requires and onDetach clears.
 */
package cc.galmeren.app.weijian.mainfragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cc.galmeren.app.weijian.HomeLogin;
import cc.galmeren.app.weijian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 帮扶帮教信息
 *
 */
public class HelpsFragment extends Fragment {

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_helps, container, false);

        // Placeholder strings from listData fill the list until the task's reply arrives.
        listView = (ListView)view.findViewById(R.id.listHost);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), R.layout.fragment_helps_item, R.id.titleText, listData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The four values come from TextViews filled by the adapter. The title keeps its
                // label prefix, so a casetitle "T" arrives as "案件标题：T".
                String value = ((TextView)view.findViewById(R.id.titleText)).getText().toString();  // title
                String usercaseid = ((TextView)view.findViewById(R.id.idText)).getText().toString();  // id
                String caseid = ((TextView)view.findViewById(R.id.caseidText)).getText().toString();
                String helpid = ((TextView)view.findViewById(R.id.helpidText)).getText().toString();
                if (mListener != null) { mListener.onFragHelpsInteraction(usercaseid, caseid, helpid, value); }
            }
        });

        // The fetch starts on each onCreateView, so recreating the view sends a new request, and
        // nothing cancels the previous one.
        PostTask task = new PostTask();
        task.execute();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // Checking the host type here makes a missing interface fail at attach time rather than at
        // the first row click.
        super.onAttach(activity);
        if (!(activity instanceof OnFragHelpsInteractionListener)) {  // 接口没成功实现时
            throw new RuntimeException(activity.toString() + " must implement OnFragHelpsInteractionListener");
        }
        mListener = (OnFragHelpsInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Null outside the attach–detach window, hence the null check in the click handler.
     */
    private OnFragHelpsInteractionListener mListener;

    public interface OnFragHelpsInteractionListener{
        void onFragHelpsInteraction(String id, String caseid, String helpid, String title);
    }

    private class User
    {
        private String id;
        private String userName;
        private String birthday;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }
    }

    /**
     * Placeholder rows. The list built in onPostExecute is a separate local variable that shadows
     * this name.
     */
    private String[] listData = new String[]{"data01", "data02", "data03", "data04", "data05", "data06", "data07"};

    // 线程
    private final class PostTask extends AsyncTask<String, Integer, String>
    {
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetHelpUsersList";
        String endPoint = "https://api.example/service/service.asmx";
        String soapAction = "http://tempuri.org/GetHelpUsersList";
        String loginname = HomeLogin.getLoginname(getActivity());  // 创建时取得，离开页面后getActivity()为null

        @Override
        protected String doInBackground(String... params) {
            // Asks for the range 1 to 100 with empty stamp and sign, using a SOAP 1.2 envelope.
            SoapObject rpc = new SoapObject(nameSpace, methodName);
            rpc.addProperty("stamp", "");
            rpc.addProperty("loginname", loginname);
            rpc.addProperty("sign", "");
            rpc.addProperty("startindex", 1);
            rpc.addProperty("endindex", 100);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.bodyOut = rpc;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(endPoint);
            String result = null;
            try
            {
                ht.call(soapAction, envelope);
                // The result flag is not checked here; the raw string goes to onPostExecute, which
                // handles both success and failure.
                if (envelope.bodyIn instanceof SoapFault) {
                    result = ((SoapFault)envelope.bodyIn).faultstring;
                    Log.d("ws_help_SoapFault", result);
                } else {
                    SoapObject soapObject =(SoapObject)envelope.bodyIn;
                    Log.d("ws_result", soapObject.toString());
                    result = soapObject.getProperty(0).toString();  // Json格式
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Fault and exception texts are not JSON, so they reach the user through the catch
                // in onPostExecute.
                result = "异常，请重试："+e.toString();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {  // 这里的s指的是doInBackground返回回来的，即result
            super.onPostExecute(s);
            // This check guards every later use of getActivity for the adapter and the toasts.
            if (getActivity() == null) return;  // 已离开页面

            List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();
            try {
                JSONObject json = new JSONObject(s);
                // A false result shows the server's errmsg. A true result rebuilds every row, and
                // any missing field aborts the whole list, so no adapter is set.
                if (json.getBoolean("result")) {
                    JSONArray data = json.getJSONObject("data").getJSONArray("userslist");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("usercaseid", obj.getString("usercaseid"));  // id不加label，只设置实际值
                        map.put("realname", "姓名："+obj.getString("realname"));
                        map.put("birthday", "出生日期："+obj.getString("birthday"));
                        map.put("sex", "性别："+obj.getString("sex"));
                        map.put("helpstatus", "帮教状态："+obj.getString("helpstatus"));
                        map.put("casetitle", "案件标题："+obj.getString("casetitle"));
                        map.put("idcard", "身份证号："+obj.getString("idcard"));
                        map.put("casestatus", "案件状态："+obj.getString("casestatus"));
                        map.put("casecontent", "案件详情："+obj.getString("casecontent"));
                        map.put("caseid", obj.getString("caseid"));
                        map.put("helpid", obj.getString("helpid"));

                        listData.add(map);
                    }
                    // Keys and view ids pair by position; birthday goes to dateText, and the ids
                    // read back by the click handler come from usercaseid, caseid and helpid.
                    SimpleAdapter sa = new SimpleAdapter(getActivity(), listData,
                            R.layout.fragment_helps_item, new String[]{"usercaseid", "realname", "birthday", "helpstatus", "casetitle", "idcard", "caseid", "helpid", "sex"}, new int[]{R.id.idText, R.id.realnameText, R.id.dateText, R.id.helpstatusText, R.id.titleText, R.id.idcardText, R.id.caseidText, R.id.helpidText, R.id.sexText});
                    listView.setAdapter(sa);
                } else {
                    Toast.makeText(getActivity(), json.getString("errmsg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // JSON-like text is a reply that lacked an expected field and gets a generic
                // message. Anything else is the fault or exception string from doInBackground,
                // shown as is.
                Toast.makeText(getActivity(), s.startsWith("{") ? "ops...get data failed." : s, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
