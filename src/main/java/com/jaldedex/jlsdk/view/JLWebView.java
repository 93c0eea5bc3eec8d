/*
 * Shows the page named by the "weburl" intent extra in a WebView with JavaScript enabled. A
 * WebViewClient keeps link navigation inside the same view and logs load failures and finished
 * pages through S.out. It also cancels any load that reports an SSL error. A WebChromeClient feeds
 * load progress into a bar capped at 100, and the back key walks the page history before leaving
 * the activity.
 */
package com.jaldedex.jlsdk.view;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jaldedex.jlsdk.R;
import com.jaldedex.jlsdk.utils.S;

public class JLWebView extends Activity {

    private WebView wb_jlweb;
    private ProgressBar jlweb_prog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jlweb_view);
        wb_jlweb = (WebView) findViewById(R.id.wb_jlweb);
        jlweb_prog = (ProgressBar)findViewById(R.id.jlweb_prog);
        // Matches the 0 to 100 range that onProgressChanged reports, so progress maps straight
        // onto the bar.
        jlweb_prog.setMax(100);
        String url= getIntent().getStringExtra("weburl");

        WebViewClient client = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                S.out("网页加载失败");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                S.out("网页加载成功");
            }

            @Override    
            public boolean shouldOverrideUrlLoading(WebView view, String url) {    
                //载入网页    
                view.loadUrl(url);    
                // Loading the URL here and returning true keeps clicked links inside this WebView
                // rather than passing them to another app.
                return true;    
            }    

            @Override    
            public void onReceivedSslError(WebView view,    
                                           SslErrorHandler handler, SslError error) {    
                // Cancelling makes the WebView stop loading any page whose certificate check
                // fails.
                handler.cancel();    
            }    
        };
        // 初始化WebView    
        wb_jlweb.loadUrl(url);
        wb_jlweb.getSettings().setJavaScriptEnabled(true);
        wb_jlweb.setWebViewClient(client);
        wb_jlweb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value, such as when a new page starts, makes
                // it visible again.
                if (newProgress == 100) {
                    S.out("网页加载完成"+newProgress);
                    jlweb_prog.setVisibility(View.INVISIBLE);
                } else {
                    S.out("网页加载"+newProgress);
                    jlweb_prog.setVisibility(View.VISIBLE);
                }
                jlweb_prog.setProgress(newProgress);
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {    
        // While the WebView has history, back returns to the previous page and the key is
        // consumed. Otherwise the default handling runs and closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && wb_jlweb.canGoBack()) {  //表示按返回键 时的操作    
            wb_jlweb.goBack();   //后退        
            return true;    //已处理    
        }    
        return super.onKeyDown(keyCode, event);    
    }

}
