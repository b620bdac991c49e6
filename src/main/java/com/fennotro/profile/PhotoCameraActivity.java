/*
 * Captures a photo with a CameraView tied to this activity's lifecycle. It starts on the front
 * camera, and a button flips between front and back. Title, message and sample image come from the
 * launching intent only when all three extras are present, and the same block reads whether the
 * caller is the member editor. The shutter button triggers onPictureTaken, which writes the
 * picture to the app's external pictures folder under a timestamped name. onFileReady then returns
 * the absolute path as "file_path" with RESULT_OK and closes, or shows an error toast and keeps
 * the camera open if no file came back.
 */
package com.fennotro.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.fennotro.other_services.EditMember;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.MessageType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes the profile photo. Unlike CameraActivity, used for the documents, it opens on the front
 * camera and can switch sides. The picture is written to a file whose path goes back to the
 * caller as "file_path".
 */
public class PhotoCameraActivity extends AppCompatActivity {

    public TextView titleText, messageText;
    public CameraView cameraView;
    public FloatingActionButton photoButton;
    public ImageView imageView, switchCameraButton;
    /**
     * Chooses the class named in the result intent; it is only read inside the three-extra check,
     * so without Title, Message and Photo it stays false even when isEditMember was passed.
     */
    public Boolean isEditMember = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_camera);

        titleText = findViewById(R.id.tvTitle);
        messageText = findViewById(R.id.tvMessage);
        cameraView = findViewById(R.id.camera);
        photoButton = findViewById(R.id.photoButton);
        imageView = findViewById(R.id.imageView);
        switchCameraButton = findViewById(R.id.ivSwitchCamera);

        // The lifecycle owner opens and closes the camera with this screen.
        cameraView.setFacing(Facing.FRONT);
        cameraView.setLifecycleOwner(this);

        Intent intent = getIntent();
        // All three extras must be present for any of them, isEditMember included, to be applied;
        // otherwise the layout's own text and image stay.
        if (intent.hasExtra("Title") && intent.hasExtra("Message") && intent.hasExtra("Photo")) {
            titleText.setText(intent.getStringExtra("Title"));
            messageText.setText(intent.getStringExtra("Message"));
            int photo = intent.getIntExtra("Photo", 0);
            // 0 is the default returned when Photo is not an int, and it leaves the layout image
            // untouched.
            if (photo != 0) {
                imageView.setImageResource(photo);
            }
            isEditMember = intent.getBooleanExtra("isEditMember", false);
        }

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraView.takePicture();
            }
        });
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap toggles the facing: FRONT becomes BACK, and any other facing becomes
                // FRONT.
                cameraView.setFacing(cameraView.getFacing() == Facing.FRONT ? Facing.BACK : Facing.FRONT);
            }
        });

        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                // The name is PHOTO_ followed by the capture time as yyyyMMdd_HHmmss, so two
                // pictures taken in the same second get the same name.
                File imageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "PHOTO_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
                result.toFile(imageFile, new FileCallback() {
                    @Override
                    public void onFileReady(File file) {
                        // A null file means the write did not succeed; the activity stays open so
                        // the user can shoot again.
                        if (file == null) {
                            AppUtils.showToast(PhotoCameraActivity.this, MessageType.ERROR, getResources().getString(R.string.failed_to_save_photo));
                            return;
                        }
                        // setResult delivers these extras to whichever activity started this one
                        // for a result; the class set on the intent does not change where the
                        // result goes.
                        Intent resultIntent = new Intent(PhotoCameraActivity.this, isEditMember ? EditMember.class : ProfileNew.class);
                        resultIntent.putExtra("file_path", file.getAbsolutePath());
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }
                });
            }
        });
    }
}
