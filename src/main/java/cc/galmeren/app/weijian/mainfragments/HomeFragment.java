/*
 * Shows a news home screen with a category spinner filled over SOAP, a list of items for the
 * chosen category, and a home panel with four image shortcuts. onCreateView wires the views and
 * starts PostTaskTypes, whose result fills the spinner and listTypes, which maps each spinner
 * position to a category number. Position 0 shows the home panel. Any other position fades the
 * panel out and starts PostTaskList, which parses the returned JSON into maps bound by
 * InfoListAdapter, and each row then downloads its image with PostTaskUrlImg. Tapping a row hands
 * its title and url to the host activity.
 */
package cc.galmeren.app.weijian.mainfragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cc.galmeren.app.weijian.R;
import cc.galmeren.app.weijian.utils.CallWebServices;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
 * 资讯首页的类
 */
public class HomeFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so every use first checks it for null.
     */
    private OnFragmentInteractionListener mListener;

    private ListView listView;
    private Spinner spinner;
    private RelativeLayout homePageLayout;
    ImageView imageNav1, imageNav2, imageNav3, imageNav4;
    LinearLayout homeText;

    /**
     * Built by PostTaskTypes: index 0 holds 0 for the home entry and index k holds the "num" of
     * the k-th type, so a spinner position is also an index into this array.
     */
    private JSONArray listTypes;

    public HomeFragment() {
        // Required empty public constructor
    }

    // 测试资料
    private String[] listTitleDemo={
            "未检动态", "未检动态", "未检动态",
            "未检动态", "未检动态", "未检动态",
            "未检动态","未检动态",
    };

    /**
     * The spinner listener refers to homePageLayout and homeText before they are assigned further
     * down; it can only fire after PostTaskTypes sets an adapter, and that result is posted to the
     * main thread after this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        spinner = (Spinner) view.findViewById(R.id.spinner);
        listView = (ListView) view.findViewById(R.id.listHost);
        // Until a category is chosen, the list shows these placeholder titles; the adapter binds
        // only titleText in each row.
        ArrayAdapter<String> arrayAdapter =new ArrayAdapter<String>(getActivity(), R.layout.fragment_home_item, R.id.titleText, listTitleDemo);

        // 首页资讯列表
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Both values are read from the row's own views, so they are whatever the current
                // adapter bound into titleText and urlText.
                String title = ((TextView) view.findViewById(R.id.titleText)).getText().toString();
                String url = ((TextView) view.findViewById(R.id.urlText)).getText().toString();

                if (mListener != null) {
                    mListener.onFragmentInteraction(title, url);
                }

            }
        });

        // 设置选择事件
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i==0) {
                    // 淡出未结束时停下，不再执行其隐藏首页的结束动作
                    homePageLayout.animate().cancel();
                    // Restores full opacity in case the fade was cancelled partway.
                    homePageLayout.setAlpha(1f);
                    // 显示 homePageLayout
                    if (homePageLayout.getVisibility() == View.GONE) {
                        homePageLayout.setVisibility(View.VISIBLE);
                        homePageLayout.setAlpha(1f);
                        homeText.setVisibility(View.GONE);
                    }
                }else{
                    // The fade only starts while the panel is visible; when switching from one
                    // category to another the panel is already GONE and only the list reloads.
                    if (homePageLayout.getVisibility() == View.VISIBLE) {
                        homePageLayout.animate().alpha(0f).setDuration(600).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                homePageLayout.setVisibility(View.GONE);
                                homeText.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    try {
                        // Example: types [{value:"A",num:"5"}] give listTypes [0,"5"], so position
                        // 1 loads type 5. getInt also accepts the numeric string, and an index
                        // past the array's end throws and is only logged.
                        new PostTaskList().execute(listTypes.getInt(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // 获取类型
        // The spinner has no items until this finishes and relaodSpinner sets its adapter.
        new PostTaskTypes().execute();

        // 首页
        homePageLayout = (RelativeLayout) view.findViewById(R.id.homePageLayout);
        // Consumes taps on the home panel so they do not reach the views beneath it.
        homePageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        imageNav1 = (ImageView) view.findViewById(R.id.imageNav1);
        imageNav2 = (ImageView) view.findViewById(R.id.imageNav2);
        imageNav3 = (ImageView) view.findViewById(R.id.imageNav3);
        imageNav4 = (ImageView) view.findViewById(R.id.imageNav4);

        // One shared listener serves all four shortcuts and tells them apart by view id.
        imageNav1.setOnClickListener(ImageNavClicker);
        imageNav2.setOnClickListener(ImageNavClicker);
        imageNav3.setOnClickListener(ImageNavClicker);
        imageNav4.setOnClickListener(ImageNavClicker);

        // 返回首页的提示
        homeText = (LinearLayout) view.findViewById(R.id.homeText);
        // Selecting position 0 runs onItemSelected, which brings the home panel back and hides
        // this hint.
        homeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (homeText.getVisibility() == View.VISIBLE) {
                    spinner.setSelection(0);
                }
            }
        });

        return view;
    }

    // Container Activity must implement this interface
    public  interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String title, String url);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // A host that does not implement the interface fails here, at attach time, instead of
            // at the first row click.
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // 重新载入spinner
    private void relaodSpinner(List<String> datas){
        // Uses the separate spinner layouts for the closed view and the dropdown rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.wj_spinner_item, datas);
        adapter.setDropDownViewResource(R.layout.wj_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    // ListView 绑定数据的适配器，处理其中的图片显示
    private class InfoListAdapter extends SimpleAdapter{
        /**
         * Kept so getView can read each row's "img" value by position.
         */
        List<? extends Map<String, ?>> mData;

        InfoListAdapter(Context context, List<? extends Map<String, ?>> data,
                        int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mData=data;

        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call starts a new download, including for recycled rows while scrolling, so the
            // same image can be fetched many times. Only the newest download of a row's view shows.
            View converView = super.getView(position, convertView, parent);
            ImageView imageView=(ImageView) converView.findViewById(R.id.urlImageView);
            // Every map built by PostTaskList has "img" as a string, possibly empty.
            String url = mData.get(position).get("img").toString();
            Log.d("homelistview---::", url);
            // Tagging the ImageView with its newest task lets onPostExecute drop results from
            // older downloads for a recycled row.
            PostTaskUrlImg postTaskUrlImg = new PostTaskUrlImg(imageView);
            imageView.setTag(postTaskUrlImg);  // 行被复用后，只显示最后一次下载的图片
            postTaskUrlImg.execute(url);

            return converView;
        }
    }

    // 根据URL 加载图片
    private class  PostTaskUrlImg extends AsyncTask<String,Integer,Bitmap> {
        private ImageView mImageView;

        PostTaskUrlImg(ImageView imageView){
            mImageView=imageView;
        }

        @Override
        protected Bitmap doInBackground(String... url) {
            Bitmap bitmap=null;
            String url_=url[0];
            // An empty url skips the request and returns null, which clears the row's image.
            if (!url_.equals("")) {
                try {
                    URL imgUrl = new URL(url_);
                    HttpURLConnection conn = (HttpURLConnection) imgUrl
                            .openConnection();
                    conn.setDoInput(true);
                    // Connect and read time out after 500 ms each; a timeout lands in the catch
                    // and the row gets a null bitmap.
                    conn.setConnectTimeout(500);
                    conn.setReadTimeout(500);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e("getUrlImg_Error", ",url=" + e.getMessage());
                    e.printStackTrace();
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap imgBitmap)
        {
            // Only the task that is still the view's tag sets the bitmap.
            if (mImageView.getTag() == this) mImageView.setImageBitmap(imgBitmap);
        }
    }

    // 根据对应的type获取资讯信息 num 即对应type的编号
    private final class PostTaskList extends AsyncTask<Integer,Integer,String> {
        String endPoint="https://service.example/service/service.asmx";
        String nameSpace = "http://tempuri.org/";
        String methodName = "PublicInfoList";
        String soapAction = "http://tempuri.org/PublicInfoList";

        protected String doInBackground(Integer... num){

            Map<String, Object> mapParams = new HashMap<String, Object>();
            // Requests items 1 to 100 of the given type; 0 is the home type, matching listTypes
            // index 0.
            mapParams.put("type",num[0]); //type 0首页 1,类型1 2，类型2
            mapParams.put("startindex", 1);
            mapParams.put("endindex", 100);

            return CallWebServices.getPublicInfoList(mapParams);

        }

        @Override
        protected void onPostExecute(String WsResult){
            // After the fragment leaves its activity there is no context for the adapter, so the
            // result is dropped.
            if (getActivity() == null) return;  // 已离开页面

            List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();

            try {
                JSONObject wsResultJson = new JSONObject(WsResult);
                JSONObject jsonData, jsonInfo;
                JSONArray jsonListInfo;
                boolean wsResultBool = wsResultJson.getBoolean("result");
                // If result is false or any item lacks one of the six keys, the loop stops or is
                // skipped and the list keeps its previous adapter.
                if (wsResultBool) {
                    jsonData = wsResultJson.getJSONObject("data");
                    jsonListInfo = jsonData.getJSONArray("publicinfolist");
                    for (int jj = 0; jj < jsonListInfo.length(); jj++) {
                        jsonInfo = jsonListInfo.getJSONObject(jj);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("title", jsonInfo.getString("title"));
                        map.put("createdate", jsonInfo.getString("createdate"));
                        map.put("url", jsonInfo.getString("url"));
                        map.put("content", jsonInfo.getString("content"));
                        map.put("type", jsonInfo.getString("type"));
                        map.put("img", jsonInfo.getString("img"));
                        listData.add(map);
                    }
                    // 参考 InfoListAdapter 显示图片
                    InfoListAdapter simpleAdapter = new InfoListAdapter(getActivity(), listData,
                            R.layout.fragment_home_item,
                            new String[]{"title", "createdate", "url", "content", "type", "img"},
                            new int[]{R.id.titleText, R.id.dateText, R.id.urlText, R.id.briefText, R.id.typeText, R.id.imgText});
                    listView.setAdapter(simpleAdapter);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //获取首页类型，以 重载spinner
    private final class PostTaskTypes extends AsyncTask<String, Integer, String > {
        protected String doInBackground(String... p) {
            String endPoint="https://service.example/service/service.asmx";
            String nameSpace = "http://tempuri.org/";
            String methodName = "PublicInfoType";
            String soapAction = "http://tempuri.org/PublicInfoType";
            String wsResult;

            SoapObject request = new SoapObject(nameSpace, methodName);
            // Builds a SOAP 1.0 request with no parameters; dotNet makes ksoap2 follow .NET
            // service conventions for the request.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER10);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);
            try {
                httpTransportSE.call(soapAction, envelope);
                // A SOAP fault or exception returns a message instead of JSON, so onPostExecute
                // fails to parse it and the spinner gets only the home entry.
                if (envelope.bodyIn instanceof SoapFault) {
                    String str = ((SoapFault) envelope.bodyIn).faultstring;
                    wsResult = "ws_homefrag_SoapFault";
                    Log.d(wsResult, str);
                } else {
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    // The first property of the response body holds the JSON text.
                    wsResult = result.getProperty(0).toString();
                    Log.d("ws_result", wsResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
                wsResult = "异常导致失败，请重试：" + e.toString();
            }

            return wsResult;
        }

        @Override
        protected void onPostExecute(String result) {
            if (getActivity() == null) return;  // 已离开页面
            // Rebuilt on every call so its indexes line up with the spinner list built alongside
            // it.
            listTypes = new JSONArray();
            List<String> list=new ArrayList<String>();
            list.add("首页"); //首页是默认的
            try {
                listTypes.put(0, 0);
                JSONObject jsonInfo = new JSONObject(result);
                JSONObject jsonData = jsonInfo.getJSONObject("data");
                JSONArray jsonArrayType = jsonData.getJSONArray("type");
                for (int ii=0; ii<jsonArrayType.length(); ii++) {
                    // Example: types [{value:"A",num:"5"},{value:"B",num:"7"}] give the list
                    // ["首页","A","B"] and listTypes [0,"5","7"]. An error partway keeps the entries
                    // added so far in both.
                    list.add(ii+1, jsonArrayType.getJSONObject(ii).getString("value"));
                    listTypes.put(ii+1, jsonArrayType.getJSONObject(ii).getString("num"));
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            // Setting the adapter selects position 0, which keeps the home panel shown.
            relaodSpinner(list);
        }
    }

    // 为可点击的ImgV设置监听，并切换至对应的liastView.
    private View.OnClickListener ImageNavClicker = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Shortcuts 1 to 4 select spinner positions 1 to 4, which in turn load that category
            // through onItemSelected.
            int id = v.getId();
            switch (id) {
                case R.id.imageNav1:
                    spinner.setSelection(1);
                    break;
                case R.id.imageNav2:
                    spinner.setSelection(2);
                    break;
                case R.id.imageNav3:
                    spinner.setSelection(3);
                    break;
                case R.id.imageNav4:
                    spinner.setSelection(4);
                    break;
                default:
                    spinner.setSelection(0);
            }
        }
    };

}
