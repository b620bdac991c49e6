/*
 * Shows the signed-in business's QR code and saves or shares a snapshot of the details panel as a
 * JPEG. onCreate sends two requests: a customer-support lookup, answered in onResponse, and a QR
 * request, answered in onQrResult, which renders the returned data into the image view. The save
 * and share clicks first set pendingAction, then call checkStoragePermission. That method either
 * saves at once or asks for storage access, and onRequestPermissionsResult resumes with
 * saveToGallery once access is granted. saveToGallery draws the panel into a bitmap, writes it
 * out, and then shares it or opens it in a viewer, depending on pendingAction.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.ApiRequest;
import app.common.MessageType;
import app.common.QrCodeGenerator;
import app.common.QrCodeRequest;
import app.common.QrResultListener;
import app.common.ResponseListener;
import app.common.ApiEndpoints;
import app.common.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;

public class QRActivity extends AppCompatActivity implements ResponseListener, QrResultListener {
    /**
     * The view that is captured into the saved image; its current laid-out size sets the bitmap
     * size.
     */
    public LinearLayout detailsLayout;
    public ImageView qrImageView;
    public TextView companyNameView, customerCareView;
    public Button shareButton, saveButton;
    /**
     * Holds the last snapshot of detailsLayout taken by saveToGallery, not the bare rendered QR
     * code.
     */
    public Bitmap qrBitmap;
    /**
     * Set by the click handlers before the permission check, so the choice survives the permission
     * dialog round trip. 1 means share after saving; any other value (the save button sets 2)
     * opens the saved image in a viewer.
     */
    public int pendingAction = 0;

    /**
     * Must run after layout: createBitmap rejects a zero width or height, and that call sits
     * outside the try block.
     */
    public final void saveToGallery() {
        int width = detailsLayout.getWidth();
        int height = detailsLayout.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        detailsLayout.draw(canvas);
        qrBitmap = bitmap;

        // The name is always the app name plus " QR Code.jpg". On older Android each save writes
        // to the same path in Pictures.
        String file_name = getResources().getString(com.fennotro.patil_recharge.R.string.app_name) + " QR Code";
        try {
            OutputStream fos;
            Uri imageUri;
            // On Android 10 and later it inserts a row into the shared images collection under
            // Pictures and writes through that content URI, which needs no storage permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file_name + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // If the insert fails, requireNonNull throws a NullPointerException, which the
                // outer catch logs, and nothing is written.
                fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
            } else {
                // On older versions it writes straight into the public Pictures directory, which
                // needs the write permission asked for by checkStoragePermission. The File is
                // wrapped in a FileProvider content URI so other apps can read it, and the
                // authority string must match the provider the app declares.
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File image = new File(imagesDir, file_name + ".jpg");
                fos = new FileOutputStream(image);
                imageUri = FileProvider.getUriForFile(
                        QRActivity.this,
                        "com.fennotro.patil_recharge.fileprovider", image);
            }

            // Quality 100 is the maximum JPEG setting. The stream is closed before the URI is
            // handed on, so the receiving app sees a complete file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Objects.requireNonNull(fos);
            fos.close();

            if (pendingAction == 1) {
                shareImage(imageUri);
            } else {
                // The final flag, FLAG_GRANT_READ_URI_PERMISSION, lets the viewer open the content
                // URI.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(imageUri, "image/jpg");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(QRActivity.this, MessageType.INFO, e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success it sets content, error-correction level Q and a margin of 2 on the generator from
     * getInstance, then calls renderQrBitmap, so these fields must be set before the render. On
     * failure it shows an error toast and closes the screen, since there is no code to show.
     */
    @Override
    public void onQrResult(Boolean flag, String data) {
        if (flag) {
            QrCodeGenerator qr = QrCodeGenerator.getInstance(QRActivity.this);
            qr.content = data;
            qr.errorCorrectionLevel = ErrorCorrectionLevel.Q;
            qr.margin = 2;
            Bitmap Bmp1 = qr.renderQrBitmap();
            qrImageView.setImageBitmap(Bmp1);
        } else {
            AppUtils.showToast(QRActivity.this, MessageType.ERROR, getResources().getString(R.string.failed_to_generate_qr_code));
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_r);
        getSupportActionBar().setTitle(R.string.my_qr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        RelativeLayout mainLayout = findViewById(R.id.linearLayout);
        qrImageView = findViewById(R.id.ivQRCode);
        companyNameView = findViewById(R.id.tvCompanyName);
        detailsLayout = findViewById(R.id.detailsLayout);
        shareButton = findViewById(R.id.btnShare);
        saveButton = findViewById(R.id.btnSave);
        TextView mobileNumberView = findViewById(R.id.tvMobileNumber);
        customerCareView = findViewById(R.id.tvCustomerCare);
        
        // The company name comes from the current session, not from either request.
        companyNameView.setText(AppUtils.userSession.businessName);

        ViewUtils.applyClickEffect(shareButton, saveButton);

        // Sends an empty parameter map; the reply comes back to this activity as ResponseListener
        // in onResponse.
        new ApiRequest(QRActivity.this, this, ApiEndpoints.CUSTOMER_SUPPORT, new HashMap<>(), QRActivity.this, true).send();

        // The reply comes back to this activity as QrResultListener in onQrResult.
        QrCodeRequest qrCodeRequest = new QrCodeRequest(QRActivity.this,
                QRActivity.this,
                "0",
                "2",
                this,
                true);
        qrCodeRequest.submitQrRequest();
    }

    /**
     * Saves straight away on Android 10 and later, where MediaStore is used, or if write access is
     * already granted. Otherwise it asks for write and read
     * together. Both branches make the same request under code 1234, which
     * onRequestPermissionsResult matches.
     */
    public final void checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(QRActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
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
     * Subject and text are both the app name plus " QR Code". The read grant lets the chosen app
     * open the content URI, and createChooser always shows a picker titled "Share using".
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
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                String customerSupport = jsonObject.getString("customer_support");
                if (customerSupport.contains(",")) {
                    customerSupport = customerSupport.split(",")[0].trim();
                }

                customerCareView.setText(customerSupport);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1234:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveToGallery();
                } else {
                    AppUtils.showToast(QRActivity.this, MessageType.WARNING, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    public void onSaveClick(View view) {
        // 2 selects the viewer branch in saveToGallery.
        pendingAction = 2;
        checkStoragePermission();
    }

    public void onShareClick(View view) {
        // 1 makes saveToGallery hand the saved URI to shareImage.
        pendingAction = 1;
        checkStoragePermission();
    }
}
