package app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fennotro.patil_recharge.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

/**
 * Helpers of the request envelope and the network: the hash sent beside the encrypted data,
 * the device IP address, the connectivity check and the common Volley error message.
 */
public class HashUtils {

    private static final String TAG = "HashUtils";

    /**
     * SHA-256 of the plain JSON envelope, as upper-case hex (AesKey.toHex). The server hashes
     * the decrypted data the same way and compares it with the "hash" field.
     */
    public static String hash(String data) {
        // For example, hash("{}") is 64 upper-case hex characters, the same for equal input.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return AesKey.toHex(digest.digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Every Java platform must provide SHA-256, so this empty result is not expected.
            return "";
        }
    }

    /**
     * This is the same as hash.
     */
    public static String generateHash(String data) {
        return hash(data);
    }

    /**
     * This is the same as hash.
     */
    public static String createHash(String data) {
        return hash(data);
    }

    /**
     * Unit name of a product variant as shown after its size: trimmed, first letter upper-case
     * ("KG" and "kg" show as "Kg").
     */
    public static String formatUnit(String unitName) {
        // Null gives "". For example, " kG " gives "Kg" and "ml" gives "Ml".
        if (unitName == null) {
            return "";
        }
        String unit = unitName.trim();
        if (unit.isEmpty()) {
            return unit;
        }
        return unit.substring(0, 1).toUpperCase() + unit.substring(1).toLowerCase();
    }

    /**
     * This is the same as formatUnit.
     */
    public static String formatUnitName(String unitName) {
        return formatUnit(unitName);
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback; the loopback address
     * when the device has no other.
     */
    public static String getIpAddress(Context context) {
        try {
            // getNetworkInterfaces can return null when there are no interfaces. That throws here
            // and ends in the loopback address.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped. The first IPv4 match wins, in the order the
                    // system lists interfaces.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Connected means a network link exists, not that the server is reachable.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the message for a failed request: no connection, time-out, or any other failure.
     * The endpoint and the HTTP status, when there is one, are logged.
     */
    public static void handleError(Context context, VolleyError error, String endpoint) {
        // The status is 0 when there is no HTTP response, as on no connection or a time-out.
        int statusCode = error != null && error.networkResponse != null ? error.networkResponse.statusCode : 0;
        Log.w(TAG, endpoint + " failed, status " + statusCode, error);
        // With no context the failure is only logged, with no toast.
        if (context == null) {
            return;
        }
        int message;
        // A null error falls through to the general message.
        if (error instanceof NoConnectionError) {
            message = R.string.no_internet;
        } else if (error instanceof TimeoutError) {
            message = R.string.network_error;
        } else {
            message = R.string.something_went_wrong;
        }
        AppUtils.showToast(context, MessageType.ERROR, context.getResources().getString(message));
    }

    /**
     * This is the same as handleError.
     */
    public static void handleVolleyError(Context context, VolleyError error, String endpoint) {
        handleError(context, error, endpoint);
    }

    /**
     * This is the same as handleError.
     */
    public static void showError(Context context, VolleyError error, String endpoint) {
        handleError(context, error, endpoint);
    }
}
