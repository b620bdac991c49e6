/*
 * Captures one photo and hands its file path back to the screen that started this one. Title,
 * message and an illustration come from intent extras. The button triggers takePicture, and the
 * CameraListener writes the resulting bytes to a new JPEG from createImageFile, puts the absolute
 * path in the "file_path" result extra and finishes. The camera is opened in onResume, closed in
 * onPause and destroyed in onDestroy.
 */
package com.fennotro.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.otaliastudios.cameraview.CameraView;
import com.fennotro.other_services.EditMember;
import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends AppCompatActivity {

    public TextView titleText, messageText;
    public CameraView cameraView;
    public FloatingActionButton photoButton;
    public ImageView imageView;
    /**
     * Chooses which class the result intent names. It stays false unless the launch intent carried
     * all three display extras plus isEditMember.
     */
    public Boolean isEditMember = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_camera);

        titleText = findViewById(R.id.tvTitle);
        messageText = findViewById(R.id.tvMessage);
        cameraView = findViewById(R.id.camera);
        photoButton = findViewById(R.id.photoButton);
        imageView = findViewById(R.id.imageView);
        cameraView.setLifecycleOwner(this);

        Intent intent = getIntent();
        // All three extras are needed before any of them is shown; Photo is used as a drawable
        // resource id, with 0 as the default.
        if (intent.hasExtra("Title") && intent.hasExtra("Message") && intent.hasExtra("Photo")) {
            String title = intent.getStringExtra("Title");
            String message = intent.getStringExtra("Message");
            int photo = intent.getIntExtra("Photo", 0);

            titleText.setText(title);
            messageText.setText(message);
            imageView.setImageResource(photo);

            if (intent.hasExtra("isEditMember"))
                isEditMember = intent.getBooleanExtra("isEditMember", false);
        }

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picture is delivered asynchronously to onPictureTaken below, not returned
                // here.
                cameraView.takePicture();
            }
        });

        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                try {
                    File imageFile = createImageFile(CameraActivity.this);
                    FileCallback callback = new FileCallback() {
                        @Override
                        public void onFileReady(File file) {
                            Intent intent;
                            // The intent is only passed to setResult, so it reaches the caller as
                            // result data; neither EditMember nor ProfileNew is started here.
                            if (isEditMember) {
                                intent = new Intent(CameraActivity.this, EditMember.class);
                            } else {
                                intent = new Intent(CameraActivity.this, ProfileNew.class);
                            }
                            intent.putExtra("file_path", file.getAbsolutePath());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    };
                    // Writes the picture bytes to the file on a worker thread
                    byte[] data = result.getData();
                    // The callback runs on the thread running this listener.
                    CameraUtils.writeToFile(data, imageFile, callback);
                } catch (Exception e) {
                    // Any failure, such as an IOException from createImageFile, is only printed;
                    // no result is set and the screen stays open for another shot.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.open();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraView.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }

    /**
     * Builds a name such as IMG_yyyyMMdd_HHmmss, followed by a random part from createTempFile and
     * ending in .jpg, in the app's external pictures directory. If getExternalFilesDir returns
     * null, createTempFile falls back to the system temporary directory. The "IMG_" prefix also
     * meets createTempFile's three-character minimum.
     */
    public static File createImageFile(CameraActivity activity) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = FormUtils.concatStrings("IMG_", timeStamp);
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        return image;
    }
}
