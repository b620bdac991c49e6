/*
 * Lets the user pick one of three languages with radio buttons, saves the chosen code in the
 * "language_pref" preferences under "language_code", applies it through AppUtils.setLocale, and
 * closes with RESULT_OK so the calling screen can react.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.AppUtils;

public class ChooseLanguage extends AppCompatActivity {

    public RadioButton englishButton, hindiButton, marathiButton;
    public Button saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);

        getSupportActionBar().setTitle(R.string.select_language);

        englishButton = findViewById(R.id.rbEnglish);
        hindiButton = findViewById(R.id.rbHindi);
        marathiButton = findViewById(R.id.rbMarathi);
        saveButton = findViewById(R.id.btnSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If none of the three buttons is checked, this empty string is what gets stored
                // and passed to setLocale.
                String languageCode = "";
                if(englishButton.isChecked()) {
                    languageCode = "en";
                } else if(hindiButton.isChecked()) {
                    languageCode = "hi";
                } else if(marathiButton.isChecked()) {
                    languageCode = "mr";
                }

                SharedPreferences sharedpreferences = getSharedPreferences("language_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("language_code", languageCode);
                // commit writes synchronously, so the stored code is saved before setLocale runs
                // and the screen closes.
                editor.commit();

                AppUtils.setLocale(ChooseLanguage.this, languageCode);

                Intent intent = new Intent(ChooseLanguage.this, MainActivity.class);
                // The result intent carries no extras, so the result code alone signals that a
                // language was saved.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
