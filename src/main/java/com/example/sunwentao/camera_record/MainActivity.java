/*
 * Lets a signed-in user type an id and a name, take a photo with the system camera app and store
 * it as id_name.jpg in the image folder. onCreate fills StaticConfig.DIR and IMGDIR under the
 * app's external files directory and sends users who are not signed in to signin. The button runs
 * takePicture, which asks for the camera permission if needed. openCamera then creates a temp file
 * in DIR, records its path in currentPhotoPath and hands a FileProvider Uri to the camera.
 * onActivityResult calls savePicture, which renames the temp file into IMGDIR and closes its
 * progress dialog through mHandlerDialog.
 */
package com.example.sunwentao.camera_record;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class MainActivity extends Activity {

    static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Survives recreation through onSaveInstanceState, because the activity may be destroyed while
     * the camera app is in front and savePicture still needs this path.
     */
    String currentPhotoPath; // 作为文件名

    private Button mBtntake;
    private Handler mHandler;
    /**
     * Both message codes are 0; each handler checks only its own queue, so the equal values do not
     * clash.
     */
    private static int MSG_DISMISS_DIALOG = 0x0;

    private Handler mHandlerDialog;
    private static int MSG_DISMISS_SAVEDIALOG = 0x0;
    private EditText idtext;
    private EditText nametext;


    private static final String TAG = "MainActivity";
    private ProgressDialog mProgressDialog, mProgressSaveDialog;

    /**
     * Returns true when a directory already exists and false when a plain file occupies the path.
     * Otherwise it calls mkdirs and returns true whatever mkdirs reports.
     */
    public static boolean tryCreateDir(String path) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            return true;
        }
        if (file.exists() && !file.isDirectory()) {
            return false;
        }
        file.mkdirs();
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        }


        // This handler is created on the UI thread, so the delayed dismiss message is handled
        // there too.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (MSG_DISMISS_DIALOG == msg.what) {
                    mProgressDialog.dismiss();
                }
            }
        };

        mHandlerDialog = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (MSG_DISMISS_SAVEDIALOG == msg.what) {
                    errorlog.writelog("currtagsavefinish");
                    // The null and isShowing checks cover a save dialog that was never created or
                    // is already closed; the take button is re-enabled only when the dialog is
                    // actually dismissed.
                    if (mProgressSaveDialog != null && mProgressSaveDialog.isShowing()) {
                        mProgressSaveDialog.dismiss();
                        mBtntake.setEnabled(true);

                    }
                }
            }
        };


        // DIR ends with a separator so later paths are built by concatenation; for example, IMGDIR
        // becomes DIR + "img" + separator.
        StaticConfig.DIR = getExternalFilesDir(StaticConfig.ProjectDIR).toString() + File.separator;
        tryCreateDir(StaticConfig.DIR);

        StaticConfig.IMGDIR = StaticConfig.DIR + StaticConfig.IMGDIRNAME + File.separator;
        tryCreateDir(StaticConfig.IMGDIR);

        // The folders are prepared before this check, so StaticConfig paths are set even when the
        // user is redirected. Returning skips all view setup.
        if (!StaticConfig.isSignin) {
            startActivity(new Intent(MainActivity.this, signin.class));
            finish();
            return;
        }

        Log.e(TAG, "onCreate: " + StaticConfig.DIR);


        mBtntake = findViewById(R.id.btntakephoto);
        idtext = findViewById(R.id.idet);
        nametext = findViewById(R.id.nameet);

        idtext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An edit that begins at index 5 is cut back to the first five characters and the
                // cursor is placed at the end. For example, typing a sixth digit after "12345"
                // restores "12345". The resulting setText reports start 0, so it does not repeat.
                // An insertion that starts earlier, such as a paste at 0, is not cut.
                if (start == 5) {
                    CharSequence news = s.subSequence(0, start);
                    idtext.setText(news);
                    idtext.setSelection(start);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mProgressDialog = new ProgressDialog(MainActivity.this);
        mProgressDialog.setMessage("loading");
        mBtntake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty after trimming; otherwise an alert appears whose
                // OK button only closes it.
                if (idtext.getText().toString().trim() != null && !idtext.getText().toString().trim().equals("") && nametext.getText().toString().trim() != null && !nametext.getText().toString().trim().equals("")) {
                    takePicture();
                } else {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(StaticConfig.AttentionAlertStr);
                    builder.setMessage("Please write all the information and shoot after");
                    builder.setCancelable(false);
                    builder.setPositiveButton(StaticConfig.PositiveButtonStr, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    builder.create().show();

                }



            }
        });

        // Shows the loading dialog for one second. On first launch onResume queues a second
        // dismiss as well.
        mProgressDialog.show();
        mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 1000);




    }

    protected void onPause()
    {
        super.onPause();
        errorlog.writelog("onPause:");


    }

    @Override
    protected void onResume() {
        super.onResume();
        errorlog.writelog("onResume:");

        mProgressDialog.show();
        mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 1000);

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    /**
     * createTempFile adds generated digits between the prefix and suffix, giving a name like
     * tempImage12345.jpg in DIR rather than IMGDIR. The stored absolute path is what savePicture
     * later renames.
     */
    private File createImageFile() throws IOException {
        String imageFileName = "tempImage";

        File storageDir = new File(StaticConfig.DIR);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    public void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can handle the capture intent, nothing happens and no temp file is made.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // After the toast, photoFile stays null, so the camera is not launched.
                Toast.makeText(this, "fail", Toast.LENGTH_SHORT).show();
            }
            if (photoFile != null) {
                // The authority, package name plus ".fileprovider", must match a FileProvider
                // declared in the manifest, or getUriForFile throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture skips saving, so its temp file remains in DIR.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {

            savePicture();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                // grantResults is empty when the request is interrupted, which is treated like a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(this, "You denied the peimission", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void takePicture() {
        // Below Android M the permission is granted at install time, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_TAKE_PHOTO);
            } else {
                openCamera();
            }
        } else {
            openCamera();
        }
    }

    private void savePicture() {
        try {
            // For example, id "12345" and name "abc" give "12345_abc.jpg".
            String filejpgname = idtext.getText().toString().trim() + "_" + nametext.getText().toString().trim() + ".jpg";

            mProgressSaveDialog = new ProgressDialog(MainActivity.this);
            mProgressSaveDialog.setCanceledOnTouchOutside(false);
            mProgressSaveDialog.setMessage("saveing");
            mProgressSaveDialog.show();

            File imgdir = new File(StaticConfig.IMGDIR);

            if (!imgdir.exists() || !imgdir.isDirectory()) {
                imgdir.mkdirs();
            }

            File tempImage = new File(currentPhotoPath);
            File newImage = new File(StaticConfig.IMGDIR + filejpgname);
            // renameTo moves the temp file from DIR into IMGDIR; a false return leaves the temp
            // file where it was and shows "fail".
            if (tempImage.renameTo(newImage)) {
                Toast.makeText(MainActivity.this, filejpgname + "success", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(MainActivity.this, "fail", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception EXC) {
            EXC.printStackTrace();
            Toast.makeText(MainActivity.this, "fail", Toast.LENGTH_SHORT).show();

        }
        // This runs after both success and failure, so the save dialog always gets a dismiss
        // message 100 ms later.
        mHandlerDialog.sendEmptyMessageDelayed(MSG_DISMISS_SAVEDIALOG, 100);
    }
}
