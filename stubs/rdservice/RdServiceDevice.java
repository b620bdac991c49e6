// Stand-in for the fingerprint RD-service device app (the UIDAI registered-device service of the
// Mantra, Morpho, Startek, Tatvik, Evolute or SecuGen scanner), which can't run here: no device app
// is installed and no scanner attached. The start or a test answers the app's pending RD-service
// request with answer(request), as the device app would answer it; the request's action picks the
// reply:
//  - in.gov.uidai.rdservice.fp.INFO: RD_SERVICE_INFO (RDService status READY) and DEVICE_INFO (dpId,
//    rdsId, rdsVer, dc, mi, mc of the one stand-in device; rdsId names the package asked for);
//  - in.gov.uidai.rdservice.fp.CAPTURE: PID_DATA, a PID block made from the PID_OPTIONS extra
//    (fCount, fType, format, pidVer, env, wadh, posh): Resp with errCode 0 and a quality score, the
//    device info with its serial number, Skey, Hmac and Data; errCode 1 (this stand-in's code) when
//    the options can't be read or ask for no finger, or the error a test set with failNextCapture
//    (as the device answers when no finger is placed in time, 700 "Capture timed out").
// No finger is read: each biometric record is random bytes. The real device encrypts the PID block
// with a fresh AES-256 session key (GCM, as the Aadhaar auth API 2.0 describes) and that key with
// UIDAI's public key. UIDAI's key can't be had here, so the session key is encrypted with an RSA key
// pair this stand-in makes, and no one can open the block. Format 1 (protobuf) is marked type "P" but
// holds the same XML block. Skey, Hmac and Data are Base64 text, as the device gives them.
package rdservice;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public final class RdServiceDevice {

    public static final String ACTION_INFO = "in.gov.uidai.rdservice.fp.INFO";
    public static final String ACTION_CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE";

    private static final String TAG = "RdServiceDevice";
    private static final String DP_ID = "STANDIN.RD";
    private static final String RDS_VER = "1.0.0";
    private static final String MODEL_ID = "FP-STANDIN";
    private static final String ERR_BAD_OPTIONS = "1";

    private static final SecureRandom random = new SecureRandom();
    /** The device code and serial number of this one device, made once. */
    private static final String deviceCode = UUID.randomUUID().toString();
    private static final String serialNumber = String.valueOf(1000000000L + (long) (random.nextDouble() * 9000000000L));

    private static String lastPidData;
    private static String[] nextCaptureError;

    private RdServiceDevice() {
    }

    /**
     * The result Intent the device app gives back for the request the app sent, to be handed back
     * with RESULT_OK.
     */
    public static synchronized Intent answer(Intent request) {
        Intent result = new Intent();
        String rdsId = request.getPackage() != null ? request.getPackage() : "";
        if (ACTION_INFO.equals(request.getAction())) {
            // A device app also puts Interface elements with the CAPTURE and DEVICEINFO paths
            // inside RDService; this stub leaves them out.
            result.putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\" info=\"" + DP_ID + " stand-in\"/>");
            result.putExtra("DEVICE_INFO", deviceInfo(rdsId, ""));
        } else if (ACTION_CAPTURE.equals(request.getAction())) {
            lastPidData = capture(request.getStringExtra("PID_OPTIONS"), rdsId);
            result.putExtra("PID_DATA", lastPidData);
        } else {
            throw new IllegalArgumentException("Not an RD-service request: " + request.getAction());
        }
        Log.i(TAG, "answered " + request.getAction() + " for " + rdsId);
        return result;
    }

    /** Makes the next capture fail with this error code and text, and no biometric data. */
    public static synchronized void failNextCapture(String errCode, String errInfo) {
        nextCaptureError = new String[]{errCode, errInfo};
    }

    /** The PID block the last capture answered with, or null before any capture. */
    public static synchronized String lastPidData() {
        return lastPidData;
    }

    private static String capture(String pidOptions, String rdsId) {
        Element opts = readOpts(pidOptions);
        int fCount = opts != null ? parseCount(opts.getAttribute("fCount")) : 0;
        StringBuilder xml = new StringBuilder("<PidData><Resp");
        String[] error = fCount <= 0 ? new String[]{ERR_BAD_OPTIONS, "Invalid PidOptions"} : nextCaptureError;
        nextCaptureError = null;
        if (error != null) {
            attr(xml, "errCode", error[0]);
            attr(xml, "errInfo", error[1]);
            attr(xml, "fCount", "0");
            return xml.append("/>").append(deviceInfo(rdsId, "")).append("</PidData>").toString();
        }
        String fType = opts.getAttribute("fType");
        String ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        StringBuilder pid = new StringBuilder("<Pid");
        attr(pid, "ts", ts);
        attr(pid, "ver", opts.getAttribute("pidVer"));
        attr(pid, "wadh", opts.getAttribute("wadh"));
        pid.append("><Bios>");
        for (int i = 0; i < fCount; i++) {
            byte[] record = new byte[512];
            random.nextBytes(record);
            pid.append("<Bio");
            // An fType of 2 asks a device for both FMR and FIR records, but it gives FMR records
            // only here.
            attr(pid, "type", "1".equals(fType) ? "FIR" : "FMR");
            attr(pid, "posh", opts.getAttribute("posh"));
            pid.append('>').append(Base64.encodeToString(record, Base64.NO_WRAP)).append("</Bio>");
        }
        pid.append("</Bios></Pid>");

        attr(xml, "errCode", "0");
        attr(xml, "errInfo", "Capture Success");
        attr(xml, "fCount", String.valueOf(fCount));
        attr(xml, "fType", fType);
        attr(xml, "iCount", "0");
        attr(xml, "iType", "");
        attr(xml, "pCount", "0");
        attr(xml, "pType", "");
        attr(xml, "nmPoints", String.valueOf(25 + random.nextInt(30)));
        attr(xml, "qScore", String.valueOf(60 + random.nextInt(36)));
        xml.append("/>").append(deviceInfo(rdsId, serialNumber));
        encrypt(xml, pid.toString(), ts, "1".equals(opts.getAttribute("format")) ? "P" : "X");
        Log.i(TAG, "captured " + fCount + " finger(s), env " + opts.getAttribute("env"));
        return xml.append("</PidData>").toString();
    }

    /** Appends Skey, Hmac and Data for the PID block. */
    private static void encrypt(StringBuilder xml, String pid, String ts, String dataType) {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256, random);
            SecretKey sessionKey = keyGenerator.generateKey();
            byte[] tsBytes = ts.getBytes(StandardCharsets.UTF_8);
            byte[] pidBytes = pid.getBytes(StandardCharsets.UTF_8);
            byte[] encryptedPid = gcm(sessionKey, tsBytes, pidBytes);
            byte[] data = Arrays.copyOf(tsBytes, tsBytes.length + encryptedPid.length);
            System.arraycopy(encryptedPid, 0, data, tsBytes.length, encryptedPid.length);
            byte[] hmac = gcm(sessionKey, tsBytes, MessageDigest.getInstance("SHA-256").digest(pidBytes));
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, Keys.UIDAI.getPublic());
            byte[] skey = rsa.doFinal(sessionKey.getEncoded());

            xml.append("<Skey");
            attr(xml, "ci", Keys.CI);
            xml.append('>').append(Base64.encodeToString(skey, Base64.NO_WRAP)).append("</Skey>");
            xml.append("<Hmac>").append(Base64.encodeToString(hmac, Base64.NO_WRAP)).append("</Hmac>");
            xml.append("<Data");
            attr(xml, "type", dataType);
            xml.append('>').append(Base64.encodeToString(data, Base64.NO_WRAP)).append("</Data>");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("RD-service stand-in can't encrypt", e);
        }
    }

    /** AES-GCM with the last 12 bytes of the timestamp as IV and its last 16 bytes as AAD. */
    private static byte[] gcm(SecretKey key, byte[] ts, byte[] plain) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, Arrays.copyOfRange(ts, ts.length - 12, ts.length)));
        cipher.updateAAD(Arrays.copyOfRange(ts, ts.length - 16, ts.length));
        return cipher.doFinal(plain);
    }

    /** The DeviceInfo element; a capture adds the serial number as additional_info. */
    private static String deviceInfo(String rdsId, String serial) {
        StringBuilder xml = new StringBuilder("<DeviceInfo");
        attr(xml, "dpId", DP_ID);
        attr(xml, "rdsId", rdsId);
        attr(xml, "rdsVer", RDS_VER);
        attr(xml, "dc", deviceCode);
        attr(xml, "mi", MODEL_ID);
        attr(xml, "mc", Base64.encodeToString(Keys.DEVICE.getPublic().getEncoded(), Base64.NO_WRAP));
        if (serial.isEmpty()) {
            return xml.append("/>").toString();
        }
        xml.append("><additional_info><Param");
        attr(xml, "name", "srno");
        attr(xml, "value", serial);
        return xml.append("/></additional_info></DeviceInfo>").toString();
    }

    private static Element readOpts(String pidOptions) {
        if (pidOptions == null || pidOptions.trim().isEmpty()) {
            return null;
        }
        try {
            return (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(pidOptions.trim())))
                    .getElementsByTagName("Opts").item(0);
        } catch (Exception e) {
            Log.w(TAG, "unreadable PID_OPTIONS: " + pidOptions, e);
            return null;
        }
    }

    private static int parseCount(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void attr(StringBuilder xml, String name, String value) {
        String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        xml.append(' ').append(name).append("=\"").append(escaped).append('"');
    }

    /**
     * The stand-in for UIDAI's key (whose certificate identifier ci is its expiry date, a year on)
     * and the device's own key (its public part is mc), made on first use.
     */
    private static final class Keys {
        static final KeyPair UIDAI = rsa();
        static final KeyPair DEVICE = rsa();
        static final String CI = expiry();

        private static KeyPair rsa() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048, random);
                return generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("RD-service stand-in can't make a key", e);
            }
        }

        private static String expiry() {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
        }
    }
}
