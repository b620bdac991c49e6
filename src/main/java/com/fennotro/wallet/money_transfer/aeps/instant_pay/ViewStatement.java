/*
 * Shows a mini statement (balance plus transactions grouped by date) from intent extras and
 * exports it as a one-page PDF. onCreate fills the on-screen list through MiniStatementAdapter and
 * also builds a flat row-per-transaction report inside reportView. The save and share handlers
 * first set pdfAction and then call checkStoragePermission. On Android Q and above, or when
 * permission is already held, that calls generatePdf at once; otherwise generatePdf runs from
 * onRequestPermissionsResult. generatePdf snapshots reportView, writes the PDF under
 * Documents/<app name>, and then either opens it or offers it for sharing, depending on pdfAction.
 */
package com.fennotro.wallet.money_transfer.aeps.instant_pay;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import aeps.device.DeviceDataGroup;
import aeps.device.DeviceInfoItem;

import app.common.AppUtils;
import app.common.MessageType;
import app.common.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class ViewStatement extends AppCompatActivity {

    /**
     * reportView is the view drawn into the PDF; miniStatementLayout receives one report row per
     * transaction in onCreate.
     */
    public LinearLayout reportView, miniStatementLayout;
    public ListView statementList;
    public RelativeLayout emptyView;
    public TextView balanceView, pdfAccountNumber, pdfAccountBalance;
    /**
     * Holds the snapshot of reportView; generatePdf replaces it with a copy scaled to the page
     * size.
     */
    public Bitmap reportBitmap;
    public Button saveButton;
    /**
     * 0 until a button is pressed. 1 (save) opens the PDF in a viewer; any other value, such as 2
     * from share, opens a share chooser.
     */
    public int pdfAction = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_statement);

        getSupportActionBar().setTitle(R.string.mini_statement);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        balanceView = findViewById(R.id.tvAccountBalance);
        emptyView = findViewById(R.id.emptyView);
        statementList = findViewById(R.id.listView);

        saveButton = findViewById(R.id.btnSavePDF);
        pdfAccountNumber = findViewById(R.id.tvPDFAccountNumber);
        pdfAccountBalance = findViewById(R.id.tvPDFAccountBalance);
        miniStatementLayout = findViewById(R.id.miniStatementLayout);
        LinearLayout pdfLayout = findViewById(R.id.pdfLayout);
        reportView = findViewById(R.id.reportView);

        Intent intent = getIntent();
        // All three extras are required; if any is missing, the balance, list and report stay
        // empty.
        if(intent.hasExtra("account_no") && intent.hasExtra("balance") && intent.hasExtra("mini_statement")){
            // The on-screen balance carries the rupee prefix, while the PDF balance label gets the
            // bare value.
            balanceView.setText(getResources().getString(R.string.rupee) + " " + intent.getStringExtra("balance"));

            // Unchecked cast. Each group's label is a "dd/MM" date and its items are that day's
            // transactions.
            ArrayList<DeviceDataGroup> dataGroups = (ArrayList<DeviceDataGroup>) intent.getSerializableExtra("mini_statement");
            MiniStatementAdapter adapter = new MiniStatementAdapter(this, R.layout.mini_statement_view, dataGroups);
            statementList.setAdapter(adapter);
            statementList.setEmptyView(emptyView);

            pdfAccountNumber.setText(intent.getStringExtra("account_no"));
            pdfAccountBalance.setText(intent.getStringExtra("balance"));

            // Build the printable report that is rendered into the PDF
            for (int i = 0; i < dataGroups.size(); i++) {
                DeviceDataGroup dataGroup = dataGroups.get(i);
                String date = dataGroup.label;
                ArrayList<DeviceInfoItem> items = dataGroup.items;
                for (int j = 0; j < items.size(); j++) {
                    DeviceInfoItem item = items.get(j);
                    String type = item.txnType;
                    String amount = item.amount;
                    String narration = item.narration;
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View view = inflater.inflate(R.layout.mini_statement_report_view, null);

                    TextView tvAmount = view.findViewById(R.id.tvAmount);
                    TextView tvDate = view.findViewById(R.id.tvDate);
                    TextView tvNarration = view.findViewById(R.id.tvNarration);

                    String newDate = "";
                    try{
                        // Example: label "05/03" parses to 5 March of the default year and formats
                        // as "05 Mar", with the month name taken from the default locale. If
                        // parsing fails, newDate stays "" and the date cell is blank.
                        Date d = new SimpleDateFormat("dd/MM").parse(date);
                        newDate = new SimpleDateFormat("dd MMM").format(d);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    tvDate.setText(newDate);
                    // Example: amount "500" with type "DR" shows as the rupee string followed by
                    // "500 DR".
                    tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount + " " + type);
                    tvNarration.setText(narration);

                    // Only an exact "CR" is green; any other value, including lowercase "cr", is
                    // red. A null txnType throws here.
                    if(type.equals("CR")){
                        tvAmount.setTextColor(ContextCompat.getColor(this, R.color.green));
                    }else{
                        tvAmount.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                    }
                    miniStatementLayout.addView(view);
                }
            }
        }
        ViewUtils.applyClickEffect(saveButton);
    }

    /**
     * Renders one list row per date group and nests a detail row for each of that day's
     * transactions inside it.
     */
    public class MiniStatementAdapter extends ArrayAdapter<DeviceDataGroup> {

        public Context context;
        public int layoutId;
        public ArrayList<DeviceDataGroup> items;

        public MiniStatementAdapter(Context context, int layoutResourceId, ArrayList<DeviceDataGroup> items) {
            super(context, layoutResourceId, items);

            this.context = context;
            this.layoutId = layoutResourceId;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Always inflates a new row, so detail rows added to detailsLayout below are never
            // appended on top of rows left in a recycled view.
            View miniStatementView = LayoutInflater.from(this.context).inflate(layoutId, null);

            TextView tvDate = miniStatementView.findViewById(R.id.tvDate);
            LinearLayout detailsLayout = miniStatementView.findViewById(R.id.detailsLayout);

            DeviceDataGroup dataGroup = items.get(position);
            String newDate = "";
            try{
                // Uses the same "dd/MM" to "dd MMM" conversion as the report; on a parse failure
                // the header is blank.
                Date date = new SimpleDateFormat("dd/MM").parse(dataGroup.label);
                newDate = new SimpleDateFormat("dd MMM").format(date);
            }catch (ParseException e){
                e.printStackTrace();
            }
            tvDate.setText(newDate);

            ArrayList<DeviceInfoItem> infoItems = dataGroup.items;
            for (int i = 0; i < infoItems.size(); i++) {
                DeviceInfoItem infoItem = infoItems.get(i);

                LayoutInflater inflater = LayoutInflater.from(this.context);
                View view = inflater.inflate(R.layout.mini_statement_details_view, null);

                TextView tvAmount = view.findViewById(R.id.tvAmount);
                TextView tvNarration = view.findViewById(R.id.tvNarration);

                tvAmount.setText(getResources().getString(R.string.rupee) + " " + infoItem.amount + " " + infoItem.txnType);
                tvNarration.setText(infoItem.narration);

                if(infoItem.txnType.equals("CR")){
                    tvAmount.setTextColor(ContextCompat.getColor(this.context, R.color.green));
                }else{
                    tvAmount.setTextColor(ContextCompat.getColor(this.context, android.R.color.holo_red_dark));
                }

                detailsLayout.addView(view);
            }
            return miniStatementView;
        }
    }

    public final void generatePdf() {
        // Must run after reportView has been laid out. createBitmap rejects a zero width or
        // height, and this call sits outside the try.
        Bitmap bitmap = Bitmap.createBitmap(reportView.getWidth(), reportView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        reportView.draw(canvas);
        reportBitmap = bitmap;
        try{
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Page is as wide as the screen and keeps the report's aspect ratio
            int pageWidth = displaymetrics.widthPixels;
            double ratio = (double) reportView.getHeight() / (double) reportView.getWidth();
            int pageHeight = (int) (pageWidth * ratio);

            PdfDocument pdfDocument = new PdfDocument();
            // A single page, numbered 1, so the whole report goes onto one page however many
            // transactions it holds.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
            PdfDocument.Page page = pdfDocument.startPage(pageInfo);

            Canvas canvas1 = page.getCanvas();

            Paint paint = new Paint();
            // Fills the page with the default paint's colour; the bitmap drawn next covers it
            // completely because it is scaled to the page size.
            canvas1.drawPaint(paint);

            reportBitmap = Bitmap.createScaledBitmap(reportBitmap, pageWidth, pageHeight, true);

            paint.setColor(Color.BLUE);
            canvas1.drawBitmap(reportBitmap, 0, 0, paint);
            pdfDocument.finishPage(page);

            // The name is the mini_statement string plus today's date as dd-MM-yyyy.
            String fileName = getResources().getString(R.string.mini_statement) + " " + new SimpleDateFormat("dd-MM-yyyy").format(new Date());
            OutputStream outputStream;
            Uri uri;
            // From Q on, the file goes in through MediaStore into Documents/<app name>/ without a
            // storage permission, which is why checkStoragePermission only asks below Q.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Scoped storage: write through MediaStore
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".pdf");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(com.fennotro.patil_recharge.R.string.app_name) + "/");

                Uri pdfUri = MediaStore.Files.getContentUri("external");
                uri = resolver.insert(pdfUri, contentValues);
                // If insert returns null, requireNonNull throws; the catch below only logs it, and
                // nothing is opened or shared.
                outputStream = resolver.openOutputStream(Objects.requireNonNull(uri));
            } else {
                // Below Q, the file is written straight into the public Documents folder, and
                // mkdirs creates the app folder first. This path needs WRITE_EXTERNAL_STORAGE.
                String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(com.fennotro.patil_recharge.R.string.app_name);
                File file = new File(filePath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                File pdfFile = new File(filePath, fileName + ".pdf");
                outputStream = new FileOutputStream(pdfFile);
                // Turns the file into a content URI that other apps can read; getUriForFile throws
                // unless a FileProvider is configured with this authority and a path covering the
                // file.
                uri = FileProvider.getUriForFile(this, "com.fennotro.patil_recharge.fileprovider", pdfFile);
            }
            // Any failure from here on is only logged by the catch, and no viewer or chooser
            // appears.
            pdfDocument.writeTo(outputStream);
            Objects.requireNonNull(outputStream).close();
            pdfDocument.close();
            if(pdfAction == 1){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try{
                    startActivity(intent);
                }catch (ActivityNotFoundException e){
                    // Reached when no installed app can view PDFs; the exception message is shown
                    // as an error toast.
                    AppUtils.showToast(this, MessageType.ERROR, e.getMessage());
                }
            }else{
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser lets the user pick the target app, and the read grant lets that app
                // open the content URI.
                startActivity(Intent.createChooser(shareIntent, "Share using"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Permission is needed only below Q. Request code 1234 must match the case in
     * onRequestPermissionsResult, or generation never resumes after the user grants it.
     */
    public final void checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(ViewStatement.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            }
        }else{
            generatePdf();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234:
                // Only the first result is checked, which belongs to WRITE_EXTERNAL_STORAGE
                // because it is listed first in the request.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    generatePdf();
                } else {
                    AppUtils.showToast(ViewStatement.this, MessageType.WARNING, getResources().getString(R.string.permission_denied));
                }
        }
    }

    /**
     * pdfAction must be set before the permission check, because generatePdf may run immediately
     * and reads it.
     */
    public void onSavePDFClick(View view) {
        pdfAction = 1;
        checkStoragePermission();
    }

    /**
     * Any value other than 1 makes generatePdf share instead of open; 2 marks the share path.
     */
    public void onSharePDFClick(View view) {
        pdfAction = 2;
        checkStoragePermission();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
