/*
 * Sends JSON POST requests to the server at StaticConfig.signurl and returns each response body as
 * a string. Both methods follow the same steps: put the arguments in a JSONObject, wrap it as a
 * UTF-8 application/json entity, execute it on a new DefaultHttpClient, read and release the body,
 * then print and log the address, status line and length. A caught exception is printed and
 * logged, and the method returns null instead of throwing. The client's connection manager is shut
 * down in finally whichever way the try block ends. Calls block until the server answers.
 */
package com.example.sunwentao.camera_record;

import android.net.ParseException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class get_network {

    /**
     * Posts username and password to /api/auth/login; for example ("u1", "p1") sends
     * {"username":"u1","password":"p1"}. Returns the raw body text, or null when the response has
     * no entity or one of the caught exceptions occurs.
     */
    public static String signinpage(String username,String passward) {
        // Stays 0 when there is no entity; getContentLength reports -1 when the server sends no
        // length, as with chunked replies.
        long len = 0;
        String result = null;
        String url = StaticConfig.signurl+"/api/auth/login";
        // A fresh client per call, so no connection or cookie state carries over between calls.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        //通过JSON传输数据
        try {
            JSONObject param = new JSONObject();
            param.put("username", username);
            param.put("password", passward);
            //设置编码，末尾选择是否使用utf-8
            StringEntity sentity = new StringEntity(param.toString(), "utf-8");
            sentity.setContentEncoding("UTF-8");
            sentity.setContentType("application/json");

            httppost.setEntity(sentity);

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                len = entity.getContentLength();
                // UTF-8 is used only when the response declares no charset of its own.
                result = EntityUtils.toString(entity, "UTF-8");
                // Releases the content stream so the connection can be closed cleanly by the
                // shutdown in finally.
                entity.consumeContent();
            }
            System.out.println("signlog请求地址: " + httppost.getURI());
            System.out.println("signlog响应状态: " + response.getStatusLine());
            System.out.println("signlog响应长度: " + len);
            System.out.println("signlog响应内容: " + result);

            // The body goes to standard output only; log.txt receives the address, status and
            // length.
            errorlog.writelog("signlog请求地址: " + httppost.getURI());
            errorlog.writelog("signlog响应状态: " + response.getStatusLine());
            errorlog.writelog("signlog响应长度: " + len);
        } catch (UnsupportedEncodingException e) {
            System.out.println("sign_UnsupportedEncodingException!!" + e);
            errorlog.writelog("sign_UnsupportedEncodingException!!" + e);
        } catch (ClientProtocolException e) {
            System.out.println("sign_ClientProtocolException!!" + e);
            errorlog.writelog("sign_ClientProtocolException!!" + e);
        } catch (ParseException e) {
            System.out.println("sign_android.net.ParseException!!" + e);
            errorlog.writelog("sign_android.net.ParseException!!" + e);
        } catch (IOException e) {
            System.out.println("sign_IOException!!" + e);
            errorlog.writelog("sign_IOException!!" + e);
        } catch (JSONException e) {
            System.out.println("sign_JSONException!!" + e);
            errorlog.writelog("sign_JSONException!!" + e);
        } finally {
            // Runs on success and after any caught exception, releasing every connection this
            // client opened.
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Posts uid and project under the keys uid and project_no to /api/user/project/isauthed.
     * Returns the body text unparsed, so the caller must interpret it, or null when there is no
     * entity or a caught exception occurs.
     */
    public static String verprojectpost(String uid,String project) {
        long len = 0;
        String result = null;
        String url = StaticConfig.signurl+"/api/user/project/isauthed";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        //通过JSON传输数据
        try {
            JSONObject param = new JSONObject();
            param.put("uid", uid);
            param.put("project_no", project);

            //设置编码，末尾选择是否使用utf-8
            StringEntity sentity = new StringEntity(param.toString(), "utf-8");
            sentity.setContentEncoding("UTF-8");
            sentity.setContentType("application/json");

            httppost.setEntity(sentity);

            HttpResponse response = httpclient.execute(httppost);

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                len = entity.getContentLength();

                result = EntityUtils.toString(entity, "UTF-8");
                entity.consumeContent();
            }
            System.out.println("verprojectpostlog请求地址: " + httppost.getURI());
            System.out.println("verprojectpostlog响应状态: " + response.getStatusLine());
            System.out.println("verprojectpostlog响应长度: " + len);
            System.out.println("verprojectpostlog响应内容: " + result);

            errorlog.writelog("verprojectpostlog请求地址: " + httppost.getURI());
            errorlog.writelog("verprojectpostlog响应状态: " + response.getStatusLine());
            errorlog.writelog("verprojectpostlog响应长度: " + len);
        } catch (UnsupportedEncodingException e) {
            System.out.println("verprojectpost_UnsupportedEncodingException!!" + e);
            errorlog.writelog("verprojectpost_UnsupportedEncodingException!!" + e);
        } catch (ClientProtocolException e) {
            System.out.println("verprojectpost_ClientProtocolException!!" + e);
            errorlog.writelog("verprojectpost_ClientProtocolException!!" + e);
        } catch (ParseException e) {
            System.out.println("verprojectpost_android.net.ParseException!!" + e);
            errorlog.writelog("verprojectpost_android.net.ParseException!!" + e);
        } catch (IOException e) {
            System.out.println("verprojectpost_IOException!!" + e);
            errorlog.writelog("verprojectpost_IOException!!" + e);
        } catch (JSONException e) {
            System.out.println("verprojectpost_JSONException!!" + e);
            errorlog.writelog("verprojectpost_JSONException!!" + e);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }



}
