/*
 * Shows news items passed in the launch intent as HTML rows in a ListView, with an empty-state
 * view when the list is missing or empty. A nested ArrayAdapter renders each CartItem's htmlCode
 * with inline images beside a randomly coloured strip.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.CartItem;
import app.ecommerce.product.HtmlImageGetter;

import java.util.ArrayList;
import java.util.Random;

public class NewsList extends AppCompatActivity {
    public ListView newsListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        getSupportActionBar().setTitle(R.string.news);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        newsListView = findViewById(R.id.lvNews);

        Intent intent = getIntent();
        // Without the NewsList extra no adapter is set, so only the empty view appears.
        if (intent.hasExtra("NewsList")) {
            ArrayList<CartItem> newsList = (ArrayList<CartItem>) intent.getSerializableExtra("NewsList");
            NewsAdapter adapter = new NewsAdapter(this, R.layout.news_view, newsList);
            newsListView.setAdapter(adapter);
        }

        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        // The empty layout is added over the content with the list's own layout params, then
        // registered so that ListView shows it whenever the adapter has no items.
        addContentView(emptyView, newsListView.getLayoutParams());
        newsListView.setEmptyView(emptyView);
    }

    public class NewsAdapter extends ArrayAdapter<CartItem> {
        public Context context;
        public int layoutId;
        public ArrayList<CartItem> newsItems;

        public NewsAdapter(Context context, int resource, ArrayList<CartItem> objects) {
            super(context, resource, objects);
            this.context = context;
            this.layoutId = resource;
            this.newsItems = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = LayoutInflater.from(context).inflate(layoutId, null);
            TextView tvNews = rowView.findViewById(R.id.tvNews);
            View colorView = rowView.findViewById(R.id.view);

            HtmlImageGetter htmlImageGetter = new HtmlImageGetter(context, tvNews);
            // API 24 and above uses the overload with the compact mode flag, while older versions
            // use the overload without flags. The image getter, built with tvNews, supplies
            // drawables for img tags.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvNews.setText(Html.fromHtml(newsItems.get(position).htmlCode, Html.FROM_HTML_MODE_COMPACT, htmlImageGetter, null));
            } else {
                tvNews.setText(Html.fromHtml(newsItems.get(position).htmlCode, htmlImageGetter, null));
            }

            // A new colour is picked each time a row is drawn, so the same item can change colour
            // when it scrolls back into view. Each channel is 0 to 255 with full alpha.
            Random rnd = new Random();
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            colorView.setBackgroundColor(color);
            return rowView;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like back and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
