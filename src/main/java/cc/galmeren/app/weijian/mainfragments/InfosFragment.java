/*
 * Shows the signed-in user's profile and forwards login, logout and chat-room requests to the host
 * activity. onCreateView binds the views and calls loadInfos, which reads the shared preferences
 * file named by HomeLogin.SHARE_USERINFOS and shows either the stored profile or a prompt to log
 * in. The host must implement OnLoginInteractionListener; onAttach sets it, and loadInfos and the
 * click handlers call through it, so loadInfos relies on onAttach having run first.
 */
package cc.galmeren.app.weijian.mainfragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cc.galmeren.app.weijian.HomeLogin;
import cc.galmeren.app.weijian.R;

/**
 * InfosFragment 的类，具体实现登录与登录后的操作。
 */
public class InfosFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; callers check it for null.
     */
    private OnLoginInteractionListener mListener;

    TextView loginText, logoutText, chatRoomText;
    TextView usernameText, sexText, idcardText, mobileText;

    public InfosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_infos, container, false);
        chatRoomText = (TextView) view.findViewById(R.id.chatRoomText);
        loginText = (TextView) view.findViewById(R.id.loginText);
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onLoginInteraction("toLogin");
                }

            }
        });

        usernameText = (TextView) view.findViewById(R.id.usernameText);
        sexText = (TextView) view.findViewById(R.id.sexText);
        idcardText = (TextView) view.findViewById(R.id.idcardText);
        mobileText = (TextView) view.findViewById(R.id.mobileText);
        loadInfos();

        // 退出代码
        logoutText = (TextView) view.findViewById(R.id.logoutText);
        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onLogoutInteraction("toLogout");
                }
            }
        });

        //打开聊天室
        chatRoomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onOpenChatRoomInteraction();
                }
            }
        });

        return view;
    }

    // 更新用户信息
    public void reloadInfos() {
        // Public entry for the host to refresh the shown profile, for example after a login
        // finishes, without rebuilding the view.
        loadInfos();
    }

    void loadInfos(){
        SharedPreferences shareInfos;
        // Must be called while attached, because getActivity() supplies the preferences.
        shareInfos = getActivity().getSharedPreferences(HomeLogin.SHARE_USERINFOS,
                Activity.MODE_PRIVATE);

        //如果存在用户Token，则显示用户信息
        if (shareInfos != null && !shareInfos.getString("token", "").isEmpty()) {
            usernameText.setText(shareInfos.getString("name", ""));
            sexText.setText(shareInfos.getString("sex",""));
            idcardText.setText(shareInfos.getString("idcard", ""));
            mobileText.setText(shareInfos.getString("mobile", ""));
            loginText.setVisibility(View.GONE);
            chatRoomText.setVisibility(View.VISIBLE);
        } else {
            // 未登录，提示并转到登录
            chatRoomText.setVisibility(View.GONE);
            // When no one is signed in, the user is prompted with a toast and the host is asked to
            // start the login flow.
            Toast.makeText(getActivity(), "请登录...", Toast.LENGTH_SHORT).show();

            if (mListener != null) {
                mListener.onLoginInteraction("toLogin");
            }
        }
    }

    // Container Activity must implement this interface
    public interface OnLoginInteractionListener {
        public void onLoginInteraction(String str);
        public void onLogoutInteraction(String str);
        public void onOpenChatRoomInteraction();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnLoginInteractionListener) activity;
        } catch (ClassCastException e) {
            // A host that does not implement the interface fails here at attach time.
            throw new RuntimeException(activity.toString()
                    + " must implement OnLoginInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Reads the user-info preferences on the background thread and returns null, so onPostExecute
     * receives null and only calls super.
     */
    class PostTaskInfos extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... verifycodes) {
            SharedPreferences shareInfos;
            shareInfos = getActivity().getSharedPreferences(HomeLogin.SHARE_USERINFOS,
                    Activity.MODE_PRIVATE);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
