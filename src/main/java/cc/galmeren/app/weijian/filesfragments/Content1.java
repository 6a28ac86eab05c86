/*
 * Shows one case record fetched from the CaseInfo operation of a SOAP web service. onCreateView
 * binds the text views, shows the itemId argument at once and starts a PostTask with it. reLoad
 * starts another task with whatever idText holds, which after a successful load is the caseid the
 * service returned. PostTask reads the login name when it is built and calls the service off the
 * main thread. It hands back a JSON string, a fault string or an error message, which
 * onPostExecute parses into the views.
 */
package cc.galmeren.app.weijian.filesfragments;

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

public class Content1 extends Fragment {
    TextView idText, numText, titleText, statusText, happenplaceText, happendateText, solvedateText, enddateText, contentText;
    private String caseId, caseNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content1, container, false);
        idText = (TextView) view.findViewById(R.id.idText);
        numText = (TextView) view.findViewById(R.id.numText);
        titleText = (TextView) view.findViewById(R.id.titleText);
        statusText = (TextView) view.findViewById(R.id.statusText);
        happenplaceText = (TextView) view.findViewById(R.id.happenplaceText);
        happendateText = (TextView) view.findViewById(R.id.happendateText);
        solvedateText = (TextView) view.findViewById(R.id.solvedateText);
        enddateText = (TextView) view.findViewById(R.id.enddateText);
        contentText = (TextView) view.findViewById(R.id.contentText);

        // The fragment must be created with arguments holding itemId, because a null bundle throws
        // here before any request starts.
        Bundle bundle = getArguments();
        idText.setText(bundle.getString("itemId"));
        new PostTask().execute(bundle.getString("itemId"));

        return view;
    }

    public void reLoad() {
        new PostTask().execute(idText.getText().toString());
    }

    private final class PostTask extends AsyncTask<String, Integer, String> {
        String nameSpace, methodName, endPoint, soapAction;
        /**
         * Field initializers run inside the constructor, so the name is read on the thread that
         * creates the task, before execute() is called.
         */
        String loginname = HomeLogin.getLoginname(getActivity());  // 创建时取得，离开页面后getActivity()为null

        public PostTask() {
            nameSpace = "http://tempuri.org/";
            endPoint = "https://app.example/service/service.asmx";
            methodName = "CaseInfo";
            soapAction = "http://tempuri.org/CaseInfo";
        }

        @Override
        protected String doInBackground(String... strings) {
            String msg;
            // Only strings[0] is read from the arguments; it is sent as caseid with the login name
            // and empty stamp and sign values.
            SoapObject rpc = new SoapObject(nameSpace, methodName);
            rpc.addProperty("stamp", "");
            rpc.addProperty("loginname", loginname);
            rpc.addProperty("sign", "");
            rpc.addProperty("caseid", strings[0]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.bodyOut = rpc;
            // dotNet makes ksoap2 write parameters in the namespaced form that ASMX services
            // expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            HttpTransportSE transport = new HttpTransportSE(endPoint);

            try {
                transport.call(soapAction, envelope);
                if (envelope.bodyIn instanceof SoapFault) {
                    msg = ((SoapFault) envelope.bodyIn).faultstring;
                    Log.d("ws_content1_SoapFault", msg);
                } else {
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    Log.d("ws_result", result.toString());
                    // The first property of the response body is taken as the whole JSON reply
                    // text.
                    msg = result.getProperty(0).toString(); // Json格式
                }
            } catch (Exception e) {
                // Network, parsing or cast failures become a message string rather than an
                // exception, so onPostExecute gets a string for every outcome.
                e.printStackTrace();
                msg = "异常，请重试：" + e.toString();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String s) {
            if (getActivity() == null) return;  // 已离开页面
            try {
                JSONObject root = new JSONObject(s);
                // When result is false, nothing is updated and no toast is shown, and the views
                // keep their earlier text.
                if (root.getBoolean("result")) {
                    JSONObject msg = root.getJSONObject("data");
                    JSONObject item = msg.getJSONObject("caseinfo");

                    idText.setText(item.getString("caseid"));
                    numText.setText("编号：" + item.getString("num"));
                    titleText.setText("标题：" + item.getString("title"));
                    statusText.setText("状态：" + item.getString("status"));
                    happenplaceText.setText("案发地点：" + item.getString("happenplace"));
                    // Dates drop a trailing " 0:00:00", so a value of the form "<date> 0:00:00"
                    // shows only its date part, while any other time of day is kept.
                    happendateText.setText("案发时间：" + item.getString("happendate").replace(" 0:00:00", ""));
                    solvedateText.setText("破案时间：" + item.getString("solvedate").replace(" 0:00:00", ""));
                    enddateText.setText("结案时间：" + item.getString("enddate").replace(" 0:00:00", ""));
                    contentText.setText("案件详情：" + item.getString("content"));
                }
            } catch (Exception e) {
                // A reply that starts with "{" but lacks an expected key gets the generic toast,
                // and views set before that key stay updated. A fault string or an error message
                // from doInBackground is not JSON and is shown as the toast text.
                e.printStackTrace();
                Toast.makeText(getActivity(), s.startsWith("{") ? "ops...get data failed." : s, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
