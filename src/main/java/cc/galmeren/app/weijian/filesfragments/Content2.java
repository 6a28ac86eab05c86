/*
 * Shows one user record fetched from the UserInfo operation of a SOAP web service. onCreateView
 * binds the text views and starts a PostTask with the itemId argument. The task reads the login
 * name when it is built and calls the service off the main thread. It returns the JSON reply, the
 * server's errmsg when result is false, or a fault or exception message. onPostExecute fills the
 * views from a successful reply and otherwise shows a toast.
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

public class Content2 extends Fragment {
    private TextView realnameText, idcardText, birthdayText, mobileText, sexText, addressText, createdateText, idText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content2, container, false);
        idText = (TextView) view.findViewById(R.id.idText);
        realnameText = (TextView) view.findViewById(R.id.realnameText);
        idcardText = (TextView) view.findViewById(R.id.idcardText);
        birthdayText = (TextView) view.findViewById(R.id.birthdayText);
        mobileText = (TextView) view.findViewById(R.id.mobileText);
        sexText = (TextView) view.findViewById(R.id.sexText);
        addressText = (TextView) view.findViewById(R.id.addressText);
        createdateText = (TextView) view.findViewById(R.id.createdateText);
        // The arguments bundle must exist and hold itemId; a null bundle throws before the request
        // is started.
        Bundle bundle = getArguments();
        new PostTask().execute(bundle.getString("itemId"));
        return view;
    }

    private class PostTask extends AsyncTask<String, Integer, String> {
        String nameSpace, methodName, endPoint, soapAction;
        /**
         * Read in the constructor on the creating thread, before execute() moves work to the
         * background.
         */
        String loginname = HomeLogin.getLoginname(getActivity());  // 创建时取得，离开页面后getActivity()为null
        /**
         * Rebuilt on each doInBackground call and used only within that call.
         */
        SoapObject rpc;

        public PostTask() {
            nameSpace = "http://tempuri.org/";
            endPoint = "https://app.example/service/service.asmx";
            methodName = "UserInfo";
            soapAction = "http://tempuri.org/UserInfo";
        }

        @Override
        protected String doInBackground(String... strings) {
            String msg;

            rpc = new SoapObject(nameSpace, methodName);
            rpc.addProperty("stamp", "");
            rpc.addProperty("loginname", loginname);
            rpc.addProperty("sign", "");
            // Only strings[0] is read; it is sent as userid together with the login name and empty
            // stamp and sign values.
            rpc.addProperty("userid", strings[0]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.bodyOut = rpc;
            // dotNet makes ksoap2 write parameters in the namespaced form ASMX services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            HttpTransportSE transport = new HttpTransportSE(endPoint);

            try {
                transport.call(soapAction, envelope);
                if (envelope.bodyIn instanceof SoapFault) {
                    msg = ((SoapFault) envelope.bodyIn).faultstring;
                    Log.d("ws_content2_SoapFault", msg);
                } else {
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    // The first property of the response body holds the entire JSON reply text.
                    msg = result.getProperty(0).toString(); // Json格式
                    Log.d("ws_result", result.toString());
                    // 解析json
                    JSONObject root = new JSONObject(msg);
                    // A false result is swapped for the server's errmsg here, so onPostExecute
                    // receives plain text rather than JSON. If errmsg is absent, getString throws
                    // and the exception message is returned instead.
                    if (!root.getBoolean("result")) {
                        msg = root.getString("errmsg");
                    }
                }
            } catch (Exception e) {
                // Any failure becomes a message string, so onPostExecute receives a string on
                // every path.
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
                if (root.getBoolean("result")) {
                    JSONObject msg = root.getJSONObject("data");
                    JSONObject item = msg.getJSONObject("userinfo");

                    // Each field uses getString, so a missing key stops the update partway and
                    // jumps to the catch, leaving views already set in place.
                    idText.setText(item.getString("userid"));
                    realnameText.setText("姓名：" + item.getString("realname"));
                    idcardText.setText("身份证号：" + item.getString("idcard"));
                    birthdayText.setText("出生日期：" + item.getString("birthday"));
                    mobileText.setText("手机号码：" + item.getString("mobile"));
                    sexText.setText("性别：" + item.getString("sex"));
                    addressText.setText("住址：" + item.getString("address"));
                    // createdate is shown as received, with no label.
                    createdateText.setText(item.getString("createdate"));
                }
            } catch (Exception e) {
                // Every non-JSON string ends up here, whether an errmsg, a fault string or an
                // exception message, and becomes the toast text; for example, an errmsg of "x"
                // fails to parse and the toast shows "x". JSON lacking a key gets the generic
                // toast.
                e.printStackTrace();
                Toast.makeText(getActivity(), s.startsWith("{") ? "ops...get user failed." : s, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
