/*
 * Shows a case and a help record on one screen. onCreateView labels both ids from the "itemCaseId"
 * and "itemHelpId" arguments, then starts PostTaskForCase (CaseInfo) and PostTaskForHelp
 * (HelpInfo). Each task fetches its record over SOAP and, on success, fills its own group of text
 * views; since the two groups never overlap, the order in which the tasks finish does not matter.
 * Both tasks turn a false "result" into the bare errmsg inside doInBackground, and onPostExecute
 * toasts any string that does not parse as JSON.
 */
package cc.galmeren.app.weijian.helpsfragments;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cc.galmeren.app.weijian.HomeLogin;
import cc.galmeren.app.weijian.R;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Helpsobject extends Fragment {
    private TextView caseidText;
    TextView numText;
    TextView titleText;
    TextView statusText;
    TextView happenplaceText;
    TextView happendateText;
    TextView solvedateText;
    TextView enddateText;
    TextView contentText;
    private TextView helpidText;
    private TextView helptitleText;
    private TextView helpstatusText;
    private TextView helpcreatedateText;
    private TextView helpcontentText;

    public Helpsobject() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_helpsobject, container, false);

        caseidText = (TextView) view.findViewById(R.id.caseidText);
        helpidText = (TextView) view.findViewById(R.id.helpidText);
        numText = (TextView) view.findViewById(R.id.numText);
        titleText = (TextView) view.findViewById(R.id.titleText);
        statusText = (TextView) view.findViewById(R.id.statusText);
        happenplaceText = (TextView) view.findViewById(R.id.happenplaceText);
        happendateText = (TextView) view.findViewById(R.id.happendateText);
        solvedateText = (TextView) view.findViewById(R.id.solvedateText);
        enddateText = (TextView) view.findViewById(R.id.enddateText);
        contentText = (TextView) view.findViewById(R.id.contentText);
        helptitleText = (TextView) view.findViewById(R.id.helptitleText);
        helpstatusText = (TextView) view.findViewById(R.id.helpstatusText);
        helpcreatedateText = (TextView) view.findViewById(R.id.helpscreatedateText);
        helpcontentText = (TextView) view.findViewById(R.id.helpcontentText);

        Bundle bundle = getArguments();
        // These labelled ids are placeholders; each task replaces its own with the unprefixed id
        // from the server once its record loads.
        caseidText.setText("caseid:" + bundle.getString("itemCaseId"));
        helpidText.setText("helpid:" + bundle.getString("itemHelpId"));
        // With plain execute both tasks go to AsyncTask's default serial executor on API 11 and
        // later, so the help request starts only after the case request has finished.
        new PostTaskForCase().execute(bundle.getString("itemCaseId"));
        new PostTaskForHelp().execute(bundle.getString("itemHelpId"));

        return view;
    }

    /**
     * Fetches the help record through HelpInfo for the helpid passed to execute; loginname is
     * captured on the main thread when the task is constructed.
     */
    private class PostTaskForHelp extends AsyncTask<String, Integer, String> {

        SoapObject rpc;

        String nameSpace = "http://tempuri.org/";
        String endPoint = "https://service.example/service/service.asmx";
        String methodName = "HelpInfo";
        String soapAction = "http://tempuri.org/HelpInfo";
        String loginname = HomeLogin.getLoginname(getActivity());  // 创建时取得，离开页面后getActivity()为null

        @Override
        protected String doInBackground(String... strings) {
            rpc = new SoapObject(nameSpace, methodName);
            rpc.addProperty("stamp", "");
            rpc.addProperty("loginname", loginname);
            rpc.addProperty("sign", "");
            // helpid is the first execute argument, which is the "itemHelpId" value from
            // onCreateView.
            rpc.addProperty("helpid", strings[0]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);

            envelope.bodyOut = rpc;//填充soap请求body部分
            // dotNet = true makes ksoap2 encode the parameters the way a .NET web service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);

            HttpTransportSE transportSE = new HttpTransportSE(endPoint);

            String ws_result = "";
            try {
                transportSE.call(soapAction, envelope);
                //获取返回数据

                if (envelope.bodyIn instanceof SoapFault) {
                    String str = ((SoapFault) envelope.bodyIn).faultstring;
                    Log.d("ws_helpsob_SoapFault", str);
                    ws_result = str;
                } else {
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    ws_result = result.getProperty(0).toString();
                    Log.d("ws_result", result.toString());

                    // "result" is checked here, so a false reply reaches onPostExecute as its bare
                    // errmsg. For example, {"result":false,"errmsg":"E"} returns "E", which then
                    // fails to parse and is toasted as is. A reply that is not JSON at all throws
                    // here and is returned as the prefixed exception message.
                    JSONObject jsonObject = new JSONObject(ws_result);
                    if (!jsonObject.getBoolean("result")) {
                        ws_result = jsonObject.getString("errmsg");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                ws_result = "异常，请重试：" + e.toString();
            }

            return ws_result;
        }

        @Override
        protected void onPostExecute(String s) {
            if (getActivity() == null) return;  // 已离开页面
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getBoolean("result")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Fields are read in order from data.helpinfo. A missing field throws into the
                    // catch, and views already set before it keep their new text.
                    JSONObject obj = data.getJSONObject("helpinfo");

                    // Replaces the "helpid:" placeholder with the raw id from the reply.
                    helpidText.setText(obj.getString("helpid"));
                    helpcreatedateText.setText("创建时间：" + obj.getString("createdate"));
                    helpstatusText.setText("状态：" + obj.getString("status"));
                    helptitleText.setText("标题：" + obj.getString("helptitle"));
                    helpcontentText.setText("详情：" + obj.getString("content"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An s starting with "{" was JSON missing an expected field, so a generic message
                // is shown; anything else is a fault string, an errmsg or an exception message,
                // and is shown itself.
                Toast.makeText(getActivity(), s.startsWith("{") ? "ops...get helpsobject failed." : s, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same request flow as PostTaskForHelp, but it calls CaseInfo with the caseid argument and
     * reads data.caseinfo.
     */
    private class PostTaskForCase extends AsyncTask<String, Integer, String> {

        SoapObject rpc;

        String nameSpace = "http://tempuri.org/";
        String endPoint = "https://service.example/service/service.asmx";
        String methodName = "CaseInfo";
        String soapAction = "http://tempuri.org/CaseInfo";
        String loginname = HomeLogin.getLoginname(getActivity());  // 创建时取得，离开页面后getActivity()为null

        @Override
        protected String doInBackground(String... strings) {
            rpc = new SoapObject(nameSpace, methodName);
            rpc.addProperty("stamp", "");
            rpc.addProperty("loginname", loginname);
            rpc.addProperty("sign", "");
            // caseid is the "itemCaseId" value passed from onCreateView.
            rpc.addProperty("caseid", strings[0]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);

            envelope.bodyOut = rpc;//填充soap请求body部分
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);

            HttpTransportSE transportSE = new HttpTransportSE(endPoint);

            String ws_result = "";
            try {
                transportSE.call(soapAction, envelope);
                //获取返回数据

                if (envelope.bodyIn instanceof SoapFault) {
                    String str = ((SoapFault) envelope.bodyIn).faultstring;
                    Log.d("ws_helpsob_SoapFault", str);
                    ws_result = str;
                } else {
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    ws_result = result.getProperty(0).toString();
                    Log.d("ws_result", result.toString());

                    // As in PostTaskForHelp, a false result is replaced here by its errmsg, so
                    // onPostExecute toasts that text.
                    JSONObject jsonObject = new JSONObject(ws_result);
                    if (!jsonObject.getBoolean("result")) {
                        ws_result = jsonObject.getString("errmsg");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                ws_result = "异常，请重试：" + e.toString();
            }

            return ws_result;
        }

        @Override
        protected void onPostExecute(String s) {
            if (getActivity() == null) return;  // 已离开页面
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getBoolean("result")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject obj = data.getJSONObject("caseinfo");

                    // Replaces the "caseid:" placeholder set in onCreateView with the raw caseid.
                    caseidText.setText(obj.getString("caseid"));
                    numText.setText("编号：" + obj.getString("num"));
                    titleText.setText("标题：" + obj.getString("title"));
                    statusText.setText("状态：" + obj.getString("status"));
                    happenplaceText.setText("案发地点：" + obj.getString("happenplace"));
                    // A date ending in " 0:00:00" keeps only the text before that midnight time; a
                    // value with another time is shown unchanged.
                    happendateText.setText("案发时间：" + obj.getString("happendate").replace(" 0:00:00", ""));
                    solvedateText.setText("破案时间：" + obj.getString("solvedate").replace(" 0:00:00", ""));
                    enddateText.setText("结案时间：" + obj.getString("enddate").replace(" 0:00:00", ""));
                    contentText.setText("案件详情：" + obj.getString("content"));
                }
            } catch (Exception e) {
                // Same toast rule as in PostTaskForHelp: a generic message for JSON missing a
                // field, otherwise s itself.
                e.printStackTrace();
                Toast.makeText(getActivity(), s.startsWith("{") ? "ops...get helpsobject failed." : s, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
