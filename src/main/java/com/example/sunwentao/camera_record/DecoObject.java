/*
 * Bridges a sign-in web page to native code: the page calls the two methods marked with
 * JavascriptInterface on the object handed in with the signin activity. signinAndroidpage checks
 * the entered credentials on a new worker thread. On success it stores the user's id, birthday and
 * gender in StaticConfig. It then verifies that user against StaticConfig.ProjectNUM and, if that
 * passes, sets StaticConfig.isSignin and opens MainActivity. loginAndroidpage and the failure
 * dialogs instead point StaticConfig.loginpageurl at an auth page and open the login activity, so
 * all state passes through StaticConfig and the signin context.
 */
package com.example.sunwentao.camera_record;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;


public class DecoObject extends Activity {
    private signin signin;


    /**
     * The signin activity is kept as the Context for every Intent and AlertDialog created here,
     * including those built on the worker thread.
     */
    public DecoObject(signin signin) {

        this.signin = signin;
    }

    @JavascriptInterface
    public void signinAndroidpage(final String username,final String passward) {

        getloginok(username,passward);
    }

    @JavascriptInterface
    public void loginAndroidpage() {

        // The register variant of the auth address must be stored in the shared field before the
        // login activity starts; the verification-failure dialog below writes the login variant
        // instead.
        StaticConfig.loginpageurl = "http://people.vendor.example/h5/#/pages/auth/auth?appid=YOUR_APP_ID&type=register&project_no=";

        Intent intent = new Intent(signin, login.class);
        signin.startActivity(intent);

    }


    private void getloginok(final String username, final String passward)//检查签名
    {
        // Both network calls and the JSON parsing run on this new thread, so signinAndroidpage
        // returns at once; its outcome shows only as a started activity or a dialog.
        new Thread() {
            public void run() {
                String backresult = get_network.signinpage(username,passward);
                try {
                    JSONObject jsopt = new JSONObject(backresult);
                    Log.d("xxx", "code: " + jsopt.getInt("code"));

                    // Only a code of 200 counts as success; any other value falls to the generic
                    // failure dialog.
                    if (jsopt.getInt("code") == 200) {
                        Log.d("xxx", "code:OK");

                        JSONObject userinfojson =jsopt.getJSONObject("data").getJSONObject("user_info");
                        // These fields are written before project verification, so they stay set
                        // even if verification fails.
                        StaticConfig.speakeruid = userinfojson.getString("id");
                        Log.d("xxx", "speakeruid: " + StaticConfig.speakeruid);

                        StaticConfig.birthdayedittext = userinfojson.getString("birthday");
                        StaticConfig.genderedittext = userinfojson.getString("gender");

                        errorlog.writelog("登录成功");

                        String backverresult = get_network.verprojectpost(StaticConfig.speakeruid,StaticConfig.ProjectNUM);
                        JSONObject jsopvert = new JSONObject(backverresult);
                        Log.d("xxx", "code: " + jsopvert.getInt("code"));
                        if (jsopvert.getInt("code") == 200) {
                            Log.d("xxx", "code:OK");
                            StaticConfig.isSignin = true;
                            Intent intent = new Intent(signin, MainActivity.class);
                            signin.startActivity(intent);
                        }else{
                            errorlog.writelog("登录失败 verprojectpost");
                            // Prepares a message queue on this worker thread so the dialog can be
                            // built and shown here. Looper.loop then blocks the thread until the
                            // OK handler calls quitSafely. The branches exclude each other, so
                            // prepare runs at most once per thread.
                            Looper.prepare();
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(signin);
                            builder.setTitle(StaticConfig.AttentionAlertStr);
                            builder.setMessage("请授权签名后登陆");
                            builder.setCancelable(false);
                            builder.setPositiveButton(StaticConfig.PositiveButtonStr,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            StaticConfig.loginpageurl = "http://people.vendor.example/h5/#/pages/auth/auth?appid=YOUR_APP_ID&type=login&project_no=";
                                            Intent intent = new Intent(signin, login.class);
                                            signin.startActivity(intent);
                                            // Ending the loop lets the thread finish after the
                                            // login page has been launched.
                                            Looper.myLooper().quitSafely();
                                        }
                                    });
                            builder.create().show();
                            Looper.loop();
                        }

                    }else{
                        errorlog.writelog("登录失败signinpage1");
                        Looper.prepare();
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(signin);
                        builder.setTitle(StaticConfig.AttentionAlertStr);
                        builder.setMessage("登录失败");
                        builder.setCancelable(false);
                        builder.setPositiveButton(StaticConfig.PositiveButtonStr,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Looper.myLooper().quitSafely();
                                    }
                                });
                        builder.create().show();
                        Looper.loop();
                    }

                } catch (JSONException | NullPointerException e) {

                    errorlog.writelog("登录失败signinpage2");
                    Looper.prepare();
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(signin);
                    builder.setTitle(StaticConfig.AttentionAlertStr);
                    builder.setMessage("登录失败");
                    builder.setCancelable(false);
                    builder.setPositiveButton(StaticConfig.PositiveButtonStr,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Looper.myLooper().quitSafely();
                                }
                            });
                    builder.create().show();
                    Looper.loop();

                }
            }
        }.start();

    }
}
