/*
 * Static helpers for form screens. They read trimmed text from text widgets to compare it, measure
 * it, or copy it into intents and maps. Values put into maps first pass through AppUtils.encrypt.
 * Other helpers set backgrounds and colors, build strings by appending to a caller's StringBuilder
 * (often returning or logging its whole contents), and format decimals and dates. No state is
 * kept; any builder passed in is mutated.
 */
package app.ui.text;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.mukesh.OtpView;
import com.fennotro.other_services.EditMember;
import com.fennotro.profile.Profile;
import com.fennotro.profile.ProfileNew;
import com.fennotro.settings.HelpRechargeNew;

import app.common.AppUtils;
import app.data.LabeledValue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class FormUtils {

    public static void putTrimmedText(EditText editText, Intent intent, String key) {
        // The extra is the trimmed string, so text that is only whitespace is stored as an empty
        // string.
        intent.putExtra(key, editText.getText().toString().trim());
    }

    public static boolean textViewEquals(TextView textView, String value) {
        // The comparison is case-sensitive and uses trimmed text; a null value always yields
        // false.
        return textView.getText().toString().trim().equals(value);
    }

    public static void showDatePickerMaxToday(DatePicker datePicker, DatePickerDialog datePickerDialog) {
        // The maximum date is the current moment at call time, so each call moves the bound
        // forward before the dialog appears.
        datePicker.setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    public static String getTextViewString(TextView textView) {
        return textView.getText().toString().trim();
    }

    public static String getAutoCompleteText(AutoCompleteTextView autoCompleteTextView) {
        return autoCompleteTextView.getText().toString().trim();
    }

    public static boolean autoCompleteTextEquals(AutoCompleteTextView autoCompleteTextView, String value) {
        return autoCompleteTextView.getText().toString().trim().equals(value);
    }

    public static boolean isValidEditText(EditText editText) {
        // The trimmed text, not the raw text, is what AppUtils.isValidMobile checks.
        return AppUtils.isValidMobile(editText.getText().toString().trim());
    }

    public static String getEditTextString(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static int getEditTextLength(EditText editText) {
        // Surrounding spaces are not counted: "  ab " gives 2.
        return editText.getText().toString().trim().length();
    }

    public static boolean editTextEquals(EditText editText, String value) {
        return editText.getText().toString().trim().equals(value);
    }

    public static void putEditTextValue(EditText editText, HashMap map, String key) {
        String value = editText.getText().toString().trim();
        // The map receives whatever AppUtils.encrypt returns for the trimmed text, never the plain
        // text. The raw HashMap accepts any key and value types.
        map.put(key, AppUtils.encrypt(value));
    }

    public static void putTextViewExtra(TextView textView, Intent intent, String key) {
        intent.putExtra(key, textView.getText().toString().trim());
    }

    public static void putTextViewValue(TextView textView, HashMap map, String key) {
        String value = textView.getText().toString().trim();
        // Same rule as putEditTextValue: only the AppUtils.encrypt result is stored.
        map.put(key, AppUtils.encrypt(value));
    }

    public static boolean isValidInputEditText(TextInputEditText textInputEditText) {
        return AppUtils.isValidMobile(textInputEditText.getText().toString().trim());
    }

    public static String getInputText(TextInputEditText textInputEditText) {
        return textInputEditText.getText().toString().trim();
    }

    public static int getInputLength(TextInputEditText textInputEditText) {
        return textInputEditText.getText().toString().trim().length();
    }

    public static boolean inputEquals(TextInputEditText textInputEditText, String value) {
        return textInputEditText.getText().toString().trim().equals(value);
    }

    public static void putInputValue(TextInputEditText textInputEditText, HashMap map, String key) {
        String value = textInputEditText.getText().toString().trim();
        // Same encrypted storage as the EditText and TextView variants.
        map.put(key, AppUtils.encrypt(value));
    }

    public static void setMemberBackground(EditMember context, int id, Resources.Theme theme, View view) {
        // getDrawable with a theme resolves theme attributes in the drawable against the given
        // theme. Only the context's resources are used here, as in the two similar methods below.
        view.setBackground(context.getResources().getDrawable(id, theme));
    }

    public static void setProfileBackground(Profile context, int id, Resources.Theme theme, View view) {
        view.setBackground(context.getResources().getDrawable(id, theme));
    }

    public static int getOtpLength(OtpView otpView) {
        // Counts characters after trimming, so leading or trailing spaces in the entry do not
        // count toward the length.
        return otpView.getText().toString().trim().length();
    }

    public static boolean otpEquals(OtpView otpView, String value) {
        return otpView.getText().toString().trim().equals(value);
    }

    public static void setProfileNewBackground(ProfileNew context, int id, Resources.Theme theme, View view) {
        view.setBackground(context.getResources().getDrawable(id, theme));
    }

    public static void addHelpString(HelpRechargeNew context, int id, ArrayList helpList) {
        // The raw list receives the resolved string resource, not the id.
        helpList.add(context.getResources().getString(id));
    }

    public static void appendWithChar(StringBuilder sb, String part1, char separator, String part2) {
        sb.append(part1);
        sb.append(separator);
        sb.append(part2);
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder sb, String part) {
        // The returned string includes anything already in sb, followed by the parser position and
        // then part.
        sb.append(parser.getPositionDescription());
        sb.append(part);
        return sb.toString();
    }

    public static void showMessage(Context context, int stringResId, Context context1, Integer messageType) {
        // The message text is looked up through the first context, but the toast is shown through
        // context1 with the given type.
        AppUtils.showToast(context1, messageType, context.getResources().getString(stringResId));
    }

    public static void applyThemeColor(Context context, int colorResId, View layBackground, ImageView imageView) {
        // The color is resolved once and used both as the background and as the image's color
        // filter, so the two always match.
        int color = ContextCompat.getColor(context, colorResId);
        layBackground.setBackgroundColor(color);
        imageView.setColorFilter(color);
    }

    public static void appendAndLogWarning(StringBuilder sb, String part1, String part2, String tag) {
        sb.append(part1);
        sb.append(part2);
        // The warning logs the whole builder, including anything appended before this call.
        Log.w(tag, sb.toString());
    }

    public static float scaleAndOffset(float value1, float value2, float scale, float offset) {
        // Computes (value1 - value2) * scale + offset. lerpFloat passes (b, a, progress, a), so
        // (10, 2, 0.5, 2) gives 8 * 0.5 + 2 = 6.
        return (value1 - value2) * scale + offset;
    }

    public static void appendFourParts(StringBuilder sb, String part1, String part2, String part3, String part4) {
        sb.append(part1);
        sb.append(part2);
        sb.append(part3);
        sb.append(part4);
    }

    public static void appendThreePartsAndLog(StringBuilder sb, String part1, String part2, String part3, String tag) {
        sb.append(part1);
        sb.append(part2);
        sb.append(part3);
        // As in appendAndLogWarning, the log line is the builder's full contents.
        Log.w(tag, sb.toString());
    }

    public static void appendAndSetText(StringBuilder sb, String message, TextView textView) {
        sb.append(message);
        // The view shows the builder's full contents, not only the message.
        textView.setText(sb.toString());
    }

    public static String concatFragment(String part1, Fragment fragment, String part2) {
        // Concatenation uses the fragment's toString, and a null fragment appears as "null".
        return part1 + fragment + part2;
    }

    public static String concatStringUri(String str, Uri uri) {
        return str + uri;
    }

    public static String concatStringLong(String str, long value) {
        return str + value;
    }

    public static String concatStringInt(String str, int value) {
        return str + value;
    }

    public static String concatStrings(String str1, String str2) {
        return str1 + str2;
    }

    public static String concatThreeStrings(String str1, String str2, String str3) {
        return str1 + str2 + str3;
    }

    public static String buildMixedString(int capacity, String part1, int number1, String part2, int number2) {
        // capacity only sets the builder's initial size, which grows as needed. For example,
        // ("w=", 3, ",h=", 4) gives "w=3,h=4".
        return (new StringBuilder(capacity))
                .append(part1).append(number1).append(part2).append(number2).toString();
    }

    public static StringBuilder newBuilderWithThree(String s1, String s2, String s3) {
        return new StringBuilder().append(s1).append(s2).append(s3);
    }

    public static StringBuilder newBuilderWithTwo(String s1, String s2) {
        return new StringBuilder().append(s1).append(s2);
    }

    public static StringBuilder newBuilderWithIntAndString(String s1, int i, String s2) {
        return new StringBuilder().append(s1).append(i).append(s2);
    }

    public static String buildRecyclerString(RecyclerView rv, StringBuilder sb) {
        // The text is assembled with + before being appended. A missing adapter or layout manager
        // shows as "null".
        sb.append(" " + rv + ", adapter:" + rv.getAdapter() + ", layout:" + rv.getLayoutManager() + ", context:" + rv.getContext());
        return sb.toString();
    }

    public static StringBuilder newBuilderWith(String s) {
        return new StringBuilder().append(s);
    }

    public static String buildPairString(LabeledValue pair, StringBuilder appendee) {
        // The two parts are joined with no separator, after any text already in the builder.
        appendee.append(pair.getFirstPart());
        appendee.append(pair.getSecondPart());
        String out = appendee.toString();
        return out;
    }

    public static void setScaledDecimalText(BigDecimal value, int scale, RoundingMode roundingMode,
                                            TextView textView) {
        // Rounds to the given scale with the chosen mode: 2.345 at scale 2 with HALF_UP gives
        // "2.35". toPlainString avoids exponent notation. RoundingMode.UNNECESSARY throws
        // ArithmeticException if digits would be lost.
        textView.setText(value.setScale(scale, roundingMode).toPlainString());
    }

    public static void setStrippedDecimalText(BigDecimal value, TextView textView) {
        // Trailing zeros are dropped, so 1.500 shows "1.5". toPlainString keeps 100 as "100" even
        // though stripping yields 1E+2.
        textView.setText(value.stripTrailingZeros().toPlainString());
    }

    public static Date parseErrorDate(ParseException e) {
        // After printing the trace, the current time is returned as a fallback date, so callers
        // cannot tell a parse failure from a real value.
        e.printStackTrace();
        return new Date();
    }

    public static int scaleIntWithOffset(int base, int factor, int divisor, int offset) {
        // Uses integer math, multiplying before dividing and truncating toward zero: (7, 3, 2, 1)
        // gives 21 / 2 + 1 = 11. The product wraps past the int range, and a zero divisor throws
        // ArithmeticException.
        return base * factor / divisor + offset;
    }

    public static StringBuilder copyTrimmedTextAndReset(EditText editText, TextView textView) {
        // Copies trimmed text into the view and returns a new empty builder, leaving any builder
        // the caller holds untouched.
        textView.setText(editText.getText().toString().trim());
        return new StringBuilder();
    }

    public static String formatDate(String pattern, Date date) {
        // A new formatter is made on each call with the default locale. An invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String appendTwoStrings(StringBuilder sb, String s1, String s2) {
        sb.append(s1);
        sb.append(s2);
        // Returns the builder's cumulative contents, not just the two strings added.
        return sb.toString();
    }

    public static String appendThreeStrings(StringBuilder sb, String s1, String s2, String s3) {
        sb.append(s1);
        sb.append(s2);
        sb.append(s3);
        return sb.toString();
    }

    public static String appendFourStrings(StringBuilder sb, String s1, String s2, String s3, String s4) {
        // Like appendTwoStrings, the returned string includes all earlier contents of the builder.
        sb.append(s1).append(s2).append(s3).append(s4);
        return sb.toString();
    }

    public static String appendIntAndString(StringBuilder sb, int number, String suffix) {
        // The number is appended in decimal form before the suffix, and the full builder contents
        // are returned.
        sb.append(number);
        sb.append(suffix);
        return sb.toString();
    }
}
