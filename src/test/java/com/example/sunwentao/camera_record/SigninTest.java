package com.example.sunwentao.camera_record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import signserver.SignServer;

@RunWith(RobolectricTestRunner.class)
public class SigninTest {

    /**
     * Expected start of the auth page URL; the tests append the type and the project number.
     */
    private static final String AUTH_URL = "http://people.vendor.example/h5/#/pages/auth/auth?appid=YOUR_APP_ID&type=";
    private SignServer server;
    private signin page;
    private DecoObject decoObject;

    /** Starts the app as its launcher does, signed out, and answers the sign-in screen it opens. */
    static signin openSignin() {
        // With isSignin false MainActivity starts signin, and that intent is replayed to build the
        // page.
        StaticConfig.isSignin = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        return Robolectric.buildActivity(signin.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static DecoObject bridge(signin page) {
        WebView webView = page.findViewById(R.id.wv_produce);
        // The object the WebView exposes to JavaScript as decoObject; calling it is how the tests
        // act as the page's script.
        return (DecoObject) shadowOf(webView).getJavascriptInterface("decoObject");
    }

    /**
     * Polls every 100 ms up to 100 times, about ten seconds, and returns the first non-null value.
     * When time runs out it returns null, so the caller's assertion fails on null.
     */
    static <T> T await(Callable<T> what) throws Exception {
        for (int i = 0; i < 100; i++) {
            T value = what.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Before
    public void setUp() throws Exception {
        server = new SignServer();
        // alice is authorised for the app's project and bob only for another one, which gives the
        // not-authorised path.
        server.addAccount("alice", "secret", "u1001", "1990-01-02", "female", StaticConfig.ProjectNUM);
        server.addAccount("bob", "hunter2", "u2002", "1985-05-06", "male", "OTHER2020");
        // Points the app at this server's free port; speakeruid is cleared so the uid check sees
        // only what this sign-in sets.
        StaticConfig.signurl = server.url();
        StaticConfig.speakeruid = "";
        ShadowAlertDialog.reset();
        page = openSignin();
        decoObject = bridge(page);
    }

    @After
    public void tearDown() {
        // Stopping frees the port between tests.
        server.stop();
    }

    @Test
    public void authorisedAccountSignsInAndOpensMain() throws Exception {
        decoObject.signinAndroidpage("alice", "secret");
        // A good sign-in starts MainActivity and fills StaticConfig from the user_info the server
        // returned.
        Intent next = await(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(StaticConfig.isSignin);
        assertEquals("u1001", StaticConfig.speakeruid);
        assertEquals("1990-01-02", StaticConfig.birthdayedittext);
        assertEquals("female", StaticConfig.genderedittext);
        String log = new String(Files.readAllBytes(Paths.get(StaticConfig.DIR + "log.txt")), StandardCharsets.UTF_8);
        // The log line is timestamp----uid----project----登录成功 ended by CRLF; (?s) lets .* span
        // other lines of the file.
        assertTrue(log, log.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d----u1001----" + StaticConfig.ProjectNUM + "----登录成功\r\n.*"));
    }

    @Test
    public void wrongPasswordShowsLoginFailed() throws Exception {
        decoObject.signinAndroidpage("alice", "wrong");
        AlertDialog dialog = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("登录失败", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(StaticConfig.isSignin);

        // With the server stopped, the second attempt fails on the connection and must show the
        // same message.
        server.stop();
        // Without this reset, await would return the earlier dialog at once.
        ShadowAlertDialog.reset();
        decoObject.signinAndroidpage("alice", "secret");
        dialog = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("登录失败", shadowOf(dialog).getMessage().toString());
        assertFalse(StaticConfig.isSignin);
    }

    @Test
    public void accountNotAuthorisedIsSentToTheLoginAuthPage() throws Exception {
        decoObject.signinAndroidpage("bob", "hunter2");
        AlertDialog dialog = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        // bob's password is right, but he is not authorised for ProjectNUM, so a dialog asks for
        // authorisation and the user stays signed out.
        assertEquals("请授权签名后登陆", shadowOf(dialog).getMessage().toString());
        assertFalse(StaticConfig.isSignin);

        // The positive button opens login on the auth page with type=login and the project number.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = await(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(login.class.getName(), next.getComponent().getClassName());
        login auth = Robolectric.buildActivity(login.class, next).setup().get();
        WebView webView = auth.findViewById(R.id.wv_producelog);
        assertEquals(AUTH_URL + "login&project_no=" + StaticConfig.ProjectNUM, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void registerOpensTheRegisterAuthPage() {
        // loginAndroidpage is the register call; it starts login before returning, so no await is
        // needed.
        decoObject.loginAndroidpage();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull(next);
        login auth = Robolectric.buildActivity(login.class, next).setup().get();
        WebView webView = auth.findViewById(R.id.wv_producelog);
        assertEquals(AUTH_URL + "register&project_no=" + StaticConfig.ProjectNUM, shadowOf(webView).getLastLoadedUrl());
    }
}
