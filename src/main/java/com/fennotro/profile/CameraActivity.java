package com.fennotro.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import b.b.c.i_2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.otaliastudios.cameraview.CameraView;
import com.fennotro.other_services.EditMember;
import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;

import d.n.a.b_2;
import d.n.a.e_2;
import d.n.a.f_2;
import d.n.a.l_2;
import d.n.a.m_2;
import d.n.a.t.g_2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes a photo, writes it to a file and returns the path to the caller as the activity result.
 */
public class CameraActivity extends i_2 {

    public TextView titleText, messageText;
    public CameraView cameraView;
    public FloatingActionButton photoButton;
    public ImageView imageView;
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
        // All three extras must be present for the title, message, image and edit flag to be
        // applied. Otherwise the layout defaults stay and isEditMember stays false.
        if (intent.hasExtra("Title") && intent.hasExtra("Message") && intent.hasExtra("Photo")) {
            String title = intent.getStringExtra("Title");
            String message = intent.getStringExtra("Message");
            // Photo is a drawable resource id shown as the example image.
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
                cameraView.o();
            }
        });

        cameraView.E.add(new b_2() {
            @Override
            public void a(m_2 result) {
                try {
                    // A new file for each capture. createTempFile adds a random part, so captures
                    // in the same second get different names.
                    File imageFile = createImageFile(CameraActivity.this);
                    l_2 callback = new l_2() {
                        @Override
                        public void a(File file) {
                            Intent intent;
                            if (isEditMember) {
                                intent = new Intent(CameraActivity.this, EditMember.class);
                            } else {
                                intent = new Intent(CameraActivity.this, ProfileNew.class);
                            }
                            intent.putExtra("file_path", file.getAbsolutePath());
                            // The caller gets RESULT_OK with "file_path" only once the file is
                            // written. A failure before that leaves this screen open with no
                            // result set.
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    };
                    // Writes the picture bytes to the file on a worker thread
                    byte[] data = result.a;
                    d.n.a.c_2 logger = f_2.a;
                    // The Handler is bound to the thread running this listener.
                    Handler handler = new Handler();
                    g_2.a(new e_2(data, imageFile, handler, callback));
                } catch (Exception e) {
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

    public static File createImageFile(CameraActivity activity) throws IOException {
        // The name is IMG_ plus a yyyyMMdd_HHmmss timestamp, then a random part and .jpg. It sits
        // in the app's own Pictures directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = FormUtils.concatStrings("IMG_", timeStamp);
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        return image;
    }
}
