/*
 * Shows a retailer's QR card and saves or shares a snapshot of it as a JPEG. onCreate looks up the
 * retailer by the session mobile number, passed through AppUtils.encrypt. onDetailsReady then
 * fills in the name and business, starts a background download of the profile picture, and renders
 * a JSON summary of the retailer as the QR code. The share and save clicks set pendingAction and
 * go through checkStoragePermission and onRequestPermissionsResult to saveToGallery. That method
 * captures the card with the button row hidden, names the file after the shown retailer name, and
 * then shares it or opens it in a viewer.
 */
package com.fennotro.wallet;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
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

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.fennotro.patil_recharge.R;

import app.ui.listeners.AppConstants;
import app.common.AppUtils;
import app.common.ApiEndpoints;
import app.common.CustomerLookupRequest;
import app.common.DetailsCallback;
import app.common.MessageType;
import app.common.QrCodeGenerator;
import app.common.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;

public class RetailerQRView extends AppCompatActivity implements DetailsCallback {

    public ImageView profileImageView, qrImageView;
    public TextView retailerNameView, businessNameView;
    public LinearLayout buttonLayout;
    public LinearLayout detailsLayout;
    public TextView shareView, saveView;
    public Bitmap qrBitmap;
    /**
     * 1 means share after saving; any other value, including the 2 set by the save click, opens a
     * viewer.
     */
    public int pendingAction = 0;

    public final void saveToGallery() {
        // buttonLayout is hidden only while detailsLayout draws, so the buttons stay out of the
        // snapshot. Without a layout pass in between, the captured size is unchanged. A zero width
        // or height makes createBitmap throw outside the try block.
        buttonLayout.setVisibility(View.GONE);
        int width = detailsLayout.getWidth();
        int height = detailsLayout.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        detailsLayout.draw(canvas);
        qrBitmap = bitmap;

        buttonLayout.setVisibility(View.VISIBLE);

        Bitmap bitmap1 = qrBitmap;
        // Uses the trimmed name currently shown. Before onDetailsReady sets it, this is the view's
        // initial text, and sharing uses the same name.
        String file_name = retailerNameView.getText().toString().trim() + " QR Code";
        try {
            OutputStream fos;
            Uri imageUri;
            // Android 10 and later write through the shared images collection under Pictures
            // without a permission. Older versions write a File in public Pictures and expose it
            // by FileProvider, whose authority must match the declared provider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file_name + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // A failed insert gives a null URI, which requireNonNull turns into an exception
                // that is only logged.
                fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
            } else {
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File image = new File(imagesDir, file_name + ".jpg");
                fos = new FileOutputStream(image);
                imageUri = FileProvider.getUriForFile(
                        RetailerQRView.this,
                        "com.fennotro.patil_recharge.fileprovider", image);
            }

            // Maximum JPEG quality. The stream is closed before the URI is handed to another app.
            bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Objects.requireNonNull(fos);
            fos.close();

            if (pendingAction == 1) {
                shareImage(imageUri);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(imageUri, "image/jpg");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The final flag grants the viewer read access to the URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(RetailerQRView.this, MessageType.INFO, e.getMessage());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetailsReady(String id, String name, String serverId, String businessName, String imagePath) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("retailer_id", id);
            jsonObject.put("retailer_name", name);
            jsonObject.put("display_id", serverId);
            jsonObject.put("business_name", businessName);
            jsonObject.put("profile_image", imagePath);
            jsonObject.put("mobile_number", AppUtils.userSession.mobile);
            String qrContent = jsonObject.toString();

            retailerNameView.setText(name);
            businessNameView.setText(businessName);

            // imagePath is appended to IMAGE_BASE_URL to form the download address.
            new ProfileImageLoader().execute(new String[]{AppConstants.IMAGE_BASE_URL + imagePath});

            // The shared generator's content, level Q and margin 2 are set before renderQrBitmap
            // so the render uses them.
            QrCodeGenerator qr = QrCodeGenerator.getInstance(RetailerQRView.this);
            qr.content = qrContent;
            qr.errorCorrectionLevel = ErrorCorrectionLevel.Q;
            qr.margin = 2;
            Bitmap Bmp1 = qr.renderQrBitmap();
            qrImageView.setImageBitmap(Bmp1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_qrview);

        profileImageView = findViewById(R.id.civImage);
        retailerNameView = findViewById(R.id.tvRetailerName);
        businessNameView = findViewById(R.id.tvBusinessName);
        qrImageView = findViewById(R.id.ivQRCode);
        buttonLayout = findViewById(R.id.buttonLayout);
        shareView = findViewById(R.id.tvShare);
        saveView = findViewById(R.id.tvSave);
        detailsLayout = findViewById(R.id.detailsLayout);

        HashMap<String, String> params = new HashMap<>();
        // The lookup key is the session mobile number, passed through AppUtils.encrypt before
        // sending.
        params.put("retailer_mobile_number", AppUtils.encrypt(AppUtils.userSession.mobile));

        // The answer is delivered to this activity's DetailsCallback, onDetailsReady.
        new CustomerLookupRequest(this, this, ApiEndpoints.RETAILER_DETAILS, params, this, true)
                .submitCustomerLookup();

        ViewUtils.applyClickEffect(shareView, saveView);
    }

    /**
     * Requests write and read access under code 1234, or saves at once if write access is held
     * or not needed (Android 10 and later write through MediaStore).
     */
    public final void checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(RetailerQRView.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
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
     * Subject and text are the shown retailer name plus " QR Code". The read grant lets the chosen
     * app open the content URI.
     */
    public final void shareImage(Uri path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, retailerNameView.getText().toString().trim() + " QR Code");
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_TEXT, retailerNameView.getText().toString().trim() + " QR Code");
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
                    AppUtils.showToast(RetailerQRView.this, MessageType.WARNING, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    public void onSaveClick(View view) {
        // Any value other than 1 makes saveToGallery open a viewer after saving.
        pendingAction = 2;
        checkStoragePermission();
    }

    public void onShareClick(View view) {
        // 1 makes saveToGallery pass the saved URI to shareImage.
        pendingAction = 1;
        checkStoragePermission();
    }

    /**
     * The download runs in doInBackground, and the result is set on profileImageView in
     * onPostExecute on the UI thread. It uses a raw AsyncTask, so values travel as Object.
     */
    public class ProfileImageLoader extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            // execute receives a String[] as its varargs Object[], so objects is that same array
            // and the cast holds; the URL is its first element.
            String imageUrl = ((String[]) objects)[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageUrl);
                // The stream is opened through the Firebase Performance URL wrapper.
                InputStream inputStream = FirebasePerfUrlConnection.openStream(url);
                // decodeStream returns null for data it cannot decode, and any exception also
                // leaves bitmap null.
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            // A null result from a failed download clears the image view.
            profileImageView.setImageBitmap(bitmap);
        }
    }
}
