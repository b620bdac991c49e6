/*
 * Shows and edits the signed-in user's profile in three tabs, and walks the KYC part through a
 * five-step wizard whose current step is kept as text in pageNumber. onCreate binds the views and
 * asks KycResponseHandler for the KYC details, passing this activity as its callbacks. onSaved
 * then copies the session values into the fields and starts background loads of any stored
 * document images. A document image passes through a chain that shares uploadType and photoPath:
 * an upload click, then the source dialog and permission results, then camera or gallery, then the
 * cropper, and finally a scaled bitmap in the matching ImageView. A six-digit pincode triggers a
 * lookup that fills taluka, district and state in onResponse. onUpdateClick validates every field
 * before posting the update through Volley behind a blocking progress dialog.
 */
package com.fennotro.profile;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.patil_recharge.R;
import com.fennotro.wallet.money_transfer.MoneyTransferRequest;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.ui.listeners.AppConstants;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ModeConstants;
import app.common.KycResponseHandler;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.SaveCallback;
import app.common.TransferResultListener;
import app.common.UiStyles;
import app.common.ViewUtils;
import app.common.VolleySingleton;
import app.profile.tasks.ProfileDateSetListener;
import app.profile.tasks.ProfileUpdateErrorHandler;
import app.profile.tasks.ProfileUpdateRequest;
import app.profile.tasks.ProfileUpdateResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three listener interfaces let this activity be passed directly as the callback target to
 * KycResponseHandler and ApiRequest, which is why onCreate passes "this" several times.
 */
public class Profile extends AppCompatActivity implements SaveCallback, ResponseListener, TransferResultListener {

    /**
     * city is filled from the session's village value and is validated with the village message,
     * so its name and its content differ.
     */
    public TextInputEditText userType, firstName, lastName, address, birthDate, pinCode, city, taluka, district, state, country, emailId, mobileNumber, aadhaarNumber, panNumber, businessName, gstNumber;
    public Button updateButton, previousButton, nextButton;
    /**
     * uploadType is empty when no pick is pending. The four upload clicks set it to a localized
     * string resource, and onActivityResult compares against the same resources to decide the crop
     * ratio and the target ImageView. photoPath is set by createImageFile and read when the camera
     * returns.
     */
    public String uploadType = "", photoPath;
    public ImageView aadhaarImage, panImage, photoImage, aadhaarBackImage;
    public TabHost tabHost;
    public LinearLayout aadhaarLayout, panLayout, photoLayout, aadhaarBackLayout;

    /**
     * Limits are in kilobytes and pixels. The Aadhaar limits also cover the back side, because no
     * separate back-side limits exist.
     */
    public int aadhaarMaxKb = 200, aadhaarMaxWidth = 400, aadhaarMaxHeight = 200, panMaxKb = 200, panMaxWidth = 400, panMaxHeight = 200, photoMaxKb = 100, photoMaxWidth = 200, photoMaxHeight = 220;

    /**
     * The four lock flags are set together in onSaved when the KYC status matches mode2.
     * pincodeWatchEnabled stays false until onSaved has filled the fields, so the pincode watcher
     * ignores text set by code before that point.
     */
    public Boolean aadhaarLocked = false, panLocked = false, photoLocked = false, aadhaarBackLocked = false, pincodeWatchEnabled = false;

    /**
     * The number shown in pageNumber is the wizard's only record of the current step. showStep
     * writes it, and onNextClick and onPreviousClick parse it back.
     */
    public TextView pageNumber;
    public ImageView stepIcon1, stepIcon2, stepIcon3, stepIcon4, stepIcon5;
    public View connector1, connector2, connector3, connector4;
    public TextView stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5;
    public LinearLayout stepLayout1, stepLayout2, stepLayout3, stepLayout4, stepLayout5;

    /**
     * Both values come from intent extras in onSaved. requestType is later forwarded as the
     * "RequestType" extra in onTransferResult, and stays 0 when the extras are absent.
     */
    public Boolean isKycView = false;
    public Integer requestType = 0;

    @Override
    public void onSaved(Boolean status) {
        if (status) {
            // If customerType is not a number, type stays 0, falls to the default branch, and the
            // user type field is set to an empty string.
            int type = 0;
            try {
                type = Integer.parseInt(AppUtils.userSession.customerType);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String typestr = "";
            switch (type) {
                case 1:
                    typestr = getResources().getString(R.string.master_admin);
                    break;
                case 2:
                    typestr = getResources().getString(R.string.white_label);
                    break;
                case 3:
                    typestr = getResources().getString(R.string.master_distributor);
                    break;
                case 4:
                    typestr = getResources().getString(R.string.distributor);
                    break;
                case 5:
                    typestr = getResources().getString(R.string.retailer);
                    break;
                case 6:
                    typestr = getResources().getString(R.string.customer);
                    break;
                case 7:
                    typestr = getResources().getString(R.string.api_user);
                    break;
                default:
                    break;
            }
            // Types 1 to 7 map to role strings; any other value shows blank.
            userType.setText(typestr);
            firstName.setText(AppUtils.userSession.firstName);
            lastName.setText(AppUtils.userSession.lastName);
            address.setText(AppUtils.userSession.address);
            birthDate.setText(AppUtils.userSession.dateOfBirth);
            pinCode.setText(AppUtils.userSession.pincode);
            city.setText(AppUtils.userSession.village);
            district.setText(AppUtils.userSession.district);
            state.setText(AppUtils.userSession.state);
            // Country is fixed text rather than a session value.
            country.setText("India");
            emailId.setText(AppUtils.userSession.email);
            mobileNumber.setText(AppUtils.userSession.mobile);
            aadhaarNumber.setText(AppUtils.userSession.aadhaarNumber);
            panNumber.setText(AppUtils.userSession.panNumber);
            taluka.setText(AppUtils.userSession.taluka);
            businessName.setText(AppUtils.userSession.businessName);
            gstNumber.setText(AppUtils.userSession.gstNumber);

            // Enabled only after pinCode.setText above, so loading the saved pincode does not fire
            // a lookup request; later edits by the user do.
            pincodeWatchEnabled = true;
            // KYC fields are read-only in this mode
            if (AppUtils.userSession.kycStatus.equals(ModeConstants.mode2.toString())) {
                // Hiding each upload placeholder and disabling each image view and number field
                // leaves the KYC documents visible but not changeable in this mode.
                aadhaarLocked = true;
                aadhaarNumber.setEnabled(false);
                aadhaarLayout.setVisibility(View.GONE);
                aadhaarImage.setEnabled(false);

                aadhaarBackLocked = true;
                aadhaarNumber.setEnabled(false);
                aadhaarBackLayout.setVisibility(View.GONE);
                aadhaarBackImage.setEnabled(false);

                panLocked = true;
                panNumber.setEnabled(false);
                panLayout.setVisibility(View.GONE);
                panImage.setEnabled(false);

                photoLocked = true;
                photoLayout.setVisibility(View.GONE);
                photoImage.setEnabled(false);
            }

            // A blank file name means nothing is stored. Otherwise the placeholder is hidden first
            // and the load task shows it again if the download fails, so the user is never left
            // with neither an image nor an upload option.
            if (!AppUtils.userSession.aadhaarFile.trim().equals("")) {
                aadhaarLayout.setVisibility(View.GONE);
                new AadhaarImageLoadTask().execute(AppConstants.IMAGE_BASE_URL + AppUtils.userSession.aadhaarFile);
            }

            if (!AppUtils.userSession.aadhaarBackFile.trim().equals("")) {
                aadhaarBackLayout.setVisibility(View.GONE);
                new AadhaarBackImageLoadTask().execute(AppConstants.IMAGE_BASE_URL + AppUtils.userSession.aadhaarBackFile);
            }

            if (!AppUtils.userSession.panFile.trim().equals("")) {
                panLayout.setVisibility(View.GONE);
                new PanImageLoadTask().execute(AppConstants.IMAGE_BASE_URL + AppUtils.userSession.panFile);
            }

            if (!AppUtils.userSession.photoFile.trim().equals("")) {
                photoLayout.setVisibility(View.GONE);
                new PhotoImageLoadTask().execute(AppConstants.IMAGE_BASE_URL + AppUtils.userSession.photoFile);
            }

            // Check if activity was opened directly for KYC
            Intent intent = getIntent();
            // Both extras must be present; a lone "is_kyc_view" is ignored. Index 2 is the KYC
            // tab, because it is the third tab added in onCreate.
            if (intent.hasExtra("is_kyc_view") && intent.hasExtra("request_type")) {
                isKycView = intent.getBooleanExtra("is_kyc_view", false);
                requestType = intent.getIntExtra("request_type", 0);
                if (isKycView) {
                    tabHost.setCurrentTab(2);
                }
            }
        }
    }

    // Loads the Aadhaar back image from URL
    public class AadhaarBackImageLoadTask extends AsyncTask {
        /**
         * Expects one argument, the full image URL as a String. Any failure in opening or decoding
         * is printed and yields null rather than an exception.
         */
        @Override
        public Object doInBackground(Object[] objects) {
            String url = (String) objects[0];
            Bitmap bm = null;
            try {
                // The stream is opened through the Firebase Performance wrapper, so the download
                // is recorded as a network request. BitmapFactory returns null for data it cannot
                // decode.
                bm = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bm;
        }

        @Override
        public void onPostExecute(Object o) {
            // Runs on the UI thread after doInBackground. A null result re-shows the back-side
            // upload placeholder that onSaved hid.
            Bitmap bm = (Bitmap) o;
            super.onPostExecute(bm);
            if (bm != null) {
                aadhaarBackImage.setImageBitmap(bm);
            } else {
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // Loads the Aadhaar image from URL
    public class AadhaarImageLoadTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            // Same contract as the back-side task: a String URL in, and a Bitmap or null out.
            String url = (String) objects[0];
            Bitmap bm = null;
            try {
                bm = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bm;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bm = (Bitmap) o;
            super.onPostExecute(bm);
            // On failure, the front-side placeholder that onSaved hid becomes visible again so the
            // user can upload instead.
            if (bm != null) {
                aadhaarImage.setImageBitmap(bm);
            } else {
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // Loads the PAN image from URL
    public class PanImageLoadTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            // Same contract as the other load tasks: a String URL in, and a Bitmap or null out.
            String url = (String) objects[0];
            Bitmap bm = null;
            try {
                bm = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bm;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bm = (Bitmap) o;
            super.onPostExecute(bm);
            // A null bitmap means the stored PAN image could not be loaded, so the PAN upload
            // placeholder is restored.
            if (bm != null) {
                panImage.setImageBitmap(bm);
            } else {
                panLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // Loads the Photo image from URL
    public class PhotoImageLoadTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            // Same contract as the other load tasks: a String URL in, and a Bitmap or null out.
            String url = (String) objects[0];
            Bitmap bm = null;
            try {
                bm = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bm;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bm = (Bitmap) o;
            super.onPostExecute(bm);
            // A null bitmap restores the photo upload placeholder hidden in onSaved.
            if (bm != null) {
                photoImage.setImageBitmap(bm);
            } else {
                photoLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    // Static method to scale Bitmap
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // Stretches to exactly maxWidth by maxHeight, regardless of the source ratio, with
        // filtering on. For example, a 1000x500 crop becomes 400x200 under the Aadhaar limits, and
        // a 700x1000 crop becomes 200x220 under the photo limits.
        return Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
    }

    // File creation helper method
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp;
        // The file lives in the app's own external pictures folder, which FileProvider must be
        // configured to share before the camera app can write to it.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path for the camera result
        photoPath = image.getAbsolutePath();
        return image;
    }

    // Scales and compresses a bitmap to the size limits of the given document type
    public byte[] compressImage(Bitmap bm, String type) {
        // The type keys are the literal strings "AADHAAR", "PAN" and "PHOTO". Any other value
        // falls back to 100 KB and 200x150. Quality starts at 100 and is lowered in steps of 10.
        int maxKb = 0, maxWidth = 0, maxHeight = 0, quality = 100;
        if (type.equals("AADHAAR")) {
            maxKb = aadhaarMaxKb;
            maxWidth = aadhaarMaxWidth;
            maxHeight = aadhaarMaxHeight;
        } else if (type.equals("PAN")) {
            maxKb = panMaxKb;
            maxWidth = panMaxWidth;
            maxHeight = panMaxHeight;
        } else if (type.equals("PHOTO")) {
            maxKb = photoMaxKb;
            maxWidth = photoMaxWidth;
            maxHeight = photoMaxHeight;
        } else {
            maxKb = 100;
            maxWidth = 200;
            maxHeight = 150;
        }

        // Scaling happens only when one side exceeds its limit, and it then forces the exact limit
        // box, as scaleBitmap does.
        if (bm.getWidth() > maxWidth || bm.getHeight() > maxHeight)
            bm = scaleBitmap(bm, maxWidth, maxHeight);
        ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, quality, bmpStream);
        // Sizes are compared in whole kilobytes after integer division. Example with a 200 KB
        // limit: 350 KB at quality 100 and 250 KB at 90 both repeat the loop; 180 KB at 80 stops
        // it and is returned. Up to 204799 bytes still counts as 199 KB and passes.
        while ((bmpStream.toByteArray().length / 1024) > maxKb) {
            bmpStream.reset();
            quality -= 10;
            bm.compress(Bitmap.CompressFormat.JPEG, quality, bmpStream);
        }

        return bmpStream.toByteArray();
    }

    public final void dispatchTakePictureIntent() {
        // Asks a camera app to take a picture and write it into a file this activity creates,
        // instead of returning a thumbnail.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared by the app, or getUriForFile
                // throws. The content URI lets the camera app write into the private file.
                Uri photoURI = FileProvider.getUriForFile(this, "com.fennotro.patil_recharge.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 101 is the value onActivityResult checks to read the picture back
                // from photoPath.
                startActivityForResult(takePictureIntent, 101);
            }
        }
    }

    // Handles the pincode lookup response
    @Override
    public void onResponse(String response, boolean isError) {
        // Only the isError == false branch is handled. In that branch the response is either the
        // invalid pincode code or a JSON object with taluka, district and state.
        if (!isError) {
            // The service signals an unknown pincode with the INVALID_PINCODE code string instead
            // of JSON, so that case is matched before parsing.
            if (response.equals(ResponseCode.INVALID_PINCODE.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.invalid_pincode));
            } else {
                try {

                    // A missing key throws JSONException partway through. Fields set before the
                    // failing key keep their new values, and the rest stay unchanged.
                    JSONObject jsonObject = new JSONObject(response);
                    taluka.setText(jsonObject.getString("taluka"));
                    district.setText(jsonObject.getString("district"));
                    state.setText(jsonObject.getString("state"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing data intent is ignored, which leaves uploadType set until
        // a later crop result clears it.
        if ((requestCode == 100) && (resultCode == Activity.RESULT_OK) && (data != null)) {
            // Image picked from Gallery
            Uri sourceUri = data.getData();
            // The starting values are always overwritten. The photo gets a 700:1000 portrait
            // ratio, and every other document gets 1000:500.
            int width = 700, height = 500;
            if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
                width = 700;
                height = 1000;
            } else {
                width = 1000;
                height = 500;
            }

            CropImage.ActivityBuilder activityBuilder = CropImage.activity(sourceUri);
            // Auto-zoom is off, so the crop window does not zoom in while the user resizes it.
            activityBuilder.setAutoZoomEnabled(false);
            activityBuilder.setAspectRatio(width, height);
            activityBuilder.start(this);
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // Capture Image from Camera
            Uri sourceUri = Uri.fromFile(new File(photoPath));
            int width = 700, height = 500;
            if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
                width = 700;
                height = 1000;
            } else {
                width = 1000;
                height = 500;
            }

            CropImage.ActivityBuilder activityBuilder = CropImage.activity(sourceUri);
            activityBuilder.setAutoZoomEnabled(false);
            activityBuilder.setAspectRatio(width, height);
            activityBuilder.start(this);
        } else if (requestCode == 203) { // Crop result
            // The crop result is read before checking resultCode, because both the success and the
            // error branch need it.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri resultUri = result.getUri();
                    // Loads the full-size cropped image. It is then shrunk to the limits of the
                    // document named by uploadType, shown, and its upload placeholder hidden.
                    Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    if (bm != null) {
                        if (uploadType.equals(getResources().getString(R.string.upload_aadhar))) {
                            // A non-null drawable on these ImageViews is what onNextClick checks
                            // to decide that a document has been uploaded.
                            if (bm.getWidth() > aadhaarMaxWidth || bm.getHeight() > aadhaarMaxHeight)
                                bm = scaleBitmap(bm, aadhaarMaxWidth, aadhaarMaxHeight);
                            aadhaarImage.setImageBitmap(bm);
                            aadhaarLayout.setVisibility(View.GONE);
                        } else if (uploadType.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                            if (bm.getWidth() > aadhaarMaxWidth || bm.getHeight() > aadhaarMaxHeight)
                                bm = scaleBitmap(bm, aadhaarMaxWidth, aadhaarMaxHeight);
                            aadhaarBackImage.setImageBitmap(bm);
                            aadhaarBackLayout.setVisibility(View.GONE);
                        } else if (uploadType.equals(getResources().getString(R.string.upload_pan))) {
                            if (bm.getWidth() > panMaxWidth || bm.getHeight() > panMaxHeight)
                                bm = scaleBitmap(bm, panMaxWidth, panMaxHeight);
                            panImage.setImageBitmap(bm);
                            panLayout.setVisibility(View.GONE);
                        } else if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
                            if (bm.getWidth() > photoMaxWidth || bm.getHeight() > photoMaxHeight)
                                bm = scaleBitmap(bm, photoMaxWidth, photoMaxHeight);
                            photoImage.setImageBitmap(bm);
                            photoLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == 204) {
                Exception error = result.getError();
                error.printStackTrace();
            }
            // Cleared after every crop result, whether it succeeded, failed or was cancelled, so a
            // stale type cannot route a later image to the wrong document.
            uploadType = "";
        }
    }

    public void onAadhaarUploadClick(View view) {
        // uploadType is set before the dialog opens, because it has to survive the camera or
        // gallery trip until the crop result.
        uploadType = getResources().getString(R.string.upload_aadhar);
        showImageSourceDialog();
    }

    public void onPANUploadClick(View view) {
        // Same as the Aadhaar click: it records the target document before choosing a source.
        uploadType = getResources().getString(R.string.upload_pan);
        showImageSourceDialog();
    }

    public void onPhotoUploadClick(View view) {
        // The photo type also selects the portrait crop ratio in onActivityResult.
        uploadType = getResources().getString(R.string.upload_photo);
        showImageSourceDialog();
    }

    public void onAadhaarBackUploadClick(View view) {
        // The back side uses the Aadhaar size limits when the cropped image is scaled.
        uploadType = getResources().getString(R.string.upload_aadhaar_back);
        showImageSourceDialog();
    }

    // Lets the user take a photo with the camera or pick one from the gallery
    public final void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view1 = LayoutInflater.from(this).inflate(R.layout.photo_menu, null);
        TextView takePhotoButton = view1.findViewById(R.id.tvTakePhoto);
        TextView selectImageButton = view1.findViewById(R.id.tvSelectImage);
        builder.setView(view1);

        AlertDialog dialog = builder.create();
        // A transparent window background lets the inflated menu layout show its own shape instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Without camera permission, a request with code 6874 is sent;
                // onRequestPermissionsResult continues to the camera when it is granted. Both
                // rationale branches send the same request.
                if (ContextCompat.checkSelfPermission(Profile.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Profile.this, Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(Profile.this, new String[]{Manifest.permission.CAMERA}, 6874);
                    } else {
                        ActivityCompat.requestPermissions(Profile.this, new String[]{Manifest.permission.CAMERA}, 6874);
                    }
                } else {
                    dispatchTakePictureIntent();
                }
            }
        });

        selectImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The gallery path works the same way with storage permission and code 7844. When
                // permission is already held, it opens the picker directly with request code 100.
                if (ContextCompat.checkSelfPermission(Profile.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Profile.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(Profile.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 7844);
                    } else {
                        ActivityCompat.requestPermissions(Profile.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 7844);
                    }
                } else {
                    Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(gallery, 100);
                }
            }
        });

        ViewUtils.applyClickEffect(takePhotoButton, selectImageButton);
    }

    public void onNextClick(View view) {
        // page stays 0 if the step text does not parse, which reaches the final else and returns
        // without moving.
        int page = 0;
        try {
            page = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception e) {
        }
        // Each step's checks must pass before moving on. Step 1 needs a 12-character Aadhaar
        // number after trimming, step 2 both Aadhaar images, step 3 a PAN accepted by
        // AppUtils.isValidPan, and step 4 the PAN image.
        if (page == 1) {
            if (aadhaarNumber.getText().toString().trim().equals("")) {
                AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_enter_aadhar_number));
                return;
            } else if (aadhaarNumber.getText().toString().trim().length() != 12) {
                AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_enter_valid_aadhar_number));
                return;
            }
        } else if (page == 2) {
            if (aadhaarImage.getDrawable() == null) {
                AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
                return;
            } else if (aadhaarBackImage.getDrawable() == null) {
                AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
                return;
            }
        } else if (page == 3) {
            if (panNumber.getText().toString().trim().equals("")) {
                AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_enter_pan_number));
                return;
            } else if (!AppUtils.isValidPan(panNumber.getText().toString().trim())) {
                AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_enter_valid_pan_number));
                return;
            }
        } else if (page == 4) {
            if (panImage.getDrawable() == null) {
                AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_upload_pan_card));
                return;
            }
        } else if (page == 5) {
            // The last step does not advance: once a photo is present, it clicks the update
            // button, which submits the whole profile.
            if (photoImage.getDrawable() == null) {
                AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_upload_photo));
                return;
            } else {
                updateButton.performClick();
                return;
            }
        } else {
            return;
        }

        // Example: on step 3 with a valid PAN, page becomes 4 and showStep(4) shows the PAN image
        // step.
        page++;
        showStep(page);
    }

    public void onPreviousClick(View view) {
        int page = 0;
        try {
            page = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception e) {

        }
        // Step 1 has no earlier step, so it is redrawn in place instead of going to 0.
        if (page != 1) {
            page--;
        }
        showStep(page);
    }

    public void onAadhaarImageClick(View view) {
        // Offers remove or change for the shown front-side image.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view1 = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removeButton = view1.findViewById(R.id.tvRemoveImage);
        TextView changeButton = view1.findViewById(R.id.tvChangeImage);
        builder.setView(view1);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Clearing the drawable makes onNextClick treat the front side as not uploaded
                // again, and the placeholder returns so it can be picked anew.
                aadhaarImage.setImageDrawable(null);
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // performClick runs whatever click handling the placeholder layout has, even while
                // it is hidden, so changing reuses the normal upload path.
                aadhaarLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(removeButton, changeButton);
    }

    public void onPANImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view1 = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removeButton = view1.findViewById(R.id.tvRemoveImage);
        TextView changeButton = view1.findViewById(R.id.tvChangeImage);
        builder.setView(view1);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Removing the PAN image makes step 4 of the wizard fail until a new image is
                // chosen.
                panImage.setImageDrawable(null);
                panLayout.setVisibility(View.VISIBLE);
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Reuses the PAN placeholder's click handling to start a new pick.
                panLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(removeButton, changeButton);
    }

    public void onPhotoImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view1 = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removeButton = view1.findViewById(R.id.tvRemoveImage);
        TextView changeButton = view1.findViewById(R.id.tvChangeImage);
        builder.setView(view1);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Removing the photo blocks the final step, which needs a photo before it submits.
                photoImage.setImageDrawable(null);
                photoLayout.setVisibility(View.VISIBLE);
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Reuses the photo placeholder's click handling, so the new pick gets the portrait
                // crop ratio.
                photoLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(removeButton, changeButton);
    }

    public void onAadhaarBackImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view1 = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removeButton = view1.findViewById(R.id.tvRemoveImage);
        TextView changeButton = view1.findViewById(R.id.tvChangeImage);
        builder.setView(view1);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Removing the back side makes step 2 fail with the back-side message.
                aadhaarBackImage.setImageDrawable(null);
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Reuses the back-side placeholder's click handling to choose a replacement.
                aadhaarBackLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(removeButton, changeButton);
    }

    public final void showStep(int page) {
        // Resets every step to the inactive look and disables both buttons first, so only the
        // branch for the given page needs to switch things on. A page outside 1 to 5 leaves
        // everything reset with no step layout visible.
        stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        connector1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        connector2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        connector3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        connector4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLayout1.setVisibility(View.GONE);
        stepLayout2.setVisibility(View.GONE);
        stepLayout3.setVisibility(View.GONE);
        stepLayout4.setVisibility(View.GONE);
        stepLayout5.setVisibility(View.GONE);
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);

        // This text is what onNextClick and onPreviousClick parse, so it must be written on every
        // call.
        pageNumber.setText(String.valueOf(page));

        if (page == 1) {
            stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout1.setVisibility(View.VISIBLE);
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (page == 2) {
            stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout2.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            // Steps before the current one get a check icon and a coloured connector. Example for
            // page 3: icons 1 and 2 checked, connectors 1 and 2 coloured, icon 3 marked current,
            // and layout 3 visible.
            connector1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (page == 3) {
            stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout3.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            connector1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            connector2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (page == 4) {
            stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout4.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            connector1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            connector2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            connector3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (page == 5) {
            stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout5.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            // On the last step the next button is relabelled as update, matching onNextClick,
            // which submits from step 5.
            nextButton.setText(R.string.update);

            connector1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            connector2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            connector3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            connector4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The codes match the requests sent from the source dialog. Only the first result is
        // checked because each request asks for one permission, and an empty result array, as
        // after a cancelled request, counts as denied.
        if (requestCode == 6874) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dispatchTakePictureIntent();
            } else {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.permission_denied));
            }
        } else if (requestCode == 7844) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // Mirrors the gallery branch of the source dialog, using request code 100 so
                // onActivityResult sends the pick to the cropper.
                Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(gallery, 100);
            } else {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.permission_denied));
            }
        }
    }

    public void onUpdateClick(View view) {
        // Checks run in a fixed order and only the first failure is reported. Tab indices 0, 1 and
        // 2 are personal, address and KYC in the order onCreate adds them.
        String gst = gstNumber.getText().toString().trim();
        Boolean isValid;
        if (firstName.getText().toString().trim().equals("")) {
            isValid = false;
            firstName.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
            firstName.requestFocus();
        } else if (lastName.getText().toString().trim().equals("")) {
            isValid = false;
            lastName.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
            lastName.requestFocus();
        } else if (birthDate.getText().toString().trim().equals("")) {
            isValid = false;
            AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
            birthDate.requestFocus();
        } else if (pinCode.getText().toString().trim().equals("")) {
            isValid = false;
            pinCode.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
            pinCode.requestFocus();
        } else if (address.getText().toString().trim().equals("")) {
            isValid = false;
            address.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
            address.requestFocus();
        } else if (!(pinCode.getText().toString().trim().equals("") || pinCode.getText().toString().trim().length() == 6)) {
            isValid = false;
            pinCode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
            pinCode.requestFocus();
        } else if (city.getText().toString().trim().equals("")) {
            isValid = false;
            city.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
            city.requestFocus();
        } else if (taluka.getText().toString().trim().equals("")) {
            isValid = false;
            taluka.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
            taluka.requestFocus();
        } else if (district.getText().toString().trim().equals("")) {
            isValid = false;
            district.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
            district.requestFocus();
        } else if (state.getText().toString().trim().equals("")) {
            isValid = false;
            state.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
            state.requestFocus();
        } else if (aadhaarNumber.getText().toString().trim().equals("")) {
            isValid = false;
            AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_enter_aadhar_number));
            tabHost.setCurrentTab(2);
        } else if (aadhaarNumber.getText().toString().trim().length() != 12) {
            isValid = false;
            AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_enter_valid_aadhar_number));
            tabHost.setCurrentTab(2);
        } else if (panNumber.getText().toString().trim().equals("")) {
            isValid = false;
            AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_enter_pan_number));
            tabHost.setCurrentTab(2);
        } else if (!AppUtils.isValidPan(panNumber.getText().toString().trim())) {
            isValid = false;
            AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_enter_valid_pan_number));
            tabHost.setCurrentTab(2);
        } else if (gst.equals("") || gst.length() == 15 && AppUtils.isValidGstin(gst)) {
            isValid = true;
        } else {
            isValid = false;
            gstNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstNumber.requestFocus();
        }

        if (isValid) {
            // Creating the helper shows the blocking progress dialog at once, and the same helper
            // is passed to the request and to both result handlers.
            ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper();
            Request<?> request = new ProfileUpdateRequest(progressDialogHelper, Request.Method.POST, ApiEndpoints.UPDATE_PROFILE,
                    new ProfileUpdateResponseHandler(progressDialogHelper), new ProfileUpdateErrorHandler(progressDialogHelper));
            RequestQueue requestQueue = VolleySingleton.getInstance(getApplicationContext()).createRequestQueue();
            // A 60-second timeout, zero retries and a backoff multiplier of 1 mean the update is
            // sent once and fails after 60 seconds without a reply.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
            requestQueue.add(request);
        }
    }

    @Override
    public void onTransferResult(boolean status, String response) {
        Intent intent;
        if (status) {
            finish();
            intent = new Intent(this, MoneyTransferRequest.class);
        } else {
            if (!response.equals(ResponseCode.PENDING_REQUEST.toString())) {
                return;
            }
            finish();
            intent = new Intent(this, MoneyTransferRequest.class);
        }
        intent.putExtra("RequestType", requestType);
        intent.putExtra("Response", response);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // photoPath is restored before anything else so a camera result arriving after recreation
        // can still find the file.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photo_path");
        }
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        // setup must run before addTab when the TabHost is found by id. The add order fixes the
        // indices used by setCurrentTab elsewhere.
        tabHost.setup();
        TabHost.TabSpec personalSpec = tabHost.newTabSpec(getResources().getString(R.string.personal));
        personalSpec.setContent(R.id.tab1);
        personalSpec.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(personalSpec);
        TabHost.TabSpec addressSpec = tabHost.newTabSpec(getResources().getString(R.string.address));
        addressSpec.setContent(R.id.tab2);
        addressSpec.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(addressSpec);
        TabHost.TabSpec kycSpec = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        kycSpec.setContent(R.id.tab3);
        kycSpec.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(kycSpec);

        userType = findViewById(R.id.txtUserType);
        firstName = findViewById(R.id.txtFirstName);
        lastName = findViewById(R.id.txtLastName);
        address = findViewById(R.id.txtAddress);
        birthDate = findViewById(R.id.txtBirthDate);
        pinCode = findViewById(R.id.txtPinCode);
        city = findViewById(R.id.txtCity);
        district = findViewById(R.id.txtDistrict);
        state = findViewById(R.id.txtState);
        country = findViewById(R.id.txtCountry);
        emailId = findViewById(R.id.txtEmailID);
        mobileNumber = findViewById(R.id.txtMobileNumber);
        updateButton = findViewById(R.id.btnUpdate);
        aadhaarNumber = findViewById(R.id.txtAadharNumber);
        panNumber = findViewById(R.id.txtPANNumber);
        aadhaarImage = findViewById(R.id.ivUploadAadhar);
        panImage = findViewById(R.id.ivUploadPAN);
        photoImage = findViewById(R.id.ivUploadPhoto);
        aadhaarBackImage = findViewById(R.id.ivUploadAadharBack);
        taluka = findViewById(R.id.txtTaluka);
        businessName = findViewById(R.id.txtBusinessName);
        gstNumber = findViewById(R.id.txtGSTNumber);
        pageNumber = findViewById(R.id.tvPageNumber);
        stepIcon1 = findViewById(R.id.imageView1);
        stepIcon2 = findViewById(R.id.imageView2);
        stepIcon3 = findViewById(R.id.imageView3);
        stepIcon4 = findViewById(R.id.imageView4);
        stepIcon5 = findViewById(R.id.imageView5);
        connector1 = findViewById(R.id.view1);
        connector2 = findViewById(R.id.view2);
        connector3 = findViewById(R.id.view3);
        connector4 = findViewById(R.id.view4);
        stepLabel1 = findViewById(R.id.textView1);
        stepLabel2 = findViewById(R.id.textView2);
        stepLabel3 = findViewById(R.id.textView3);
        stepLabel4 = findViewById(R.id.textView4);
        stepLabel5 = findViewById(R.id.textView5);
        stepLayout1 = findViewById(R.id.layout1);
        stepLayout2 = findViewById(R.id.layout2);
        stepLayout3 = findViewById(R.id.layout3);
        stepLayout4 = findViewById(R.id.layout4);
        stepLayout5 = findViewById(R.id.layout5);
        previousButton = findViewById(R.id.btnPrevious);
        nextButton = findViewById(R.id.btnNext);
        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        panLayout = findViewById(R.id.pan_layout);
        photoLayout = findViewById(R.id.photo_layout);
        aadhaarBackLayout = findViewById(R.id.aadhaar_layout_back);

        // setFilters replaces any filters already on a field. PAN is upper-cased and capped at 10
        // characters, GST at 15, and the name and address fields are only upper-cased.
        panNumber.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
        gstNumber.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)});
        businessName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        address.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        city.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        taluka.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        district.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        state.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // The fetched details reach this activity through its callbacks, where onSaved fills the
        // fields and turns on the pincode watcher.
        new KycResponseHandler(this, this, this, Boolean.TRUE).fetchKycDetails();

        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // The picker opens on the date already in the field when it parses as dd/MM/yyyy.
                // Otherwise it opens on today.
                if (!birthDate.getText().toString().trim().equals("")) {
                    Date date = null;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date != null) {
                        calendar.setTime(date);
                    }
                }
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // The chosen date is handled by ProfileDateSetListener, which is given this
                // activity.
                DatePickerDialog datePickerDialog = new DatePickerDialog(Profile.this, new ProfileDateSetListener(Profile.this), year, month, day);
                // Setting the maximum to the current time stops future birth dates from being
                // picked.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        // Look up taluka, district and state once a full pincode is entered
        pinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit that leaves exactly 6 characters after trimming, so retyping
                // a digit sends a new lookup. The answer arrives in onResponse.
                if (pincodeWatchEnabled && pinCode.getText().toString().trim().length() == 6) {
                    HashMap<String, String> params = new HashMap<>();
                    // The pincode is passed through AppUtils.encrypt before it is put in the
                    // request parameters.
                    params.put("pincode", AppUtils.encrypt(pinCode.getText().toString().trim()));
                    new ApiRequest(Profile.this, Profile.this, ApiEndpoints.PINCODE_DETAILS, params, Profile.this, Boolean.TRUE).send();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        ViewUtils.applyClickEffect(birthDate, updateButton, aadhaarImage, panImage, photoImage, aadhaarBackImage);
        // The wizard always starts on step 1, which also writes "1" into pageNumber for the next
        // and previous handlers.
        showStep(1);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so the camera file path survives the activity being
        // recreated while the camera app is in front.
        outState.putString("photo_path", photoPath);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the action bar's up arrow act as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Wraps one non-cancelable progress dialog that is shown as soon as the helper is built and
     * closed through dismissDialog.
     */
    public class ProgressDialogHelper {
        /**
         * Gives holders of the helper a reference to the activity that created it.
         */
        public final Profile profile = Profile.this;
        public Dialog dialog;

        public ProgressDialogHelper() {
            // The field is always null at this point, so every helper builds and shows its own
            // dialog. Colour 0 makes the window background fully transparent.
            if (dialog == null) {
                dialog = new Dialog(Profile.this);
                dialog.setContentView(R.layout.progress_dialog);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            dialog.show();
        }

        public static void dismissDialog(ProgressDialogHelper progressDialogHelper) {
            // Dismisses only a dialog that exists and is showing, so calling it twice is harmless.
            // Any exception from dismiss is printed, not thrown.
            if (progressDialogHelper.dialog != null && progressDialogHelper.dialog.isShowing()) {
                try {
                    progressDialogHelper.dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
