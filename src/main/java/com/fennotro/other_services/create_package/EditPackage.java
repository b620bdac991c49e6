/*
 * Lets the user review and change the per-service commission rows of one package. On start it
 * fetches the package's detail rows, sorts them into seven service lists, and each service tap
 * hands one list to EditPackageDetails for editing. An edited list comes back through
 * onActivityResult, replaces the stored list and reveals that service's icon, which also serves as
 * the unsaved-changes marker read by onBackPressed. onUpdateClick flattens all seven lists into
 * one JSON array and sends it to the update endpoint. Both requests answer through the same
 * onResponse, so currentState is set just before each send to route the reply to the right branch.
 */
package com.fennotro.other_services.create_package;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.Package;
import app.common.PackageDetailModel;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

public class EditPackage extends AppCompatActivity implements ResponseListener {

    public Button updateButton;
    /**
     * Each icon is set VISIBLE only after its service's editor returns RESULT_OK, so onBackPressed
     * can read these icons to tell whether any list holds edits that were not sent.
     */
    public ImageView prepaidIcon, postpaidIcon, dthIcon, landlineIcon, electricityIcon, gasIcon, insuranceIcon;
    public Package packageModel;
    /**
     * One list per service_id from the server: 1 prepaid, 2 postpaid, 4 DTH, 5 landline, 6
     * electricity, 7 gas, 8 insurance. They start empty, so the tap handlers and onUpdateClick
     * still have lists to work on when no package was passed.
     */
    public ArrayList<PackageDetailModel> prepaidDetails = new ArrayList<>(), postpaidDetails = new ArrayList<>(),
            dthDetails = new ArrayList<>(), landlineDetails = new ArrayList<>(), electricityDetails = new ArrayList<>(),
            gasDetails = new ArrayList<>(), insuranceDetails = new ArrayList<>();

    // Tells which request the next response belongs to
    public Integer currentState = 0, STATE_LOADING = 1, STATE_UPDATING = 2;
    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_package);

        // This generic title stays only until a package extra is read; the package name then
        // replaces it.
        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        updateButton = findViewById(R.id.btnUpdate);
        prepaidIcon = findViewById(R.id.ivPrepaid);
        postpaidIcon = findViewById(R.id.ivPostpaid);
        dthIcon = findViewById(R.id.ivDTH);
        landlineIcon = findViewById(R.id.ivLandline);
        electricityIcon = findViewById(R.id.ivElectricity);
        gasIcon = findViewById(R.id.ivGas);
        insuranceIcon = findViewById(R.id.ivInsurance);

        Intent intent = getIntent();
        // Without a "Package" extra no request is sent, every list stays empty and each service
        // editor opens with nothing in it.
        if(intent.hasExtra("Package")) {
            packageModel = (Package) intent.getSerializableExtra("Package");

            getSupportActionBar().setTitle(packageModel.packageName);

            HashMap<String, String> params = new HashMap<>();
            // The package id goes through AppUtils.encrypt before sending, the same treatment the
            // package list gets on update.
            params.put("package_id", AppUtils.encrypt(packageModel.packageId));

            // Set before sending so that onResponse parses the reply as detail rows rather than as
            // an update result.
            currentState = STATE_LOADING;
            new ApiRequest(EditPackage.this, EditPackage.this, ApiEndpoints.PACKAGE_DETAILS, params, EditPackage.this,
                    true).send();
        }

        ViewUtils.applyClickEffect(updateButton);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Only the !isError branch handles the reply, so the response body is processed only when
        // isError is false.
        if (!isError) {
            // Integer compareTo compares values, so this test holds whether or not the boxed
            // objects are the same instance.
            if (currentState.compareTo(STATE_LOADING) == 0) {
                // Fresh lists on every load keep rows from an earlier reply from piling up with
                // the new ones.
                prepaidDetails = new ArrayList<>();
                postpaidDetails = new ArrayList<>();
                dthDetails = new ArrayList<>();
                landlineDetails = new ArrayList<>();
                electricityDetails = new ArrayList<>();
                gasDetails = new ArrayList<>();
                insuranceDetails = new ArrayList<>();

                try {
                    // The reply must be a JSON array of row objects, and each row must carry all
                    // fourteen keys, since getString throws when a key is missing.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String itemId = object.getString("details_id");
                        String operatorId = object.getString("operator_id");
                        String packageId = object.getString("package_id");
                        String operatorName = object.getString("operator_name");
                        String status1 = object.getString("status");
                        String selfCommission = object.getString("self_commission");
                        String selfCommissionSurcharge = object.getString("self_type");
                        String selfIsFlat = object.getString("self_flat_percent");
                        String commission = object.getString("commission_surcharge");
                        String serviceId = object.getString("service_id");
                        String serviceName = object.getString("service");
                        String commissionSurcharge = object.getString("type");
                        String isFlat = object.getString("is_flat_percent");
                        String icon = object.getString("icon");

                        PackageDetailModel packageDetailModel = new PackageDetailModel(itemId, operatorId, packageId,
                                operatorName, status1, selfCommission, selfCommissionSurcharge, selfIsFlat, commission
                                , serviceId, serviceName, commissionSurcharge, isFlat, icon);
                        // Rows are bucketed by service_id compared as text; for example, a row
                        // with service_id "4" lands in dthDetails. A row whose id is not 1, 2 or 4
                        // to 8 goes into no list, so it is neither shown nor sent back on update.
                        if (serviceId.equals(String.valueOf(1))) {
                            prepaidDetails.add(packageDetailModel);
                        } else if (serviceId.equals(String.valueOf(2))) {
                            postpaidDetails.add(packageDetailModel);
                        } else if (serviceId.equals(String.valueOf(4))) {
                            dthDetails.add(packageDetailModel);
                        } else if (serviceId.equals(String.valueOf(5))) {
                            landlineDetails.add(packageDetailModel);
                        } else if (serviceId.equals(String.valueOf(6))) {
                            electricityDetails.add(packageDetailModel);
                        } else if (serviceId.equals(String.valueOf(7))) {
                            gasDetails.add(packageDetailModel);
                        } else if (serviceId.equals(String.valueOf(8))) {
                            insuranceDetails.add(packageDetailModel);
                        }
                    }
                } catch (Exception e) {
                    // A parse error stops the loop at that row. Rows sorted before it stay in
                    // their lists, and no message is shown to the user.
                    e.printStackTrace();
                }
            } else if (currentState.compareTo(STATE_UPDATING) == 0) {
                // The update reply is matched against the string forms of ResponseCode.SUCCESS and
                // FAILURE. Any other text leaves the screen open without a toast.
                if (response.equals(ResponseCode.SUCCESS.toString())) {
                    AppUtils.showToast(EditPackage.this, MessageType.SUCCESS,
                            getResources().getString(R.string.package_updated_successfully));
                    // Closing here returns to the previous screen with no result set.
                    finish();
                } else if (response.equals(ResponseCode.FAILURE.toString())) {
                    AppUtils.showToast(EditPackage.this, MessageType.ERROR,
                            getResources().getString(R.string.failed_to_update_package));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A visible icon means at least one service list was replaced by an editor result since
        // the screen opened. Leaving now would drop those edits without sending them, hence the
        // confirmation.
        if(prepaidIcon.getVisibility() == View.VISIBLE || postpaidIcon.getVisibility() == View.VISIBLE ||
                dthIcon.getVisibility() == View.VISIBLE || landlineIcon.getVisibility() == View.VISIBLE ||
                electricityIcon.getVisibility() == View.VISIBLE || gasIcon.getVisibility() == View.VISIBLE ||
                insuranceIcon.getVisibility() == View.VISIBLE) {

            String title = getResources().getString(R.string.cancel);
            String message = getResources().getString(R.string.unsaved_message);

            String yesButtonText = getResources().getString(R.string.yes);
            int yesButtonIcon = R.drawable.ic_baseline_check_30;
            AbstractDialog.OnClickListener yesButtonListener = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface item, int position) {
                    ((AbstractDialog) item).dismiss();
                    // Calls finish directly rather than super.onBackPressed, so this override and
                    // its dialog are not run again.
                    finish();
                }
            };
            DialogButton yesButton = new DialogButton(yesButtonText, yesButtonIcon, yesButtonListener);

            String cancelButtonText = getResources().getString(R.string.no);
            int cancelButtonIcon = R.drawable.ic_baseline_close_24;
            AbstractDialog.OnClickListener cancelButtonListener = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface item, int position) {
                    ((AbstractDialog) item).dismiss();
                }
            };
            DialogButton cancelButton = new DialogButton(cancelButtonText, cancelButtonIcon, cancelButtonListener);

            // setCancelable(false) makes the user answer Yes or No instead of dismissing the
            // dialog by tapping outside it.
            MaterialDialog confirmation = new MaterialDialog.Builder(EditPackage.this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(yesButton.getTitle(), yesButton.getIcon(), yesButton.getOnClickListener()).setNegativeButton(cancelButton.getTitle(), cancelButton.getIcon(), cancelButton.getOnClickListener()).build();
            confirmation.show();
        } else {
            // No service was edited, so Back behaves as usual.
            super.onBackPressed();
        }
    }

    /**
     * Asks for confirmation and builds the request only after Yes. It sends the contents of all
     * seven lists, edited or not, so untouched services are resent with the values they were
     * loaded with.
     */
    public void onUpdateClick(View view) {
        String title = getResources().getString(R.string.update_package);
        String message = getResources().getString(R.string.are_you_sure_you_want_to_update);

        String yesButtonText = getResources().getString(R.string.yes);
        int yesButtonIcon = R.drawable.ic_baseline_check_30;
        AbstractDialog.OnClickListener yesButtonListener = new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface item, int position) {
                ((AbstractDialog) item).dismiss();

                HashMap<String, String> params = new HashMap<>();

                JSONArray packageArray = new JSONArray();

                try {
                    // Each row is cut down to five fields. The model's commissionValue goes out
                    // under commission_surcharge and its commissionSurcharge under type. The array
                    // holds prepaid rows first, then postpaid, DTH, landline, electricity, gas and
                    // insurance.
                    for(int i=0; i<prepaidDetails.size(); i++) {
                        PackageDetailModel packageDetailModel = prepaidDetails.get(i);

                        JSONObject object = new JSONObject();
                        object.put("details_id", packageDetailModel.itemId);
                        object.put("status", packageDetailModel.status);
                        object.put("commission_surcharge", packageDetailModel.commissionValue);
                        object.put("type", packageDetailModel.commissionSurcharge);
                        object.put("is_flat_percent", packageDetailModel.isFlat);

                        packageArray.put(object);
                    }

                    for(int i=0; i<postpaidDetails.size(); i++) {
                        PackageDetailModel packageDetailModel = postpaidDetails.get(i);

                        JSONObject object = new JSONObject();
                        object.put("details_id", packageDetailModel.itemId);
                        object.put("status", packageDetailModel.status);
                        object.put("commission_surcharge", packageDetailModel.commissionValue);
                        object.put("type", packageDetailModel.commissionSurcharge);
                        object.put("is_flat_percent", packageDetailModel.isFlat);

                        packageArray.put(object);
                    }

                    for(int i=0; i<dthDetails.size(); i++) {
                        PackageDetailModel packageDetailModel = dthDetails.get(i);

                        JSONObject object = new JSONObject();
                        object.put("details_id", packageDetailModel.itemId);
                        object.put("status", packageDetailModel.status);
                        object.put("commission_surcharge", packageDetailModel.commissionValue);
                        object.put("type", packageDetailModel.commissionSurcharge);
                        object.put("is_flat_percent", packageDetailModel.isFlat);

                        packageArray.put(object);
                    }

                    for(int i=0; i<landlineDetails.size(); i++) {
                        PackageDetailModel packageDetailModel = landlineDetails.get(i);

                        JSONObject object = new JSONObject();
                        object.put("details_id", packageDetailModel.itemId);
                        object.put("status", packageDetailModel.status);
                        object.put("commission_surcharge", packageDetailModel.commissionValue);
                        object.put("type", packageDetailModel.commissionSurcharge);
                        object.put("is_flat_percent", packageDetailModel.isFlat);

                        packageArray.put(object);
                    }

                    for(int i=0; i<electricityDetails.size(); i++) {
                        PackageDetailModel packageDetailModel = electricityDetails.get(i);

                        JSONObject object = new JSONObject();
                        object.put("details_id", packageDetailModel.itemId);
                        object.put("status", packageDetailModel.status);
                        object.put("commission_surcharge", packageDetailModel.commissionValue);
                        object.put("type", packageDetailModel.commissionSurcharge);
                        object.put("is_flat_percent", packageDetailModel.isFlat);

                        packageArray.put(object);
                    }

                    for(int i=0; i<gasDetails.size(); i++) {
                        PackageDetailModel packageDetailModel = gasDetails.get(i);

                        JSONObject object = new JSONObject();
                        object.put("details_id", packageDetailModel.itemId);
                        object.put("status", packageDetailModel.status);
                        object.put("commission_surcharge", packageDetailModel.commissionValue);
                        object.put("type", packageDetailModel.commissionSurcharge);
                        object.put("is_flat_percent", packageDetailModel.isFlat);

                        packageArray.put(object);
                    }

                    for(int i=0; i<insuranceDetails.size(); i++) {
                        PackageDetailModel packageDetailModel = insuranceDetails.get(i);

                        JSONObject object = new JSONObject();
                        object.put("details_id", packageDetailModel.itemId);
                        object.put("status", packageDetailModel.status);
                        object.put("commission_surcharge", packageDetailModel.commissionValue);
                        object.put("type", packageDetailModel.commissionSurcharge);
                        object.put("is_flat_percent", packageDetailModel.isFlat);

                        packageArray.put(object);
                    }
                } catch (Exception e) {
                    // If building a row throws, the rows already added are still sent and the
                    // remaining ones are left out.
                    e.printStackTrace();
                }

                // The whole array travels as one string under package_list, after passing through
                // AppUtils.encrypt.
                params.put("package_list", AppUtils.encrypt(packageArray.toString()));

                // Set before sending so that onResponse treats the reply as an update result,
                // showing a toast and closing the screen on success.
                currentState = STATE_UPDATING;
                new ApiRequest(EditPackage.this, EditPackage.this, ApiEndpoints.UPDATE_PACKAGE, params, EditPackage.this,
                        true).send();
            }
        };
        DialogButton yesButton = new DialogButton(yesButtonText, yesButtonIcon, yesButtonListener);

        String cancelButtonText = getResources().getString(R.string.no);
        int cancelButtonIcon = R.drawable.ic_baseline_close_24;
        AbstractDialog.OnClickListener cancelButtonListener = new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface item, int position) {
                ((AbstractDialog) item).dismiss();
            }
        };
        DialogButton cancelButton = new DialogButton(cancelButtonText, cancelButtonIcon, cancelButtonListener);

        MaterialDialog confirmation = new MaterialDialog.Builder(EditPackage.this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(yesButton.getTitle(), yesButton.getIcon(), yesButton.getOnClickListener()).setNegativeButton(cancelButton.getTitle(), cancelButton.getIcon(), cancelButton.getOnClickListener()).build();
        confirmation.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed edit, meaning RESULT_OK with data, replaces a list. Leaving the editor
        // any other way keeps the stored list and leaves the icon as it was.
        if(resultCode == RESULT_OK && data != null) {
            ArrayList<PackageDetailModel> packageList = (ArrayList<PackageDetailModel>) data.getSerializableExtra("PackageList");
            // Request codes run 1 to 7 in tap order and differ from the ServiceID sent to the
            // editor; for example, DTH uses request code 3 but ServiceID 4. The branches here key
            // on the request code.
            if(requestCode == 1) {
                prepaidDetails = packageList;
                prepaidIcon.setVisibility(View.VISIBLE);
            } else if (requestCode == 2) {
                postpaidDetails = packageList;
                postpaidIcon.setVisibility(View.VISIBLE);
            } else if (requestCode == 3) {
                dthDetails = packageList;
                dthIcon.setVisibility(View.VISIBLE);
            } else if (requestCode == 4) {
                landlineDetails = packageList;
                landlineIcon.setVisibility(View.VISIBLE);
            } else if (requestCode == 5) {
                electricityDetails = packageList;
                electricityIcon.setVisibility(View.VISIBLE);
            } else if (requestCode == 6) {
                gasDetails = packageList;
                gasIcon.setVisibility(View.VISIBLE);
            } else if (requestCode == 7) {
                insuranceDetails = packageList;
                insuranceIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar Up arrow through the same unsaved-changes check as the Back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The current list is passed under PackageList, and the editor sends its edited list back
     * under the same key for onActivityResult to pick up.
     */
    public void onPrepaidMobileClick(View view) {
        Intent intent = new Intent(EditPackage.this, EditPackageDetails.class);
        intent.putExtra("ServiceID", 1);
        intent.putExtra("PackageList", prepaidDetails);
        startActivityForResult(intent, 1);
    }

    public void onPostpaidMobileClick(View view) {
        Intent intent = new Intent(EditPackage.this, EditPackageDetails.class);
        intent.putExtra("ServiceID", 2);
        intent.putExtra("PackageList", postpaidDetails);
        startActivityForResult(intent, 2);
    }

    /**
     * Request code 3 pairs with ServiceID 4, and onActivityResult maps code 3 back to dthDetails
     * and dthIcon.
     */
    public void onDTHClick(View view) {
        Intent intent = new Intent(EditPackage.this, EditPackageDetails.class);
        intent.putExtra("ServiceID", 4);
        intent.putExtra("PackageList", dthDetails);
        startActivityForResult(intent, 3);
    }

    public void onLandlineClick(View view) {
        Intent intent = new Intent(EditPackage.this, EditPackageDetails.class);
        intent.putExtra("ServiceID", 5);
        intent.putExtra("PackageList", landlineDetails);
        startActivityForResult(intent, 4);
    }

    public void onElectricityClick(View view) {
        Intent intent = new Intent(EditPackage.this, EditPackageDetails.class);
        intent.putExtra("ServiceID", 6);
        intent.putExtra("PackageList", electricityDetails);
        startActivityForResult(intent, 5);
    }

    public void onGasClick(View view) {
        Intent intent = new Intent(EditPackage.this, EditPackageDetails.class);
        intent.putExtra("ServiceID", 7);
        intent.putExtra("PackageList", gasDetails);
        startActivityForResult(intent, 6);
    }

    public void onInsuranceClick(View view) {
        Intent intent = new Intent(EditPackage.this, EditPackageDetails.class);
        intent.putExtra("ServiceID", 8);
        intent.putExtra("PackageList", insuranceDetails);
        startActivityForResult(intent, 7);
    }
}
