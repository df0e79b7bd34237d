/*
 * Opens the bundled asset page signinpage.html in a WebView with JavaScript on, and exposes a
 * DecoObject built with this activity to the page's scripts under the name decoObject. The object
 * is attached before loadUrl, so it exists when the page's scripts first run.
 */
package com.example.sunwentao.camera_record;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class signin extends Activity {
    private WebView wv_produce;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    private void setupView() {
        errorlog.writelog("sign load！");
        setContentView(R.layout.activity_signin);
        wv_produce = findViewById(R.id.wv_produce);
        setWebViewSettings();
        wv_produce.addJavascriptInterface(new DecoObject(signin.this), "decoObject");
        wv_produce.loadUrl("file:///android_asset/signinpage.html");

    }

    private void setWebViewSettings() {
        WebSettings setting = wv_produce.getSettings();
        setting.setDomStorageEnabled(true);
        setting.setJavaScriptEnabled(true);		//支持js
        setting.setDisplayZoomControls(true);
        setting.setSupportZoom(true);			//支持缩放
        setting.setBuiltInZoomControls(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setAllowFileAccess(true);
        setting.setAllowFileAccessFromFileURLs(true);
        setting.setAllowContentAccess(true);
        setting.setAllowUniversalAccessFromFileURLs(true);
        setting.setLoadsImagesAutomatically(true);
    }


}
