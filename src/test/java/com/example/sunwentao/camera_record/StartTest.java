/*
 * Checks the first start when signed out. The manifest's launcher opens MainActivity, which
 * creates StaticConfig.DIR and its img subfolder, finishes and starts signin. Signin's WebView
 * loads the bundled signinpage.html with decoObject attached. The test also reads that asset to
 * make sure the page calls both bridge methods the other tests use.
 */
package com.example.sunwentao.camera_record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherMakesTheFoldersAndOpensSignin() throws Exception {
        // isSignin is static and other tests set it true, so it is reset here.
        StaticConfig.isSignin = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).create().get();
        assertTrue(main.isFinishing());
        assertTrue(new File(StaticConfig.DIR).isDirectory());
        // IMGDIR is DIR + "img" + separator, so file names append straight onto it, as
        // 12345_tom.jpg does in MainActivityTest.
        assertEquals(StaticConfig.DIR + "img" + File.separator, StaticConfig.IMGDIR);
        assertTrue(new File(StaticConfig.IMGDIR).isDirectory());

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(signin.class.getName(), next.getComponent().getClassName());
        signin page = Robolectric.buildActivity(signin.class, next).setup().get();
        WebView webView = page.findViewById(R.id.wv_produce);
        assertEquals("file:///android_asset/signinpage.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("decoObject") instanceof DecoObject);
        // The asset is only read, not run, because the test needs just the text naming the two
        // bridge calls.
        try (InputStream html = page.getAssets().open("signinpage.html")) {
            String text = new String(html.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text.contains("decoObject.signinAndroidpage("));
            assertTrue(text.contains("decoObject.loginAndroidpage()"));
        }
    }
}
