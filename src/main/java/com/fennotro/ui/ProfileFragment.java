/*
 * Shows the signed-in user's profile and links to the account screens. onCreateView copies the
 * name, display id and mobile from the shared AppUtils.userSession and starts a KYC fetch with
 * this fragment as its SaveCallback. onSaved then builds a photo URL from the session's photoFile
 * and gives it to PhotoLoadTask, which downloads and decodes the image off the main thread and
 * sets it on photoView. The context field is set in onAttach and cleared in onDetach, and onSaved
 * checks it so a callback that arrives after detach starts no download.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.HomeActivity;
import com.fennotro.patil_recharge.R;
import com.fennotro.profile.ChangePIN;
import com.fennotro.profile.ChangePassword;
import com.fennotro.profile.ProfileNew;
import com.fennotro.profile.ReferAndEarn;

import app.ui.listeners.AppConstants;
import app.common.AppUtils;
import app.common.FlagEntry;
import app.common.KycResponseHandler;
import app.common.ResponseListener;
import app.common.SaveCallback;
import app.ui.text.FormUtils;
import app.ui.dialog.ConfirmationDialog;
import app.ui.dialog.DialogButton;
import app.ui.dialog.DialogButtonItem;

import java.io.InputStream;
import java.net.URL;

/**
 * Profile screen: fills name, user id and mobile number from AppUtils.userSession, then starts a
 * KYC fetch whose save callback triggers loading the profile photo.
 */
public class ProfileFragment extends Fragment implements SaveCallback, ResponseListener {

    public ImageView photoView;
    public TextView customerNameText, userIdText, mobileNumberText, updateKycText, kycStatusText;
    public LinearLayout changePasswordLayout, changePinLayout, referAndEarnLayout, logoutLayout, rateAppLayout, kycLayout;
    public FloatingActionButton editButton;
    /**
     * Holds the attached Context from onAttach until onDetach and is null outside that window; it
     * is only a liveness guard, since the click handlers use requireContext instead.
     */
    public Context context;

    @Override
    public void onSaved(Boolean status) {
        // The photo is fetched only when the save reported success and the fragment is still
        // attached; otherwise the call does nothing.
        if ((status) && (context != null)) {
            // photoFile must be non-null here, and it is trimmed before the check, so a value made
            // only of spaces counts as no photo and skips the download.
            if (!AppUtils.userSession.photoFile.trim().equals("")) {
                // The two parts are joined with no separator: a photoFile of "u42.jpg" yields
                // PROFILE_PHOTO_URL immediately followed by "u42.jpg", so the constant must end
                // where the file name begins.
                String photoURL = AppConstants.PROFILE_PHOTO_URL + AppUtils.userSession.photoFile;
                // A fresh task is built for every call because an AsyncTask instance can be
                // executed only once.
                new PhotoLoadTask().execute(photoURL);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile_1, container, false);

        photoView = root.findViewById(R.id.ivPhoto);
        customerNameText = root.findViewById(R.id.tvCustomerName);
        userIdText = root.findViewById(R.id.tvUserID);
        mobileNumberText = root.findViewById(R.id.tvMobileNumber);
        changePasswordLayout = root.findViewById(R.id.change_password_layout);
        changePinLayout = root.findViewById(R.id.change_pin_layout);
        referAndEarnLayout = root.findViewById(R.id.refer_and_earn_layout);
        logoutLayout = root.findViewById(R.id.logout_layout);
        editButton = root.findViewById(R.id.fabEdit);
        rateAppLayout = root.findViewById(R.id.rate_app_layout);
        updateKycText = root.findViewById(R.id.tvUpdateKYC);
        kycLayout = root.findViewById(R.id.kycLayout);
        kycStatusText = root.findViewById(R.id.tvKYCStatus);

        // setPaintFlags replaces the whole flag set rather than adding to it, so the view keeps
        // only the underline flag.
        updateKycText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The KYC section starts hidden, and no code in this class makes it visible again.
        kycLayout.setVisibility(View.GONE);

        // The builder holds firstName followed by one space, and lastName and the target view are
        // passed to FormUtils separately.
        FormUtils.appendAndSetText(new StringBuilder().append(AppUtils.userSession.firstName).append(" "), AppUtils.userSession.lastName, customerNameText);
        userIdText.setText(AppUtils.userSession.customerDisplayId);
        mobileNumberText.setText(AppUtils.userSession.mobile);

        // Passing this fragment as the callback is what later drives onSaved and the photo
        // download.
        KycResponseHandler kycResponseHandler = new KycResponseHandler(requireContext(), requireActivity(), this, false);
        kycResponseHandler.fetchKycDetails();

        // Both this button and the update-KYC link open ProfileNew, but only the link adds the
        // UpdateKYC extra.
        editButton.setOnClickListener(view -> {
            Intent intent = new Intent(requireContext(), ProfileNew.class);
            startActivity(intent);
        });

        changePasswordLayout.setOnClickListener(view -> {
            Intent intent = new Intent(requireContext(), ChangePassword.class);
            startActivity(intent);
        });

        changePinLayout.setOnClickListener(view -> {
            Intent intent = new Intent(requireContext(), ChangePIN.class);
            startActivity(intent);
        });

        referAndEarnLayout.setOnClickListener(view -> {
            Intent intent = new Intent(requireContext(), ReferAndEarn.class);
            startActivity(intent);
        });

        // Ask for confirmation before logging out
        logoutLayout.setOnClickListener(view -> {
            // The activity is captured once when the row is tapped and handed to the dialog, while
            // the logout handler calls requireActivity again at the moment it is pressed.
            FragmentActivity activity = requireActivity();
            String title = getResources().getString(R.string.logout);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_logout);
            String logoutText = getResources().getString(R.string.logout);
            // AppUtils.logout runs before the dialog is dismissed.
            DialogButton logoutButton = new DialogButton(logoutText, R.drawable.ic_baseline_power_settings_new_24, (DialogButtonItem dialog, int which) -> {
                AppUtils.logout(requireActivity());
                dialog.dismiss();
            });
            String noText = getResources().getString(R.string.no);
            DialogButton noButton = new DialogButton(noText, R.drawable.ic_baseline_close_24, (DialogButtonItem dialog, int which) -> {
                dialog.dismiss();
            });
            new ConfirmationDialog(activity, title, message, false, logoutButton, noButton, -111, null).show();
        });

        rateAppLayout.setOnClickListener(view -> {
            Context appContext = requireContext();
            requireActivity();
            AppUtils.openPlayStore(appContext);
        });

        // The Refer & Earn row is visible only when FlagEntry.findFlag reports this exact literal,
        // ampersand included, as set in HomeActivity.serviceStatuses.
        boolean rtpServiceStatus = FlagEntry.findFlag("Refer & Earn", HomeActivity.serviceStatuses);
        if (rtpServiceStatus) {
            referAndEarnLayout.setVisibility(View.VISIBLE);
        } else {
            referAndEarnLayout.setVisibility(View.GONE);
        }

        updateKycText.setOnClickListener(view -> {
            Intent intent = new Intent(requireContext(), ProfileNew.class);
            intent.putExtra("UpdateKYC", true);
            startActivity(intent);
        });

        return root;
    }

    @Override
    public void onResponse(String response, boolean isError) {

    }

    /**
     * This is a raw AsyncTask: the URL arrives as objects[0] and the Bitmap returns as an Object,
     * so both casts rely on execute being given a single String.
     */
    public class PhotoLoadTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            Bitmap bitmap = null;
            String photoURL = (String) objects[0];
            try {
                // An exception from building or opening the URL is printed and leaves bitmap null,
                // and decodeStream itself returns null for data it cannot decode.
                InputStream in = FirebasePerfUrlConnection.openStream(new URL(photoURL));
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            // This runs on the main thread, and a null bitmap simply clears the image in
            // photoView.
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);

            photoView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The host is cast to HomeActivity to lock its drawer, so this fragment must only ever be
        // attached to a HomeActivity.
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }
}
