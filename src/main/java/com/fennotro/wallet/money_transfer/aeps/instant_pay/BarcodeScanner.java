/*
 * Scans QR codes with the device camera and hands a 12-digit number back to the screen that
 * started it for a result. The camera runs only between onResume and onPause. Each decoded code
 * goes to handleResult, which asks readAadhaarNumber for the number. A null answer shows an error
 * and restarts the preview, while a number goes into the result intent and the screen closes.
 * Cancel and the up arrow close the screen without a number.
 */
package com.fennotro.wallet.money_transfer.aeps.instant_pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.MessageType;

import java.io.StringReader;
import java.util.Collections;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the QR code printed on an Aadhaar letter or card and returns the Aadhaar number to
 * AEPSActivity as "AadhaarNumber". A code that carries no Aadhaar number is refused and the
 * camera keeps scanning.
 */
public class BarcodeScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    public ZXingScannerView scannerView;
    public Button cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);

        getSupportActionBar().setTitle(R.string.scan_aadhaar_qr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        FrameLayout scannerFrame = findViewById(R.id.scanner_frame);
        cancelButton = findViewById(R.id.btnCancel);

        scannerView = new ZXingScannerView(this);
        // Limiting the decoder to QR_CODE means other barcode types never reach handleResult.
        scannerView.setFormats(Collections.singletonList(BarcodeFormat.QR_CODE));
        scannerFrame.addView(scannerView);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing with RESULT_CANCELED and no intent gives the caller nothing to read.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set again on every resume, just before the camera starts, because the
        // view delivers each decoded result to it.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the camera here releases it while another screen is on top; onResume opens it
        // again.
        scannerView.stopCamera();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void handleResult(Result result) {
        String aadhaarNumber = readAadhaarNumber(result.getText());
        if (aadhaarNumber == null) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.invalid_aadhaar_qr_code));
            // The scanner view stops its preview after delivering a result, so without this call
            // no further code would be read.
            scannerView.resumeCameraPreview(this);
            return;
        }
        Intent intent = new Intent(this, AEPSActivity.class);
        intent.putExtra("AadhaarNumber", aadhaarNumber);
        // Only the extra matters to the receiver; setResult returns this intent to whichever
        // activity started the scanner for a result.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The Aadhaar QR holds an XML element whose "uid" attribute is the 12-digit number; a code
     * holding just the 12 digits is taken as well. Anything else gives null.
     */
    public final String readAadhaarNumber(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        // A bare number such as " 123456789012 " passes after trimming and is returned without any
        // XML parsing.
        if (trimmed.matches("\\d{12}")) {
            return trimmed;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(trimmed));
            // Walks every event until END_DOCUMENT, and the first start tag whose uid trims to
            // exactly 12 digits wins. For example, <x uid="123456789012"/> gives "123456789012",
            // while tags with no uid or a shorter one are passed over.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String uid = parser.getAttributeValue(null, "uid");
                    if (uid != null && uid.trim().matches("\\d{12}")) {
                        return uid.trim();
                    }
                }
            }
        } catch (Exception e) {
            // Text that is neither 12 digits nor well-formed XML makes the parser throw; the error
            // is only logged and null is returned.
            e.printStackTrace();
        }
        return null;
    }
}
