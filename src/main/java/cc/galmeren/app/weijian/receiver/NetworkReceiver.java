/*
 * Reacts to connectivity broadcasts by classifying the active network as Wi-Fi, mobile or none,
 * showing a centered long toast and telling an optional activity callback whether to show
 * connected or disconnected UI. A single flag remembers whether the last state seen was Wi-Fi, so
 * the Wi-Fi toast appears only after the network has left Wi-Fi.
 */
package cc.galmeren.app.weijian.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Toast;

public class NetworkReceiver extends BroadcastReceiver {
    /**
     * Starts true, so the first Wi-Fi broadcast shows no toast; only a mobile or no-network
     * broadcast sets it false and arms the next Wi-Fi toast.
     */
    private boolean isWifi = true;
    private ActivityCallBack activityCallBack;

    public NetworkReceiver(ActivityCallBack callBack) {
        activityCallBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network and falls to the last branch; types
        // other than Wi-Fi and mobile also land there and count as disconnected.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            //wi-fi网络
            if (!isWifi) {
                showToast(context, "已链接到WIFI");
                isWifi = true;
            }
            if(activityCallBack!=null){
                activityCallBack.changeConnectedUi();
            }
        } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            //移动网络
            showToast(context, "你正在使用蜂窝网络，可能会产生大量费用，建议在WIFI下使用");
            isWifi = false;
            if(activityCallBack!=null){
                activityCallBack.changeConnectedUi();
            }
        } else {
            //当前没有网络链接
            showToast(context, "ops，没联网！");
            isWifi = false;
            if(activityCallBack!=null){
                activityCallBack.changeDisconnectedUi();
            }
        }
    }

    private void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public interface ActivityCallBack {
        public void changeConnectedUi();

        public void changeDisconnectedUi();
    }
}
