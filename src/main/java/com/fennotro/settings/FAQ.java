/*
 * Builds the FAQ list from eight question and answer string resources, paired by index, and hands
 * it to FaqAdapter with the list item layout.
 */
package com.fennotro.settings;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.FaqAdapter;
import app.common.HelpItem;

import java.util.ArrayList;

/**
 * Frequently asked questions, opened from settings and from the login screen. Each question
 * pairs with its answer resource; the answers are shown as HTML by FaqAdapter.
 */
public class FAQ extends AppCompatActivity {

    public ListView faqList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        getSupportActionBar().setTitle(R.string.faq);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        faqList = findViewById(R.id.lvFAQ);

        // The two arrays are paired by index and the loop runs over questions.length, so every
        // question needs an answer at the same position; a shorter answers array throws
        // ArrayIndexOutOfBoundsException.
        int[] questions = {R.string.faq_q1, R.string.faq_q2, R.string.faq_q3, R.string.faq_q4,
                R.string.faq_q5, R.string.faq_q6, R.string.faq_q7, R.string.faq_q8};
        int[] answers = {R.string.faq_a1, R.string.faq_a2, R.string.faq_a3, R.string.faq_a4,
                R.string.faq_a5, R.string.faq_a6, R.string.faq_a7, R.string.faq_a8};

        // Read once and passed into every question and answer.
        String appName = getResources().getString(R.string.app_name);
        ArrayList<HelpItem> items = new ArrayList<>();
        for (int i = 0; i < questions.length; i++) {
            ArrayList<String> points = new ArrayList<>();
            // Each answer becomes the single point of its HelpItem; the app name is passed as a
            // format argument, and a string with no placeholder ignores it.
            points.add(getResources().getString(answers[i], appName));
            items.add(new HelpItem(getResources().getString(questions[i], appName), points));
        }
        faqList.setAdapter(new FaqAdapter(this, R.layout.list_item_faq, items));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
