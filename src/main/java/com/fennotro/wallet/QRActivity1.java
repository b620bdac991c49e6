/*
 * Shows the signed-in business's QR code and saves or shares a snapshot of the details panel as a
 * JPEG. onCreate shows the business name and sends a QR request; onQrResult renders the returned
 * data into the image view or closes the screen on failure. The share and save layouts set
 * pendingAction, then call checkStoragePermission. That method either saves at once or asks for
 * storage access, and onRequestPermissionsResult resumes the save once access is granted.
 * saveToGallery captures the panel with the button row hidden, writes the JPEG, and then shares or
 * views it.
 */
package com.fennotro.wallet;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.MessageType;
import app.common.QrCodeGenerator;
import app.common.QrCodeRequest;
import app.common.QrResultListener;
import app.common.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;
import androidx.core.content.ContextCompat;

public class QRActivity1 extends AppCompatActivity implements QrResultListener {

    /**
     * shareLayout and saveLayout act as the buttons; buttonLayout is hidden while the snapshot is
     * drawn.
     */
    public LinearLayout shareLayout, buttonLayout;
    public LinearLayout saveLayout;
    public ImageView qrImageView;
    public TextView customerNameView;
    public LinearLayout detailsLayout;
    public Bitmap qrBitmap;
    /**
     * 1 means share after saving; any other value, including the 2 set by the save click, opens a
     * viewer.
     */
    public int pendingAction = 0;

    public final void saveToGallery() {
        // Hiding buttonLayout before draw keeps the buttons out of the snapshot. No layout pass
        // happens between the calls, so the width and height read below are unchanged. The row is
        // shown again right after drawing.
        buttonLayout.setVisibility(View.GONE);
        int width = detailsLayout.getWidth();
        int height = detailsLayout.getHeight();

        // createBitmap rejects a zero width or height, so this must run after detailsLayout has
        // been laid out.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        detailsLayout.draw(canvas);
        qrBitmap = bitmap;

        buttonLayout.setVisibility(View.VISIBLE);

        Bitmap bitmap1 = qrBitmap;
        String file_name = getResources().getString(com.fennotro.patil_recharge.R.string.app_name) + " QR Code";
        try {
            OutputStream fos;
            Uri imageUri;
            // On Android 10 and later it inserts into the shared images collection under Pictures,
            // which needs no permission. Older versions write a File in public Pictures and expose
            // it through a FileProvider URI, whose authority must match the declared provider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file_name + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // A failed insert yields a null URI; requireNonNull turns it into an exception
                // that the outer catch only logs.
                fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
            } else {
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File image = new File(imagesDir, file_name + ".jpg");
                fos = new FileOutputStream(image);
                imageUri = FileProvider.getUriForFile(
                        QRActivity1.this,
                        "com.fennotro.patil_recharge.fileprovider", image);
            }

            // Maximum JPEG quality. The stream is closed before the URI is passed on, so the
            // receiver gets the whole file.
            bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Objects.requireNonNull(fos);
            fos.close();

            if (pendingAction == 1) {
                shareImage(imageUri);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(imageUri, "image/jpg");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The final flag grants the viewer read access to the content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(QRActivity1.this, MessageType.INFO, e.getMessage());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onQrResult(Boolean flag, String data) {
        if (flag) {
            QrCodeGenerator qr = QrCodeGenerator.getInstance(QRActivity1.this);
            qr.content = data;
            qr.errorCorrectionLevel = ErrorCorrectionLevel.Q;
            qr.margin = 2;
            Bitmap Bmp1 = qr.renderQrBitmap();
            qrImageView.setImageBitmap(Bmp1);
        } else {
            AppUtils.showToast(QRActivity1.this, MessageType.ERROR, getResources().getString(R.string.failed_to_generate_qr_code));
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qractivity1);

        shareLayout = findViewById(R.id.shareLayout);
        saveLayout = findViewById(R.id.saveLayout);
        qrImageView = findViewById(R.id.ivQRCode);
        customerNameView = findViewById(R.id.tvCustomerName);
        LinearLayout mainLayout = findViewById(R.id.linearLayout);
        buttonLayout = findViewById(R.id.buttonLayout);
        detailsLayout = findViewById(R.id.detailsLayout);

        // The displayed name comes from the session's business name.
        customerNameView.setText(AppUtils.userSession.businessName);

        // The result arrives through this activity's QrResultListener callback, onQrResult.
        QrCodeRequest qrCodeRequest = new QrCodeRequest(QRActivity1.this,
                QRActivity1.this,
                "0",
                "2",
                this,
                true);
        qrCodeRequest.submitQrRequest();

        ViewUtils.applyClickEffect(shareLayout, saveLayout);
    }

    /**
     * Requests storage access under code 1234, or saves at once if write access is already
     * granted or, from Android 10 on, not needed.
     */
    public final void checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(QRActivity1.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };

            if (shouldProvideRationale) {
                ActivityCompat.requestPermissions(this, permissions, 1234);
            } else {
                ActivityCompat.requestPermissions(this, permissions, 1234);
            }
        } else {
            saveToGallery();
        }
    }

    /**
     * Sends the URI through a chooser with the app name plus " QR Code" as subject and text; the
     * read grant lets the target open the content URI.
     */
    public final void shareImage(Uri path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(com.fennotro.patil_recharge.R.string.app_name) + " QR Code");
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(com.fennotro.patil_recharge.R.string.app_name) + " QR Code");
        shareIntent.putExtra(Intent.EXTRA_STREAM, path);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1234:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveToGallery();
                } else {
                    AppUtils.showToast(QRActivity1.this, MessageType.WARNING, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    public void onSaveClick(View view) {
        // Any value other than 1 leads to the viewer branch after saving.
        pendingAction = 2;
        checkStoragePermission();
    }

    public void onShareClick(View view) {
        // 1 makes saveToGallery call shareImage with the saved URI.
        pendingAction = 1;
        checkStoragePermission();
    }
}
