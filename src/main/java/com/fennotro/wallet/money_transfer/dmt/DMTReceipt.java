/*
 * Fills a read-only receipt from string extras of the starting intent and lets the user export it.
 * onCreate copies each extra into its view, reading a missing extra as empty text. It then
 * computes the total from Amount and CCF, colours the status and hides rows that arrived empty.
 * The download menu item calls savePdf, which renders the laid-out receipt view to a bitmap and
 * wraps it in a PDF page. It stores the file in shared Documents storage or the app's own files
 * and opens it in a viewer.
 */
package com.fennotro.wallet.money_transfer.dmt;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.MessageType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Receipt of a money transfer, opened by the four transfer screens and the transaction details.
 * It shows the beneficiary, the amounts (sent, failed, charges and total) and the references,
 * and can save itself as a PDF.
 */
public class DMTReceipt extends AppCompatActivity {

    public TextView beneficiaryNameView, beneficiaryCodeView, accountNumberView, bankView, ifscCodeView, modeView,
            amountView, successAmountView, failedAmountView, ccfView, totalAmountView, referenceNumberView,
            requestIdView, dateView, messageView, statusView;
    public LinearLayout receiptLayout, beneficiaryCodeLayout, ifscLayout, dateLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmt_receipt);

        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        receiptLayout = findViewById(R.id.linear_layout);
        beneficiaryNameView = findViewById(R.id.tvBeneficiaryName);
        beneficiaryCodeView = findViewById(R.id.tvBeneficiaryCode);
        accountNumberView = findViewById(R.id.tvAccountNumber);
        bankView = findViewById(R.id.tvBank);
        ifscCodeView = findViewById(R.id.tvIFSCCode);
        modeView = findViewById(R.id.tvMode);
        amountView = findViewById(R.id.tvAmount);
        successAmountView = findViewById(R.id.tvSuccessAmount);
        failedAmountView = findViewById(R.id.tvFailedAmount);
        ccfView = findViewById(R.id.tvCCF);
        totalAmountView = findViewById(R.id.tvTotalAmount);
        referenceNumberView = findViewById(R.id.tvReferenceNumber);
        requestIdView = findViewById(R.id.tvRequestID);
        dateView = findViewById(R.id.tvDate);
        messageView = findViewById(R.id.tvMessage);
        statusView = findViewById(R.id.tvStatus);
        beneficiaryCodeLayout = findViewById(R.id.bene_code_layout);
        ifscLayout = findViewById(R.id.ifsc_layout);
        dateLayout = findViewById(R.id.date_layout);

        Intent intent = getIntent();
        // Extras that are tested later are kept in locals, so the value that is shown is the same
        // one that is checked.
        String beneficiaryCode = extra(intent, "BeneficiaryCode");
        String ifscCode = extra(intent, "IFSCode");
        String date = extra(intent, "TransactionDate");
        String amount = extra(intent, "Amount");
        String ccf = extra(intent, "CCF");
        String status = extra(intent, "Status");

        beneficiaryNameView.setText(extra(intent, "BeneficiaryName"));
        beneficiaryCodeView.setText(beneficiaryCode);
        accountNumberView.setText(extra(intent, "AccountNumber"));
        bankView.setText(extra(intent, "Bank"));
        ifscCodeView.setText(ifscCode);
        modeView.setText(extra(intent, "Mode"));
        amountView.setText(amount);
        successAmountView.setText(extra(intent, "SuccessAmount"));
        failedAmountView.setText(extra(intent, "FailedAmount"));
        ccfView.setText(ccf);
        referenceNumberView.setText(extra(intent, "ReferenceNumber"));
        requestIdView.setText(extra(intent, "RequestID"));
        dateView.setText(date);
        messageView.setText(extra(intent, "Message"));
        statusView.setText(status);

        // The customer pays the amount plus the charges; unparsable parts count as zero.
        BigDecimal total = toAmount(amount).add(toAmount(ccf));
        // Amount "1000" with CCF "10" shows 1010.00 after the rupee label; with CCF absent the
        // total shows 1000.00.
        totalAmountView.setText(getResources().getString(R.string.rupee) + " " + total.setScale(2, RoundingMode.HALF_UP).toPlainString());

        // Status is compared with the app's own string resources, so it must arrive as one of
        // those exact texts; any other value keeps the layout's colour.
        if (status.equals(getResources().getString(R.string.success))) {
            statusView.setTextColor(getResources().getColor(R.color.green));
        } else if (status.equals(getResources().getString(R.string.failed))) {
            statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        } else if (status.equals(getResources().getString(R.string.pending))) {
            statusView.setTextColor(getResources().getColor(R.color.yellow));
        }

        // Screens that have no beneficiary code, IFSC or date send them empty; their rows hide.
        beneficiaryCodeLayout.setVisibility(beneficiaryCode.equals("") ? View.GONE : View.VISIBLE);
        // Each row is hidden only when its value is exactly "", so a value of only spaces still
        // shows.
        ifscLayout.setVisibility(ifscCode.equals("") ? View.GONE : View.VISIBLE);
        dateLayout.setVisibility(date.equals("") ? View.GONE : View.VISIBLE);
    }

    public final String extra(Intent intent, String key) {
        // Turning null into "" lets every later equals call and setText run without a null check.
        String value = intent.getStringExtra(key);
        return value == null ? "" : value;
    }

    public final BigDecimal toAmount(String value) {
        try {
            // Text that does not parse, "" or null give zero rather than stopping the screen.
            return new BigDecimal(value);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Draws the receipt into a one-page PDF named after the reference number and opens it.
     */
    public final void savePdf() {
        // Before the first layout pass the view has zero size, and Bitmap.createBitmap rejects a
        // zero width or height, so the save is skipped.
        if (receiptLayout.getWidth() == 0 || receiptLayout.getHeight() == 0) {
            return;
        }
        // The bitmap is exactly the view's size and the PDF page below gets the same size, so the
        // receipt is copied one to one onto page number 1.
        Bitmap bitmap = Bitmap.createBitmap(receiptLayout.getWidth(), receiptLayout.getHeight(), Bitmap.Config.ARGB_8888);
        receiptLayout.draw(new Canvas(bitmap));

        PdfDocument pdfDocument = new PdfDocument();
        PdfDocument.Page page = pdfDocument.startPage(new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1).create());
        page.getCanvas().drawBitmap(bitmap, 0, 0, null);
        pdfDocument.finishPage(page);

        // Reference "ABC123" gives "DMT_ABC123.pdf"; an empty reference gives "DMT_.pdf".
        String fileName = "DMT_" + referenceNumberView.getText().toString().trim() + ".pdf";
        try {
            Uri uri;
            OutputStream fos;
            // From Android 10 the file goes through MediaStore into Documents/<app name>/. Older
            // versions write to the app's own external documents folder instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/");
                uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                fos = resolver.openOutputStream(uri);
            } else {
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), fileName);
                fos = new FileOutputStream(file);
                // The authority must equal the one the app's FileProvider is declared with;
                // otherwise getUriForFile throws and the save ends in the catch below.
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            }
            pdfDocument.writeTo(fos);
            fos.close();
            // The document is closed only after its bytes are written; on failure the catch closes
            // it instead.
            pdfDocument.close();

            Intent pdfViewIntent = new Intent(Intent.ACTION_VIEW);
            pdfViewIntent.setDataAndType(uri, "application/pdf");
            // The read grant lets the viewer open a content URI it would otherwise have no access
            // to.
            pdfViewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(pdfViewIntent);
            } catch (ActivityNotFoundException e) {
                // With no PDF viewer installed, the file stays saved and only a message is shown.
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.no_application_available_to_view_pdf));
            }
        } catch (Exception e) {
            // Any failure while creating or writing the file is only logged, and the user sees no
            // message.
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
        // The base handling still runs after the save, for this item and every other one.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
