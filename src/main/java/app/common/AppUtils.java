/*
 * Static helpers shared across the app: list lookups by id, result and scratch-card dialogs, regex
 * input checks, bitmap byte conversion, language and locale settings, Glide image loading, logout
 * and restart, clickable text links, and AES string encryption. The static fields hold the
 * signed-in session in memory, and logout resets them along with the stored preference files
 * before restarting the process. encrypt and decrypt form a pair: encrypt puts a random IV in
 * front of the AES/CBC ciphertext and Base64-encodes the whole, and decrypt splits the first 16
 * bytes back off as that IV. saveLoginCredentials stores values through encrypt, and
 * ApiRequestSender reads them back through decrypt.
 */
package app.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.anupkumarpanwar.scratchview.ScratchView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fennotro.patil_recharge.R;
import com.razorpay.Checkout;

import app.ui.listeners.AppConstants;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Session values kept in memory for the life of the process; ApiRequestSender puts customerId
     * and commonToken into every request, and logout resets both to empty.
     */
    public static String customerId = "", commonToken = "";
    public static CustomerDetails userSession = new CustomerDetails();
    public static ArrayList<CartItem> itemList = new ArrayList<>();

    /**
     * Linear scan that returns the index of the first item whose id equals the given id, or -1
     * when none does; an item with a null id throws.
     */
    public static int indexOfItem(ArrayList<ImageItem> imageItems, String id) {
        int index = -1;
        for (int i = 0; i < imageItems.size(); i++) {
            ImageItem imageItem = imageItems.get(i);
            if (imageItem.id.equals(id)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Same lookup as indexOfItem, but it matches on the title field rather than an id.
     */
    public static int indexOfEntry(ArrayList<MediaItem> mediaItems, String id) {
        int index = -1;
        for (int i = 0; i < mediaItems.size(); i++) {
            MediaItem mediaItem = mediaItems.get(i);
            if (mediaItem.title.equals(id)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the image of the first item whose id matches, or null when nothing matches.
     */
    public static Bitmap getBitmapFromItems(ArrayList<ImageItem> imageItems, String id) {
        Bitmap bitmap = null;
        for (int i = 0; i < imageItems.size(); i++) {
            ImageItem imageItem = imageItems.get(i);
            if (imageItem.id.equals(id)) {
                bitmap = imageItem.image;
                break;
            }
        }
        return bitmap;
    }

    /**
     * Matches on title, as indexOfEntry does; returns null when no entry matches.
     */
    public static Bitmap getBitmapFromEntries(ArrayList<MediaItem> mediaItems, String id) {
        Bitmap bitmap = null;
        for (int i = 0; i < mediaItems.size(); i++) {
            MediaItem mediaItem = mediaItems.get(i);
            if (mediaItem.title.equals(id)) {
                bitmap = mediaItem.image;
                break;
            }
        }
        return bitmap;
    }

    /**
     * Shows a popup that cannot be cancelled, built from a JSON reply that carries "status" and
     * "message" fields.
     */
    public static void showStatusPopup(String response, Context context, Activity activity) {
        // These defaults remain if parsing fails before a field is read: status "0" then falls
        // into the pending branch below, with an empty message.
        String status = "0", message = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            status = jsonObject.getString("status");
            message = jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setCancelable(false);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.popup_view, null);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        ImageView ivImage = view.findViewById(R.id.ivImage);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        Button btnOk = view.findViewById(R.id.btnOk);

        String title;
        // Only the two known codes get success or failure styling; every other status, the "0"
        // default included, is shown as pending.
        if (status.equals(ResponseCode.rechargeSuccess.toString())) {
            title = "RECHARGE SUCCESS";
            tvTitle.setTextColor(context.getResources().getColor(R.color.green));
            ivImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
        } else if (status.equals(ResponseCode.rechargeFailed.toString())) {
            title = "RECHARGE FAILED";
            tvTitle.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            ivImage.setImageResource(R.drawable.ic_baseline_error_red_24);
        } else {
            title = "RECHARGE PENDING";
            tvTitle.setTextColor(context.getResources().getColor(R.color.yellow));
            ivImage.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
        }
        tvTitle.setText(title);
        tvMessage.setText(message);

        alertDialogBuilder.setView(view);
        final AlertDialog dialog = alertDialogBuilder.create();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Copied into an effectively final local so the click listener can read it.
        String finalStatus = status;
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only a successful recharge closes the calling activity; failed and pending
                // results leave the user on the same screen.
                if (finalStatus.equals(ResponseCode.rechargeSuccess.toString()))
                    activity.finish();
            }
        });
    }

    /**
     * Shows the scratch-card dialog with the given title and HTML text, then marks the stored
     * notification with this id as having shown its cashback.
     */
    public static void showCashbackDialog(Context context, Activity activity, String title, String regards, int id) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.cashback_view, null);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        ScratchView scratchView = view.findViewById(R.id.scratch_view);
        scratchView.setRevealListener(new ScratchView.IRevealListener() {
            @Override
            public void onRevealed(ScratchView scratchView) {
            }

            @Override
            public void onRevealPercentChangedListener(ScratchView scratchView, float percent) {
            }
        });

        tvTitle.setText(title);
        tvMessage.setText(AppUtils.fromHtml(regards));

        alertDialogBuilder.setView(view);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The "notif" entry holds a JSON array of objects, each with an int "id"; the array is
        // rebuilt with the matching object flagged "is_cashback_shown" and written back under the
        // same key.
        SharedPreferences sh = context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        if (sh.contains("notif")) {
            String previousData = sh.getString("notif", "");
            try {
                JSONArray jsonArray = new JSONArray(previousData);
                JSONArray array = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getInt("id") == id) {
                        jsonObject.put("is_cashback_shown", true);
                    }
                    array.put(jsonObject);
                    String data = array.toString();
                    SharedPreferences.Editor editor = sh.edit();
                    editor.putString("notif", data);
                    editor.commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses find, not matches, so the pattern may sit anywhere in the input: ten digits beginning
     * with 6 to 9. For example, "+919876543210" passes.
     */
    public static Boolean isValidMobile(String number) {
        Pattern p = Pattern.compile("[6-9][0-9]{9}");
        Matcher m = p.matcher(number);
        return m.find();
    }

    /**
     * Five capitals, four digits, then one capital; as with isValidMobile, find also accepts the
     * pattern inside a longer string.
     */
    public static Boolean isValidPan(String pan) {
        Pattern p = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]{1}");
        Matcher m = p.matcher(pan);
        return m.find();
    }

    public static Boolean isValidGstin(String gstin) {
        // A two-digit code from 01 to 37, then the PAN layout, one character from 1-9 or A-Z, a Z
        // in either case, and one final digit or capital.
        Pattern p = Pattern.compile("([0][1-9]|[1-2][0-9]|[3][0-7])([A-Z]{5}[0-9]{4}[A-Z]{1}[1-9A-Z]{1}[zZ]{1}[0-9A-Z]{1})");
        Matcher m = p.matcher(gstin);
        return m.find();
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect; a null bitmap gives null.
     */
    public static byte[] bitmapToBytes(Bitmap image) {
        byte[] byteArray = null;
        if (image != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byteArray = stream.toByteArray();
        }
        return byteArray;
    }

    /**
     * Null input gives null; BitmapFactory also returns null for bytes it cannot decode.
     */
    public static Bitmap bytesToBitmap(byte[] imageByte) {
        Bitmap bitmap = null;
        if (imageByte != null) {
            bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
        }
        return bitmap;
    }

    /**
     * Falls back to "en" when no language has been saved.
     */
    public static String getLanguageCode(Context context) {
        String languageCode = "en";
        SharedPreferences sharedPreferences = context.getSharedPreferences("language_pref", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("language_code")) {
            languageCode = sharedPreferences.getString("language_code", "en");
        }
        return languageCode;
    }

    /**
     * Applies the lowercased code once through setLocale and once through the locale field,
     * updating the resources after each; any failure is only logged.
     */
    public static void setLocale(Context context, String languageCode) {
        try {
            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            Locale locale = new Locale(languageCode.toLowerCase());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, displayMetrics);
            configuration.locale = new Locale(languageCode.toLowerCase());
            resources.updateConfiguration(configuration, displayMetrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Spanned fromHtml(String description) {
        Spanned html;
        // The compact mode flag exists only from Android N; older versions use the single-argument
        // form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            html = Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT);
        } else {
            html = Html.fromHtml(description);
        }
        return html;
    }

    /**
     * Maps the titles used by showStatusPopup to raw resources through an android.resource URI
     * built from the package name; an unknown title gets the success resource.
     */
    public static Uri getStatusImageUri(Context context, String status) {
        Uri uri;
        if (status.equals("RECHARGE SUCCESS")) {
            uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.success);
        } else if (status.equals("RECHARGE PENDING")) {
            uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.pending);
        } else if (status.equals("RECHARGE FAILED")) {
            uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.failed);
        } else {
            uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.success);
        }
        return uri;
    }

    /**
     * getPackageInfo throws when the package is absent, so reaching the next line means it is
     * installed; any exception counts as not installed.
     */
    public static Boolean isPackageInstalled(Context context, String packageName) {
        Boolean isInstalled = false;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInstalled;
    }

    public static boolean isAppInForeground(Context context) {
        // Compares the package of the top activity in the most recent running task with this app's
        // package; an empty task list would throw from get(0).
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

    /**
     * A relative name is appended to the banner base address and cached on disk. An empty name
     * shows the placeholder without a network call, and a null name throws inside the try, where
     * the exception is only logged.
     */
    public static void loadBannerImage(Context context, ImageView imageView, String imageURL) {
        try {
            if (!imageURL.equals("")) {
                String url = AppConstants.bannerBaseUrl + imageURL;
                RequestOptions requestOption = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(context).load(url).placeholder(R.drawable.background_7).apply(requestOption).into(imageView);
            } else {
                imageView.setImageResource(R.drawable.background_7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as loadBannerImage, but it builds the address from the avatar base.
     */
    public static void loadAvatarImage(Context context, ImageView imageView, String imageURL) {
        try {
            if (!imageURL.equals("")) {
                String url = ServerUrls.avatarUrl + imageURL;
                RequestOptions requestOption = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(context).load(url).placeholder(R.drawable.background_7).apply(requestOption).into(imageView);
            } else {
                imageView.setImageResource(R.drawable.background_7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other loaders, a null name is treated like an empty one and shows the
     * placeholder.
     */
    public static void loadImage(Context context, ImageView imageView, String imageURL) {
        try {
            if (imageURL != null && !imageURL.equals("")) {
                // Names the server sends are relative to the image folder; full addresses load as they are.
                String url = imageURL.startsWith("http") ? imageURL : AppConstants.IMAGE_BASE_URL + imageURL;
                RequestOptions requestOption = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(context).load(url).placeholder(R.drawable.ic_image_placeholder).apply(requestOption).into(imageView);
            } else {
                imageView.setImageResource(R.drawable.ic_image_placeholder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Thumbnail version of loadBannerImage, using the thumbnail base address and the image
     * placeholder.
     */
    public static void loadThumbnail(Context context, ImageView thumbnailView, String thumbnailURL) {
        try {
            if (!thumbnailURL.equals("")) {
                String url = ServerUrls.thumbnailUrl + thumbnailURL;
                RequestOptions requestOption = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(context).load(url).placeholder(R.drawable.ic_image_placeholder).apply(requestOption).into(thumbnailView);
            } else {
                thumbnailView.setImageResource(R.drawable.ic_image_placeholder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the in-memory session, the payment checkout's stored user data and every preference
     * file tied to the login, then restarts. restartApp ends the process, so no code after this
     * call runs.
     */
    public static void logout(Context context) {
        // Clear user's Razorpay data
        Checkout.clearUserData(context);

        // Clear login session
        AppUtils.customerId = "";
        AppUtils.commonToken = "";
        AppUtils.userSession = new CustomerDetails();
        AppUtils.itemList = new ArrayList<>();

        // commit writes synchronously, which matters because the process is killed right after in
        // restartApp; an asynchronous apply could lose the write.
        SharedPreferences sh = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sh.edit();
        spe.clear();
        spe.commit();

        // Clear notification session
        SharedPreferences sharedPreferences = context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        // Clear image session
        SharedPreferences shPrf = context.getSharedPreferences("image_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = shPrf.edit();
        spEditor.clear();
        spEditor.commit();

        // Clear pin session
        SharedPreferences pref = context.getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_pin = pref.edit();
        editor_pin.clear();
        editor_pin.commit();

        // Clear fingerprint session
        SharedPreferences pref2 = context.getSharedPreferences("fingerprint_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_fp = pref2.edit();
        editor_fp.clear();
        editor_fp.commit();

        SharedPreferences sharedPrf = context.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor googleEditor = sharedPrf.edit();
        googleEditor.clear();
        googleEditor.commit();
        restartApp(context);
    }

    /**
     * Each pair holds a substring of the view's current text and the listener to run when that
     * substring is tapped.
     */
    public static void setClickableLinks(TextView textView, Pair<String, View.OnClickListener>... spans) {
        try {
            SpannableString ss = new SpannableString(textView.getText());

            // Because the loop uses the raw Pair type, the casts to String and OnClickListener
            // below are needed.
            for (Pair span : spans) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Remove selection
                        Selection.setSelection(((Spannable) ((TextView) widget).getText()), 0);
                        widget.invalidate();

                        (((View.OnClickListener) span.second)).onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {// override updateDrawState
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(true); // set to false to remove underline
                    }
                };

                // Only the first occurrence is linked. If the substring is absent, indexOf gives
                // -1 and setSpan throws, which skips setText, so the view keeps its text with no
                // links at all.
                int startIndexOfLink = textView.getText().toString().indexOf((String) span.first);
                ss.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + ((String) span.first).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // LinkMovementMethod is what routes taps to the ClickableSpans; without it they do
            // nothing.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(ss, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openPlayStore(Context context) {
        try {
            // The market: scheme opens the store app; if no app handles it, startActivity throws
            // and the failure is only logged.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.topup")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In-app updates come from the Play Store, so the update check runs only for an install that
     * the Play Store made.
     */
    public static boolean isInstalledFromPlayStore(Context context) {
        return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    /**
     * Starts a fresh task at the launcher activity and then ends the process, so all static state
     * is rebuilt from scratch; a null launch intent would throw at getComponent.
     */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = intent.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(mainIntent);
        System.exit(0);
    }

    /**
     * Shows the success toast, then stores both values encrypted and sets the "encrypted" flag;
     * ApiRequestSender later decrypts the "password" entry for every request.
     */
    public static void saveLoginCredentials(Context context, String username, String password) {
        AppUtils.showToast(context, UiStyles.success, context.getResources().getString(R.string.login_successful));
        // Save login session
        SharedPreferences sh = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sh.edit();
        spe.putString("username", AppUtils.encrypt(username));
        spe.putString("password", AppUtils.encrypt(password));
        spe.putBoolean("encrypted", true);
        spe.putBoolean("is_new", true);
        spe.commit();
    }

    /**
     * The key is the UTF-8 bytes of AppConstants.secretKey; the thrown message names the allowed
     * sizes, 128, 192 or 256 bits.
     */
    public static String encrypt(String plainText) {
        String key = AppConstants.secretKey;
        String value = null;
        String sIv = null;
        String message = null;

        try {
            if (AesKey.isValidKeyLength(key)) {
                // The IV is the UTF-8 bytes of AesKey.toHex applied to eight random bytes; cipher
                // init needs exactly 16 IV bytes, the same count decrypt splits off.
                byte[] bytes = new byte[8];
                SecureRandom secureRandom = new SecureRandom();
                secureRandom.nextBytes(bytes);

                IvParameterSpec ivSpec = new IvParameterSpec((sIv = AesKey.toHex(bytes)).getBytes("UTF-8"));
                SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);

                byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
                // Output layout: the IV bytes, then the ciphertext, Base64-encoded with DEFAULT
                // flags, which insert line breaks into long output.
                ByteBuffer buffer = ByteBuffer.allocate(ivSpec.getIV().length + encrypted.length);
                buffer.put(ivSpec.getIV());
                buffer.put(encrypted);
                byte[] encoded = buffer.array();

                value = Base64.encodeToString(encoded, Base64.DEFAULT);
            } else {
                throw new Exception("Secret key's length must be 128, 192 or 256 bits");
            }
        } catch (Throwable t) {
            // Any failure, a bad key included, is logged and its message kept, while value stays
            // null.
            t.printStackTrace();
            message = t.getMessage();
        }

        return new AesKey(sIv, value, message).value;
    }

    /**
     * Reverses encrypt: Base64-decodes, takes bytes 0 to 15 as the IV and decrypts the remaining
     * bytes with the same key.
     */
    public static String decrypt(String encryptedText) {
        String key = AppConstants.secretKey;
        String value = null;
        String sIv = null;
        String message = null;

        try {
            if (AesKey.isValidKeyLength(key)) {
                byte[] data = Base64.decode(encryptedText, Base64.DEFAULT);
                IvParameterSpec ivSpec = new IvParameterSpec(data, 0, 16);
                SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
                // new String without a charset uses the platform default, which is UTF-8 on
                // Android and matches the UTF-8 bytes encrypt took.
                value = new String(cipher.doFinal(data, 16, data.length - 16));
                sIv = AesKey.toHex(ivSpec.getIV());
            } else {
                throw new Exception("Secret key's length must be 128, 192 or 256 bits");
            }
        } catch (Throwable t) {
            t.printStackTrace();
            message = t.getMessage();
        }

        return new AesKey(sIv, value, message).value;
    }

    public static void showToast(Context context, Integer resultCode, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

}
