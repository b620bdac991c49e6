/*
 * Onboarding screen that pages through three fixed slides in a ViewPager, then opens LoginActivity
 * and closes itself. The next button's text doubles as its state: the page-change listener sets it
 * to done on the last page and to next elsewhere, and the click handler reads that text to choose
 * between advancing and leaving. Creating the screen also stores is_first_app_open as false in the
 * app_open_pref preferences.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import java.util.ArrayList;

public class StartActivity extends AppCompatActivity {

    public static final int ZERO = 0;
    public ViewPager viewPager;
    public AppCompatButton skipButton, nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        viewPager = findViewById(R.id.viewPager);
        skipButton = findViewById(R.id.btnSkip);
        nextButton = findViewById(R.id.btnNext);

        // All three slides pass the same value, -1, as backgroundColor, and the adapter applies it
        // to each page's layout background.
        final ArrayList<Slide> slides = new ArrayList<>();
        slides.add(new Slide(getResources().getString(R.string.mobile_title), getResources().getString(R.string.mobile_description), -1, R.drawable.image_1));
        slides.add(new Slide(getResources().getString(R.string.dth_title), getResources().getString(R.string.dth_description), -1, R.drawable.image_2));
        slides.add(new Slide(getResources().getString(R.string.electricity_title), getResources().getString(R.string.electricity_description), -1, R.drawable.image_3));

        SlideAdapter adapter = new SlideAdapter(this, slides);
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == slides.size() - 1) {
                    skipButton.setVisibility(View.GONE);
                    nextButton.setText(R.string.done);
                } else {
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setText(R.string.next);
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(StartActivity.this, LoginActivity.class);
                startActivity(i);
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decision comes from comparing the button text with the next resource string.
                // Any other text, including done, opens LoginActivity and finishes this activity,
                // the same as skip.
                if (nextButton.getText().toString().equals(getResources().getString(R.string.next))) {
                    int currentPage = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(currentPage + 1);
                } else {
                    Intent i = new Intent(StartActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        });

        // This runs on every creation of this screen, before any slide is viewed. commit writes
        // the value synchronously.
        SharedPreferences sharedPreferences = getSharedPreferences("app_open_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_first_app_open", false);
        editor.commit();
    }

    public class Slide {

        public String title, description;
        public int backgroundColor, imageResId;

        public Slide(String title, String description, int backgroundColor, int imageResId) {
            this.title = title;
            this.description = description;
            this.backgroundColor = backgroundColor;
            this.imageResId = imageResId;
        }
    }

    /**
     * Builds each page on demand and uses the page's root View as its key object, so
     * isViewFromObject can match by identity and destroyItem can remove that same view.
     */
    public class SlideAdapter extends PagerAdapter {

        public Context context;
        public ArrayList<Slide> slides;

        public SlideAdapter(Context context, ArrayList<Slide> slides) {
            this.context = context;
            this.slides = slides;
        }

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The layout is inflated without a parent and then added to the container by hand. The
            // same view is returned as the key that the pager later passes to isViewFromObject and
            // destroyItem.
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.start_view, null);

            TextView tvTitle = view.findViewById(R.id.tvTitle);
            ImageView imageView = view.findViewById(R.id.imageView);
            TextView tvMessage = view.findViewById(R.id.tvMessage);
            RelativeLayout relativeLayout = view.findViewById(R.id.relative_layout);

            Slide slide = slides.get(position);
            tvTitle.setText(slide.title);
            tvMessage.setText(slide.description);
            imageView.setImageResource(slide.imageResId);
            relativeLayout.setBackgroundColor(slide.backgroundColor);

            container.addView(view);
            return view;
        }
    }
}
