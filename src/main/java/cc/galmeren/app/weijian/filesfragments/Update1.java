/*
 * Shows one case's details and lets the user change its status. onCreateView reads the case id
 * from the fragment arguments, shows it in idText and starts PostTaskForInfo. That task calls the
 * CaseInfo SOAP method off the main thread and, when "result" is true, fills the text views and
 * moves the spinner to the matching status. setUpdate is public and is not called inside this
 * class. It sends idText's current text and the spinner's status code through PostTaskForUpdate
 * and toasts the reply's errmsg, so it relies on onCreateView having bound both views first.
 */
package cc.galmeren.app.weijian.filesfragments;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cc.galmeren.app.weijian.HomeLogin;
import cc.galmeren.app.weijian.R;
import cc.galmeren.app.weijian.utils.CallWebServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Update1 extends Fragment {
    /**
     * Set in onAttach only when the host activity implements the listener interface; it is null
     * otherwise and after onDetach.
     */
    private OnFragmentInteractionListener mListener;

    TextView idText;
    TextView numText;
    TextView titleText;
    TextView statusText;
    TextView happenplaceText;
    TextView happendateText;
    TextView solvedateText;
    TextView enddateText;
    TextView contentText;
    Spinner statusSpinner;
    /**
     * Status labels in spinner order. Index i matches status code i+1 in setUpdate and the cases
     * in setSpinner, so reordering or adding entries means changing all three together.
     */
    List<String> datas;

    public Update1() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update1, container, false);
        idText = (TextView) view.findViewById(R.id.idText);
        numText = (TextView) view.findViewById(R.id.numText);
        titleText = (TextView) view.findViewById(R.id.titleText);
        statusText = (TextView) view.findViewById(R.id.statusText);
        happenplaceText = (TextView) view.findViewById(R.id.happenplaceText);
        happendateText = (TextView) view.findViewById(R.id.happendateText);
        solvedateText = (TextView) view.findViewById(R.id.solvedateText);
        enddateText = (TextView) view.findViewById(R.id.enddateText);
        contentText = (TextView) view.findViewById(R.id.contentText);
        statusSpinner = (Spinner) view.findViewById(R.id.statusSpinner);

        // Expects an "itemId" argument holding the case id; it is shown at once and sent as the
        // caseid of the info request.
        Bundle bundle = getArguments();
        //赋值，idText就是caseid，下面update方法调用的时候就是用的这个id啊，坑，真坑；
        idText.setText(bundle.getString("itemId"));
        // The task starts before the adapter is set below, but its onPostExecute is posted to the
        // main thread and cannot run until onCreateView returns, so setSpinner always finds the
        // adapter in place.
        new PostTaskForInfo().execute(bundle.getString("itemId"));

        datas = new ArrayList<>();
        datas.add("进行中");
        datas.add("已完成");
        datas.add("一次退回补充侦查");
        datas.add("二次退回补充侦查");

        // simple_spinner_item draws the closed spinner; the dropdown layout set next is used for
        // the open list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, datas);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(adapter);



        return view;
    }

    /**
     * Maps a raw status label from the server to its spinner index, 0 to 3 in the order of datas;
     * a label outside the four leaves the current selection unchanged.
     */
    private void setSpinner(String status){
        switch (status){
            case "进行中":
                statusSpinner.setSelection(0);
                break;
            case "已完成":
                statusSpinner.setSelection(1);
                break;
            case "一次退回补充侦查":
                statusSpinner.setSelection(2);
                break;
            case "二次退回补充侦查":
                statusSpinner.setSelection(3);
                break;
        }
    }

    /**
     * Forwards uri to the host when it implements the listener, and otherwise does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * A host without the listener interface is accepted here; mListener just stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        } else {
            mListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Optional callback for the hosting activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Runs the CaseInfo request. doInBackground returns one of three things: the JSON text from
     * the response, a SOAP fault string, or a fixed prefix followed by the exception text.
     * onPostExecute tells them apart by trying to parse JSON.
     */
    private final class PostTaskForInfo extends AsyncTask<String, Integer, String> {

        String nameSpace = "http://tempuri.org/";
        String endPoint = "https://service.example/service/service.asmx";
        String methodName = "CaseInfo";
        String soapAction = "http://tempuri.org/CaseInfo";
        String loginname = HomeLogin.getLoginname(getActivity());  // 创建时取得，离开页面后getActivity()为null

        @Override
        protected String doInBackground(String... strings) {

            SoapObject rpc = new SoapObject(nameSpace, methodName);

            // stamp and sign are sent empty, loginname is the value captured when the task was
            // built, and caseid is the first execute argument.
            rpc.addProperty("stamp", "");
            rpc.addProperty("loginname", loginname);
            rpc.addProperty("sign", "");
            rpc.addProperty("caseid", strings[0]);

            // dotNet = true makes ksoap2 write the parameters in the element form a .NET web
            // service expects.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.bodyOut = rpc;//填充soap请求body部分
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);

            HttpTransportSE transportSE = new HttpTransportSE(endPoint);

            String ws_result="";
            try {
                transportSE.call(soapAction, envelope);
                //获取返回数据

                if (envelope.bodyIn instanceof SoapFault){
                    String str=((SoapFault) envelope.bodyIn).faultstring;
                    Log.d("ws_content1_SoapFault", str);
                    ws_result=str;

                }else{
                    // A non-fault body is the response SoapObject; its property 0 is taken as the
                    // JSON reply string.
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    Log.d("ws_result",result.toString());

                    ws_result=result.getProperty(0).toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ws_result="异常，请重试："+e.toString();
            }

            return ws_result;
        }

        @Override
        protected void onPostExecute(String s) {
            if (getActivity() == null) return;  // 已离开页面
            try{
                // Parsing fails when s is a fault string or an error message, and the catch then
                // toasts s itself. If s starts with "{" but lacks a field, a generic message is
                // shown instead. When "result" is false, nothing on screen changes.
                JSONObject jsonObject = new JSONObject(s);
                if(jsonObject.getBoolean("result")){
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject obj = data.getJSONObject("caseinfo");

                    //赋值，idText就是caseid，下面update方法调用的时候就是用的这个id啊，坑，真坑；
                    idText.setText(obj.getString("caseid"));
                    numText.setText("编号：" + obj.getString("num"));
                    titleText.setText("标题：" + obj.getString("title"));
                    statusText.setText("状态：" + obj.getString("status"));
                    happenplaceText.setText("案发地点：" + obj.getString("happenplace"));
                    // A date ending in " 0:00:00" keeps only the text before that midnight time; a
                    // value with any other time, such as " 8:30:00", is shown unchanged.
                    happendateText.setText("案发时间：" + obj.getString("happendate").replace(" 0:00:00", ""));
                    solvedateText.setText("破案时间：" + obj.getString("solvedate").replace(" 0:00:00", ""));
                    enddateText.setText("结案时间：" + obj.getString("enddate").replace(" 0:00:00", ""));
                    contentText.setText("案件详情：" + obj.getString("content"));

                    // Uses the raw status, without the label prefix added to statusText, so it can
                    // match the labels in datas.
                    setSpinner(obj.getString("status"));
                }
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getActivity(), s.startsWith("{") ? "ops...get data failed." : s, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a status change. activity is captured at construction on the main thread and passed to
     * CallWebServices.setCaseStatus from the worker thread.
     */
    class PostTaskForUpdate extends AsyncTask<String, Integer, String> {
        Activity activity = getActivity();  // 创建时取得，离开页面后getActivity()为null

        @Override
        protected String doInBackground(String... strings) {
            // strings[1] carries the status code as text; Integer.valueOf turns it back into an
            // int for the call.
            return CallWebServices.setCaseStatus(activity, strings[0],Integer.valueOf(strings[1]));
        }

        @Override
        protected void onPostExecute(String s) {
            if (getActivity() == null) return;  // 已离开页面
            try{
                JSONObject jsonObject = new JSONObject(s);
                // The reply's errmsg is shown whether the update succeeded or not. A non-JSON
                // reply or a missing errmsg goes to the catch, which toasts the exception message
                // instead.
                Toast.makeText(getActivity(), jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();

            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setUpdate(){

        // The status code is the spinner position plus one, so choosing the second label (position
        // 1) sends "2". The id is whatever idText currently shows: the argument id at first, then
        // the server's caseid once PostTaskForInfo has succeeded.
        new PostTaskForUpdate().execute(idText.getText().toString(), String.valueOf(statusSpinner.getSelectedItemPosition()+1));
    }
}
