/*
 * Renders text as a QR code bitmap with ZXing, sized from the screen. getInstance lazily creates
 * one shared instance whose size is fixed from the first context's display metrics. Callers set
 * content, errorCorrectionLevel and margin on the public fields before calling renderQrBitmap.
 * Rendering encodes with UTF-8 and those hints, then copies the bit matrix into an ARGB pixel
 * array.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class QrCodeGenerator {

    /**
     * Later getInstance calls reuse this object, so the first context's screen size stays in use.
     */
    public static QrCodeGenerator instance;

    public com.google.zxing.qrcode.decoder.ErrorCorrectionLevel errorCorrectionLevel;
    public int margin;
    public String content;
    public int height;
    public int width;

    public Bitmap renderQrBitmap() {
        Map<com.google.zxing.EncodeHintType, Object> hintMap = new HashMap<>();

        hintMap.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "utf-8");
        hintMap.put(com.google.zxing.EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        hintMap.put(com.google.zxing.EncodeHintType.MARGIN, margin);

        Bitmap bitmap = null;

        try {
            com.google.zxing.common.BitMatrix bitMatrix = new com.google.zxing.qrcode.QRCodeWriter().encode(content, com.google.zxing.BarcodeFormat.QR_CODE, width, height, hintMap);
            // Pixels are stored row by row: pixel (x, y) sits at y * width + x, so x 3, y 2 with
            // width 100 is index 203.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Set modules become opaque white. Unset ones take 0x282946, whose alpha
                        // byte is zero in ARGB_8888.
                        pixels[y * width + x] = 0xFFFFFFFF;
                    } else {
                        pixels[y * width + x] = 0x282946;
                    }
                }
            }

            bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (com.google.zxing.WriterException e) {
            e.printStackTrace();
        }

        // Returns null when encoding throws WriterException.
        return bitmap;
    }

    public static QrCodeGenerator getInstance(Context context) {
        if (instance == null) {
            instance = new QrCodeGenerator(context);
        }
        return instance;
    }

    public QrCodeGenerator(Context context) {
        // A 2400 by 1080 screen gives height 1000 (2400 / 2.4) and width 830 (1080 / 1.3 = 830.7,
        // truncated).
        height = (int) (context.getResources().getDisplayMetrics().heightPixels / 2.4);
        width = (int) (context.getResources().getDisplayMetrics().widthPixels / 1.3);
        Log.e("Dimension = %s", "" + height);
        Log.e("Dimension = %s", "" + width);
    }
}
