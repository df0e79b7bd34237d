/*
 * Tests MainActivity's photo flow under Robolectric, with StaticConfig.isSignin set true so the
 * activity stays open instead of going to signin. Text goes into the id and name fields one
 * character at a time, the take-photo button is pressed, and the camera is answered by writing
 * bytes to the EXTRA_OUTPUT Uri. The tests check where the photo is saved, what the activity
 * refuses before starting the camera, and that a recreated activity still saves the photo.
 */
package com.example.sunwentao.camera_record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        StaticConfig.isSignin = true;
        // Clears earlier dialogs so checksBeforeTheCamera reads its own.
        ShadowAlertDialog.reset();
        // setup() runs the activity up to resumed; the controller is kept so a test can recreate
        // it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /**
     * Appends one character at a time, so any input filter on the field applies to each;
     * checksBeforeTheCamera relies on this when 1234567 comes out as 12345.
     */
    private void type(int id, String text) {
        EditText field = main.findViewById(id);
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    @Test
    public void takePhotoSavesItAsIdAndName() throws Exception {
        // Registers a camera activity answering ACTION_IMAGE_CAPTURE in the default category, so a
        // lookup for the capture intent finds a handler.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        PackageManager pm = main.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(camera, filter);
        // With CAMERA granted up front, the click goes straight to the camera instead of a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        type(R.id.idet, "12345");
        type(R.id.nameet, "tom");
        main.findViewById(R.id.btntakephoto).performClick();

        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must come from the app's FileProvider, whose authority is the package
        // name plus .fileprovider.
        assertEquals(main.getPackageName() + ".fileprovider", output.getAuthority());
        byte[] photo = {1, 2, 3, 4};
        // Plays the camera by writing the photo bytes through the content resolver into that Uri.
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);

        // For id 12345 and name tom the photo must end up at StaticConfig.IMGDIR + 12345_tom.jpg,
        // and the toast is that file name followed by success.
        File saved = new File(StaticConfig.IMGDIR + "12345_tom.jpg");
        assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
        assertEquals("12345_tom.jpgsuccess", ShadowToast.getTextOfLatestToast());

        // the screen is made anew (turned) while the camera is open
        main.findViewById(R.id.btntakephoto).performClick();
        capture = shadowOf(main).getNextStartedActivityForResult().intent;
        byte[] turned = {5, 6};
        try (OutputStream out = main.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(turned);
        }
        // recreate() destroys and rebuilds the activity before the result arrives. The new
        // instance must still know where the camera wrote, so that the saved file holds 5, 6.
        main = controller.recreate().get();
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        assertArrayEquals(turned, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void checksBeforeTheCamera() {
        // Seven digits go in and five stay, so the id field keeps at most five characters.
        type(R.id.idet, "1234567");
        assertEquals("12345", ((EditText) main.findViewById(R.id.idet)).getText().toString());

        // With the name still empty, the click shows a dialog and starts no activity.
        main.findViewById(R.id.btntakephoto).performClick();
        assertEquals("Please write all the information and shoot after",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        type(R.id.nameet, "tom");
        main.findViewById(R.id.btntakephoto).performClick();
        // Without a CAMERA grant the click requests it with request code 1. That request is
        // recorded as a started ACTION_REQUEST_PERMISSIONS activity, and it is taken off here so
        // the later null check sees only what follows the denial.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        // The denial is played by calling onRequestPermissionsResult directly; the activity must
        // toast and start no camera.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You denied the peimission", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void asksForTheCameraFromApi23() {
        // SDK_INT is forced to 23, the first level with runtime permissions, so the request path
        // must be taken there too.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        type(R.id.idet, "1");
        type(R.id.nameet, "tom");
        main.findViewById(R.id.btntakephoto).performClick();
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
    }
}
