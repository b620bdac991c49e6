/*
 * Lets the user choose English, Hindi or Marathi and stores the choice as a code in private
 * SharedPreferences. It then applies the code and restarts the app. On opening, the screen reads
 * the saved code from the "language_pref" file and checks the matching radio button. Save maps the
 * buttons back to a code in the same order: en, hi, mr.
 */
package com.fennotro.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.UiStyles;

public class SelectLanguage extends AppCompatActivity {

    public RadioButton rbEnglish, rbHindi, rbMarathi;
    public Button btnSave;

    /**
     * Holds the code loaded in onCreate. The save handler uses its own local variable instead and
     * never reads this field.
     */
    public String languageCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);

        getSupportActionBar().setTitle(R.string.change_language);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rbEnglish = findViewById(R.id.rbEnglish);
        rbHindi = findViewById(R.id.rbHindi);
        rbMarathi = findViewById(R.id.rbMarathi);
        btnSave = findViewById(R.id.btnSave);

        SharedPreferences prefs = getSharedPreferences("language_pref", MODE_PRIVATE);
        // If no code has been saved, no button is checked. A saved code other than en, hi or mr
        // also leaves all three unchecked.
        if (prefs.contains("language_code")) {
            languageCode = prefs.getString("language_code", "en");
            if (languageCode.equals("en")) {
                rbEnglish.setChecked(true);
            } else if (languageCode.equals("hi")) {
                rbHindi.setChecked(true);
            } else if (languageCode.equals("mr")) {
                rbMarathi.setChecked(true);
            }
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first checked button wins. If none is checked, the empty string is stored
                // and passed to setLocale as it is.
                String languageCode = "";
                if (rbEnglish.isChecked()) {
                    languageCode = "en";
                } else if (rbHindi.isChecked()) {
                    languageCode = "hi";
                } else if (rbMarathi.isChecked()) {
                    languageCode = "mr";
                }

                // The prefs object captured from onCreate is reused here, so the write goes to the
                // same "language_pref" file and "language_code" key that were read.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("language_code", languageCode);
                // commit writes synchronously, so the new code is stored before setLocale and the
                // restart below run.
                editor.commit();

                AppUtils.setLocale(SelectLanguage.this, languageCode);
                AppUtils.showToast(SelectLanguage.this, UiStyles.SUCCESS, getResources().getString(R.string.saved_successfully));
                finish();
                AppUtils.restartApp(SelectLanguage.this);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
