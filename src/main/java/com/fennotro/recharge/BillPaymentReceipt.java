/*
 * Displays one payment receipt from the serialized TransactionItem passed as "Transaction", and
 * closes at once if that extra is absent. onCreate fills the views, maps the status code to a word
 * and colour, and hides the circle and operator reference rows when those fields are blank. The
 * download menu item calls savePdf. It renders the receipt layout into a bitmap and places it on a
 * single PDF page. The page is written to shared Documents storage on Android 10 and later, or to
 * the app's own documents folder before that, and then opened in a PDF viewer.
 */
package com.fennotro.recharge;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.MessageType;
import app.common.RechargeStatus;
import app.common.TransactionItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Receipt of a bill payment or recharge, opened from the transaction details with the
 * "Transaction" item. It can save itself as a PDF.
 */
public class BillPaymentReceipt extends AppCompatActivity {

    public TextView operatorView, numberView, circleView, amountView, dateView, transactionIdView, operatorReferenceView, statusView;
    public ImageView operatorImage;
    public LinearLayout receiptLayout, circleLayout, operatorReferenceLayout;
    public TransactionItem transaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_payment_receipt);

        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        receiptLayout = findViewById(R.id.linear_layout);
        operatorImage = findViewById(R.id.ivOperator);
        operatorView = findViewById(R.id.tvOperator);
        numberView = findViewById(R.id.tvNumber);
        circleView = findViewById(R.id.tvCircle);
        amountView = findViewById(R.id.tvAmount);
        dateView = findViewById(R.id.tvDate);
        transactionIdView = findViewById(R.id.tvTransactionID);
        operatorReferenceView = findViewById(R.id.tvOperatorReference);
        statusView = findViewById(R.id.tvStatus);
        circleLayout = findViewById(R.id.circle_layout);
        operatorReferenceLayout = findViewById(R.id.operator_reference_layout);

        // Without the extra there is nothing to show; finish plus return keeps the view code below
        // from using a null transaction.
        transaction = (TransactionItem) getIntent().getSerializableExtra("Transaction");
        if (transaction == null) {
            finish();
            return;
        }

        AppUtils.loadAvatarImage(this, operatorImage, transaction.icon);
        operatorView.setText(transaction.operatorName);
        numberView.setText(transaction.number);
        circleView.setText(transaction.circleName);
        amountView.setText(getResources().getString(R.string.rupee) + " " + transaction.amount);
        dateView.setText(transaction.date);
        transactionIdView.setText(transaction.transactionID);
        operatorReferenceView.setText(transaction.operatorReference);

        // The server's status code is shown as its word, in the colour the history list uses.
        String status = transaction.status;
        // Matching is against each enum's toString; a code that matches none is shown as raw text
        // in the default colour.
        if (status.equals(RechargeStatus.SUCCESS.toString())) {
            statusView.setText(R.string.success);
            statusView.setTextColor(getResources().getColor(R.color.green));
        } else if (status.equals(RechargeStatus.FAILED.toString())) {
            statusView.setText(R.string.failed);
            statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        } else if (status.equals(RechargeStatus.PENDING.toString())) {
            statusView.setText(R.string.pending);
            statusView.setTextColor(getResources().getColor(R.color.yellow));
        } else if (status.equals(RechargeStatus.REFUND.toString())) {
            statusView.setText(R.string.refund);
            statusView.setTextColor(getResources().getColor(R.color.blue));
        } else {
            statusView.setText(status);
        }

        // isEmpty treats whitespace-only text as empty, so a circle of "  " hides its row too.
        circleLayout.setVisibility(isEmpty(transaction.circleName) ? View.GONE : View.VISIBLE);
        operatorReferenceLayout.setVisibility(isEmpty(transaction.operatorReference) ? View.GONE : View.VISIBLE);
    }

    /**
     * True for null, "" or text made only of spaces; used for the two optional rows.
     */
    public final boolean isEmpty(String value) {
        return value == null || value.trim().equals("");
    }

    /**
     * Draws the receipt into a one-page PDF named after the reference number and opens it.
     */
    public final void savePdf() {
        // Width or height is 0 before the layout has been measured, and createBitmap rejects a
        // zero size, so the menu item does nothing then.
        if (receiptLayout.getWidth() == 0 || receiptLayout.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(receiptLayout.getWidth(), receiptLayout.getHeight(), Bitmap.Config.ARGB_8888);
        // Renders the layout at its on-screen pixel size; the PDF page below takes the same
        // dimensions, so one pixel maps to one PDF point.
        receiptLayout.draw(new Canvas(bitmap));

        PdfDocument pdfDocument = new PdfDocument();
        // Page number 1 of a one-page document; because its size equals the bitmap's, drawing at
        // 0,0 neither scales nor crops.
        PdfDocument.Page page = pdfDocument.startPage(new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1).create());
        page.getCanvas().drawBitmap(bitmap, 0, 0, null);
        pdfDocument.finishPage(page);

        // Named after the transaction id shown on screen, e.g. id TX123 gives Bill_TX123.pdf.
        String fileName = "Bill_" + transactionIdView.getText().toString().trim() + ".pdf";
        try {
            Uri uri;
            OutputStream fos;
            // From Android 10, MediaStore inserts need no storage permission; the file lands in
            // Documents/<app name>/ in shared storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/");
                // The content URI returned by insert is both the write target and what the viewer
                // is given to open.
                uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                fos = resolver.openOutputStream(uri);
            } else {
                // Older versions write to the app's external documents folder, and the viewer
                // receives a FileProvider URI under the package's ".fileprovider" authority rather
                // than a file path.
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), fileName);
                fos = new FileOutputStream(file);
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            }
            // The stream is closed before the document, and the viewer is only started after both,
            // so it never opens a partly written file.
            pdfDocument.writeTo(fos);
            fos.close();
            pdfDocument.close();

            Intent pdfViewIntent = new Intent(Intent.ACTION_VIEW);
            pdfViewIntent.setDataAndType(uri, "application/pdf");
            // FLAG_GRANT_READ_URI_PERMISSION lets the viewing app read a URI that this app owns.
            pdfViewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(pdfViewIntent);
            } catch (ActivityNotFoundException e) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.no_application_available_to_view_pdf));
            }
        } catch (Exception e) {
            // A write failure is only logged and the document closed; the user sees no message.
            e.printStackTrace();
            pdfDocument.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.download_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.miDownloadReceipt) {
            savePdf();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
