/*
 * Scans a QR code with the camera, expects its text to be a JSON object describing a retailer, and
 * returns that retailer to the activity that started this one. onCreate builds a ZXingScannerView
 * that reads only QR codes, gives it the square ScannerOverlay viewfinder and adds it to the
 * layout's content frame. onResume registers this activity as the result handler and starts the
 * camera, and onPause stops it. In handleResult, a code carrying the signed-in user's own mobile
 * number, or text that is not valid JSON, resumes the preview so another code can be read; any
 * other code sends its six fields back through setResult and the activity finishes.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import com.google.zxing.Result;
import app.common.AppUtils;
import app.common.MessageType;

import java.util.ArrayList;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;

import org.json.JSONException;
import org.json.JSONObject;
import com.google.zxing.BarcodeFormat;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class RetailerQRScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    public ZXingScannerView scanner;

    /**
     * Viewfinder with a square framing rectangle, plus a white, anti-aliased paint for text drawn
     * below that frame.
     */
    public static class ScannerOverlay extends ViewFinderView {
        public final Paint textPaint;

        public ScannerOverlay(Context context) {
            super(context);
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);
            // Converts 40 scaled pixels to device pixels so the text follows the user's font
            // scale, e.g. 120px at density 3 with font scale 1.
            float textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics());
            textPaint.setTextSize(textPixelSize);
            setSquareViewFinder(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The framing rectangle is checked for null, so a fixed fallback position is chosen
            // when it is absent.
            Rect f = getFramingRect();
            float x, y;
            if(f != null) {
                // The baseline goes one text height plus 10px below the frame's bottom edge, lined
                // up with its left edge.
                y = f.bottom + textPaint.getTextSize() + 10;
                x = f.left;
            } else {
                y = 10;
                x = canvas.getHeight() - textPaint.getTextSize() - 10;
            }
            canvas.drawText("", x, y, textPaint);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_qrscanner);
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        // The anonymous subclass overrides the viewfinder factory so the scanner draws
        // ScannerOverlay instead of the library default.
        scanner = new ZXingScannerView(this) {
            @Override
            public IViewFinder createViewFinderView(Context context) {
                return new ScannerOverlay(context);
            }
        };
        // Only QR_CODE is allowed, so other barcode types in view are not decoded.
        ArrayList<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        if(scanner != null) {
            scanner.setFormats(formats);
        }
        contentFrame.addView(scanner);
    }

    @Override
    public void onPause() {
        super.onPause();
        scanner.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts so every decoded frame reaches handleResult.
        scanner.setResultHandler(this);
        scanner.startCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        String QRResult = rawResult.getText();
        try {
            // Malformed text and any of the six keys being absent both throw JSONException, which
            // the catch below handles.
            JSONObject jObj = new JSONObject(QRResult);
            String RetailerID = jObj.getString("retailer_id");
            String RetailerName = jObj.getString("retailer_name");
            String DisplayID = jObj.getString("display_id");
            String BusinessName = jObj.getString("business_name");
            String ProfileImage = jObj.getString("profile_image");
            String MobileNumber = jObj.getString("mobile_number");
            // A code holding the user's own mobile number is rejected so a retailer cannot pick
            // themselves as the recipient.
            if(MobileNumber.equals(AppUtils.userSession.mobile)) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_scan_another_qr_code));
                // Resume scanning so another code can be read
                scanner.resumeCameraPreview(this);
            } else {
                Intent intent = new Intent(this, RTToRTTransfer.class);
                intent.putExtra("RetailerID", RetailerID);
                intent.putExtra("RetailerName", RetailerName);
                intent.putExtra("DisplayID", DisplayID);
                intent.putExtra("BusinessName", BusinessName);
                intent.putExtra("ProfileImage", ProfileImage);
                intent.putExtra("MobileNumber", MobileNumber);
                // The six values travel back under these keys with RESULT_OK to the activity that
                // started this one for a result.
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // After a decode the scanner stays paused, so unreadable text would leave the preview
            // frozen without this call.
            scanner.resumeCameraPreview(this);
        }
    }
}
