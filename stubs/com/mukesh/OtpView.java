// Stand-in for the OtpView library (com.github.mukeshsolanki:android-otpview-pinview) com.mukesh.OtpView,
// which is not served here. An edit text holding a fixed number of digits (the OtpItemCount
// attribute, else android:maxLength, else 4) that calls its completion listener when full.
package com.mukesh;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Unlike the library, which draws one box per digit, this stub is a plain edit text.
 */
public class OtpView extends AppCompatEditText {

    private static final int DEFAULT_ITEM_COUNT = 4;
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final int otpViewItemCount;
    private OnOtpCompletionListener onOtpCompletionListener;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        otpViewItemCount = readItemCount(attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(otpViewItemCount)});
    }

    public void setOtpCompletionListener(OnOtpCompletionListener otpCompletionListener) {
        this.onOtpCompletionListener = otpCompletionListener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The listener is null while the super constructor sets the first text.
        if (onOtpCompletionListener != null && lengthAfter > 0 && text.length() == otpViewItemCount) {
            onOtpCompletionListener.onOtpCompleted(text.toString());
        }
    }

    private static int readItemCount(AttributeSet attrs) {
        if (attrs == null) {
            return DEFAULT_ITEM_COUNT;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("OtpItemCount".equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeIntValue(i, DEFAULT_ITEM_COUNT);
            }
        }
        return attrs.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_ITEM_COUNT);
    }
}
