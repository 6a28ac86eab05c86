/*
 * Wraps SOAP 1.0 calls to a .NET web service: each public static helper names a remote method,
 * builds an argument map and hands it to calling, which returns the first body property as text.
 * Three of the five helpers start from the login-based map from getAuthArgs; the other two send
 * the caller's map as given. Failures never throw, because calling returns a fixed marker for a
 * SOAP fault or a message with the exception text, so callers must inspect the returned string.
 */
package cc.galmeren.app.weijian.utils;

import android.content.Context;
import android.util.Log;

import cc.galmeren.app.weijian.HomeLogin;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CallWebServices {
	static final String NAMESPACE = "http://tempuri.org/"; // 命名空间
	static final String ENDPOINT = "https://api.example/service/service.asmx";
	Context mContext;

	/**
	 * 获取：缩略聊天列表
	 * 
	 * @param cxt
	 * @param startIndex
	 * @param endIndex
	 */
	public static String getChatUserList(Context cxt, int startIndex,
			int endIndex) {
		String methodName = "GetChatList";
		Map<String, Object> propertys = getAuthArgs(cxt);
		propertys.put("startindex", startIndex);
		propertys.put("endindex", endIndex);
		return calling(methodName, propertys);
	}

    /**
     * 获取：信息列表
     *
     * @param propertys
     * @return
     */
    public static String getPublicInfoList(Map<String, Object> propertys) {
        String methodName = "PublicInfoList";
        return calling(methodName, propertys);
    }

	/**
	 * 获取：信息类型列表
	 * 
	 * @param propertys
	 * @return
	 */
	public static String getPublicInfoTypes(Map<String, Object> propertys) {
		String methodName = "PublicInfoType";
		return calling(methodName, propertys);
	}

	public CallWebServices(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Builds a new HashMap on each call, so helpers can add their own keys without touching other
	 * requests; loginname is read from HomeLogin for the given context.
	 */
	static Map<String, Object> getAuthArgs(Context cxt) {
		Map<String, Object> secretCode = new HashMap<String, Object>();
		secretCode.put("stamp", "");
		secretCode.put("sign", "");
		secretCode.put("loginname", HomeLogin.getLoginname(cxt));
		return secretCode;
	}

	/**
	 * 修改：任务状态
	 * 
	 * @param caseid
	 * @param status
	 * @return
	 */
	public static String setCaseStatus(Context cxt, String caseid, int status) {
		String methodName = "SetCaseStatus";
		Map<String, Object> propertys = getAuthArgs(cxt);
		propertys.put("caseid", caseid);
		propertys.put("status", status);
		return calling(methodName, propertys);
	}

	/**
	 * 新增：帮助文档数据
	 * 
	 * @param cxt
	 * @param data
	 * @return
	 */
	public static String saveHelpFile(Context cxt, String data) {
		String methodName = "SaveHelpFile";
		Map<String, Object> propertys = getAuthArgs(cxt);
		propertys.put("data", data);
		return calling(methodName, propertys);
	}

	/**
	 * 调用WebServices
	 * 
	 * @param methodName
	 * @param propertys
	 * @return
	 */
	static String calling(String methodName, Map<String, Object> propertys) {
		String SOAP_ACTION = NAMESPACE + methodName; // SOAP Action
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// A null map sends the call with no parameters; otherwise parameters are added in the
		// map's iteration order.
		if (propertys != null) {
			for (String k : propertys.keySet()) {
				rpc.addProperty(k, propertys.get(k));
			}
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		// 设置是否调用的是.Net开发的WebService
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);

		HttpTransportSE transportSE = new HttpTransportSE(ENDPOINT);
		try
		{
			transportSE.call(SOAP_ACTION, envelope);
			// A fault is logged and replaced by a fixed marker string, so callers cannot tell
			// different faults apart by the returned value.
			if(envelope.bodyIn instanceof SoapFault)
			{
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                Log.d("ws_homefrag_SoapFault", str);
                return "ws_homefrag_SoapFault";
			}
			else
			{
				SoapObject result = (SoapObject) envelope.bodyIn;
				// Only the first property of the response object is returned, in its string form.
				String r = result.getProperty(0).toString();
                Log.d("ws_result", r);
                return r;
			}
		} catch (Exception e) {
                    e.printStackTrace();
			// Any exception, including a network error or a failed cast above, is turned into a
			// returned message with a retry prefix instead of being thrown.
			return "异常导致失败，请重试：" + e.toString();
		}
	}
}
