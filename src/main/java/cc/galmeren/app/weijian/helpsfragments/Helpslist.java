/*
 * Lists the help plans for one help id and reports row clicks to the host. onCreateView first
 * shows a fixed placeholder list through an ArrayAdapter, then starts PostTask with the
 * "itemHelpId" argument. PostTask calls the GetHelpFileList SOAP method in the background and, on
 * success, swaps in a SimpleAdapter built from the "helpfilelist" array. A click reads the id and
 * title from the clicked row's views and passes them to the host, which onAttach requires to
 * implement OnFragmentInteractionListener.
 */
package cc.galmeren.app.weijian.helpsfragments;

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
 * Activities that contain this fragment must implement the
 * {@link Helpslist.OnFragmentInteractionListener} interface.
 */
public class Helpslist extends Fragment {

    /**
     * Non-null between onAttach and onDetach, because onAttach rejects any host without the
     * interface.
     */
    private OnFragmentInteractionListener mListener;
    private ListView listView;
    /**
     * Placeholder rows shown until the request finishes; the ArrayAdapter writes each string into
     * the titleText view of the item layout.
     */
    private String[] listViewDatas = new String[]{"帮教计划01","帮教计划03", "帮教计划02", "帮教计划05", "帮教计划A" , "计划到此"};

    public Helpslist() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_helpslist, container, false);

        listView = (ListView) view.findViewById(R.id.listHost);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.fragment_helpslist_item, R.id.titleText, listViewDatas);
        listView.setAdapter(adapter);
        // The listener stays on the ListView when onPostExecute replaces the adapter, so it
        // handles both placeholder and loaded rows.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads from the row's views rather than the adapter data. For loaded rows idText
                // holds the raw helpfileid, while titleText holds the plan title with its label
                // prefix added in onPostExecute.
                String helpFileId = ((TextView)view.findViewById(R.id.idText)).getText().toString();
                String helpFileTitle = ((TextView)view.findViewById(R.id.titleText)).getText().toString();

                if(mListener != null){
                    mListener.onFragmentInteraction(helpFileId, helpFileTitle);
                }

            }
        });

        Bundle bundle = getArguments();
        // Needs "itemHelpId" in the arguments; it becomes the helpid parameter of the request.
        new PostTask().execute(bundle.getString("itemHelpId"));


        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without the interface makes attach fail with a RuntimeException that names the
        // activity.
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Receives the id and title of the clicked help file.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String helpFileId, String helpFileTitle);
    }

    /**
     * loginname is read when the task is built on the main thread. doInBackground sends the SOAP
     * call and returns the JSON text, the fault string or an error message. onPostExecute turns
     * JSON into list rows.
     */
    private final class PostTask extends AsyncTask<String, Integer, String> {

        String nameSpace = "http://tempuri.org/";
        String endPoint = "https://service.example/service/service.asmx";
        String methodName = "GetHelpFileList";
        String soapAction = "http://tempuri.org/GetHelpFileList";
        String loginname = HomeLogin.getLoginname(getActivity());  // 创建时取得，离开页面后getActivity()为null
        @Override
        protected String doInBackground(String... strings) {

            SoapObject rpc = new SoapObject(nameSpace, methodName);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);

            rpc.addProperty("stamp", "");
            rpc.addProperty("loginname", loginname);
            rpc.addProperty("sign", "");
            rpc.addProperty("helpid", strings[0]);
            // startindex 1 and endindex 100 are fixed, so every load asks for that same range and
            // no further range is requested.
            rpc.addProperty("startindex", 1);
            rpc.addProperty("endindex", 100);

            envelope.bodyOut = rpc;//填充soap请求body部分
            // dotNet = true makes ksoap2 encode the parameters the way a .NET web service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);

            HttpTransportSE transportSE = new HttpTransportSE(endPoint);

            String ws_result="";
            try {
                transportSE.call(soapAction, envelope);
                //获取返回数据

                if (envelope.bodyIn instanceof SoapFault){
                    String str=((SoapFault) envelope.bodyIn).faultstring;
                    Log.d("ws_helplist_SoapFault", str);
                    ws_result=str;

                }else{
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    // Property 0 of the response body is taken as the JSON reply string.
                    ws_result=result.getProperty(0).toString();
                    Log.d("ws_result",ws_result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ws_result="异常失败，请重试："+e.toString();
            }

            return ws_result;
        }

        @Override
        protected void onPostExecute(String s) {
            if (getActivity() == null) return;  // 已离开页面

            // Each row is a map from key to display text. Most values carry a label prefix, but
            // helpfileid stays raw so the click handler reads back the bare id.
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            try{
                JSONObject jsonObject = new JSONObject(s);
                if(jsonObject.getBoolean("result")){
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray lists = data.getJSONArray("helpfilelist");

                    for (int i = 0; i < lists.length(); i++) {
                        JSONObject caseObj = lists.getJSONObject(i);

                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("helpfileid", caseObj.getString("helpfileid"));
                        map.put("realname", "姓名："+caseObj.getString("realname"));
                        map.put("idcard", "身份证号："+ caseObj.getString("idcard"));
                        map.put("helptitle", "帮教档案："+ caseObj.getString("helptitle"));
                        map.put("helpfiletitle", "计划标题："+ caseObj.getString("helpfiletitle"));
                        map.put("content", "计划内容："+caseObj.getString("content"));
                        map.put("createdate", "创建时间："+caseObj.getString("createdate"));
                        map.put("status", "状态："+caseObj.getString("status"));
                        list.add(map);
                    }

                    // The from and to arrays pair by position: helpfileid goes to idText,
                    // helpfiletitle to titleText, realname to realnameText, and so on through
                    // createdate to createdateText.
                    SimpleAdapter adapter = new SimpleAdapter(getActivity(),
                            list,
                            R.layout.fragment_helpslist_item,
                            new String[]{ "helpfileid",  "helpfiletitle", "realname","status", "content", "createdate"},
                            new int[]{R.id.idText, R.id.titleText, R.id.realnameText, R.id.statusText, R.id.contentText, R.id.createdateText} );
                    listView.setAdapter(adapter);
                }
            }catch (Exception e){
                // A non-JSON string or a missing field clears the list. The toast shows s itself
                // when it is a fault or error message, or a generic message when s started with
                // "{".
                e.printStackTrace();
                listView.setAdapter(null);  // 不再显示占位的计划
                Toast.makeText(getActivity(), s.startsWith("{") ? "ops...get helpfiles failed." : s, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
