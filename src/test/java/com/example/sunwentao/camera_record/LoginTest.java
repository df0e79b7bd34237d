/*
 * Drives the login screen under Robolectric through the file-upload flow its WebView page
 * triggers. Each test reaches login the way a user does, through signin's register call, then
 * plays the WebChromeClient and WebViewClient callbacks by hand. The upload test checks that the
 * camera, gallery and cancel choices each hand a result to the page callback, whose calls pile up
 * in received. The other tests cover the single-Uri chooser path and the page URL that ends the
 * flow.
 */
package com.example.sunwentao.camera_record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private login auth;
    private WebView webView;
    /**
     * Every result the page callback gets, in order; a cancelled chooser adds null, so indexes 0,
     * 1 and 2 line up with the three choices in the upload test.
     */
    private final List<Uri[]> received = new ArrayList<>();
    /**
     * The callback handed to onShowFileChooser; it only records what login passes back.
     */
    private final ValueCallback<Uri[]> page = received::add;

    /** The gallery's media provider, as far as login asks it: the type of a picked image. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * A fixed JPEG type is returned for any Uri, including the picked one in the single-Uri
         * test.
         */
        public String getType(Uri uri) { return "image/jpeg"; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        // Clears dialogs left from earlier tests, so getLatestAlertDialog in askForFile finds the
        // one this test opens.
        ShadowAlertDialog.reset();
        // Signs out, opens signin and calls its register bridge method, which starts login; the
        // started intent is then replayed to build login exactly as signin asked for it.
        signin signinPage = SigninTest.openSignin();
        SigninTest.bridge(signinPage).loginAndroidpage();
        auth = Robolectric.buildActivity(login.class, shadowOf(signinPage).getNextStartedActivity()).setup().get();
        webView = auth.findViewById(R.id.wv_producelog);
    }

    /** The page asks for a file; answers the "拍照"/"图库" dialog that login shows. */
    private AlertDialog askForFile() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Returning true means login takes the request and will answer the callback itself, which
        // the later checks on received depend on.
        assertTrue(chrome.onShowFileChooser(webView, page, null));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Two items in this order; index 0 is used as the camera and index 1 as the gallery below.
        assertArrayEquals(new CharSequence[]{"拍照", "图库"}, shadowOf(dialog).getItems());
        return dialog;
    }

    @Test
    public void uploadFromCameraGalleryOrNothing() throws Exception {
        // Item 0 should start an image capture whose output file lies under StaticConfig.DIR +
        // "Images/".
        shadowOf(askForFile()).clickOnItem(0);
        ShadowActivity.IntentForResult capture = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getPath().startsWith(StaticConfig.DIR + "Images/"));
        // Bytes are written to the output path before the result arrives, as a camera would, so
        // the file exists when login answers.
        Files.write(new File(output.getPath()).toPath(), new byte[]{1, 2, 3});
        // RESULT_OK comes with null data, so the Uri handed to the page must be the EXTRA_OUTPUT
        // login chose, not anything from the result intent.
        shadowOf(auth).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, received.get(0));

        shadowOf(askForFile()).clickOnItem(1);
        ShadowActivity.IntentForResult chooser = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent getContent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("image/*", getContent.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(auth).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received.get(1));

        // Cancelling the third dialog must still answer the page, with null; the main looper is
        // idled so the cancel handling runs before the count is checked.
        askForFile().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, received.size());
        assertNull(received.get(2));
    }

    @Test
    public void oldWebViewGetsTheGalleryImage() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        List<Uri> got = new ArrayList<>();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // The single-Uri openFileChooser is called by reflection on the runtime class of login's
        // client, so getMethod finds it only if that class has it as a public method.
        chrome.getClass().getMethod("openFileChooser", ValueCallback.class).invoke(chrome, (ValueCallback<Uri>) got::add);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(auth).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(auth).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // This callback gets a single Uri rather than an array.
        assertEquals(picked, got.get(0));
    }

    @Test
    public void successPageDeletesImagesAndCloses() throws Exception {
        File images = new File(StaticConfig.DIR + "Images");
        images.mkdirs();
        Files.write(new File(images, "1.jpg").toPath(), new byte[]{1});

        // The auth page URL must neither delete the Images folder nor finish the screen.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://portal.example/h5/#/pages/auth/auth");
        assertTrue(images.isDirectory());
        assertFalse(auth.isFinishing());

        // A URL ending in pages/test/test must make login delete StaticConfig.DIR + "Images" along
        // with its file and finish.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://portal.example/h5/#/pages/test/test?appid=18");
        assertFalse(images.exists());
        assertTrue(auth.isFinishing());
    }
}
