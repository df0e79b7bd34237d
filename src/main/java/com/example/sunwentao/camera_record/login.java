/*
 * Shows the project's login page in a WebView and closes itself when a page finishes loading at
 * one fixed success address, first removing the Images folder under StaticConfig.DIR. When the
 * page asks for a file, the chrome client stores the WebView's callback in uploadMessage or
 * uploadMessageAboveL and opens a two-item dialog for camera or gallery. The started activity's
 * result returns through onActivityResult, which hands a Uri or null to whichever callback is
 * pending and clears it. Cancelling the dialog also answers and clears both callbacks.
 */
package com.example.sunwentao.camera_record;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;

public class login extends Activity {

    private WebView wv_produce;
    private DeleteFiles deleteFiles;
    /**
     * Callback from the older openFileChooser hooks; takes a single Uri and is set back to null
     * once answered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Callback from onShowFileChooser on Android 5.0 and later; takes an array of Uris, where null
     * means nothing was chosen.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    private final static int REQUEST_CAMERA = 1;
    private final static int REQUEST_CHOOSE = 2;
    /**
     * Where openCamera asked the camera to write the photo; the camera result is answered from
     * this field rather than from the returned intent.
     */
    private Uri cameraUri;
    /**
     * Start address, built once in setupView and reused by updateData.
     */
    private String loadurlstr;
    private static final String TAG = "login";

    public login() {
        super();
        // Used only in onPageFinished to remove the Images folder after a successful login.
        this.deleteFiles = new DeleteFiles();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setupView inflates the layout, so the WebView is created in a
        // hardware-accelerated window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setupView();
    }

    private void setupView() {
        errorlog.writelog("login load！");
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
        setContentView(R.layout.activity_login);
        // Settings and both clients must be in place before loadUrl below, or the first page would
        // load without them.
        wv_produce = findViewById(R.id.wv_producelog);
        setWebViewSettings();
        initWebClient();
        setWebClient();

        // The project number is appended with no separator, so loginpageurl must already end where
        // the number belongs.
        loadurlstr = StaticConfig.loginpageurl + StaticConfig.ProjectNUM;
        wv_produce.loadUrl(loadurlstr);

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
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowContentAccess(true);
        setting.setAllowUniversalAccessFromFileURLs(false);
        setting.setLoadsImagesAutomatically(true);
    }

    private void initWebClient() {
        // The three openFileChooser overloads match the signatures older WebView versions look up
        // and call without @Override; onShowFileChooser is the public hook from API 21. All four
        // only store the callback and open the same dialog.
        wv_produce.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser( ValueCallback valueCallback, String acceptType ) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture){
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                // Returning true tells the WebView this activity will call filePathCallback
                // itself, which onActivityResultAboveL or the cancel listener does.
                return true;
            }
        });
    }


    private void setWebClient() {
        wv_produce.setWebViewClient(
                new  WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.d("xxxx", "shouldOverrideUrlLoading: " + url);
                        errorlog.writelog("shouldOverrideUrlLoading: " + url);
                        view.loadUrl(url);
                        return true ;
                    }

                    // Reads the title from a copy of the WebView history; returns an empty string
                    // when there is no current entry, such as before any page has loaded.
                    private String getWebTitle(){
                        WebBackForwardList webBackForwardList = wv_produce.copyBackForwardList();
                        WebHistoryItem currentItem = webBackForwardList.getCurrentItem();
                        if (currentItem != null) {
                            return  currentItem.getTitle() ;
                        }
                        return "" ;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        String webTitle = getWebTitle() ;
                        Log.d("xxxx", "onPageFinished: " + url);
                        Log.d("xxxx", "getWebTitle: " + webTitle);
                        errorlog.writelog("onPageFinished: " + url);
                        errorlog.writelog("getWebTitle: " + webTitle);
                        // reaching this page means the login succeeded
                        if (url.equals("http://portal.example/h5/#/pages/test/test?appid=18")){
                            // The Images folder holds the photos written by openCamera; it is
                            // removed before the activity finishes.
                            deleteFiles.deleteDirectory(StaticConfig.DIR + "Images");
                            errorlog.writelog("login ok");
                            login.this.finish();
                        }
                    }
                }
        ) ;
    }

    /**
     * Reloads the start address from setupView in the same WebView.
     */
    private void updateData()
    {
        wv_produce.loadUrl(loadurlstr);
        Log.d("xxxx", "loadUrl----loadurlstr: " + loadurlstr);
    }

    private void openImageChooserActivity() {
        selectImage();
    }

    private void openCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String vDirPath = StaticConfig.DIR+"Images/" + System.currentTimeMillis() + ".jpg";
        File vFile = new File(vDirPath);

        if (!vFile.exists()) {
            File vDirectory = new File(vFile.getParent());
            vDirectory.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }

        // Must be set before the camera starts, because onActivityResult reads it when the camera
        // returns.
        cameraUri = Uri.fromFile(vFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void chosePicture(){
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        innerIntent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        startActivityForResult(wrapperIntent, REQUEST_CHOOSE);

    }

    /**
     * Accepts the picked Uri when its path ends in .png, .PNG, .jpg or .JPG, or when the resolver
     * reports image/png or image/jpeg; a content Uri whose path ends in a bare id passes only
     * through its MIME type. Otherwise it shows a toast about the allowed formats and returns
     * null, as it also does for a null intent.
     */
    private Uri afterChosePic(Intent data){

        if (data != null) {
            String sourcePath = data.getData().getPath();
            String sourceType = getContentResolver().getType(data.getData());
            if (sourcePath != null && (sourcePath.endsWith(".png") ||
                    sourcePath.endsWith(".PNG") || sourcePath.endsWith(".jpg")
                    || sourcePath.endsWith(".JPG") || "image/png".equals(sourceType) || "image/jpeg".equals(sourceType))) {
                return data.getData();
            } else {
                Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT)
                        .show();
            }
        }
        return null;
    }

    /**
     * Item index 0 opens the camera and 1 the gallery; a cancel by the back key or a tap outside
     * goes to ReOnCancelListener, so the waiting callback still gets an answer.
     */
    private void selectImage() {
        String[] selectPicTypeStr = {"拍照","图库"};
        new AlertDialog.Builder(this)
                .setOnCancelListener(new ReOnCancelListener())
                .setItems(selectPicTypeStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                openCamera();
                                break;
                            case 1:
                                chosePicture();
                                break;
                        }
                    }
                }).show();

    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {

        // The API 21 callback is answered first; the method then goes on only if a legacy callback
        // is also waiting.
        if( uploadMessageAboveL != null ) {
            onActivityResultAboveL( requestCode, resultCode, intent );
        }

        if( uploadMessage == null ) {
            return;
        }

        Uri result = null;


        // A result that is not RESULT_OK, such as backing out of the camera or picker, leaves
        // result null, and that null is still delivered so the callback completes.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            result = cameraUri;
            Log.e("onActivityResult: ",result.toString());
        }

        if (requestCode == REQUEST_CHOOSE && resultCode == Activity.RESULT_OK) {
            result = afterChosePic(intent);
        }

        // Nulling the field after delivery marks the request as answered; the cancel listener
        // checks the same field.
        uploadMessage.onReceiveValue(result);
        uploadMessage = null;

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Builds a one-element array: cameraUri for a camera result, or the returned data string
     * parsed back into a Uri for a gallery result, with no format check like afterChosePic's. Any
     * other case delivers null.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {

        Uri[] results = null;

        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            results = new Uri[]{cameraUri};
        }

        if (requestCode == REQUEST_CHOOSE && resultCode == Activity.RESULT_OK) {

            if (data != null) {
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }

        }

        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Answers each pending callback with null when the chooser dialog is dismissed without a pick,
     * then clears it.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            if( uploadMessageAboveL != null ) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
    }
}
