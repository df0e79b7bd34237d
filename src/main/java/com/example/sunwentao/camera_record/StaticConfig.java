/*
 * Holds process-wide settings and session state as static fields shared by every class. These
 * include server credentials and addresses, storage paths filled in by MainActivity, the sign-in
 * result written by DecoObject and dialog button texts. Because the fields are static, they reset
 * to these initial values whenever the process restarts.
 */
package com.example.sunwentao.camera_record;

public class StaticConfig {

    public static final String HostName="YOUR_FTP_USER";
    public static final String HostPwd="YOUR_FTP_PASSWORD";
    public static final int port = 21;

    /**
     * Stays empty until MainActivity.onCreate sets it from the external files directory.
     */
    public static String DIR = "";
    public static String ProjectDIR = "Camera_Record";
    public static String IMGDIR = "";
    public static String IMGDIRNAME = "img";

    public static String  ProjectNUM="AS2019153";
    public static String  HOST="asr-rec.vendor.example";

    public static boolean isbefclose  = false;
    public static boolean istimeout  = false;
    /**
     * Only DecoObject sets this true, and only after both server checks return code 200.
     * MainActivity reads it to decide whether to redirect.
     */
    public static boolean isSignin  = false;   // 是否已登录成功

    public static String verurl = "https://asr-rec.vendor.example/";
    public static String loginpageurl = "http://people.vendor.example/h5/#/pages/auth/auth?appid=YOUR_APP_ID&type=register&project_no=";
    public static String signurl = "https://people.vendor.example";
    public static String uploadlogurl = "https://tools.vendor.example:32100/api/Logger/WriteLog";

    public static String speakeruid ="";
    public static String  birthdayedittext ="";
    public static String  genderedittext ="";




    public static String  AttentionAlertStr="ATTENTION!";


    public static String  NegativeButtonStr="CANCEL";
    public static String   PositiveButtonStr = "OK";
}
