/*
 * Shows one web page with a title bar. onCreate reads "title" and "url" from the launching
 * intent's extras, sets up the WebView and loads the URL, and puts the title in titleText. Links
 * tapped inside the page load in the same view, and the back control returns RESULT_OK to the
 * caller.
 */
package cc.galmeren.app.weijian;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HomeContent extends Activity {
    private TextView titleText;
    private LinearLayout gobackText;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_content);

        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString("title");
        String url = bundle.getString("url");

        webView = (WebView)findViewById(R.id.webHost);
        // Prepends an app identifier to the WebView's existing user-agent string instead of
        // replacing it, so the server still sees the platform's own agent details.
        webView.getSettings().setUserAgentString("app.mobile.example/1.0(android4.4+)"+webView.getSettings().getUserAgentString());
        webView.getSettings().setDefaultTextEncodingName("UTF8");
        webView.getSettings().setJavaScriptEnabled(true);
        // Without this client, tapped links would be handed to an outside browser; the client
        // below keeps them inside this view.
        webView.setWebViewClient(webViewClient);

        webView.loadUrl(url);

        //显示title。
        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(title);

        gobackText = (LinearLayout) findViewById(R.id.gobackText);
        gobackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity starts this screen with request code 1 and only logs the result.
                setResult(Activity.RESULT_OK);
                HomeContent.this.finish();
            }
        });
    }

    /** 设置WebViewClient**/
    private WebViewClient webViewClient = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the requested URL in this same WebView and returns true to mark the navigation
            // as handled.
            view.loadUrl(url);
            return true;
        }
    };
}
