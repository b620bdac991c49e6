package com.fennotro.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;

import com.fennotro.patil_recharge.R;

import app.common.BooleanCallback;

/**
 * Digit keypad shown in place of the system keyboard on the OTP and PIN screens. The keys write
 * into the field whose InputConnection is set, and the submit key reports true to the screen.
 */
public class InAppKeyboard extends LinearLayout implements View.OnClickListener {

    public InputConnection inputConnection;
    public BooleanCallback submitListener;

    public InAppKeyboard(Context context) {
        this(context, null, 0);
    }

    public InAppKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InAppKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Attaching to this layout puts the keys under it, so the findViewById calls below can
        // find them.
        LayoutInflater.from(context).inflate(R.layout.in_app_keyboard, this, true);

        int[] keyIds = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5,
                R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9, R.id.key_delete, R.id.key_submit};
        for (int keyId : keyIds) {
            // Every id listed here must exist in in_app_keyboard.
            findViewById(keyId).setOnClickListener(this);
        }
    }

    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }

    public void setSubmitListener(BooleanCallback submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Submit is handled before the connection check, so it still reports when no field is
        // attached.
        if (id == R.id.key_submit) {
            if (submitListener != null) {
                submitListener.onBooleanResult(true);
            }
            return;
        }
        if (inputConnection == null) {
            return;
        }
        if (id == R.id.key_delete) {
            // A selection is removed as a whole; otherwise the digit before the cursor goes.
            CharSequence selectedText = inputConnection.getSelectedText(0);
            if (TextUtils.isEmpty(selectedText)) {
                // At the start of the field there is nothing before the cursor, and nothing
                // changes.
                inputConnection.deleteSurroundingText(1, 0);
            } else {
                // Committing empty text replaces the selected range.
                inputConnection.commitText("", 1);
            }
        } else {
            // The digit keys carry their digit as the tag.
            inputConnection.commitText(String.valueOf(view.getTag()), 1);
        }
    }
}
