/*
 * Item binder for the multi-view adapter. canBindData claims only ReviewItem objects.
 * createViewHolder inflates the layout given at construction, and the holder looks up its four
 * views once; bindViewHolder then fills them on each bind. The rating and date come as server
 * strings and are parsed here, at bind time.
 */
package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fennotro.patil_recharge.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import mva2.adapter.ItemBinder;
import mva2.adapter.ItemViewHolder;

/**
 * Binds ReviewItem rows: customer name, review text, star rating and review date.
 */
public class ReviewAdapter extends ItemBinder<ReviewItem, ReviewAdapter.ReviewViewHolder> {

    public Context context;
    public Activity activity;
    /**
     * The layout must contain views with the ids ratingBar, tvCustomerName, tvReview and
     * tvReviewDate. Otherwise findViewById gives null and binding throws.
     */
    public int layoutRes;

    public ReviewAdapter(Context context, Activity activity, int layoutRes) {
        this.context = context;
        this.activity = activity;
        this.layoutRes = layoutRes;
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof ReviewItem;
    }

    @Override
    public ReviewViewHolder createViewHolder(ViewGroup parent) {
        return new ReviewViewHolder(inflate(parent, layoutRes));
    }

    @Override
    public void bindViewHolder(ReviewViewHolder holder, ReviewItem item) {
        holder.customerName.setText(item.customerName);
        holder.review.setText(item.reviewText);

        BigDecimal rate;
        try {
            // A rating of "4.5" shows four and a half stars; a missing or non-numeric rating shows
            // none.
            rate = new BigDecimal(item.rating);
        } catch (Exception e) {
            rate = BigDecimal.ZERO;
        }
        holder.ratingBar.setRating(rate.floatValue());

        // The server date "yyyy-MM-dd HH:mm:ss" is shown as "dd MMM yyyy"; an unparsable date
        // leaves the text empty.
        String date = "";
        try {
            // Neither formatter is given a locale, so the default one is used and the month
            // abbreviation follows the device language.
            Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.date);
            date = new SimpleDateFormat("dd MMM yyyy").format(parsed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.reviewDate.setText(date);
    }

    public static class ReviewViewHolder extends ItemViewHolder<ReviewItem> {

        public RatingBar ratingBar;
        public TextView customerName;
        public TextView review;
        public TextView reviewDate;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder and reused each time the holder is bound
            // again.
            ratingBar = itemView.findViewById(R.id.ratingBar);
            customerName = itemView.findViewById(R.id.tvCustomerName);
            review = itemView.findViewById(R.id.tvReview);
            reviewDate = itemView.findViewById(R.id.tvReviewDate);
        }
    }
}
