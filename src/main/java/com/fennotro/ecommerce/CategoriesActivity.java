/*
 * Lists categories and, for the selected one, its sub categories. The category list comes from the
 * "CategoryList" extra when present; otherwise CategoryLoader fetches it and hands it to
 * showCategories, and either way populateCategories builds the rows and clicks the first one. A
 * category click highlights its row, stores an "All" entry in the subCategories field and asks
 * SubCategoryLoader for that category's children, which arrive in showSubCategories.
 * showSubCategories reads that stored entry, so it relies on a click having happened first.
 */
package com.fennotro.ecommerce;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.AppUtils;
import app.shop.ui.CategoryClickListener;
import app.ecommerce.product.CategoryItem;
import app.ecommerce.product.CategoryListener;
import app.ecommerce.product.CategoryLoader;
import app.ecommerce.product.SubCategoryItem;
import app.ecommerce.product.SubCategoryListener;
import app.ecommerce.product.SubCategoryLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoriesActivity extends AppCompatActivity implements CategoryListener, SubCategoryListener {

    public LinearLayout categoriesContainer, subCategoriesContainer;
    public ShimmerFrameLayout categoriesShimmer, subCategoriesShimmer;

    /**
     * Holds only the "All" entry from the most recent category click; showSubCategories reads
     * index 0.
     */
    public ArrayList<SubCategoryItem> subCategories = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        getSupportActionBar().setTitle(R.string.categories);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        categoriesContainer = findViewById(R.id.llCategories);
        subCategoriesContainer = findViewById(R.id.llSubCategories);
        categoriesShimmer = findViewById(R.id.shimmer_categories_layout);
        subCategoriesShimmer = findViewById(R.id.shimmer_sub_category_view);

        // The sub category area starts in its loading state because populateCategories clicks the
        // first category, which requests sub categories; with no categories it stays that way.
        subCategoriesShimmer.setVisibility(View.VISIBLE);
        subCategoriesContainer.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Both branches show the category shimmer; when the extra is present populateCategories
        // hides it again straight away.
        if (intent.hasExtra("CategoryList")) {
            categoriesShimmer.setVisibility(View.VISIBLE);
            categoriesContainer.setVisibility(View.GONE);
            // Unchecked cast: the extra is read back as a serializable list of CategoryItem.
            ArrayList<CategoryItem> categoryList = (ArrayList<CategoryItem>) intent.getSerializableExtra("CategoryList");
            populateCategories(categoryList);
        } else {
            categoriesShimmer.setVisibility(View.VISIBLE);
            categoriesContainer.setVisibility(View.GONE);
            CategoryLoader categoryLoader = new CategoryLoader(this, this, ApiEndpoints.CATEGORIES_URL, new HashMap<>(), this, Boolean.FALSE);
            categoryLoader.fetch();
        }
    }

    public final void populateCategories(ArrayList<CategoryItem> categories) {
        categoriesContainer.removeAllViews();
        for (int i = 0; i < categories.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.category_view_1, null);

            ImageView ivCategoryImage = view.findViewById(R.id.ivCategoryImage);
            TextView tvCategoryName = view.findViewById(R.id.tvCategoryName);

            CategoryItem category = categories.get(i);
            tvCategoryName.setText(category.name);
            AppUtils.loadImage(this, ivCategoryImage, category.image);

            // Each click listener keeps its own row index and category, captured when the row is
            // built.
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Highlight the tapped category, then reload its sub categories
                    int p = 0;
                    // p walks the rows in step with i, so only the row whose index equals position
                    // gets the selected colours and all others are reset; tapping the third row
                    // colours index 2 alone.
                    for (int i = 0; i < categoriesContainer.getChildCount(); i++) {
                        View v = categoriesContainer.getChildAt(i);
                        TextView tvCategoryName = v.findViewById(R.id.tvCategoryName);
                        CardView cvCategory = v.findViewById(R.id.cvCategory);
                        if (position == p) {
                            tvCategoryName.setTextColor(Color.WHITE);
                            cvCategory.setCardBackgroundColor(ContextCompat.getColor(CategoriesActivity.this, R.color.color_1));
                        } else {
                            tvCategoryName.setTextColor(Color.GRAY);
                            cvCategory.setCardBackgroundColor(Color.WHITE);
                        }
                        p++;
                    }

                    // The "-1" entry stands for all products of the category
                    subCategories = new ArrayList<>();
                    // The entry carries the clicked category's id and name alongside its "-1" id.
                    subCategories.add(0, new SubCategoryItem("-1", getResources().getString(R.string.all), "", category.id, category.name));

                    subCategoriesShimmer.setVisibility(View.VISIBLE);
                    subCategoriesContainer.setVisibility(View.GONE);

                    HashMap<String, String> params = new HashMap<>();
                    // The category id goes through AppUtils.encrypt, as do the request parameters
                    // elsewhere in these screens.
                    params.put("category_id", AppUtils.encrypt(category.id));
                    SubCategoryLoader subCategoryLoader = new SubCategoryLoader(CategoriesActivity.this, CategoriesActivity.this, ApiEndpoints.SUB_CATEGORIES_URL, params, CategoriesActivity.this, Boolean.FALSE);
                    subCategoryLoader.fetch();
                }
            });
            categoriesContainer.addView(view);
        }
        if (categoriesContainer.getChildCount() > 0) {
            // performClick runs the handler above, so the first category is selected and its sub
            // categories requested without user input.
            categoriesContainer.getChildAt(0).performClick();
        }

        categoriesShimmer.setVisibility(View.GONE);
        categoriesContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCategories(ArrayList<CategoryItem> categories) {
        populateCategories(categories);
    }

    @Override
    public void showSubCategories(ArrayList<SubCategoryItem> subCategories) {
        // Builds a new list from the "-1" entry seeded in the click handler, so that entry
        // always comes first.
        ArrayList<SubCategoryItem> listSubCategories = new ArrayList<>();
        // get(0) throws if no category click has filled the field, since it starts empty.
        listSubCategories.add(this.subCategories.get(0));
        listSubCategories.addAll(subCategories);
        subCategoriesContainer.removeAllViews();
        for (int i = 0; i < listSubCategories.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.sub_category_view, null);

            ImageView ivSubCategoryImage = view.findViewById(R.id.ivSubCategoryImage);
            TextView tvSubCategoryName = view.findViewById(R.id.tvSubCategoryName);
            View divider = view.findViewById(R.id.divider);

            SubCategoryItem subCategory = listSubCategories.get(i);

            tvSubCategoryName.setText(subCategory.name);

            // The "-1" entry has no image of its own, so it gets a fixed tinted icon while the
            // others load their image.
            if (subCategory.id.equals("-1")) {
                ivSubCategoryImage.setImageResource(R.drawable.ic_baseline_done_all_24);
                ivSubCategoryImage.setColorFilter(ContextCompat.getColor(this, R.color.color_2));
            } else {
                AppUtils.loadImage(this, ivSubCategoryImage, subCategory.image);
            }

            // Only the last row hides its divider.
            if (i == listSubCategories.size() - 1) {
                divider.setVisibility(View.GONE);
            }

            // Every row, "All" included, is opened through CategoryClickListener with its
            // SubCategoryItem.
            view.setOnClickListener(new CategoryClickListener(this, subCategory));
            subCategoriesContainer.addView(view);
        }

        subCategoriesShimmer.setVisibility(View.GONE);
        subCategoriesContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
