/*
 * Handles the reply to the profile update. The raw body is decrypted first. A failed decryption is
 * logged to Crashlytics and shown as a generic error dialog. A decrypted body equal to one of the
 * bare response codes triggers a toast, the PIN screen or a logout. Any other body is parsed as
 * JSON. A non-empty error array becomes a dialog listing image limits; otherwise status chooses
 * between a KYC follow-up request, finishing the screen with a success toast, or a failure toast.
 */
package app.profile.tasks;

import android.content.Intent;

import com.fennotro.EnterPIN;
import com.fennotro.patil_recharge.R;
import com.fennotro.profile.Profile;

import app.common.ApiEndpoints;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.TransferRequest;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used as the Volley success listener; every branch reaches the Profile activity and its image
 * limits through profileHolder.
 */
public class ProfileUpdateResponseHandler implements com.android.volley.Response.Listener {

    /**
     * Holder for the Profile activity, which supplies resources, toasts, navigation and the image
     * limits used below.
     */
    public final Profile.ProgressDialogHelper profileHolder;

    @Override
    public void onResponse(Object msg) {
        // The raw Listener type delivers an Object. The request must hand over a NetworkResponse,
        // or this cast throws ClassCastException.
        com.android.volley.NetworkResponse edConn =
                (com.android.volley.NetworkResponse) msg;
        // The progress dialog is closed before any branch, so every outcome below, including the
        // early return, leaves it dismissed.
        Profile.ProgressDialogHelper.dismissDialog(profileHolder);

        // new String(byte[]) decodes the body with the platform default charset before it is
        // decrypted.
        String response = new String(edConn.data);
        String resp = AppUtils.decrypt(response);

        // Check if decryption was successful
        if (resp != null) {

            // Bare response codes are matched as whole strings first. Only a body that matches
            // none of them reaches the JSON parsing below.
            if (resp.equals(ResponseCode.invalidRequestCode.toString()) ||
                resp.equals(ResponseCode.invalidRequestAltCode.toString())) {
                AppUtils.showToast(
                    profileHolder.profile,
                    MessageType.error,
                    profileHolder.profile.getResources().getString(R.string.invalid_request)
                );
            } else if (resp.equals(ResponseCode.serverErrorCode.toString())) {
                AppUtils.showToast(
                    profileHolder.profile,
                    MessageType.error,
                    profileHolder.profile.getResources().getString(R.string.something_went_wrong)
                );
            } else if (resp.equals(ResponseCode.pinRequiredCode.toString())) {
                // A PIN request opens the EnterPIN screen without a toast and leaves this screen
                // open.
                Intent intent = new Intent(profileHolder.profile,
                                           EnterPIN.class);
                profileHolder.profile.startActivity(intent);
            } else if (resp.equals(ResponseCode.invalidPasswordCode.toString())) {
                AppUtils.showToast(
                    profileHolder.profile,
                    MessageType.error,
                    profileHolder.profile.getResources().getString(R.string.invalid_password)
                );
                // The invalid-password toast is shown before AppUtils.logout runs; the deactivated
                // case below follows the same order.
                AppUtils.logout(profileHolder.profile);
            } else if (resp.equals(ResponseCode.deactivatedCode.toString())) {
                AppUtils.showToast(
                    profileHolder.profile,
                    MessageType.error,
                    profileHolder.profile.getResources().getString(R.string.your_account_has_been_deactivated)
                );
                AppUtils.logout(profileHolder.profile);
            } else {
                try {
                    // Try to parse error array from response
                    JSONObject jsonObject = new JSONObject(resp);
                    // getString and getJSONArray throw when status or error is missing, which
                    // leads to the no_response toast in the catch below. A reply must therefore
                    // carry an error array, even an empty one, to reach the status check.
                    String  status        = jsonObject.getString("status");
                    JSONArray errArray    = jsonObject.getJSONArray("error");

                    // A non-empty error array takes priority: the dialog is shown and the method
                    // returns without looking at status.
                    if (errArray.length() > 0) {
                        StringBuilder str = new StringBuilder();

                        // Check for image resolution specific error
                        for (
                            int i = 0; i < errArray.length(); i++) {
                            // The blank-line separator is added before every entry after the
                            // first, even before an entry that contributes no text.
                            if (i > 0) {
                                str.append("\n\n");
                            }

                            JSONObject err = errArray.getJSONObject(i);

                            // Only aadhar_file, pan_file and photo_file are recognised, checked in
                            // that order, so an entry holding two of them describes only the
                            // first. Each message is the document text, then a line of limits. For
                            // example, with limits 800, 600 and 200 the line reads "<width>: 800
                            // <height>: 600 <size>: 200 KB", with the labels taken from string
                            // resources.
                            if (err.has("aadhar_file")) {
                                str.append(profileHolder.profile.getResources().getString(R.string.aadhaar_image_msg));
                                str.append("\n");
                                str.append(
                                    profileHolder.profile.getResources().getString(R.string.width) +
                                    ": " +
                                    profileHolder.profile.aadhaarMaxWidth
                                );
                                str.append(
                                    " " +
                                    profileHolder.profile.getResources().getString(R.string.height) +
                                    ": " +
                                    profileHolder.profile.aadhaarMaxHeight
                                );
                                str.append(
                                    " " +
                                    profileHolder.profile.getResources().getString(R.string.size) +
                                    ": " +
                                    profileHolder.profile.aadhaarMaxKb +
                                    " KB"
                                );
                            } else if (err.has("pan_file")) {
                                str.append(profileHolder.profile.getResources().getString(R.string.pan_image_msg));
                                str.append("\n");
                                str.append(
                                    profileHolder.profile.getResources().getString(R.string.width) +
                                    ": " +
                                    profileHolder.profile.panMaxWidth
                                );
                                str.append(
                                    " " +
                                    profileHolder.profile.getResources().getString(R.string.height) +
                                    ": " +
                                    profileHolder.profile.panMaxHeight
                                );
                                str.append(
                                    " " +
                                    profileHolder.profile.getResources().getString(R.string.size) +
                                    ": " +
                                    profileHolder.profile.panMaxKb +
                                    " KB"
                                );
                            } else if (err.has("photo_file")) {
                                str.append(profileHolder.profile.getResources().getString(R.string.photo_image_msg));
                                str.append("\n");
                                str.append(
                                    profileHolder.profile.getResources().getString(R.string.width) +
                                    ": " +
                                    profileHolder.profile.photoMaxWidth
                                );
                                str.append(
                                    " " +
                                    profileHolder.profile.getResources().getString(R.string.height) +
                                    ": " +
                                    profileHolder.profile.photoMaxHeight
                                );
                                str.append(
                                    " " +
                                    profileHolder.profile.getResources().getString(R.string.size) +
                                    ": " +
                                    profileHolder.profile.photoMaxKb +
                                    " KB"
                                );
                            }
                        }

                        // The listeners on both buttons only dismiss the dialog, so either button
                        // just closes it and nothing is resent.
                        dev.shreyaspatil.MaterialDialog.model.DialogButton okButton =
                                new dev.shreyaspatil.MaterialDialog.model.DialogButton(
                                    this.profileHolder
                                                       .profile
                                                       .getResources()
                                                       .getString(R.string.ok),
                                    R.drawable.ic_baseline_check_30,
                                    new ProfileDialogCancelListener(
                                        this
                                    )
                                );

                        dev.shreyaspatil.MaterialDialog.model.DialogButton canButton =
                                new dev.shreyaspatil.MaterialDialog.model.DialogButton(
                                    this.profileHolder
                                                       .profile
                                                       .getResources()
                                                       .getString(R.string.cancel),
                                    R.drawable.ic_baseline_close_24,
                                    new ProfileDialogOkListener(
                                        this
                                    )
                                );

                        androidx.appcompat.app.AppCompatActivity bac = this.profileHolder.profile;

                        // Not cancelable, so the error list goes away only through its buttons.
                        dev.shreyaspatil.MaterialDialog.MaterialDialog confirmationDialog =
                                new dev.shreyaspatil.MaterialDialog.MaterialDialog.Builder(bac)
                                    .setTitle(bac.getResources().getString(R.string.error))
                                    .setMessage(str.toString())
                                    .setCancelable(false)
                                    .setPositiveButton(okButton.getTitle(), okButton.getIcon(), okButton.getOnClickListener())
                                    .setNegativeButton(canButton.getTitle(), canButton.getIcon(), canButton.getOnClickListener())
                                .build();

                        confirmationDialog.show();

                        // Returning here skips the status check even when status reports success.
                        return;
                    }

                    // Handle success cases
                    if (status.equals(ResponseCode.successCode.toString())) {
                        // Submit the follow-up request with the selected request type
                        if (profileHolder.profile.isKycView) {
                            // In the KYC view, a successful save is followed by a second request.
                            // The profile's requestType is encrypted and sent as request_type
                            // through TransferRequest, with the Profile activity filling three of
                            // its arguments. This screen is not finished here.
                            HashMap<String, String> dataMap = new HashMap<>();
                            dataMap.put(
                                "request_type",
                                AppUtils.encrypt(
                                    this.profileHolder
                                        .profile
                                        .requestType
                                        .toString()
                                )
                            );

                            TransferRequest transferRequest = new TransferRequest(
                                this.profileHolder.profile,
                                this.profileHolder.profile,
                                dataMap,
                                this.profileHolder.profile,
                                true
                            );
                            transferRequest.submitTransfer();
                        } else {
                            AppUtils.showToast(
                                profileHolder.profile,
                                MessageType.success,
                                profileHolder.profile.getResources().getString(R.string.profile_updated_successfully)
                            );
                            // Outside the KYC view, success shows the toast and then ends the
                            // Profile activity.
                            profileHolder.profile.finish();
                        }
                    } else {
                        // Any other status leaves the screen open with a failure toast.
                        AppUtils.showToast(
                            profileHolder.profile,
                            MessageType.failure,
                            profileHolder.profile.getResources().getString(R.string.profile_update_failed)
                        );
                    }
                } catch (Exception e) {
                    // Any exception from parsing or from the branches above, such as a missing key
                    // or a non-object entry in the error array, ends in the no_response toast.
                    e.printStackTrace();
                    AppUtils.showToast(
                        profileHolder.profile,
                        MessageType.error,
                        profileHolder.profile.getResources().getString(R.string.no_response)
                    );
                }
            }
        } else {
            // Handle decryption failure
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(ApiEndpoints.updateProfile);
            // The endpoint and the raw undecryptable body are logged as Crashlytics breadcrumbs
            // before the Decryption Error is recorded, so the report carries both.
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(response);
            com.google.firebase.crashlytics.FirebaseCrashlytics
                .getInstance()
                .recordException(new RuntimeException("Decryption Error"));

            // Both buttons of this generic error dialog are wired to listeners that only dismiss
            // it.
            dev.shreyaspatil.MaterialDialog.model.DialogButton okButton =
                    new dev.shreyaspatil.MaterialDialog.model.DialogButton(
                        this.profileHolder.profile.getResources().getString(R.string.ok),
                        R.drawable.ic_baseline_check_30,
                        new ProfileErrorDismissListener(
                            this
                        )
                    );
            dev.shreyaspatil.MaterialDialog.model.DialogButton canButton =
                    new dev.shreyaspatil.MaterialDialog.model.DialogButton(
                        this.profileHolder.profile.getResources().getString(R.string.cancel),
                        R.drawable.ic_baseline_close_24,
                        new ProfileErrorDialogListener(
                            this
                        )
                    );

            androidx.appcompat.app.AppCompatActivity bac = this.profileHolder.profile;

            // Shows the fixed error_msg text instead of server details and, like the error-list
            // dialog, closes only through its buttons.
            dev.shreyaspatil.MaterialDialog.MaterialDialog confirmationDialog =
                    new dev.shreyaspatil.MaterialDialog.MaterialDialog.Builder(bac)
                        .setTitle(bac.getResources().getString(R.string.error))
                        .setMessage(bac.getResources().getString(R.string.error_msg))
                        .setCancelable(false)
                        .setPositiveButton(okButton.getTitle(), okButton.getIcon(), okButton.getOnClickListener())
                        .setNegativeButton(canButton.getTitle(), canButton.getIcon(), canButton.getOnClickListener())
                    .build();

            confirmationDialog.show();
        }
    }

    /**
     * The holder given here is the sole source of the activity used by every branch of onResponse.
     */
    public ProfileUpdateResponseHandler(Profile.ProgressDialogHelper p) {
        this.profileHolder = p;
    }
}
