/*
 * Shows a list of case records or, for users whose login type is UserType.WEI_JIAN, one of three
 * person lists, chosen by a Spinner. Each spinner selection, and each reloadDatas call, starts a
 * PostTaskFiles that calls a SOAP service off the UI thread. The task parses the returned JSON
 * into row maps and swaps in a SimpleAdapter whose row layout matches the selected index. Row
 * clicks and the add text pass the selected index, its label, a record id and a short title to the
 * host activity through OnFragmentInteractionListener, which onAttach requires and onDetach
 * clears.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cc.galmeren.app.weijian.HomeLogin;
import cc.galmeren.app.weijian.R;
import cc.galmeren.app.weijian.UserType;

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

public class FilesFragment extends Fragment
{
    /**
     * Tapped to request a new record of the selected type; no list row stands behind it.
     */
    private TextView addText;
    private Spinner spinner;
    private ListView listView;
    /**
     * Host activity, set in onAttach and cleared in onDetach, so every use is null-checked.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Builds the spinner labels, whose positions are the indexes PostTaskFiles switches on. Index
     * 0 is always the case list, and indexes 1 to 3 exist only for UserType.WEI_JIAN logins. Any
     * other user type sees a single entry and only ever fetches cases.
     */
    private List<String> getSpinnerDatas()
    {
        List<String> datas = new ArrayList<String>();
        datas.add("案件");

        int userType = HomeLogin.getLoginUserType(getActivity());
        if (userType == UserType.WEI_JIAN)  // 类型1时另显示人员类下拉项
        {
            datas.add("涉罪人");
            datas.add("受害人");
            datas.add("监护人");
        }
        return datas;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_files, container, false);

        // The spinner is set up before the list because the list click handler reads its selection
        // to decide which row field holds the title.
        spinner = (Spinner)rootView.findViewById(R.id.spinner);
        // An ArrayAdapter given only a layout id needs that layout to be a TextView, which is what
        // lets the click handlers cast spinner.getSelectedView() to TextView.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this.getActivity(),
                R.layout.wj_spinner_item, getSpinnerDatas());
        spinnerAdapter.setDropDownViewResource(R.layout.wj_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        // Each reported selection starts a fresh task. Earlier tasks still running are not
        // cancelled; their results are dropped in onPostExecute when the index no longer matches.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                PostTaskFiles task = new PostTaskFiles();
                task.execute(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });


        // Starts out showing the fixed listTitleDemo1 strings in the case row layout until the
        // first fetch replaces the adapter.
        listView = (ListView)rootView.findViewById(R.id.listHost);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this.getActivity(),
                R.layout.fragment_files_item1, R.id.titleText, listTitleDemo1);
        listView.setAdapter(adapter1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                int selectedIndex = spinner.getSelectedItemPosition();  // index
                String typeName = ((TextView)spinner.getSelectedView()).getText().toString();  // name
                String idvalue = ((TextView)view.findViewById(R.id.idText)).getText().toString();  // id
                String tvvalue;  // title
                // Case rows carry their number in numText and person rows their name in
                // realnameText, so the title sent depends on the spinner position. Both keep the
                // label prefix added during parsing, e.g. a case with num "A7" yields "编号：A7".
                if (spinner.getSelectedItemPosition() == 0) {
                    tvvalue = ((TextView)view.findViewById(R.id.numText)).getText().toString();
                } else {
                    tvvalue = ((TextView)view.findViewById(R.id.realnameText)).getText().toString();
                }
                if (mListener != null) { mListener.onFragmentInteraction(selectedIndex, typeName, idvalue, tvvalue); }
            }
        });


        addText = (TextView)rootView.findViewById(R.id.addText);
        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectedIndex = spinner.getSelectedItemPosition();  // index
                String typeName = ((TextView)spinner.getSelectedView()).getText().toString();  // name

                // An id of "-1" with an empty title marks an add request, as opposed to a row
                // click, which passes the row's own id and title.
                if (mListener != null) { mListener.onFragmentInteraction(selectedIndex, typeName, "-1", ""); }
            }
        });

        return rootView;
    }

    /**
     * The host type is checked first so that a host without the interface fails at attach time
     * with a clear message instead of at the first click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnFragmentInteractionListener)) {  // 接口没成功实现时
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener) activity;
    }

    /**
     * Refetches the list for the current spinner selection; it reads spinner, so onCreateView must
     * have run first.
     */
    public void reloadDatas() {
        PostTaskFiles task = new PostTaskFiles();
        task.execute(spinner.getSelectedItemPosition());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private String[] listTitleDemo1 = new String[]{"编号DJ001", "编号HJ002", "编号BN003", "编号PO004", "编号LO005", "编号MK006", "编号JJ439", "编号XX000"};
    private String[] listTitleDemo2 = new String[]{"涉罪人501", "涉罪人062", "涉罪人054", "涉罪人804", "涉罪人1005", "涉罪人0066", "涉罪人4379", "涉罪人000"};
    private String[] listTitleDemo3 = new String[]{"受害人345", "受害人34002", "受害人CV03", "受害人32004"};
    private String[] listTitleDemo4 = new String[]{"监护人JH001", "监护人JHHJ002", "监护人JHBN003", "监护人JHPO004", "监护人JHLO005"};

    public interface OnFragmentInteractionListener{
        // 点击列表项或新增(selectedIndex是类型，name是类型名，idvalue是记录id，tvvalue是缩略信息)
        void onFragmentInteraction(int selectedIndex, String name, String idvalue, String tvvalue);
    }


    // 线程 根据下拉项分别请求接口
    private final class PostTaskFiles extends AsyncTask<Integer, Integer, String>
    {
        /**
         * SOAP call settings. methodName and soapAction start as the case list call and are
         * overwritten in doInBackground for every handled index.
         */
        String nameSpace = "http://tempuri.org/";
        String methodName = "CaseList";  // User: GetUsersList   Case: CaseList
        String endPoint = "https://api.example/service/service.asmx";
        String soapAction = "http://tempuri.org/CaseList";
        /**
         * Request body built by doInBackground for the chosen index; an AsyncTask instance can
         * only be executed once, so each request gets its own.
         */
        SoapObject rpc;
        String loginname = HomeLogin.getLoginname(getActivity());  // 创建时取得，离开页面后getActivity()为null
        /**
         * Written in doInBackground and compared in onPostExecute; AsyncTask makes the background
         * write visible to onPostExecute on the UI thread.
         */
        int requestIndex;  // 本次请求的下拉索引

        @Override
        protected String doInBackground(Integer... params) {
            // 根据下拉索引调用不同方法并设置引用参数
            requestIndex = params[0];
            // Index 0 asks CaseList for the range 1 to 50. Indexes 1, 2 and 3 all call
            // GetUsersList with the same paging and differ only in type (6, 5 and 4), matching the
            // spinner order of its person labels.
            switch (params[0]) {
                case 0:
                    methodName = "CaseList"; soapAction = "http://tempuri.org/CaseList";
                    rpc = new SoapObject(nameSpace, methodName);
                    rpc.addProperty("stamp", "");
                    rpc.addProperty("loginname", loginname);
                    rpc.addProperty("sign", "");
                    rpc.addProperty("startindex", 1);
                    rpc.addProperty("endindex", 50);
                    break;
                case 1:
                    methodName = "GetUsersList"; soapAction = "http://tempuri.org/GetUsersList";
                    rpc = new SoapObject(nameSpace, methodName);
                    rpc.addProperty("stamp", "");
                    rpc.addProperty("loginname", loginname);
                    rpc.addProperty("sign", "");
                    rpc.addProperty("type", 6);  // 4：监护人，5：受害人，6：涉罪人
                    rpc.addProperty("startindex", 1);
                    rpc.addProperty("endindex", 50);
                    break;
                case 2:
                    methodName = "GetUsersList"; soapAction = "http://tempuri.org/GetUsersList";
                    rpc = new SoapObject(nameSpace, methodName);
                    rpc.addProperty("stamp", "");
                    rpc.addProperty("loginname", loginname);
                    rpc.addProperty("sign", "");
                    rpc.addProperty("type", 5);
                    rpc.addProperty("startindex", 1);
                    rpc.addProperty("endindex", 50);
                    break;
                case 3:
                    methodName = "GetUsersList"; soapAction = "http://tempuri.org/GetUsersList";
                    rpc = new SoapObject(nameSpace, methodName);
                    rpc.addProperty("stamp", "");
                    rpc.addProperty("loginname", loginname);
                    rpc.addProperty("sign", "");
                    rpc.addProperty("type", 4);
                    rpc.addProperty("startindex", 1);
                    rpc.addProperty("endindex", 50);
                    break;

                default:
                    // An unknown index skips the call and returns an empty string.
                    return "";
            }


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.bodyOut = rpc;
            // dotNet makes ksoap2 qualify parameters the way ASP.NET ASMX services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(endPoint);
            String result;
            try
            {
                ht.call(soapAction, envelope);
                if (envelope.bodyIn instanceof SoapFault) {
                    result = ((SoapFault)envelope.bodyIn).faultstring;
                    Log.d("ws_filesfrag_SoapFault", result);
                } else {
                    SoapObject soapObject =(SoapObject)envelope.bodyIn;
                    result = soapObject.getProperty(0).toString();  // Json格式
                    Log.d("ws_result", soapObject.toString());

                    JSONObject json = new JSONObject(result);
                    // The returned string takes one of four shapes: the raw JSON when its result
                    // flag is true, the server's errmsg when it is false, a SOAP fault string, or
                    // the exception text when the call, the cast or the JSON parse throws. Only
                    // the first is meant to parse again in onPostExecute; the others reach the
                    // user as a toast when that parse fails.
                    if(!json.getBoolean("result")){
                        // 失败，错误信息
                        result = json.getString("errmsg");
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = "异常，请重试："+e.toString();
            }
            return result;
        }

        // 解析案件类数据-menu1
        private List<Map<String,Object>> json2mapCaselist(String jsonString) {
            // Returns an empty list when result is false. On any parse error it keeps the rows
            // already built and shows a toast.
            List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
            try {
                JSONObject json = new JSONObject(jsonString);
                if (json.getBoolean("result")) {
                    JSONArray data = json.getJSONObject("data").getJSONArray("caselist");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        Map<String, Object> map = new HashMap<>();
                        map.put("caseid", obj.getString("caseid"));  // id不加label，只设置实际值
                        map.put("num", "编号："+obj.getString("num"));
                        map.put("title", "标题："+obj.getString("title"));
                        map.put("content", "案情："+obj.getString("content"));
                        map.put("happenplace", "案发地点："+obj.getString("happenplace"));
                        // Drops the time part only when it is exactly midnight, so "D 0:00:00"
                        // becomes "D"; other times are kept.
                        map.put("happendate", "案发时间："+obj.getString("happendate").replace(" 0:00:00", ""));
                        map.put("solvedate", "破案时间："+obj.getString("solvedate"));
                        map.put("enddate", "结案时间："+obj.getString("enddate"));
                        map.put("ishelp", "帮扶："+obj.getString("ishelp"));
                        map.put("status", "状态："+obj.getString("status"));
                        map.put("createname", "创建人："+obj.getString("createname"));
                        map.put("createdate", "创建时间："+obj.getString("createdate"));

                        listData.add(map);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // JSON-like text that still failed, such as a reply missing data.caselist, gets a
                // generic message. Anything else is the error string from doInBackground, shown as
                // is.
                Toast.makeText(getActivity(), jsonString.startsWith("{") ? "ops...get files failed." : jsonString, Toast.LENGTH_SHORT).show();
            }
            return listData;
        }
        // 解析人员类数据-menu234 列表项独立
        private List<Map<String,Object>> json2mapUserlist(String jsonString) {
            // Same contract as json2mapCaselist but reads data.userslist. All three person indexes
            // share this parser and differ only in row layout.
            List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
            try {
                JSONObject json = new JSONObject(jsonString);
                if (json.getBoolean("result")) {
                    JSONArray data = json.getJSONObject("data").getJSONArray("userslist");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        Map<String, Object> map = new HashMap<>();
                        map.put("userid", obj.getString("userid"));  // id不加label，只设置实际值
                        map.put("sex", "性别："+obj.getString("sex"));
                        map.put("realname", "姓名："+obj.getString("realname"));
                        map.put("birthday", "出生日期："+obj.getString("birthday"));
                        map.put("idcard", "身份证号："+obj.getString("idcard"));

                        listData.add(map);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), jsonString.startsWith("{") ? "ops...get files failed." : jsonString, Toast.LENGTH_SHORT).show();
            }
            return listData;
        }

        //这里的s指的是doInBackground返回回来的，即result
        @Override
        protected void onPostExecute(String s) {

            // 根据下拉索引调用不同方法分别解析数据并设定样式
            int index = spinner.getSelectedItemPosition();
            // Drops results when the fragment is detached or the spinner has moved on. E.g. select
            // index 1, then 2 before the first reply: the index-1 result arrives with index 2 and
            // requestIndex 1 and is ignored, and only the index-2 task updates the list.
            if (getActivity() == null || index != requestIndex) return;  // 已离开页面或下拉项已改变
            List<Map<String,Object>> listData = new ArrayList<Map<String, Object>>();
            switch (index) {
                case 0:
                    listData = json2mapCaselist(s);
                    // SimpleAdapter binds each key in the from array to the view id at the same
                    // position, so the two arrays must stay the same length and order.
                    listView.setAdapter(new SimpleAdapter(getActivity(), listData,
                            R.layout.fragment_files_item1, new String[]{"num", "content", "happendate", "status", "userlist", "title", "caseid"}, new int[]{R.id.numText, R.id.briefText, R.id.happendateText, R.id.statusText, R.id.namesText, R.id.titleText, R.id.idText}));
                    break;
                case 1:
                    listData = json2mapUserlist(s);
                    // Indexes 1 to 3 use the same keys and ids but separate row layouts.
                    listView.setAdapter(new SimpleAdapter(getActivity(), listData,
                            R.layout.fragment_files_item2, new String[]{"realname", "sex", "birthday", "idcard", "userid"}, new int[]{R.id.realnameText, R.id.sexText, R.id.birthdayText, R.id.idcardText, R.id.idText}));
                    break;
                case 2:
                    listData = json2mapUserlist(s);
                    listView.setAdapter(new SimpleAdapter(getActivity(), listData,
                            R.layout.fragment_files_item3, new String[]{"realname", "sex", "birthday", "idcard", "userid"}, new int[]{R.id.realnameText, R.id.sexText, R.id.birthdayText, R.id.idcardText, R.id.idText}));
                    break;
                case 3:
                    listData = json2mapUserlist(s);
                    listView.setAdapter(new SimpleAdapter(getActivity(), listData,
                            R.layout.fragment_files_item4, new String[]{"realname", "sex", "birthday", "idcard", "userid"}, new int[]{R.id.realnameText, R.id.sexText, R.id.birthdayText, R.id.idcardText, R.id.idText}));
                    break;

                default:
                    break;
            }
        }
    }
}
