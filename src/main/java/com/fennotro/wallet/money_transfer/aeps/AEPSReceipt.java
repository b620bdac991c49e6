/*
 * Shows a transaction receipt built from Intent extras and lets the user export it as a PDF.
 * onCreate binds the views and fills them only when all fifteen expected extras are present. It
 * then colours the status and hides rows whose values are empty. The download menu item leads to
 * savePdf, either directly or, before Android Q, after a storage permission grant that arrives in
 * onRequestPermissionsResult under request code 1234. savePdf draws receiptLayout into a bitmap,
 * scales it onto a one-page PDF as wide as the screen, writes the file through MediaStore or the
 * file system, and opens it in a viewer.
 */
package com.fennotro.wallet.money_transfer.aeps;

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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;
import app.common.AppUtils;
import app.common.MessageType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * Activity that owns the receipt screen; the view fields are set once in onCreate and read again
 * by savePdf.
 */
public class AEPSReceipt extends AppCompatActivity {

    /**
     * Value views filled in onCreate; transactionIdView is also read by savePdf to name the PDF
     * file.
     */
    public TextView amountView, totalAmountView, dateView, beneficiaryNameView, accountNumberView, bankView, ifscCodeView, operatorView, rrnView, transactionIdView, commissionView, commissionLabelView, messageView, statusView, aadhaarNumberView, orderIdView;
    /**
     * Holds the snapshot of receiptLayout, replaced by its scaled copy during savePdf.
     */
    public Bitmap receiptBitmap;
    /**
     * receiptLayout is the view rendered into the PDF; the other three wrap optional rows that are
     * hidden when their value is empty.
     */
    public LinearLayout receiptLayout, aadhaarLayout, beneNameLayout, ifscLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepsreceipt);

        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryNameView = findViewById(R.id.tvBeneficiaryName);
        accountNumberView = findViewById(R.id.tvAccountNumber);
        bankView = findViewById(R.id.tvBank);
        ifscCodeView = findViewById(R.id.tvIFSCCode);
        operatorView = findViewById(R.id.tvOperator);
        amountView = findViewById(R.id.tvAmount);
        rrnView = findViewById(R.id.tvRRN);
        transactionIdView = findViewById(R.id.tvTransactionID);
        messageView = findViewById(R.id.tvMessage);
        receiptLayout = findViewById(R.id.linear_layout);
        totalAmountView = findViewById(R.id.tvTotalAmount);
        dateView = findViewById(R.id.tvDate);
        commissionView = findViewById(R.id.tvCommission);
        commissionLabelView = findViewById(R.id.tvCommissionLabel);
        statusView = findViewById(R.id.tvStatus);
        aadhaarNumberView = findViewById(R.id.tvAadhaarNumber);
        orderIdView = findViewById(R.id.tvOrderID);
        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        beneNameLayout = findViewById(R.id.bene_name_layout);
        ifscLayout = findViewById(R.id.ifsc_layout);

        Intent intent = getIntent();
        // Every key must be present or nothing is filled and the views keep their layout defaults;
        // a present key can still hold an empty string, which the row-hiding checks below handle.
        if (intent.hasExtra("Amount") && intent.hasExtra("Date") && intent.hasExtra("BeneficiaryName") && intent.hasExtra("AccountNumber") && intent.hasExtra("Bank") && intent.hasExtra("IFSCCode") && intent.hasExtra("Operator") && intent.hasExtra("RRN") && intent.hasExtra("TransactionID") && intent.hasExtra("CommissionLabel") && intent.hasExtra("Commission") && intent.hasExtra("Message") && intent.hasExtra("Status") && intent.hasExtra("AadhaarNumber") && intent.hasExtra("OrderID")) {
            String amount = intent.getStringExtra("Amount");
            String date = intent.getStringExtra("Date");
            String beneficiaryName = intent.getStringExtra("BeneficiaryName");
            String accountNumber = intent.getStringExtra("AccountNumber");
            String bank = intent.getStringExtra("Bank");
            String ifscCode = intent.getStringExtra("IFSCCode");
            String operator = intent.getStringExtra("Operator");
            String RRN = intent.getStringExtra("RRN");
            String transactionID = intent.getStringExtra("TransactionID");
            String commissionLabel = intent.getStringExtra("CommissionLabel");
            String commission = intent.getStringExtra("Commission");
            String message = intent.getStringExtra("Message");
            String status = intent.getStringExtra("Status");
            String aadhaarNumber = intent.getStringExtra("AadhaarNumber");
            intent.getStringExtra("ClosingBalance");
            String orderId = intent.getStringExtra("OrderID");

            BigDecimal total;
            try {
                // Parses the amount text for the total, for example "250.50" gives 250.50, while
                // unparsable text such as "abc", or a null value, throws and the catch falls back
                // to zero.
                BigDecimal t = new BigDecimal(amount);
                total = t;
            } catch (Exception e) {
                total = BigDecimal.ZERO;
            }

            amountView.setText(amount);
            FormUtils.setStrippedDecimalText(total, totalAmountView);
            dateView.setText(date);
            beneficiaryNameView.setText(beneficiaryName);
            accountNumberView.setText(accountNumber);
            bankView.setText(bank);
            ifscCodeView.setText(ifscCode);
            operatorView.setText(operator);
            rrnView.setText(RRN);
            transactionIdView.setText(transactionID);
            commissionLabelView.setText(commissionLabel);
            commissionView.setText(commission);
            messageView.setText(message);
            statusView.setText(status);
            aadhaarNumberView.setText(aadhaarNumber);
            orderIdView.setText(orderId);

            // Status is compared with the localized success, failed and pending strings; any other
            // value leaves the layout's default text colour.
            if (status.equals(getResources().getString(R.string.success))) {
                statusView.setTextColor(getResources().getColor(R.color.green));
            } else if (status.equals(getResources().getString(R.string.failed))) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            } else if (status.equals(getResources().getString(R.string.pending))) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
            }

            // Empty Aadhaar, beneficiary name or IFSC values hide their whole row rather than
            // showing a blank field.
            if (aadhaarNumber.equals("")) aadhaarLayout.setVisibility(View.GONE);
            else aadhaarLayout.setVisibility(View.VISIBLE);

            if (beneficiaryName.equals("")) beneNameLayout.setVisibility(View.GONE);
            else beneNameLayout.setVisibility(View.VISIBLE);

            if (ifscCode.equals("")) ifscLayout.setVisibility(View.GONE);
            else ifscLayout.setVisibility(View.VISIBLE);


        }
    }

    // Renders the receipt layout into a PDF in the Documents folder and opens it in a viewer.
    public final void savePdf() {
        // Needs receiptLayout to be laid out already: a zero width or height makes createBitmap
        // throw, and this call sits outside the try block.
        Bitmap bitmap = Bitmap.createBitmap(receiptLayout.getWidth(), receiptLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        receiptLayout.draw(canvas);
        receiptBitmap = bitmap;

        try {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Page height keeps the layout's aspect ratio at screen width, for example a 540 by
            // 900 layout on a 1080-pixel-wide screen gives 1080 × (900 / 540) = 1800, truncated by
            // the int cast.
            int hight = (int) (displaymetrics.widthPixels * ((double) receiptLayout.getHeight() / receiptLayout.getWidth()));
            int width = displaymetrics.widthPixels;
            PdfDocument pdfDocument = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, hight, 1).create();
            PdfDocument.Page page = pdfDocument.startPage(pageInfo);
            Canvas canvasPdf = page.getCanvas();

            Paint paint = new Paint();
            canvasPdf.drawPaint(paint);

            // Scales the snapshot to exactly the page size so it fills the page from the top-left
            // corner.
            receiptBitmap = Bitmap.createScaledBitmap(receiptBitmap, width, hight, true);
            paint.setColor(Color.BLUE);
            canvasPdf.drawBitmap(receiptBitmap, 0, 0, paint);
            pdfDocument.finishPage(page);

            // The trimmed transaction ID becomes the file name, so "TX123" is saved as TX123.pdf
            // in a folder named after the app.
            String filePathAndName = transactionIdView.getText().toString().trim();

            Uri uri = null;
            OutputStream fos = null;
            File file;
            // From Android Q the file is created through MediaStore in the shared Documents
            // directory; earlier versions write straight to the public Documents folder and need
            // the storage permission requested in onOptionsItemSelected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Scoped storage: write through MediaStore
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filePathAndName + ".pdf");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(com.fennotro.patil_recharge.R.string.app_name) + "/");

                // insert can return null, in which case requireNonNull throws and the outer catch
                // ends the save.
                uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                fos = resolver.openOutputStream(Objects.requireNonNull(uri));

            } else {
                String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(com.fennotro.patil_recharge.R.string.app_name);

                File dir = new File(filePath);
                // Creates the app folder, including any missing parent folders, on first use.
                if (!dir.exists()) dir.mkdirs();
                file = new File(filePath, filePathAndName + ".pdf");
                fos = new FileOutputStream(file);

                // The authority must match a FileProvider declared for the app, or getUriForFile
                // throws; the content URI lets the viewer app read the file.
                uri = FileProvider.getUriForFile(this, "com.fennotro.patil_recharge.fileprovider", file);
            }

            // The stream is closed before the document, and both happen before the viewer is
            // launched, so the file is complete when another app opens it.
            pdfDocument.writeTo(fos);
            Objects.requireNonNull(fos);
            fos.close();
            pdfDocument.close();

            // Both branches have set uri, so the viewer receives either the MediaStore or the
            // FileProvider URI.
            Intent pdfViewIntent = new Intent(Intent.ACTION_VIEW);
            pdfViewIntent.setDataAndType(uri, "application/pdf");
            pdfViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pdfViewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(pdfViewIntent);
            } catch (ActivityNotFoundException e) {
                // Shown when no installed app can handle a PDF; the file stays saved.
                AppUtils.showToast(this, MessageType.ERROR, this.getResources().getString(R.string.no_application_available_to_view_pdf));
            }

        } catch (Exception e) {
            // Any other failure while building, writing or opening the PDF is only logged, so the
            // user sees no message.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Inflates the menu that holds the miDownloadReceipt item handled in
        // onOptionsItemSelected.
        menuInflater.inflate(R.menu.download_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.miDownloadReceipt) {
            // Before Android Q, ask for storage access before saving. The result comes back in
            // onRequestPermissionsResult under request code 1234.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(AEPSReceipt.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(AEPSReceipt.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Requests write and read access together under code 1234, the same code that
                // onRequestPermissionsResult matches.
                ActivityCompat.requestPermissions(AEPSReceipt.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            } else {
                savePdf();
            }
        }

        // Returns the superclass result for every item, including the download item after it has
        // been handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234:
                // Only the first result, the write permission, decides whether to save; an empty
                // result array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    savePdf();
                } else {
                    // A denial only shows a warning, and the user can tap download again to be
                    // asked once more.
                    AppUtils.showToast(this, MessageType.WARNING, this.getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }
}
