/*
 * Shows the signed-in user's sales summary for a date range chosen on screen. onCreate fills the
 * header from AppUtils.userSession, sets both date fields to today, starts a KYC details fetch and
 * sends the first report request. loadSalesReport turns the dd/MM/yyyy fields into yyyy-MM-dd,
 * encrypts them and posts them through ApiRequest. onResponse parses eight amounts from the JSON
 * reply into title/value maps for populateSummaryGrid, which builds one cell per map and sizes the
 * cells once the grid is laid out. onSaved loads the profile photo on a background task, and the
 * picker and search handlers edit the dates and resend the request.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.KycResponseHandler;
import app.common.ResponseListener;
import app.common.SaveCallback;
import app.common.UiStyles;
import app.common.ViewUtils;
import app.ui.text.FormUtils;
import app.ui.listeners.AppConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class TodaysSalesReport extends AppCompatActivity implements ResponseListener, SaveCallback {
    /**
     * All five view fields are bound in onCreate and must be set before any handler, response or
     * background task uses them.
     */
    public EditText txtFromDate, txtToDate;
    public Button btnSearch;
    public TextView tvCustomerName, tvUserID, tvMobileNumber;
    public GridLayout gridLayout;
    public ImageView ivPhoto;

    /**
     * A reply of exactly "1" gives an error toast; anything else is parsed as a JSON object. If
     * one of the eight keys is missing, getString throws, the outer catch only prints the trace,
     * and the grid keeps what it showed before.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        // Only replies where isError is false are handled. A true call does nothing in
        // this method.
        if (!isError) {
            // This check runs before JSON parsing, so this reply never reaches the JSONObject
            // constructor.
            if (response.equals("1")) {
                AppUtils.showToast(TodaysSalesReport.this, UiStyles.ERROR, getResources().getString(R.string.failed_to_get_data));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String o = jsonObject.getString("opening_balance");
                    String c = jsonObject.getString("closing_balance");
                    String tr = jsonObject.getString("total_recharge");
                    String a = jsonObject.getString("add_balance");
                    String t = jsonObject.getString("transfer_amt");
                    String r = jsonObject.getString("refund_amt");
                    String co = jsonObject.getString("commission");
                    String co1 = jsonObject.getString("surcharge");

                    // Each amount starts at zero and is parsed in its own try, so one value
                    // BigDecimal rejects, such as an empty string, shows as 0.00 without hiding
                    // the other seven.
                    BigDecimal openingBalence = BigDecimal.ZERO;
                    BigDecimal closingBalence = BigDecimal.ZERO;
                    BigDecimal totalRecharge = BigDecimal.ZERO;
                    BigDecimal addBalance = BigDecimal.ZERO;
                    BigDecimal transferAmt = BigDecimal.ZERO;
                    BigDecimal refundAmt = BigDecimal.ZERO;
                    BigDecimal commission = BigDecimal.ZERO;
                    BigDecimal surcharge = BigDecimal.ZERO;

                    try {
                        openingBalence = new BigDecimal(o);
                    } catch (Exception ignored) {

                    }
                    try {
                        closingBalence = new BigDecimal(c);
                    } catch (Exception ignored) {

                    }
                    try {
                        totalRecharge = new BigDecimal(tr);
                    } catch (Exception ignored) {

                    }
                    try {
                        addBalance = new BigDecimal(a);
                    } catch (Exception ignored) {

                    }
                    try {
                        transferAmt = new BigDecimal(t);
                    } catch (Exception ignored) {

                    }
                    try {
                        refundAmt = new BigDecimal(r);
                    } catch (Exception ignored) {

                    }
                    try {
                        commission = new BigDecimal(co);
                    } catch (Exception ignored) {

                    }
                    try {
                        surcharge = new BigDecimal(co1);
                    } catch (Exception ignored) {

                    }

                    // Insertion order is the display order in the grid. Total recharge is shown
                    // after balance transfer even though it is read earlier.
                    ArrayList<HashMap<String, String>> list = new ArrayList<>();

                    HashMap<String, String> hm1 = new HashMap<>();
                    hm1.put("title", getResources().getString(R.string.opening_balance));
                    // Two decimals with HALF_UP, so "1234.565" shows as 1234.57 and "-0.005" as
                    // -0.01. toPlainString keeps exponent form out of the cell, so "1E+3" shows as
                    // 1000.00.
                    hm1.put("value", openingBalence.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(hm1);

                    HashMap<String, String> hm2 = new HashMap<>();
                    hm2.put("title", getResources().getString(R.string.closing_balance));
                    hm2.put("value", closingBalence.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(hm2);

                    HashMap<String, String> hm3 = new HashMap<>();
                    hm3.put("title", getResources().getString(R.string.add_balance));
                    hm3.put("value", addBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(hm3);

                    HashMap<String, String> hm4 = new HashMap<>();
                    hm4.put("title", getResources().getString(R.string.balance_transfer));
                    hm4.put("value", transferAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(hm4);

                    HashMap<String, String> hm5 = new HashMap<>();
                    hm5.put("title", getResources().getString(R.string.total_recharge));
                    hm5.put("value", totalRecharge.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(hm5);

                    HashMap<String, String> hm6 = new HashMap<>();
                    hm6.put("title", getResources().getString(R.string.add_old_refund));
                    hm6.put("value", refundAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(hm6);

                    HashMap<String, String> hm7 = new HashMap<>();
                    hm7.put("title", getResources().getString(R.string.commission));
                    hm7.put("value", commission.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(hm7);

                    HashMap<String, String> hm8 = new HashMap<>();
                    hm8.put("title", getResources().getString(R.string.surcharge));
                    hm8.put("value", surcharge.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(hm8);

                    populateSummaryGrid(list);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The photo is requested only when status is true and the session's photoFile is not blank.
     * The URL is AppConstants.PHOTO_BASE_URL followed directly by that file name.
     */
    @Override
    public void onSaved(Boolean status) {
        if (status) {
            if (!AppUtils.userSession.photoFile.trim().equals("")) {
                new BitmapLoadTask().execute(AppConstants.PHOTO_BASE_URL + AppUtils.userSession.photoFile);
            }
        }
    }

    /**
     * The download and decode run in doInBackground on a worker thread. The ImageView is touched
     * only in onPostExecute, which AsyncTask runs on the UI thread.
     */
    public class BitmapLoadTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            String path = (String) params[0];

            Bitmap mIcon = null;
            try {
                // A stream that BitmapFactory cannot decode gives null, and any exception while
                // opening or reading also leaves mIcon null.
                mIcon = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(path)));
            } catch (Exception e) {
                // Log exception
                e.printStackTrace();
            }
            return mIcon;
        }

        @Override
        public void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            // A null bitmap here leaves the ImageView with no image.
            ivPhoto.setImageBitmap(bitmap);
        }
    }

    /**
     * Views are looked up before anything reads them. Both date fields are filled before
     * loadSalesReport, so the first request covers today alone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todays_sales_report);

        getSupportActionBar().setTitle(R.string.todays_sales_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);

        btnSearch = findViewById(R.id.btnSearch);

        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvUserID = findViewById(R.id.tvUserID);
        tvMobileNumber = findViewById(R.id.tvMobileNumber);

        gridLayout = findViewById(R.id.grid_layout);
        ivPhoto = findViewById(R.id.ivPhoto);

        // The same dd/MM/yyyy pattern is parsed again in loadSalesReport and in both date
        // handlers. Changing it here alone would make those parses fail.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

        txtFromDate.setText(simpleDateFormat.format(new Date()));
        txtToDate.setText(simpleDateFormat.format(new Date()));

        tvCustomerName.setText(AppUtils.userSession.firstName + " " + AppUtils.userSession.lastName);
        tvUserID.setText(AppUtils.userSession.customerDisplayId);
        tvMobileNumber.setText(AppUtils.userSession.mobile);

        // The activity is passed three times, as context and as its listener interfaces, and the
        // last argument is false.
        KycResponseHandler kycChecker = new KycResponseHandler(this,this, this, false);
        kycChecker.fetchKycDetails();

        ViewUtils.applyClickEffect(txtFromDate, txtToDate, btnSearch);
        // Requests the report at once, so figures appear without pressing search.
        loadSalesReport();
    }

    /**
     * removeAllViews comes first, so each new response replaces the cells and does not append to
     * them. Each view is inflated with a null parent, so GridLayout gives it default layout params
     * when it is added.
     */
    public final void populateSummaryGrid(ArrayList<HashMap<String, String>> list) {
        gridLayout.removeAllViews();
        for (HashMap<String, String> hm : list) {
            View view = LayoutInflater.from(this).inflate(R.layout.sales_report_view, null);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            TextView tvAmount = view.findViewById(R.id.tvAmount);

            // Both keys are always present in the maps built by onResponse. A map without them
            // would make toString fail on null.
            tvTitle.setText(hm.get("title").toString());
            tvAmount.setText(hm.get("value").toString());

            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            gridLayout.addView(view);
        }

        // Each call to populateSummaryGrid adds a listener that sizes the cells on the next layout.
        gridLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Sizes the cells once; setting their params again on every pass would lay the grid out without end.
                gridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Read inside the layout callback because before layout these sizes are still 0.
                int gridWidth = gridLayout.getWidth();
                int gridHeight = gridLayout.getHeight();

                int columnCount = gridLayout.getColumnCount();
                int rowCount = gridLayout.getRowCount();

                // Integer division: a 1000-pixel-wide grid with 2 columns gives 500 per cell, 490
                // after the width is reduced and 500 again with the 5+5 margins. Eight cells in 2
                // columns fill 4 rows, so an 800-pixel height gives 200 per row.
                int cellWidth = gridWidth / columnCount;
                int cellHeight = gridHeight / rowCount;

                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < columnCount && i * columnCount + j < gridLayout.getChildCount(); j++) {
                        // Children are addressed row-major as i * columnCount + j; a last row that
                        // is not full has fewer of them.
                        GridLayout.LayoutParams params = (GridLayout.LayoutParams) gridLayout.getChildAt(i * columnCount + j).getLayoutParams();
                        params.width = cellWidth - 10;
                        params.height = cellHeight - 10;
                        params.setMargins(5, 5, 5, 5);
                        gridLayout.getChildAt(i * columnCount + j).setLayoutParams(params);
                    }
                }
            }
        });
    }

    /**
     * An empty field, or text that fails to parse, leaves that bound as an empty string, which is
     * still encrypted and sent. Parsing is lenient by default, so 31/02 rolls forward into March
     * and does not fail. A field reading 05/03/YYYY is sent as YYYY-03-05.
     */
    public final void loadSalesReport() {
        HashMap<String, String> postData = new HashMap<>();

        String from = "";
        if (!FormUtils.textViewEquals(txtFromDate, "")) {
            Date date = null;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                from = sdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String to = "";
        if (!FormUtils.textViewEquals(txtToDate, "")) {
            Date date = null;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                to = sdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both bounds go through AppUtils.encrypt before being posted, the empty string included.
        postData.put("from_date", AppUtils.encrypt(from));
        postData.put("to_date", AppUtils.encrypt(to));

        // The activity itself is passed in the listener position, so it is the object whose
        // onResponse handles the reply.
        new ApiRequest(TodaysSalesReport.this, this, ApiEndpoints.TODAYS_SALES_REPORT, postData, TodaysSalesReport.this, Boolean.TRUE).send();
    }

    /**
     * The picker opens on the date already in the field, or on today when the field is empty. A
     * parse failure falls back to the date FormUtils.parseErrorDate returns.
     */
    public void onFromDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!FormUtils.textViewEquals(txtFromDate, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.parseErrorDate(e);
            }
            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    // DatePicker months count from 0, so 1 is added. The built string has no zero
                    // padding, such as 5/1/YYYY, but SimpleDateFormat still reads one-digit fields
                    // with dd/MM.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.parseErrorDate(e);
                }
                String d = FormUtils.formatDate("dd/MM/yyyy", date);
                txtFromDate.setText(d);
            }
        }, year, month, day);
        // The dialog is shown through FormUtils and not by calling show() on it here.
        FormUtils.showDatePickerMaxToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Works the same way as onFromDateClick and writes only txtToDate. This class never checks
     * that the to date falls on or after the from date.
     */
    public void onToDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!FormUtils.textViewEquals(txtToDate, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.parseErrorDate(e);
            }
            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.parseErrorDate(e);
                }
                String d = FormUtils.formatDate("dd/MM/yyyy", date);
                txtToDate.setText(d);
            }
        }, year, month, day);
        FormUtils.showDatePickerMaxToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Reads both fields again on each press, so dates changed in the pickers apply only after
     * search is pressed.
     */
    public void onSearchClick(View view) {
        loadSalesReport();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
