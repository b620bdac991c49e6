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

import b.b.c.i_2;

import com.fennotro.patil_recharge.R;

import d.k.h.o_2;
import app.common.AppUtils;
import app.common.MessageType;

import java.util.ArrayList;

import k.a.a.a.f_2;
import k.a.a.a.g_2;

import org.json.JSONException;
import org.json.JSONObject;

public class RetailerQRScanner extends i_2 implements k.a.a.b.a_2.b_2 {

    public k.a.a.b.a_2 scanner;

    public static class ScannerOverlay extends g_2 {
        public final Paint textPaint;

        public ScannerOverlay(Context context) {
            super(context);
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);
            float textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics());
            textPaint.setTextSize(textPixelSize);
            setSquareViewFinder(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Rect f = getFramingRect();
            float x, y;
            if(f != null) {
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
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        scanner = new k.a.a.b.a_2(this) {
            @Override
            public f_2 a(Context context) {
                return new ScannerOverlay(context);
            }
        };
        ArrayList<d.k.h.a_2> formats = new ArrayList<>();
        formats.add(d.k.h.a_2.QR_CODE);
        if(scanner != null) {
            scanner.setFormats(formats);
        }
        contentFrame.addView(scanner);
    }

    @Override
    public void onPause() {
        super.onPause();
        scanner.c();
    }

    @Override
    public void onResume() {
        super.onResume();
        scanner.setResultHandler(this);
        scanner.b();
    }

    @Override
    public void r(o_2 rawResult) {
        String QRResult = rawResult.a;
        try {
            JSONObject jObj = new JSONObject(QRResult);
            String RetailerID = jObj.getString("retailer_id");
            String RetailerName = jObj.getString("retailer_name");
            String DisplayID = jObj.getString("display_id");
            String BusinessName = jObj.getString("business_name");
            String ProfileImage = jObj.getString("profile_image");
            String MobileNumber = jObj.getString("mobile_number");
            if(MobileNumber.equals(AppUtils.currentUser.mobileNumber)) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_scan_another_qr_code));
                // Resume scanning so another code can be read
                scanner.H = this;
                k.a.a.a.d_2 preview = scanner.b;
                if(preview != null) {
                    preview.e();
                }
            } else {
                Intent intent = new Intent(this, RTToRTTransfer.class);
                intent.putExtra("RetailerID", RetailerID);
                intent.putExtra("RetailerName", RetailerName);
                intent.putExtra("DisplayID", DisplayID);
                intent.putExtra("BusinessName", BusinessName);
                intent.putExtra("ProfileImage", ProfileImage);
                intent.putExtra("MobileNumber", MobileNumber);
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
