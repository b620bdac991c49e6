/*
 * Shows a bottom sheet where the user rates a product and writes a review, then posts it and
 * reports the reply. showReviewDialog inflates the layout, fills it in when editing, shows the
 * sheet and wires the save button. The save click validates the form, encrypts each field and
 * sends the request with this object as listener. onResponse later closes the same sheet through
 * the dialog field, so showReviewDialog must run before any reply arrives.
 */
package app.shop.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.ui.text.FormUtils;

import java.math.BigDecimal;
import java.util.HashMap;

public class ReviewDialog implements ResponseListener {

    public Context context;
    public Activity activity;
    public Boolean isEdit;
    public String ratingValue, reviewText, productId, ratingId;
    public RatingBar ratingBar;
    public EditText reviewInput;
    public RoundRectView saveView;
    public com.google.android.material.bottomsheet.BottomSheetDialog dialog;

    public ReviewDialog(Context context, Activity activity, Boolean isEdit, String ratingValue, String reviewText, String productId, String ratingId) {
        this.context = context;
        this.activity = activity;
        this.isEdit = isEdit;
        this.ratingValue = ratingValue;
        this.reviewText = reviewText;
        this.productId = productId;
        this.ratingId = ratingId;
    }

    public void showReviewDialog() {
        View reviewDialog = LayoutInflater.from(context).inflate(R.layout.review_layout, null);

        ratingBar = reviewDialog.findViewById(R.id.ratingBar);
        reviewInput = reviewDialog.findViewById(R.id.txtReview);
        saveView = reviewDialog.findViewById(R.id.saveView);

        // Only in edit mode are the previous rating and review copied into the form; a new review
        // starts with zero stars and empty text.
        if(isEdit){

            BigDecimal rating;
            // A rating that BigDecimal cannot parse, null or non-numeric, is caught here and shows
            // as zero stars; "4.5" shows as 4.5 stars.
            try {
                rating = new BigDecimal(ratingValue);
            }catch (Exception e){
                rating = BigDecimal.ZERO;
            }
            ratingBar.setRating(rating.floatValue());
            reviewInput.setText(reviewText);
        }

        // The sheet is kept in a field so onResponse can dismiss it once the server accepts the
        // review.
        dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(context);
        dialog.setContentView(reviewDialog);
        dialog.show();

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean isValidate = true;
                // The checks run in order and stop at the first failure. A click with neither
                // rating nor review shows only the rating message and focuses the stars.
                if(ratingBar.getRating() == 0){

                    FormUtils.showMessage(context, R.string.please_give_rating, context, MessageType.ERROR);
                    isValidate = false;

                    ratingBar.requestFocus();
                }else if(FormUtils.textViewEquals(reviewInput, "")){

                    FormUtils.showMessage(context, R.string.please_write_a_review, context, MessageType.ERROR);
                    isValidate = false;

                    reviewInput.requestFocus();
                }

                if(isValidate){

                    // Every value goes through AppUtils.encrypt. The rating is sent as a float
                    // string, so four stars becomes "4.0". ratingId is sent in both new and edit
                    // mode.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("product_id", AppUtils.encrypt(productId));
                    map.put("rating_id", AppUtils.encrypt(ratingId));
                    map.put("rating", AppUtils.encrypt(String.valueOf(ratingBar.getRating())));
                    map.put("review", AppUtils.encrypt(reviewInput.getText().toString().trim()));

                    new ApiRequest(context, activity, ApiEndpoints.SAVE_REVIEW, map,
                            ReviewDialog.this, Boolean.TRUE).send();
                }
            }
        });
    }

    @Override
    public void onResponse(String result, boolean isError) {

        // Transport errors show nothing and leave the sheet open.
        if (!isError){

            if(result.equals(ResponseCode.responseCode27.toString())){

                FormUtils.showMessage(context, R.string.submitted, context, MessageType.SUCCESS);
                dialog.dismiss();
            }else{

                // Any reply other than the success code keeps the sheet and its input open, so the
                // user can retry.
                FormUtils.showMessage(context, R.string.failed_to_submit, context, MessageType.ERROR);
            }
        }
    }
}
